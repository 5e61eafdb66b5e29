package game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the MIDlet in MicroEmulator without a window, set up as org.microemu.app.Headless does it,
 * with the record store in memory. The emulator paints the canvas on its event thread whenever the
 * game asks for a repaint; keys go in through its display, as the phone's keypad sends them.
 */
class Phone {
	static Common emulator;

	/** A new emulator with an empty record store, and the MIDlet started in it. */
	static MainCanvas launch() throws Exception {
		// Headless keeps its Common in a private field; reflection reads it so the setup matches
		// Headless without a window.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		emulator = (Common) field.get(new Headless());
		// With "--rms memory" every launch starts with an empty store. Through the system class
		// loader the tests see the same static fields as the MIDlet.
		emulator.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "game.starterMIDlet")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		return restart();
	}

	/** Starts the MIDlet again in the same emulator, so the record store stays. */
	static MainCanvas restart() {
		emulator.initMIDlet(true);
		return (MainCanvas) starterMIDlet.instance.canvas;
	}

	static MainCanvas start() throws Exception {
		return toMenu(launch());
	}

	/** Waits for the main menu and for the start timer to end, so that no timer outlives a test. */
	static MainCanvas toMenu(MainCanvas canvas) throws InterruptedException {
		waitFor(2, 10000);
		// The timer thread is the first anonymous class in MainCanvas. Adding one before it in
		// that file changes this name.
		waitUntil(() -> !timerRunning(), 5000);
		return canvas;
	}

	static boolean timerRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("game.MainCanvas$1")) return true;
		}
		return false;
	}

	static long waitFor(int state, long limit) throws InterruptedException {
		return waitUntil(() -> MainCanvas.state == state, limit);
	}

	/** Returns the milliseconds it took. */
	static long waitUntil(BooleanSupplier condition, long limit) throws InterruptedException {
		long begin = System.currentTimeMillis();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() - begin > limit) fail("waited " + limit + " ms in state " + MainCanvas.state);
			// Polling every 20 ms means the returned times are only exact to about that.
			Thread.sleep(20);
		}
		return System.currentTimeMillis() - begin;
	}

	/** Runs the step on the emulator's event thread, after the events before it. */
	static void serially(Runnable step) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The latch is counted down even if the step throws, so a failing step ends at the
		// assertion rather than hanging.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			try {
				step.run();
			} finally {
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	static void press(int code) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		// An empty serial step returns only once the event thread has handled this key.
		serially(() -> {});
	}

	static void release(int code) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		serially(() -> {});
	}

	static void key(int... codes) throws InterruptedException {
		for (int code : codes) {
			press(code);
			release(code);
		}
	}

	/** Puts an item of the type into the slot, one frame above the band where the basket catches. */
	static void drop(FallingItemScreen game, int type, int offset, int slot) {
		// FallingItem is an inner class, so it needs its screen as the outer instance.
		game.items[slot] = game.new FallingItem(type, offset, slot);
		game.items[slot].bY = 87;
		game.itemActive[slot] = true;
	}
}
