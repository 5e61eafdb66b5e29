/*
 * Static helpers for loading images, fonts and text formatting, plus the high-score tables: three
 * games with three ranked slots each. loadScores fills the tables from RecordStorage, addScore
 * inserts a new result and writes that game's slots back, and drawScoreBoard renders one game's
 * list, showing the third game's values as times.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class ScoreTable {
  /**
   * Indexed [game][rank], with rank 0 the best; the first two games keep the highest points first,
   * the third the lowest time.
   */
  static int [][] scores = new int[3][3];
  static boolean [] levelUnlocked = {true,true,true};
  
  public static Image loadImage(String pRes) {
    Image img = null;
    try{
      // Returns null when the resource cannot be loaded, since any exception is swallowed.
      img = Image.createImage("/ressources/"+pRes+".png");
    }catch(Exception e) {}
    return img;
  }

  public static Font smallFont() {
    return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  }
  public static Font mediumFont() {
    return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  }
  
  public static void drawLabelImage(Graphics g,String pLabel) {
    final Image imgBack = Image.createImage(44,13);
    final Graphics imgG = imgBack.getGraphics();
    
    imgG.setFont(ScoreTable.smallFont());
    imgG.setColor(0);
    imgG.drawString(pLabel, 42, 11, Graphics.BOTTOM | Graphics.RIGHT);

    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    // Anchor 40 is BOTTOM|RIGHT and manipulation 90 rotates by 90 degrees, so the 44x13 label is
    // drawn on its side at 126,126.
    dg.drawImage(imgBack,126,126,40,90);
  }

  static String twoDigits(int value){
    if(value<10) return "0"+value;
    else return ""+value;
  }

  /**
   * Splits seconds into zero-padded minutes and seconds; e.g. 125 gives 2 and 5, shown as 02:05.
   */
  static String formatTime(int seconds){
    int min = seconds/60;
    int sec = seconds%60;
    return twoDigits(min)+":"+twoDigits(sec);
  }

  static void loadScores(){
    for(int game = 1; game<4; game++) {
      for(int i = 1; i<4;i++) {
        // Keys are 1-based, sc_<game>_<rank>; an empty stored value means no score yet and reads
        // as 0.
        if(RecordStorage.readValue("sc_"+game+"_"+i).length()<1) {
          scores[game-1][i-1] = 0;
        } else {
          scores[game-1][i-1] = Integer.parseInt(RecordStorage.readValue("sc_"+game+"_"+i));
        }
      }
      // Runs once per game, so every level ends up unlocked no matter what scores were loaded.
      if(game<3) levelUnlocked[game] = true;
    }
  }

  static void addScore(int gameIndex, int score) {
    switch(gameIndex) {
      case 0:
      case 1:
        // Points rank high to low: the first slot the score strictly beats takes it and lower
        // entries shift down, so {50,30,10} with 40 becomes {50,40,30}, while a tie never
        // displaces an entry.
        for(int i = 0; i<3; i++) {
          if(score>scores[gameIndex][i]) {
            for(int rank = 2; rank > i; rank--) {
              scores[gameIndex][rank] = scores[gameIndex][rank-1];
            }
            scores[gameIndex][i] = score;
            break;
          }
        }
        // A best score reaching this game's limit unlocks the next game's level.
        if(scores[gameIndex][0] >= GameData.SCORE_LIMITS[gameIndex]) levelUnlocked[gameIndex+1] = true;
        break;
      case 2:
        for(int i = 0; i<3; i++) {
          int slotScore = scores[gameIndex][i];
          // an empty slot counts as the slowest possible time
          if(slotScore == 0) slotScore = 33333333;

          // Times rank low to high, so a smaller value wins the slot.
          if(score<slotScore) {
            for(int rank = 2; rank > i; rank--) {
              scores[gameIndex][rank] = scores[gameIndex][rank-1];
            }
            scores[gameIndex][i] = score;
            break;
          }
        }
        break;
    }
    // store the scores
    for(int i=0;i<3;i++) {
      // Written under the same 1-based keys that loadScores reads.
      RecordStorage.writeValue(scores[gameIndex][i]+"", "sc_"+(gameIndex+1)+"_"+(i+1));
    }
  }

  static void drawScoreBoard(Graphics g, int gameIndex){
    g.setColor(0x333333);
    g.fillRect(0,0,GameData.SCREEN_WIDTH,GameData.SCREEN_HEIGHT);
    g.setFont(ScoreTable.smallFont());
    g.setColor(0xFFFFFF);
    g.drawString(">",2,126,Graphics.BOTTOM | Graphics.LEFT);
    g.drawString(GameData.GAME_NAMES[gameIndex],64,30,Graphics.TOP | Graphics.HCENTER);
    for(int i = 0; i < 3 ; i++) {
      if(gameIndex == 2) {
        // Rows start at y 50 and step down 12 pixels each.
        g.drawString(ScoreTable.formatTime(scores[gameIndex][i]),64,38+(i+1)*12,Graphics.TOP | Graphics.HCENTER);
      }else{
        g.drawString(scores[gameIndex][i]+"",64,38+(i+1)*12,Graphics.TOP | Graphics.HCENTER);
      }
    }
  }

  static void drawCredits(Graphics g) {
    g.setFont(ScoreTable.smallFont());
    g.setColor(0xFFFFFF);

    String [] strings = {"Don't try this @ home!","Drei Disziplinen fordern","dein Geschick und","deine Kreativität.","Deine Scores findest du","in der Highscoreliste.","Mehr Infos unter:","www.publisher.example/handy","Ein Publisher-Game von","[developer.example]"};
    for(int i=0; i<strings.length; i++) {
      g.drawString(strings[i],64,6+(i*12),Graphics.TOP | Graphics.HCENTER);
    }
  }
}
