/*
 * Checks, one rule at a time, what the jobs depend on: score ranking, unlocking and storing,
 * record keys, combo scoring, catching falling items and skipping used characters. A single game
 * is started once for the class. Screens are then built directly on its canvas and driven by
 * calling their methods rather than by keys. Scores and the record store are shared, static state.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, on a game started as the phone starts it. */
public class RulesTest {
	static MainCanvas canvas;

	@BeforeClass
	public static void startGame() throws Exception {
		canvas = Phone.start();
	}

	@Test
	public void addScoreRanksEachTableAndStoresItUnderTheKeysLoadScoresReads() {
		// Starts from all-zero tables so the ranks depend only on the scores added here.
		ScoreTable.scores = new int[3][3];
		ScoreTable.levelUnlocked[1] = false;
		ScoreTable.addScore(0, 300);
		ScoreTable.addScore(0, 699);
		// 699 leaves level 1 locked, while 700 unlocks it; 100 ranks below all three scores and is
		// dropped.
		assertFalse(ScoreTable.levelUnlocked[1]);
		ScoreTable.addScore(0, 700);
		ScoreTable.addScore(0, 100);
		assertArrayEquals(new int[] {700, 699, 300}, ScoreTable.scores[0]);
		assertTrue(ScoreTable.levelUnlocked[1]);
		ScoreTable.addScore(1, 40);
		ScoreTable.addScore(1, 60);
		assertArrayEquals(new int[] {60, 40, 0}, ScoreTable.scores[1]);
		// game 3 keeps times: lower first, an empty slot is the slowest
		ScoreTable.addScore(2, 90);
		ScoreTable.addScore(2, 30);
		ScoreTable.addScore(2, 60);
		ScoreTable.addScore(2, 45);
		// From 90, 30, 60 and 45 the three lowest stay in ascending order, and 90 is pushed out.
		assertArrayEquals(new int[] {30, 45, 60}, ScoreTable.scores[2]);
		int[][] kept = ScoreTable.scores;
		ScoreTable.scores = new int[3][3];
		// Reloading into empty tables gives the same scores, so addScore wrote each table under
		// the keys loadScores reads.
		ScoreTable.loadScores();
		assertArrayEquals(kept, ScoreTable.scores);
	}

	@Test
	public void recordStorageReadsBackAndOverwritesInPlace() throws Exception {
		// A key that was never written reads as an empty string.
		assertEquals("", RecordStorage.readValue("rule_a"));
		int records = RecordStore.openRecordStore(RecordStorage.storeName, true).getNumRecords();
		RecordStorage.writeValue("12", "rule_a");
		RecordStorage.writeValue("34", "rule_b");
		RecordStorage.writeValue("56", "rule_a");
		assertEquals("56", RecordStorage.readValue("rule_a"));
		assertEquals("34", RecordStorage.readValue("rule_b"));
		// Three writes add two records, since writing rule_a again replaces its value.
		assertEquals(records + 2, RecordStore.openRecordStore(RecordStorage.storeName, true).getNumRecords());
	}

	@Test
	public void letsMixItCountsARepeatedDigitAndScoresAUsedCombinationAsNothing() {
		RoundScoreScreen game = new RoundScoreScreen(canvas);
		game.roundNumber = 1;
		assertArrayEquals(new byte[] {3, 5, 3}, game.evaluateCombo(new byte[] {3, 3, 5}));
		game.roundNumber = 2;
		// The same digits in a later round count as used and evaluate to all -1.
		assertArrayEquals(new byte[] {-1, -1, -1}, game.evaluateCombo(new byte[] {5, 3, 3}));
		game.chosen = new byte[] {7, 2, 4};
		game.scoreRound();
		byte[][] p = GameData.PATTERN_TABLE;
		// The pairs are looked up smaller digit first, so 7, 2, 4 scores p[2][4] + p[2][7] +
		// p[4][7].
		assertEquals(p[2][4] + p[2][7] + p[4][7], game.roundScore);
		game.roundNumber = 3;
		game.chosen = new byte[] {4, 7, 2};
		game.scoreRound();
		assertEquals(0, game.roundScore);
		assertEquals(p[2][4] + p[2][7] + p[4][7], game.totalScore);
	}

	@Test
	public void trolleyCatchesOnlyOverTheBasketOnceAndTheTenSecondItemAddsToTheDeduction() {
		FallingItemScreen game = new FallingItemScreen(canvas);
		Graphics g = Image.createImage(128, 128).getGraphics();
		// The first paint runs with no items; the three items are added before the second.
		game.paintContent(g);
		Phone.drop(game, 1, 14, 1);
		Phone.drop(game, 4, 14, 2);
		Phone.drop(game, 0, 0, 3);
		game.paintContent(g);
		assertEquals(game.itemScores[1], game.score);
		assertEquals(10, game.penaltySeconds);
		assertTrue(game.items[2].anzeige);
		// The type 0 item at offset 0 is still active after the paint that caught the others.
		assertTrue(game.itemActive[3]);
		for (int frame = 0; frame < 15; frame++) game.paintContent(g);
		// Fifteen more frames leave the score unchanged, so an item is caught only once.
		assertEquals(game.itemScores[1], game.score);
		canvas.stop();
	}

	@Test
	public void shootMyBallsPassesOverUsedCharactersAndWrapsAround() {
		GameScreen game = new GameScreen(canvas);
		game.usedSlots = new boolean[] {false, true, true, false, true};
		// From 0 forward, the used slots 1 and 2 are passed, giving 3. From 3 forward, 4 is used
		// and the search wraps to 0. Backward from 0 it wraps to 4, which is used, and lands on 3.
		assertEquals(3, game.findFreeIndex(0, 1));
		assertEquals(0, game.findFreeIndex(3, 1));
		assertEquals(3, game.findFreeIndex(0, -1));
		canvas.stop();
	}
}
