/*
 * Runs the MIDlet's jobs end to end through Phone. Each test begins a new emulator and mostly
 * waits for MainCanvas.state 2 with no start timer left. It then sends key presses and releases
 * through the emulator's display and checks the static MainCanvas.state, fields of the canvas and
 * its current screen, and the scores in ScoreTable and RecordStorage. Steps that read or change a
 * running screen go through Phone.serially, so they run on the event thread between events.
 */
package game;

import static game.MainCanvas.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.DeviceControl;

/** One test a job of ../shared/JOBS.md, through starterMIDlet and MainCanvas as the phone runs them. */
public class JobsTest {

	@Test
	public void startShowsSplashThenLoadingThatReadsTheHighscoresThenTheMenu() throws Exception {
		MainCanvas canvas = Phone.launch();
		// Launch begins with an empty in-memory record store, so the 42 later seen in scores[0][0]
		// can only come from this record being read after state 0.
		RecordStorage.writeValue("42", "sc_1_1");
		assertEquals(0, MainCanvas.state);
		assertNotNull(canvas.splashImage);
		assertNotNull(canvas.loadingImage);
		// waitFor returns the milliseconds until state 1, so state 0 must last more than 3000 ms.
		long splash = Phone.waitFor(1, 6000);
		assertTrue("splash for " + splash + " ms", splash > 3000);
		Phone.toMenu(canvas);
		assertSame(canvas, Display.getDisplay(starterMIDlet.instance).getCurrent());
		assertEquals(42, ScoreTable.scores[0][0]);
		assertEquals(0, canvas.selectedIndex);
	}

	@Test
	public void mainMenuHighlightStopsAtBothEndsAndOpensItsEntries() throws Exception {
		MainCanvas canvas = Phone.start();
		// Up at index 0 leaves it at 0.
		Phone.key(KEY_UP);
		assertEquals(0, canvas.selectedIndex);
		// The arrow key and the 8 key each move one step down, so four presses from 0 reach 3.
		Phone.key(KEY_DOWN, KEY_GAME_DOWN_NUM8, KEY_DOWN, KEY_GAME_DOWN_NUM8);
		assertEquals(3, canvas.selectedIndex);
		Phone.key(KEY_GAME_UP_NUM2, KEY_FIRE_NUM5);
		assertEquals(6, MainCanvas.state);
		// The three fire presses step through the three boards back to state 2, as in the
		// highscore test; up and the left soft key then lead to state 5.
		Phone.key(KEY_FIRE_NUM5, KEY_FIRE_NUM5, KEY_FIRE_NUM5, KEY_UP, KEY_SOFT_LEFT);
		assertEquals(5, MainCanvas.state);
	}

	@Test
	public void kurzinfoShowsTheTextUntilTheRightSoftKey() throws Exception {
		Phone.start();
		Phone.key(KEY_DOWN, KEY_FIRE_NUM5, KEY_FIRE_NUM5);
		assertEquals(5, MainCanvas.state);
		// From state 5 only the right soft key is pressed, and state 2 follows.
		Phone.key(KEY_SOFT_RIGHT);
		assertEquals(2, MainCanvas.state);
	}

	@Test
	public void highscoreShowsOneBoardAKeyThenTheMenu() throws Exception {
		MainCanvas canvas = Phone.start();
		// Board 0 ranks 500 above 300 with its third slot left 0; board 2 gets 125, which
		// formatTime shows as 02:05, that is 2 minutes 5 seconds.
		ScoreTable.addScore(0, 300);
		ScoreTable.addScore(0, 500);
		ScoreTable.addScore(2, 125);
		Phone.key(KEY_DOWN, KEY_DOWN, KEY_FIRE_NUM5);
		// Each fire press moves scorePage on by one; the third leaves state 6 and resets scorePage
		// to 0.
		for (int board = 0; board < 3; board++) {
			assertEquals(6, MainCanvas.state);
			assertEquals(board, canvas.scorePage);
			Phone.key(KEY_FIRE_NUM5);
		}
		assertEquals(2, MainCanvas.state);
		assertEquals(0, canvas.scorePage);
		assertArrayEquals(new int[] {500, 300, 0}, ScoreTable.scores[0]);
		assertEquals("02:05", ScoreTable.formatTime(ScoreTable.scores[2][0]));
	}

	@Test
	public void beendenEndsTheMidlet() throws Exception {
		Phone.start();
		// Three downs from 0 select index 3.
		Phone.key(KEY_DOWN, KEY_DOWN, KEY_DOWN);
		Phone.press(KEY_FIRE_NUM5);
		// the MIDlet's event thread ends with it, so the release is not waited on there
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(KEY_FIRE_NUM5);
		// The test waits until starterMIDlet.instance is null before checking that the emulator's
		// current MIDlet is no longer this one.
		Phone.waitUntil(() -> starterMIDlet.instance == null, 2000);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof starterMIDlet);
	}

	@Test
	public void gameMenuGoesBackAndALockedGameShowsItsNotice() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(KEY_FIRE_NUM5);
		assertEquals(3, MainCanvas.state);
		// Index 4 of state 3 leads back to state 2.
		Phone.key(KEY_DOWN, KEY_DOWN, KEY_DOWN, KEY_DOWN, KEY_FIRE_NUM5);
		assertEquals(2, MainCanvas.state);
		Phone.key(KEY_FIRE_NUM5, KEY_DOWN, KEY_DOWN);
		// Slot 2 is locked after the downs but before fire, so that fire gives state 99 instead of
		// a game screen.
		ScoreTable.levelUnlocked[2] = false;
		Phone.key(KEY_FIRE_NUM5);
		assertEquals(99, MainCanvas.state);
		// State 99 lasts more than a second before state 3, and it opens no screen.
		long notice = Phone.waitFor(3, 4000);
		assertTrue("notice for " + notice + " ms", notice > 1000);
		assertNull(canvas.currentScreen);
	}

	@Test
	public void shootMyBallsThrowsEachCharacterOnceAndRecordsThePainfaktor() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(KEY_FIRE_NUM5, KEY_FIRE_NUM5);
		assertEquals(7, MainCanvas.state);
		GameScreen game = (GameScreen) canvas.currentScreen;
		Phone.key(KEY_RIGHT);
		assertEquals(1, game.selectedCharacter);
		Phone.key(KEY_GAME_LEFT_NUM4);
		assertEquals(0, game.selectedCharacter);
		// Five shots, each with the selected character, which must be unused before its throw and
		// used after the release.
		for (int shot = 0; shot < 5; shot++) {
			int character = game.selectedCharacter;
			assertFalse(game.usedSlots[character]);
			// hold fire while the target passes the centre, charge the bar, then throw
			while (game.phase == 0) Phone.serially(() -> {
				// Checked on the event thread, so offsetX cannot change between the test and the
				// press.
				if (Math.abs(game.offsetX) <= 8) canvas.keyPressed(KEY_FIRE_NUM5);
			});
			// The release waits for progress above 0, so the bar has charged before the throw.
			Phone.waitUntil(() -> game.progress > 0, 2000);
			Phone.release(KEY_FIRE_NUM5);
			assertTrue(game.usedSlots[character]);
			// The next shot waits for phase 0 again or for an outcome.
			Phone.waitUntil(() -> game.phase == 0 || game.outcome > 0, 5000);
		}
		Phone.waitFor(3, 10000);
		assertTrue(game.score > 0);
		// The final score becomes the top of board 0 and is also stored under sc_1_1.
		assertEquals(game.score, ScoreTable.scores[0][0]);
		assertEquals("" + game.score, RecordStorage.readValue("sc_1_1"));
	}

	@Test
	public void letsMixItScoresThreeRoundsAndNothingForAUsedCombination() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(KEY_FIRE_NUM5, KEY_DOWN, KEY_FIRE_NUM5);
		RoundScoreScreen game = (RoundScoreScreen) canvas.currentScreen;
		// Round 2 uses the digits of round 1 in another order, so it must add nothing.
		byte[][] rounds = {{1, 2, 3}, {3, 2, 1}, {0, 0, 9}};
		for (byte[] round : rounds) {
			for (byte digit : round) {
				// A digit is only entered while the screen is in state 0 and not finished.
				Phone.waitUntil(() -> game.state == 0 && !game.finished, 15000);
				while (game.selection != digit) Phone.key(digit > game.selection ? KEY_RIGHT : KEY_GAME_LEFT_NUM4);
				Phone.key(KEY_FIRE_NUM5);
			}
		}
		Phone.waitFor(3, 15000);
		byte[][] p = GameData.PATTERN_TABLE;
		// Only rounds 1 and 3 count. For example, round 1 adds p[1][2], p[1][3] and p[2][3].
		int total = p[1][2] + p[1][3] + p[2][3] + p[0][9] + p[0][0] + p[9][0];
		assertEquals(total, game.totalScore);
		assertEquals(total, ScoreTable.scores[1][0]);
	}

	@Test
	public void trolleyDriverSteersCatchesToAHundredPercentAndRecordsTheTime() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(KEY_FIRE_NUM5, KEY_DOWN, KEY_DOWN, KEY_FIRE_NUM5);
		FallingItemScreen game = (FallingItemScreen) canvas.currentScreen;
		Phone.press(KEY_RIGHT);
		// Holding right moves the basket to at least 6; after the release it must stay put for
		// more than two ticks.
		Phone.waitUntil(() -> game.basketX >= 6, 2000);
		Phone.release(KEY_RIGHT);
		int x = game.basketX;
		int frame = game.tickCount;
		Phone.waitUntil(() -> game.tickCount > frame + 2, 2000);
		assertEquals(x, game.basketX);
		// drop fruit (type 2, 3% each) straight into the basket until the bar is full
		while (game.score < 100) {
			int next = game.tickCount;
			Phone.serially(() -> {
				int slot = game.findFreeSlot();
				// A new item is only added when findFreeSlot finds a slot.
				if (slot >= 0) Phone.drop(game, 2, 0, slot);
			});
			// At most one drop per tick; the loop also stops as soon as the score passes 99.
			Phone.waitUntil(() -> game.tickCount > next || game.score > 99, 2000);
		}
		Phone.waitUntil(() -> game.resultFrames > 0, 2000);
		// The recorded time is ticks / 8 minus penalty seconds; for example, 400 ticks with a 10 s
		// penalty gives 40.
		assertEquals(game.tickCount / 8 - game.penaltySeconds, ScoreTable.scores[2][0]);
		Phone.waitFor(3, 10000);
	}

	@Test
	public void rightSoftKeyLeavesARunningGame() throws Exception {
		MainCanvas canvas = Phone.start();
		Phone.key(KEY_FIRE_NUM5, KEY_FIRE_NUM5);
		assertEquals(7, MainCanvas.state);
		Phone.key(KEY_SOFT_RIGHT);
		assertEquals(3, MainCanvas.state);
		assertNull(canvas.currentScreen);
		// The right soft key also clears the screen and sets stopped.
		assertTrue(canvas.stopped);
	}

	@Test
	public void highscoresOutlastARestart() throws Exception {
		Phone.start();
		ScoreTable.addScore(1, 77);
		// Clearing only the in-memory table shows that the 77 after the restart comes from the
		// record store kept by the same emulator.
		ScoreTable.scores = new int[3][3];
		Phone.toMenu(Phone.restart());
		assertEquals(77, ScoreTable.scores[1][0]);
	}

	@Test
	public void soundsAndVibraComeAtTheirMoments() throws Exception {
		Phone.start();
		int played = Sounds.sound.played;
		Phone.key(KEY_FIRE_NUM5, KEY_FIRE_NUM5);
		assertSame(Sounds.SOUND_START, Sounds.sound.data);
		assertEquals(played + 1, Sounds.sound.played);
		Phone.key(KEY_SOFT_RIGHT, KEY_DOWN, KEY_FIRE_NUM5);
		// Reset first, so only this fire press can set the 2000 ms duration.
		DeviceControl.lastVibraDuration = 0;
		Phone.key(KEY_FIRE_NUM5);
		assertEquals(2000, DeviceControl.lastVibraDuration);
	}
}
