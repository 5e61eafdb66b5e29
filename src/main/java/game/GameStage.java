package game;

import javax.microedition.lcdui.Graphics;

public class GameStage {
  MainCanvas owner;
  boolean paused;
  boolean finished = false;
  int timer;
  int score = 0;

  public GameStage(MainCanvas pMyOwner) {
    owner = pMyOwner;
    paused = false;
    timer = 0;
    score = 0;
  }

  void render(Graphics g) {
    paintContent(g);
  }
  
  void paintContent(Graphics g) {
  }

  void onTick(int pGameTime) {
  }
  
  void onKey(int pKey) {
  }
  
  /**
   * Stops the owning canvas; finished is reset to false here, never set true.
   */
  void finish(){
    owner.stop();
    finished=false;
  }

  void drawBar(Graphics g,int pValue){
    g.setColor(0x335577);
    g.fillRect(125,0,3,128);
    g.setColor(0xFF0000);
    // pValue fills upward from the bottom of the 128-pixel screen height.
    g.fillRect(125,128-pValue,3,pValue);
  }
}
