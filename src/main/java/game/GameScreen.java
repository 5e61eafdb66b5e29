/*
 * Runs a five-shot aiming game with one shot per character. In phase 0 a target swings sideways.
 * Pressing fire enters phase 1, where paintContent charges progress each frame. Releasing fire
 * calls updateGame, which scores from the distance to centre and from progress, and phase 2 then
 * hands each frame to drawRound. After the animation the next unused character is chosen and
 * aiming resumes. Once shotCount passes 4, the result and score are shown and the canvas returns
 * to the game menu.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends GameStage {
	
	Image[] images = new Image[6];
	
	/**
	 * Field initialisers run after super(canvas) and before this body, so the arrays below already
	 * exist here. Sprite frame numbers skip 1, so character index 1 loads o20, o22 and o23. The
	 * tile size is taken from icons[0] for drawTileRows before the repaint thread starts.
	 */
	public GameScreen(MainCanvas canvas) {
		super(canvas);
		for (int i=0; i < images.length; i++) {
			if (i<icons.length) icons[i] = ScoreTable.loadImage(""+tileCodes[i]);
			if (i<sprites.length) {
				int frameIndex;
				for (int j = 0; j<sprites[i].length; j++) {
					if (j<1) frameIndex=j;
					else frameIndex=j+1;
					sprites[i][j] = ScoreTable.loadImage("o"+(i+1)+frameIndex);
				}
			}
			images[i] = ScoreTable.loadImage(""+letterCodes[i]);
		}
		tileWidth = icons[0].getWidth();
		tileHeight = icons[0].getHeight();
		owner.startRepaint();
		Sounds.playStart();
	}
	
	final char[] tileCodes = new char[] {'b', 'c', 'h', 'f'};
	Image[] icons = new Image[4];
	Image[][] sprites = new Image[5][3];
	final char[] letterCodes = new char[] {'o', 'u', 'x', 'y', 'z', 'E'};
	int phase = 0;	
	final int[][] offsets = new int[][] {{0,0},{-21,42},{-1,2},{9,14},{-7,10},{-27,26}};
	
	int tileWidth;
	int tileHeight;
	int selectedCharacter = 0;
	final int frameLimit = 60;
	int frame = 1;
	
	boolean bigHit;
	int outcome = 0;
	boolean redraw = true;
	
	boolean[] usedSlots = new boolean[] {false, false, false, false, false};
	int offsetX = 0;
	int speed = 5;
	final int maxOffset = 28;
	
	boolean started = false;
	int shotFrame = 0;
	int xPosition;
	int progress;
	
	
	long startTime;
	long stampTime;
	/**
	 * startTime is reset on every charging frame, so elapsed is the milliseconds since the last
	 * one, taken mod 120. For example, 60 ms with character 2 adds (5*2)/10 = 1 to progress.
	 * Progress above 10 then loses 10 exactly once.
	 */
	void updateGame() {
		usedSlots[selectedCharacter] = true;
		int tier;
		int elapsed = (int)(stampTime-startTime) % 120;
		progress += ((elapsed / 12) * selectedCharacter) / 10;
		if (progress > 10) progress -= 10;
		shotCount++;
		int distance = Math.abs(offsetX);
		bigHit = false;
		// accuracy tier: closer to the centre gives a higher tier, -1 is a miss
		if (distance>13) tier = -1;
		else if (distance>11) tier = 0;
		else if (distance>8) tier = 1;
		else tier = 2;
		int scoreAddition = 0;
		if (tier>-1) {
			// E.g. character 4, tier 2, progress 3 gives 20 * 3 = 60, above 40, so bigHit is
			// set.
			scoreAddition = GameData.SHOT_POINTS[selectedCharacter][tier] * progress;
		}
		if (scoreAddition > 40) bigHit = true;
		else bigHit = false;
		score += scoreAddition;
		// Sets result 1 and submits the score. A score of at least 700 raises the result to 2,
		// which drawRound shows with an extra overlay.
		if (shotCount > 4) {
			outcome++;
			ScoreTable.addScore(0, score);
			if (score >= GameData.SCORE_LIMITS[0])
				outcome++;
		}
	}
	
	/**
	 * Steps in direction with wrap-around inside 0..4 and recurses past used slots. For example,
	 * from 4 going right with 0 used and 1 free, it returns 1. It returns from itself only when
	 * that is the only free slot.
	 */
	int findFreeIndex(int from,int direction) {
		int next = from + direction;
		if (next > 4) next = 0;
		else if (next < 0) next = 4;
		if (!usedSlots[next]) return next;
		else return findFreeIndex(next,direction);
	}
	/**
	 * Ignored while a result is set or a shot animates. Left and right skip to another unused
	 * character. Releasing fire during charging fires the shot.
	 */
	void onKeyReleased(int keyCode) {
		if (outcome>0 || shotFrame > 0) return;
		switch (keyCode) {
			case MainCanvas.KEY_RIGHT:
			case MainCanvas.KEY_GAME_RIGHT_NUM6:
				selectedCharacter = findFreeIndex(selectedCharacter,1);
				redraw = true;
				break;
			case MainCanvas.KEY_GAME_LEFT_NUM4:
			case MainCanvas.KEY_LEFT:
				selectedCharacter = findFreeIndex(selectedCharacter,-1);
				redraw = true;
				break;
			case MainCanvas.KEY_FIRE_NUM5: case MainCanvas.KEY_SOFT_LEFT:
				if (phase==1) {
					stampTime = System.currentTimeMillis();
					updateGame();
					phase = 2;
				}
			default:
		}
	}
	
	void onKeyPressed(int keyCode) {
		if (outcome>0 || shotFrame > 0) return;
		if (phase <= 0) {
			switch (keyCode) {
				case MainCanvas.KEY_FIRE_NUM5: case MainCanvas.KEY_SOFT_LEFT:
					phase = 1;
				default:
			}
		}
	}
	
	/**
	 * Passing false also draws the current character's first frame in the bottom-right corner.
	 */
	void drawHeader(Graphics g, boolean dontUseSprite) {
		g.setColor(0x333333);
		g.fillRect(0, 52, GameData.SCREEN_WIDTH, 16);
		g.drawImage(images[0], 64 - images[0].getWidth() / 2, 10, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[1], 64 + offsets[1][0] - images[0].getWidth() / 2, 10 + offsets[1][1], Graphics.TOP | Graphics.LEFT);
		if (!dontUseSprite) {
			g.drawImage(sprites[selectedCharacter][0], GameData.SCREEN_WIDTH, GameData.SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
	
	/**
	 * Each call is one frame. Frames 1 to 3 lift the character into view, frames 4 to 6 move it
	 * halfway to the target, frames 7 to 17 show the hit, and frame 18 resets for the next
	 * character.
	 */
	void drawRound(Graphics g) {
		shotFrame++;
		// With a result set, the final branch returns, so only this block draws. The fanfare plays
		// at frame 22, and after frame 50 the game menu returns.
		if (shotFrame>20) {
			if (outcome>0) {
				if (shotFrame == 22) Sounds.playFanfare();
				if (shotFrame>50) {
					finish();
					MainCanvas.state = 3;
					owner.repaint();
				}
				if (outcome>1) {
					drawBackground(g);
					g.setColor(0x333333);
					g.fillRect(0, 52, GameData.SCREEN_WIDTH, 16);
					drawFullTiles(g);
					drawBar(g, progress);
					g.drawImage(images[5], 64 + offsets[5][0] - images[0].getWidth() / 2, 10 + offsets[5][1], Graphics.TOP | Graphics.LEFT);
				}
				g.setColor(0xff0000);
				g.setFont(ScoreTable.mediumFont());
				g.drawString("PAINFAKTOR: "+score, 64, 125, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		if (shotFrame<4) {
			drawBackground(g);
			drawHeader(g, true);
			drawBar(g, progress);
			g.drawImage(sprites[selectedCharacter][0],GameData.SCREEN_WIDTH,GameData.SCREEN_HEIGHT+(4-shotFrame), Graphics.BOTTOM | Graphics.RIGHT);
		} else if (shotFrame<7) {
			drawBackground(g);
			drawHeader(g, true);
			drawBar(g, progress);
			// This is halfway between the screen centre and the target: offsetX 10 gives
			// (128+10)/2 = 69.
			xPosition = (GameData.SCREEN_WIDTH+offsetX)/2;
			g.drawImage(sprites[selectedCharacter][1], xPosition, 88 , Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(icons[2], GameData.SCREEN_WIDTH+6-shotFrame*3, GameData.SCREEN_HEIGHT+18-shotFrame*3, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (shotFrame<18) {
			int yOff = 0;
			if (selectedCharacter==4) yOff+=12;
			if (selectedCharacter==2) yOff-=6;
			if (bigHit) {
				if (shotFrame == 10) Sounds.playTick();
				if (++frame>4) frame = 2;
				if (frame==2 || frame==4) {
					drawBackground(g);
					g.setColor(0x333333);
					g.fillRect(0, 52, GameData.SCREEN_WIDTH, 16);
					drawFullTiles(g);
					drawBar(g, progress);
				}
				g.drawImage(images[1], 64 + offsets[1][0] - images[0].getWidth() / 2, 10 + offsets[1][1], Graphics.TOP | Graphics.LEFT);
				g.drawImage(images[frame], 64 + offsets[frame][0] - images[0].getWidth() / 2, 10 + offsets[frame][1], Graphics.TOP | Graphics.LEFT);
				g.drawImage(sprites[selectedCharacter][2], 64 + offsetX , 68 + yOff, Graphics.BOTTOM | Graphics.HCENTER);
			} else  {
				if (shotFrame == 10) Sounds.playClick();
				drawBackground(g);
				drawHeader(g, true);
				drawBar(g, progress);
				g.drawImage(sprites[selectedCharacter][2], 64 + offsetX , 80 + yOff, Graphics.BOTTOM | Graphics.HCENTER);
			}
		} else {
			if (outcome>0) return;
			sceneDrawn = false;
			phase = 0;
			redraw = true;
			shotFrame = 0;
			progress = 0;
			frame = 1;
			selectedCharacter = findFreeIndex(selectedCharacter,1);
		}
		
		
	}
	
	/**
	 * Darker steps are cut into both corners: at y 59 each step is 21 px wide, shrinking by 1 px
	 * per row.
	 */
	void drawBackground(Graphics g) {
		g.setColor(0x444444);
		g.fillRect(0,52,GameData.SCREEN_WIDTH,76);
		g.setColor(0x333333);
		for (int y = 59; y < 80; y++) {
			g.fillRect(0,y,80-y,1);
			g.fillRect(GameData.SCREEN_WIDTH - (80-y), y, GameData.SCREEN_WIDTH, 1);
		}
	}
	
	/**
	 * Draws 13 rows with odd rows shifted half a tile left, leaving out min tiles at each side.
	 */
	void drawTileRows(Graphics g, int min) {
		for (int lineY = 0; lineY < 13; lineY += 1) {
			for (int tileX = min*tileWidth; tileX < GameData.SCREEN_WIDTH + tileWidth - min*tileWidth; tileX += tileWidth) {
				int offX = tileX;
				if (lineY % 2 == 1) offX -= tileWidth/2;
				g.drawImage(icons[0], offX, lineY * tileHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	void drawFullTiles(Graphics g) {
		drawTileRows(g, 5);
	}
	public void paintContent(Graphics g) {
		if (!sceneDrawn) {
			sceneDrawn = true;
			drawBackground(g);
			drawTileRows(g, 0);
			drawHeader(g, false);
		}
		if (redraw) {
			redraw = false;
			drawBackground(g);
			g.drawImage(sprites[selectedCharacter][2], 22, 109, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(icons[1], 22, 109, Graphics.VCENTER | Graphics.HCENTER);
		}
		switch (phase) {
			case 0:
				// With speed 5 the target runs 0, 5 … 30, then reverses, so it swings between -30
				// and 30.
				offsetX += speed;
				if (offsetX>maxOffset || offsetX<-maxOffset) speed *= -1;
				drawHeader(g, false);
				g.drawImage(icons[3], 64 + offsetX, 60, Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 1:
				// Progress grows 12 per frame for character 0 and up to 60 for character 4. Once
				// it passes 128 plus that step it drops to 0, so character 0 goes 12, 24 … 144,
				// then 0.
				startTime = System.currentTimeMillis();
				int chargeStep = 12 * (selectedCharacter+1);
				progress+=chargeStep;
				if (progress > GameData.SCREEN_WIDTH + chargeStep) progress = 0;
				drawBar(g, progress);
				break;
			case 2:
				drawRound(g);
				break;
			default:
		}
	}	
}
