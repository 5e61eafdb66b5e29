package game;

import static game.MainCanvas.*;
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.DeviceControl;

/** One test a job of ../shared/JOBS.md, through starterMIDlet and MainCanvas as the phone runs them. */
public class JobsTest {

	@Test
	public void startShowsSplashThenLoadingThatReadsTheHighscoresThenTheMenu() throws Exception {
		MainCanvas canvas = Phone.launch();
		RecordStorage.writeValue("42", "sc_1_1");
		assertSame(canvas, Display.getDisplay(starterMIDlet.instance).getCurrent());
		assertEquals(0, MainCanvas.state);
		assertNotNull(canvas.splashImage);
		assertNotNull(canvas.loadingImage);
		long splash = Phone.waitFor(canvas, 1, 6000);
		assertTrue("splash for " + splash + " ms", splash > 3000);
		Phone.toMenu(canvas);
		assertEquals(42, ScoreTable.scores[0][0]);
		assertEquals(0, canvas.selectedIndex);
	}

	@Test
	public void mainMenuHighlightStopsAtBothEndsAndOpensItsEntries() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(canvas, KEY_UP);
		assertEquals(0, canvas.selectedIndex);
		Phone.key(canvas, KEY_DOWN, KEY_GAME_DOWN_NUM8, KEY_DOWN, KEY_GAME_DOWN_NUM8);
		assertEquals(3, canvas.selectedIndex);
		Phone.key(canvas, KEY_GAME_UP_NUM2);
		Phone.key(canvas, KEY_FIRE_NUM5);
		assertEquals(6, MainCanvas.state);
		Phone.key(canvas, KEY_FIRE_NUM5, KEY_FIRE_NUM5, KEY_FIRE_NUM5, KEY_UP);
		Phone.key(canvas, KEY_SOFT_LEFT);
		assertEquals(5, MainCanvas.state);
	}

	@Test
	public void kurzinfoShowsTheTextUntilTheRightSoftKey() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(canvas, KEY_DOWN, KEY_FIRE_NUM5);
		assertEquals(5, MainCanvas.state);
		Phone.paint(canvas);
		Phone.key(canvas, KEY_FIRE_NUM5);
		assertEquals(5, MainCanvas.state);
		Phone.key(canvas, KEY_SOFT_RIGHT);
		assertEquals(2, MainCanvas.state);
	}

	@Test
	public void highscoreShowsOneBoardAKeyThenTheMenu() throws Exception {
		MainCanvas canvas = Phone.start();
		ScoreTable.addScore(0, 300);
		ScoreTable.addScore(0, 500);
		ScoreTable.addScore(2, 125);
		Phone.key(canvas, KEY_DOWN, KEY_DOWN, KEY_FIRE_NUM5);
		for (int board = 0; board < 3; board++) {
			assertEquals(6, MainCanvas.state);
			assertEquals(board, canvas.df);
			Phone.paint(canvas);
			Phone.key(canvas, KEY_FIRE_NUM5);
		}
		assertEquals(2, MainCanvas.state);
		assertEquals(0, canvas.df);
		assertArrayEquals(new int[] {500, 300, 0}, ScoreTable.scores[0]);
		assertEquals("02:05", ScoreTable.formatTime(ScoreTable.scores[2][0]));
	}

	@Test
	public void beendenEndsTheMidlet() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(canvas, KEY_DOWN, KEY_DOWN, KEY_DOWN, KEY_FIRE_NUM5);
		assertNull(starterMIDlet.instance);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof starterMIDlet);
	}

	@Test
	public void gameMenuGoesBackAndALockedGameShowsItsNotice() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(canvas, KEY_FIRE_NUM5);
		assertEquals(3, MainCanvas.state);
		Phone.paint(canvas);
		Phone.key(canvas, KEY_DOWN, KEY_DOWN, KEY_DOWN, KEY_DOWN, KEY_FIRE_NUM5);
		assertEquals(2, MainCanvas.state);
		Phone.key(canvas, KEY_FIRE_NUM5, KEY_DOWN, KEY_DOWN);
		ScoreTable.levelUnlocked[2] = false;
		Phone.key(canvas, KEY_FIRE_NUM5);
		assertEquals(99, MainCanvas.state);
		long notice = Phone.waitFor(canvas, 3, 4000);
		assertTrue("notice for " + notice + " ms", notice > 1000);
		assertNull(canvas.currentScreen);
	}

	@Test
	public void shootMyBallsThrowsEachCharacterOnceAndRecordsThePainfaktor() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(canvas, KEY_FIRE_NUM5, KEY_FIRE_NUM5);
		assertEquals(7, MainCanvas.state);
		GameScreen game = (GameScreen) canvas.currentScreen;
		Phone.key(canvas, KEY_RIGHT);
		assertEquals(1, game.selectedCharacter);
		Phone.key(canvas, KEY_GAME_LEFT_NUM4);
		assertEquals(0, game.selectedCharacter);
		for (int shot = 0; shot < 5; shot++) {
			do Phone.paint(canvas); while (Math.abs(game.offsetX) > 8);
			int character = game.selectedCharacter;
			assertFalse(game.usedSlots[character]);
			canvas.keyPressed(KEY_FIRE_NUM5);
			Phone.paint(canvas);
			Phone.paint(canvas);
			canvas.keyReleased(KEY_FIRE_NUM5);
			assertTrue(game.usedSlots[character]);
			while (game.phase != 0 && game.outcome == 0) Phone.paint(canvas);
		}
		assertTrue(game.score > 0);
		Phone.playOut(canvas, 60);
		assertEquals(3, MainCanvas.state);
		assertEquals(game.score, ScoreTable.scores[0][0]);
		assertEquals("" + game.score, RecordStorage.readValue("sc_1_1"));
	}

	@Test
	public void letsMixItScoresThreeRoundsAndNothingForAUsedCombination() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(canvas, KEY_FIRE_NUM5, KEY_DOWN, KEY_FIRE_NUM5);
		RoundScoreScreen game = (RoundScoreScreen) canvas.currentScreen;
		byte[][] rounds = {{1, 2, 3}, {3, 2, 1}, {0, 0, 9}};
		for (byte[] round : rounds) {
			for (byte digit : round) {
				Phone.paint(canvas);
				while (game.selection != digit) Phone.key(canvas, digit > game.selection ? KEY_RIGHT : KEY_GAME_LEFT_NUM4);
				Phone.key(canvas, KEY_FIRE_NUM5);
				while (game.state == 2) Phone.paint(canvas);
			}
			while (game.state == 3) Phone.paint(canvas);
		}
		Phone.playOut(canvas, 2);
		byte[][] p = GameData.PATTERN_TABLE;
		int total = p[1][2] + p[1][3] + p[2][3] + p[0][9] + p[0][0] + p[9][0];
		assertEquals(total, game.totalScore);
		assertEquals(total, ScoreTable.scores[1][0]);
	}

	@Test
	public void trolleyDriverSteersCatchesToAHundredPercentAndRecordsTheTime() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(canvas, KEY_FIRE_NUM5, KEY_DOWN, KEY_DOWN, KEY_FIRE_NUM5);
		FallingItemScreen game = (FallingItemScreen) canvas.currentScreen;
		game.random = new Random(1);
		canvas.keyPressed(KEY_RIGHT);
		Phone.paint(canvas);
		Phone.paint(canvas);
		canvas.keyReleased(KEY_RIGHT);
		Phone.paint(canvas);
		assertEquals(4, game.basketX);
		canvas.keyPressed(KEY_GAME_UP_NUM2);
		Phone.paint(canvas);
		canvas.keyReleased(KEY_GAME_UP_NUM2);
		assertEquals(-1, game.basketOffsetY);
		// drop fruit (2% each) straight into the basket until the bar is full
		for (int frame = 0; game.score < 100; frame++) {
			assertTrue(frame < 2000);
			int slot = game.findFreeSlot();
			if (slot >= 0) Phone.drop(game, 0, 14, slot);
			Phone.paint(canvas);
		}
		Phone.paint(canvas);
		assertEquals(game.tickCount / 8 - game.missCount, ScoreTable.scores[2][0]);
		Phone.playOut(canvas, 60);
		assertEquals(3, MainCanvas.state);
	}

	@Test
	public void rightSoftKeyLeavesARunningGame() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(canvas, KEY_FIRE_NUM5, KEY_FIRE_NUM5);
		Phone.paint(canvas);
		Phone.key(canvas, KEY_SOFT_RIGHT);
		assertEquals(3, MainCanvas.state);
		assertNull(canvas.currentScreen);
		assertTrue(canvas.stopped);
	}

	@Test
	public void highscoresOutlastARestart() throws Exception {
		Phone.start();
		ScoreTable.addScore(1, 77);
		ScoreTable.scores = new int[3][3];
		Phone.toMenu(Phone.restart());
		assertEquals(77, ScoreTable.scores[1][0]);
	}

	@Test
	public void soundsAndVibraComeAtTheirMoments() throws Exception {
		MainCanvas canvas = Phone.start();
		int played = Sounds.sound.played;
		Phone.key(canvas, KEY_FIRE_NUM5, KEY_FIRE_NUM5);
		assertSame(Sounds.SOUND_START, Sounds.sound.data);
		assertEquals(played + 1, Sounds.sound.played);
		Phone.key(canvas, KEY_SOFT_RIGHT, KEY_DOWN, KEY_FIRE_NUM5);
		Phone.paint(canvas);
		DeviceControl.lastVibraDuration = 0;
		Phone.key(canvas, KEY_FIRE_NUM5);
		assertEquals(2000, DeviceControl.lastVibraDuration);
	}
}
