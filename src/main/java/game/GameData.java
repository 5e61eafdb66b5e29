/*
 * Holds the game's fixed tables: a 128 by 128 screen size, the labels that MainCanvas draws in
 * order for the main and game menus, and the score data that GameScreen reads.
 */
package game;

abstract class GameData  {
  final static int SCREEN_WIDTH = 128;
  final static int SCREEN_HEIGHT = 128;
  
  
  
  
  
    final static String[] MENU_LABELS = {
    	"SPIEL STARTEN",
    	"KURZINFO",
    	"HIGHSCORE",
  	  	"BEENDEN"};
    final static String[] GAME_NAMES = {
    	"SHOOT MY BALLS",
    	"LET'S MIX IT",
    	"TROLLEY DRIVER",
    	"HAUPTMENU"};
    /**
     * Row is the character index 0 to 4 and column is the accuracy tier 0 to 2. For example,
     * character 1 with tier 2 gives 8 points per unit of progress.
     */
    final static byte[][] SHOT_POINTS = new byte[][] {
    	new byte[] {1,3,5},
    	new byte[] {3,4,8},
    	new byte[] {4,6,12},
    	new byte[] {6,10,15},
    	new byte[] {8,14,20}
    };
    final static byte[][] PATTERN_TABLE = new byte[][] {
    	new byte[] {3,4,4,3,8,9,10,12,15,18},
    	new byte[] {4,1,4,4,7,9,9,11,14,17},
        new byte[] {4,4,3,5,9,9,10,13,15,18},
    	new byte[] {3,4,5,2,8,10,11,13,14,13},
	    new byte[] {8,7,9,8,5,11,13,15,16,16},
    	new byte[] {9,9,9,10,9,6,16,16,15,14},
    	new byte[] {10,9,11,11,9,13,7,15,15,14},
    	new byte[] {12,11,13,12,15,16,15,11,18,18},
    	new byte[] {15,14,15,14,16,15,15,18,12,16},
      	new byte[] {18,17,18,13,16,14,14,18,16,14}
    };

	final static byte[] LEVEL_LIMITS = {10,20,30,40,50};
	/**
	 * GameScreen compares the final score with the first entry, 700, to decide the higher result.
	 */
	final static int[] SCORE_LIMITS = {700,120};
}
