/*
 * Runs the app as one state machine on the static state byte. A timer thread moves it from splash
 * through loading to the main menu. Key releases then move between the main menu, game menu, info
 * and highscore pages. Choosing a game builds a new screen object and enters state 7, where paint
 * and key events go to currentScreen. In state 7, RepaintThread repaints about every 120 ms until
 * stop() is called or a newer thread takes over.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends FullCanvas {
	int menuTop = 30;
	final int menuSize = 4;
	int selectedIndex = 0;
	GameStage currentScreen;
	Image splashImage = ScoreTable.loadImage("s");
	Image loadingImage = ScoreTable.loadImage("t");
	int animTick = 0;	
	int tickCount = 0;
	int scorePage = 0;	
	static byte state = 0;
	final static int KEY_GAME_RIGHT_NUM6 = 54;
	final static int KEY_GAME_LEFT_NUM4 = 52;
	final static int KEY_GAME_UP_NUM2 = 50;
	final static int KEY_GAME_DOWN_NUM8 = 56;
	final static int KEY_FIRE_NUM5 = 53;
	final static int KEY_SOFT_RIGHT = -7;
	final static int KEY_SOFT_LEFT = -6;
	final static int KEY_UP = -1;
	final static int KEY_DOWN = -2;
	final static int KEY_LEFT = -3;
	final static int KEY_RIGHT = -4;
	/**
	 * Clamps rather than wraps: index 3 moving down stays at 3.
	 */
	void moveSelection(int delta) {
		this.selectedIndex+=delta;
		if (selectedIndex < 0) selectedIndex=0;
		else if (selectedIndex >= menuSize) selectedIndex=menuSize-1;
		this.repaint();
	}
	
	// states: 0 splash, 1 loading, 2 main menu, 3 game menu, 5 info, 6 highscore, 7 in game, 99 locked notice
	protected void keyReleased(int keyCode) {
		switch(state) {
		case 2:
			switch(keyCode) {
			case KEY_DOWN:
			case KEY_GAME_DOWN_NUM8:
	            moveSelection(1);
	            break;
			case KEY_UP:
			case KEY_GAME_UP_NUM2:
	            moveSelection(-1);
	            break;
			case KEY_FIRE_NUM5:
			case KEY_SOFT_LEFT:
				switch(selectedIndex) {
					case 0:
						state = 3;
						selectedIndex = 0;
						repaint();
						break;
					case 1:
						state = 5;
						repaint();
						break;
					case 2:
						state = 6;
						repaint();
						break;
					case 3:
						starterMIDlet.quit();
						break;
				}
				break;
			default:
				;
			}
			break;
		case 3:
			switch(keyCode) {
				case KEY_DOWN:
				case KEY_GAME_DOWN_NUM8:
		            moveSelection(1);
		            break;
				case KEY_UP:
				case KEY_GAME_UP_NUM2:
		            moveSelection(-1);
		            break;
				case KEY_FIRE_NUM5:
				case KEY_SOFT_LEFT:
					switch(selectedIndex) {
						case 0:
							// Dropping the old screen and requesting collection first lets its
							// images be reclaimed before the new screen loads its own.
							currentScreen = null;
							System.gc();
							currentScreen = new GameScreen(this);
							state = 7;
							repaint();
							break;
						case 1:
							// A locked game shows the notice, and a new timer thread brings this
							// menu back afterwards.
							if (!ScoreTable.levelUnlocked[selectedIndex]) {
								state = 99;
								repaint();
								this.startTimer();
								return;
							}
							currentScreen = null;
							System.gc();
							currentScreen = new RoundScoreScreen(this);
							state = 7;
							repaint();
							break;
						case 2:
							if (!ScoreTable.levelUnlocked[selectedIndex]) {
								state = 99;
								repaint();
								this.startTimer();
								repaint();
								return;
							}
							currentScreen = null;
							System.gc();
							currentScreen = new FallingItemScreen(this);
							state = 7;
							repaint();
							break;
						case 3:
							state = 2;
							selectedIndex = 0;
							repaint();
							break;
					}
					break;
				default:
					;
			}
			break;
		case 7:
			// Soft right leaves the game, and stop() ends the repaint loop. Any other key goes to
			// the running screen.
			if (keyCode==KEY_SOFT_RIGHT) {
				state=3;
				currentScreen = null;
				stop();
			} else if (currentScreen != null)	currentScreen.onKeyReleased(keyCode);
			repaint();
			break;
		default:
			if (state==5) {
				if (keyCode==KEY_SOFT_RIGHT) {
					state=2;
					repaint();
				}
			} else if (state==6) {
				// Each release shows the next of pages 0, 1 and 2. The release after page 2
				// returns to the main menu.
				if (++scorePage>2) {
					state=2;
					scorePage=0;
				}
				repaint();
			}
		}
	}
	
	protected void keyPressed(int keyCode) {
		if (currentScreen != null) currentScreen.onKeyPressed(keyCode);
	}
	/**
	 * Polls every 300 ms. States 0 and 1 advance after 12 ticks, about 3.6 seconds each; once state 2
	 * is reached the thread ends. tickCount is shared with the 99 case, so both start from 0.
	 */
	void startTimer() {
		new Thread() {
			boolean running = true;
			public void run() {
				while (running)	{
					try{
						Thread.sleep(300);
						switch(state) {
							case 0:
							case 1:
							case 2:
								// advance splash -> loading -> menu, then stop
								if (++tickCount > 11) {
									if (state < 2) state++;
									if (state == 2) running = false;
									tickCount = 0;
									repaint();
								}
								break;
							// The locked notice stays for five ticks, about 1.5 s.
							case 99:
								if (++tickCount > 4) {
									state = 3;
									tickCount = 0;
									running = false;
									repaint();
								}
								break;
						}
					}
					catch(Exception e) {System.out.println("Fehler");}
				}
			}
		}.start();
	}
	
	static class RepaintThread extends Thread {
		private final MainCanvas mainCanvas;
		RepaintThread(MainCanvas mainCanvas) {
			this.mainCanvas= mainCanvas;
		}
		/**
		 * A Thread can be started only once, so every resume needs a new RepaintThread.
		 */
		public void resumeRepaint() {
			mainCanvas.stopped = false;
			start();
		}
		public void run() {
			// Repaints about every 120 ms until stopped is set or a newer thread has taken over.
			while (!mainCanvas.stopped && mainCanvas.repaintThread == this) {
				try {
					Thread.sleep(120);
					mainCanvas.repaint();
				}
				catch (Exception e) {}
			}
		}
	}
	volatile boolean stopped = false;
	/**
	 * Both fields are volatile so repaint threads see changes made from the key-event thread. A
	 * thread whose reference has been replaced leaves its loop.
	 */
	volatile RepaintThread repaintThread;
	/**
	 * state is static and can outlive a canvas, so it is reset before the timer starts the splash.
	 */
	public MainCanvas() {
		state = 0;
		startTimer();
	}
	public void paint(Graphics g) {
		switch (state) {
			case 0:
				g.setColor(0x000000);
				g.fillRect(0, 0, GameData.SCREEN_WIDTH, GameData.SCREEN_HEIGHT);
				g.drawImage(splashImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 1:
				// Runs on every paint while in state 1.
				ScoreTable.loadScores();
				Sounds.playTone();
				g.drawImage(loadingImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 2:{
				// The splash images are not drawn in any later state, so they are released for
				// collection.
				splashImage = null;
				loadingImage = null;
				System.gc();
					g.setColor(0x333333);
					g.fillRect(0, 0, GameData.SCREEN_WIDTH, GameData.SCREEN_HEIGHT);
					g.setFont(ScoreTable.smallFont());
					for (int i = 0; i < menuSize; i += 1) {
						if (i == selectedIndex) g.setColor(0xffffff);
						else g.setColor(0xaaaaaa);
						g.drawString(GameData.MENU_LABELS[i], 64, menuTop + i * 20, Graphics.TOP | Graphics.HCENTER);
					}
				break;
			}
			case 3: {
				g.setColor(0x333333);
				g.fillRect(0, 0, GameData.SCREEN_WIDTH, GameData.SCREEN_HEIGHT);
				g.setFont(ScoreTable.smallFont());
				int col;
				for (int i = 0; i < 4; i += 1) {
					if (i == selectedIndex) col = 0xffffff; else col = 0xaaaaaa;
					// Locked entries are dimmed by 0x666666: white becomes 0x999999 and grey
					// becomes 0x444444. Index 3 goes back to the main menu and is never dimmed.
					if (i<3 && !ScoreTable.levelUnlocked[i]) {
						col -= 0x666666;
					}
					g.setColor(col);
					g.drawString(GameData.GAME_NAMES[i], 64, menuTop + i * 20, Graphics.TOP | Graphics.HCENTER);
				}
				break;
			}
			case 5: {
				g.setColor(0x333333);
				g.fillRect(0, 0, GameData.SCREEN_WIDTH, GameData.SCREEN_HEIGHT);
				g.setColor(0xffffff);
				g.setFont(ScoreTable.smallFont());
				g.drawString("<", 126, 126, Graphics.RIGHT + Graphics.BOTTOM);
				ScoreTable.drawCredits(g);
				break;
			}
			case 6: {
				ScoreTable.drawScoreBoard(g, scorePage);
				break;
			}
			case 7:
				currentScreen.render(g);
				break;
			case 99:
				g.setColor(0x333333);
				g.fillRect(0, 0, GameData.SCREEN_WIDTH, GameData.SCREEN_HEIGHT);
				g.setColor(0xffffff);
				g.setFont(ScoreTable.smallFont());
				g.drawString("nicht freigeschaltet", 64, 64, Graphics.TOP + Graphics.HCENTER);
				break;
		}
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * The field is assigned before the thread starts, so its run loop sees itself as current and
	 * any older thread stops.
	 */
	public void startRepaint() {
		(repaintThread = new RepaintThread(this)).resumeRepaint();
	}

}
