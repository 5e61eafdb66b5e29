package game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import static org.junit.Assert.fail;

/**
 * Runs the MIDlet in MicroEmulator without a window, set up as org.microemu.app.Headless does it,
 * with the record store in memory. Nothing paints there, so the tests paint each frame themselves.
 */
class Phone {
	static Common emulator;
	static Image screen;

	/** A new emulator with an empty record store, and the MIDlet started in it. */
	static MainCanvas launch() throws Exception {
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		emulator = (Common) field.get(new Headless());
		emulator.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "game.starterMIDlet")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		screen = Image.createImage(128, 128);
		return restart();
	}

	/** Starts the MIDlet again in the same emulator, so the record store stays. */
	static MainCanvas restart() {
		emulator.initMIDlet(true);
		return (MainCanvas) starterMIDlet.instance.canvas;
	}

	/** Launches, or takes a started canvas, and waits, painting, for the main menu and for the start timer to end. */
	static MainCanvas start() throws Exception {
		return toMenu(launch());
	}

	static MainCanvas toMenu(MainCanvas canvas) throws InterruptedException {
		waitFor(canvas, 2, 10000);
		while (timerRunning()) Thread.sleep(50);
		return canvas;
	}

	static boolean timerRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("game.MainCanvas$1")) return true;
		}
		return false;
	}

	/** Paints every 50 ms until the canvas is in the state; returns the milliseconds it took. */
	static long waitFor(MainCanvas canvas, int state, long limit) throws InterruptedException {
		long begin = System.currentTimeMillis();
		while (MainCanvas.state != state) {
			if (System.currentTimeMillis() - begin > limit) fail("state " + MainCanvas.state + ", not " + state);
			paint(canvas);
			Thread.sleep(50);
		}
		return System.currentTimeMillis() - begin;
	}

	static void paint(MainCanvas canvas) {
		canvas.paint(screen.getGraphics());
	}

	/** Paints until the canvas leaves state 7 (the game calls finish), at most limit frames. */
	static void playOut(MainCanvas canvas, int limit) {
		for (int i = 0; MainCanvas.state == 7; i++) {
			if (i > limit) fail("the game did not end");
			paint(canvas);
		}
	}

	/** Puts an item of the type into the slot, one frame above the band where the basket catches. */
	static void drop(FallingItemScreen game, int type, int offset, int slot) {
		game.items[slot] = game.new FallingItem(type, offset, slot);
		game.items[slot].bY = 87;
		game.itemActive[slot] = true;
	}

	static void key(MainCanvas canvas, int... codes) {
		for (int code : codes) {
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		}
	}
}
