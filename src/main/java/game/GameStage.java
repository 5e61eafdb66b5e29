/*
 * Base for the game's screens: render delegates to paintContent, and the empty paint and key hooks
 * are there to be overridden.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class GameStage {
  MainCanvas owner;
  boolean sceneDrawn;
  boolean finished = false;
  int shotCount;
  int score = 0;

  public GameStage(MainCanvas pMyOwner) {
    owner = pMyOwner;
    sceneDrawn = false;
    shotCount = 0;
    score = 0;
  }

  void render(Graphics g) {
    paintContent(g);
  }
  
  void paintContent(Graphics g) {
  }

  void onKeyReleased(int pKeyCode) {
  }
  
  void onKeyPressed(int pKey) {
  }
  
  void finish(){
    owner.stop();
    finished=false;
  }

  /**
   * Paints a 3-pixel gauge at x 125 across the full screen height: dark track first, then the red
   * fill over it.
   */
  void drawBar(Graphics g,int pValue){
    g.setColor(0x335577);
    g.fillRect(125,0,3,GameData.SCREEN_HEIGHT);
    g.setColor(0xFF0000);
    // pValue fills upward from the bottom of the screen.
    g.fillRect(125,GameData.SCREEN_HEIGHT-pValue,3,pValue);
  }
}
