/*
 * Entry point: builds the MainCanvas once and shows it whenever the app starts; the static
 * instance lets quit end the app from anywhere after construction.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class starterMIDlet extends MIDlet {
  static starterMIDlet instance;
  Canvas canvas;
  
  public starterMIDlet() {
    canvas = new MainCanvas();
    instance = this;
  }
  
  public void startApp() {
    Display.getDisplay(this).setCurrent(canvas);
  }
  
  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }
  
  public static void quit(){
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;  
  }
}
