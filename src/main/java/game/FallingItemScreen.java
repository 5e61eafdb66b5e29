/*
 * Runs a catching game on a perspective road: items spawned into five slots fall down the screen,
 * spread outward as they near the bottom, and add to a percent score (or a ten-second penalty)
 * when they meet the player's basket. Each paintContent call is one frame: it moves the basket by
 * the velocities the key handlers set, spawns every tenth frame, erases the rectangles recorded in
 * layout last frame, then lets each FallingItem move, test its catch and draw itself while writing
 * its new rectangle back to layout. A tree in slot 5 scrolls past as scenery. Once the score
 * exceeds 99, frames show a results page instead and, after about forty more, set the canvas state
 * to 3 and finish the stage.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FallingItemScreen extends GameStage {
   /**
    * Slots 0 to 4 hold spawned items; slot 5 holds the scenery tree from the first frame on, which
    * is why the slot loops and findFreeSlot stop at length - 1.
    */
   FallingItem[] items;
   /**
    * Flags exist only for the five spawn slots; the tree in slot 5 is updated every frame without
    * a flag.
    */
   boolean[] itemActive;
   /**
    * Offset of the basket from the screen center at x 64, kept within -28..28 by moveBasket.
    */
   int basketX;
   int basketY;
   /**
    * Vertical nudge added to basketY, kept within -5..5; the catch band in updateItem moves with
    * it.
    */
   int basketOffsetY;
   Image[] basketImages;
   /**
    * Sprite size plus 3, used both for the basket's erase rectangle and for the catch window.
    */
   int basketWidth;
   int basketHeight;
   /**
    * Image-name prefixes for item types 0 to 3; type 4 is drawn with bsImage and type 5 with
    * treeImage.
    */
   char[] itemTypes;
   /**
    * Suffixes 0 to 2 are the falling animation and 3 to 6 the frames shown after a catch, matching
    * bFrame in FallingItem.
    */
   String[] imageSuffixes;
   Image[][] itemImages;
   Image backgroundImage;
   Image treeImage;
   Image bsImage;
   Random random;
   /**
    * One row per drawn object holding x, y, width, height and erase colour: rows 0 to 4 for the
    * item slots, row 5 for the tree, row 6 for the basket. An x of -77 marks a row that drawLayout
    * skips.
    */
   int[][] layout;
   /**
    * Frames since start; divided by 8 it gives the seconds shown during play and scored at the
    * end.
    */
   int tickCount;
   int bsWidth;
   int bsHeight;
   int resultFrames;
   /**
    * Per-frame basket velocity, set on key press and zeroed on release: 2 pixels sideways, 1 pixel
    * vertically.
    */
   int moveDX;
   int moveDY;
   /**
    * Advanced once per game frame; drives spawning on every tenth frame and the two-image basket
    * animation.
    */
   int frameCounter;
   /**
    * Percent added per catch, indexed by item type 0 to 3.
    */
   int[] itemScores;
   int penaltySeconds;
   boolean initialized = false;

   public FallingItemScreen(MainCanvas canvas) {
      super(canvas);
      this.items = new FallingItem[6];
      this.itemActive = new boolean[]{false, false, false, false, false};
      this.basketX = 0;
      this.basketY = 89;
      this.basketOffsetY = 0;
      this.basketImages = new Image[2];
      this.itemTypes = new char[]{'C', 'G', 'O', 'P'};
      this.imageSuffixes = new String[]{"1", "2", "3", "_H1", "_H2", "_H3", "_D"};
      this.itemImages = new Image[this.itemTypes.length][8];
      this.layout = new int[7][5];
      this.tickCount = 0;
      this.resultFrames = 0;
      this.moveDX = 0;
      this.moveDY = 0;
      this.frameCounter = 0;
      this.itemScores = new int[]{2, 1, 3, -4};
      this.penaltySeconds = 0;

      for (int typeIndex = 0; typeIndex < this.itemTypes.length; typeIndex++) {
         for (int suffixIndex = 0; suffixIndex < this.imageSuffixes.length; suffixIndex++) {
            String name = "" + this.itemTypes[typeIndex] + this.imageSuffixes[suffixIndex];
            // Type 1 reuses its first image for falling frames 1 and 2, so it does not animate
            // while falling.
            if (typeIndex == 1 && (suffixIndex == 1 || suffixIndex == 2)) {
               name = "" + this.itemTypes[typeIndex] + "1";
            }

            this.itemImages[typeIndex][suffixIndex] = ScoreTable.loadImage(name);
         }
      }

      this.basketImages[0] = ScoreTable.loadImage("D_");
      this.basketImages[1] = ScoreTable.loadImage("D_2");
      this.basketWidth = this.basketImages[1].getWidth() + 3;
      this.basketHeight = this.basketImages[1].getHeight() + 3;
      this.treeImage = ScoreTable.loadImage("Baum");
      this.bsImage = ScoreTable.loadImage("Bs");
      // The tree's rectangle size is stored once here; updateItem only refreshes the tree's x and
      // y.
      this.layout[5][2] = this.treeImage.getWidth();
      this.layout[5][3] = this.treeImage.getHeight();
      this.bsWidth = this.bsImage.getWidth();
      this.bsHeight = this.bsImage.getHeight();
      this.backgroundImage = ScoreTable.loadImage("BG3");
      this.random = new Random();
      this.owner.startRepaint();
      Sounds.playStart();
   }

   /**
    * The first call draws the results page and records the result; later calls draw nothing and
    * only count, and the call that takes resultFrames past 40 ends the stage.
    */
   void drawResults(Graphics graphics) {
      if (this.resultFrames++ > 0) {
         if (this.resultFrames > 40) {
            MainCanvas.state = 3;
            this.finish();
            this.owner.repaint();
         }

         return;
      }

      // Eight ticks count as one second, so 200 frames read as 25 seconds.
      int seconds = this.tickCount / 8;
      String timeText = ScoreTable.formatTime(seconds);
      String penaltyText = ScoreTable.formatTime(this.penaltySeconds);
      // Each item that carries the "-10s" label adds 10 to penaltySeconds, so the result is the
      // elapsed seconds minus ten per such catch, and it can go negative.
      int result = seconds - this.penaltySeconds;
      // Recorded inside the part that runs once, so waiting frames do not add the score again.
      ScoreTable.addScore(2, result);
      String resultText = ScoreTable.formatTime(result);
      graphics.setColor(0x333333);
      graphics.fillRect(0, 0, GameData.SCREEN_WIDTH, GameData.SCREEN_HEIGHT);
      graphics.setColor(0xFFFFFF);
      graphics.setFont(ScoreTable.smallFont());
      graphics.drawString("Zeit", 8, 32, Graphics.TOP | Graphics.LEFT);
      graphics.drawString("Abzug", 8, 50, Graphics.TOP | Graphics.LEFT);
      graphics.drawString("Ergebnis", 8, 68, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(timeText, 120, 32, Graphics.TOP | Graphics.RIGHT);
      graphics.drawString(penaltyText, 120, 50, Graphics.TOP | Graphics.RIGHT);
      graphics.drawString(resultText, 120, 68, Graphics.TOP | Graphics.RIGHT);
      Sounds.playFanfare();
   }

   /**
    * Releasing either key of an axis stops motion on that whole axis, even if the opposite key is
    * still held.
    */
   void onKeyReleased(int keyCode) {
      switch(keyCode) {
      case MainCanvas.KEY_RIGHT:
      case MainCanvas.KEY_LEFT:
      case MainCanvas.KEY_GAME_LEFT_NUM4:
      case MainCanvas.KEY_GAME_RIGHT_NUM6:
         this.moveDX = 0;
         break;
      case MainCanvas.KEY_DOWN:
      case MainCanvas.KEY_UP:
      case MainCanvas.KEY_GAME_UP_NUM2:
      case MainCanvas.KEY_GAME_DOWN_NUM8:
         this.moveDY = 0;
         break;
      default:
      }
   }

   /**
    * A press sets a constant velocity that moveBasket applies every frame until the matching
    * release.
    */
   void onKeyPressed(int keyCode) {
      switch(keyCode) {
      case MainCanvas.KEY_RIGHT:
      case MainCanvas.KEY_GAME_RIGHT_NUM6:
         this.moveDX = 2;
         break;
      case MainCanvas.KEY_LEFT:
      case MainCanvas.KEY_GAME_LEFT_NUM4:
         this.moveDX = -2;
         break;
      case MainCanvas.KEY_DOWN:
      case MainCanvas.KEY_GAME_DOWN_NUM8:
         this.moveDY = 1;
         break;
      case MainCanvas.KEY_UP:
      case MainCanvas.KEY_GAME_UP_NUM2:
         this.moveDY = -1;
      }

   }

   /**
    * Example: basketX 27 with moveDX 2 gives 29, clamped to 28, so the basket center stays between
    * x 36 and 92.
    */
   void moveBasket() {
      this.basketX += this.moveDX;
      if (this.basketX > 28) {
         this.basketX = 28;
      } else if (this.basketX < -28) {
         this.basketX = -28;
      }

      this.basketOffsetY += this.moveDY;
      if (this.basketOffsetY > 5) {
         this.basketOffsetY = 5;
      } else if (this.basketOffsetY < -5) {
         this.basketOffsetY = -5;
      }

   }

   /**
    * Returns the lowest inactive spawn slot from 0 to 4, or -1 when all five are busy, in which
    * case spawnItem skips this spawn.
    */
   int findFreeSlot() {
      for(int slot = 0; slot < this.items.length - 1; slot++) {
         if (!this.itemActive[slot]) {
            return slot;
         }
      }

      return -1;
   }

   /**
    * Order matters: the erase pass runs before anything is drawn, labels after items so they sit
    * on top, and the tree and basket after the items so they cover what they overlap.
    */
   void paintContent(Graphics graphics) {
      if (this.score > 99) {
         this.drawResults(graphics);
      } else {
         this.tickCount++;
         if (!this.initialized) {
            this.initialized = true;
            graphics.setColor(0x229922);
            graphics.fillRect(0, 0, GameData.SCREEN_WIDTH, GameData.SCREEN_HEIGHT);
            graphics.setColor(0x555555);
            int centerX = 64;
            // The tree starts 46 pixels from center, at x 18 or 110; its layout x is set to -77 so
            // drawLayout does not fill its row before the tree has been drawn once.
            this.items[5] = new FallingItem(5, 46, 5);
            this.layout[5][0] = -77;

            // road narrowing towards the horizon
            for(int rowY = 10; rowY < 128; rowY += 10) {
               // Each strip is 30 high and narrows by 2 per 10 pixels up: rowY 10 gives half-width
               // 50 at y 118, rowY 120 gives 28 at y 8.
               int halfWidth = 52 - rowY / 5;
               graphics.fillRect(centerX - halfWidth, 128 - rowY, halfWidth * 2, 30);
            }

            graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         }

         this.moveBasket();
         if (this.frameCounter % 10 == 0) {
            this.spawnItem();
         }

         this.drawLayout(graphics);

         for(int slot = 0; slot < this.items.length - 1; slot++) {
            if (this.itemActive[slot]) {
               this.items[slot].updateItem(graphics);
            }
         }

         for(int slot = 0; slot < this.items.length - 1; slot++) {
            if (this.itemActive[slot]) {
               this.items[slot].drawLabel(graphics);
            }
         }

         graphics.setColor(0x229922);
         graphics.fillRect(97, 10, 29, 12);
         graphics.fillRoundRect(2, 14, 30, 10, 2, 2);
         graphics.setColor(0xFFFFFF);
         graphics.setFont(ScoreTable.smallFont());
         graphics.drawString("" + this.score + "%", 124, 14, Graphics.TOP | Graphics.RIGHT);
         graphics.drawString(ScoreTable.formatTime(this.tickCount / 8), 1, 14, Graphics.TOP | Graphics.LEFT);
         this.items[5].updateItem(graphics);
         // This rectangle matches the HCENTER drawing at x basketX + 64; the next frame's
         // drawLayout fills it in road gray before the basket is redrawn.
         this.layout[6][0] = this.basketX + 64 - this.basketWidth / 2;
         this.layout[6][1] = this.basketY + this.basketOffsetY;
         this.layout[6][2] = this.basketWidth;
         this.layout[6][3] = this.basketHeight;
         this.layout[6][4] = 0x555555;
         // The post-increment alternates between the two basket images and also advances the spawn
         // counter.
         int frame = this.frameCounter++ % 2;
         graphics.drawImage(this.basketImages[frame], this.basketX + 64, this.basketY + this.basketOffsetY, Graphics.TOP | Graphics.HCENTER);
         // The bar is filled in proportion to the score; at 50 percent it is 64 of 128 pixels
         // high.
         this.drawBar(graphics, GameData.SCREEN_HEIGHT * this.score / 100);
      }
   }

   // clears the areas covered in the previous frame
   void drawLayout(Graphics graphics) {
      for(int row = 0; row < this.layout.length; row++) {
         // The -60 test skips rows marked -77 for freed slots and for the tree before its first
         // draw.
         if (this.layout[row][0] > -60) {
            graphics.setColor(this.layout[row][4]);
            graphics.fillRect(this.layout[row][0], this.layout[row][1], this.layout[row][2], this.layout[row][3]);
         }
      }

   }

   /**
    * For bound 5 the roll 0..12 maps 0-2 to 0, 3-5 to 1, 6-8 to 2, 9-11 to 3 and only 12 to 4, so
    * type 4 comes with chance 1 in 13 and each other type 3 in 13; roll 7 gives 2. Other bounds
    * give the remainder modulo bound.
    */
   int randomInt(int bound) {
      if (bound == 5) {
         int roll = Math.abs(this.random.nextInt()) % 13;
         return roll == 12 ? 4 : roll / 3;
      } else {
         return Math.abs(this.random.nextInt()) % bound;
      }
   }

   /**
    * Picks a type and a horizontal offset 0..27; the slot index doubles as the item's id so it can
    * update its own layout row and free its own slot.
    */
   void spawnItem() {
      int slot = this.findFreeSlot();
      if (slot > -1) {
         this.items[slot] = new FallingItem(this.randomInt(5), this.randomInt(28), slot);
         this.itemActive[slot] = true;
      }

   }

   /**
    * Slot 5 is refilled at once with a new tree so the scenery repeats; other slots are freed for
    * findFreeSlot and their layout row marked -77 so drawLayout stops filling it.
    */
   void removeItem(int slot) {
      if (slot == 5) {
         this.items[5] = new FallingItem(5, 46, 5);
      } else {
         this.items[slot] = null;
         this.itemActive[slot] = false;
         this.layout[slot][0] = -77;
      }

   }

   // perspective projection: items spread away from the center as they fall
   int computeX(int x, int y, boolean drift) {
      // Example: x 50 at y 64 gives 50 + (-14) = 36. With drift the item also moves right by y *
      // 60 / 128; x 48 at y 64 gives 48 + 30 - 16 = 62.
      int shift = 0;
      if (drift) {
         shift = y * 60 / 128;
      }

      return x + shift + (x - 64) * y / 64;
   }

   /**
    * One falling object: bX is its position before projection, bY its screen row, bCaught 0 while
    * falling and 1 after a catch, and the label fields describe the score label shown after a
    * catch.
    */
   class FallingItem {
      int bX;
      int bY;
      int bCaught;
      int bWait;
      int bId;
      int bFrame;
      int bType;
      int bLabelFrame;
      boolean bPflanze;
      boolean bTree;
      boolean puff;
      boolean anzeige;
      int puffX;
      int puffY;

      /**
       * Type 2 always starts at bX 48, as bX is still 0 when tested; type 5 lands offset pixels
       * left or right of center at random; other types start at 50 + offset, so 50..77 for spawned
       * items. bPflanze turns on the drift in computeX.
       */
      FallingItem(int type, int offset, int id) {
         this.bPflanze = type == 2;
         this.puff = type == 4;
         this.anzeige = false;
         this.bLabelFrame = 0;
         if (this.bPflanze && this.bX > -2) {
            this.bX = 48;
         } else if (type == 5) {
            this.bTree = true;
            this.bX = 64 + offset;
            if (FallingItemScreen.this.random.nextInt() < 0) {
               this.bX = 64 - offset;
            }
         } else {
            this.bX = 64 + offset - 14;
         }

         this.bY = 8;
         this.bCaught = 0;
         this.bWait = 0;
         this.bId = id;
         this.bType = type;
         this.bFrame = 0;
      }

      /**
       * A label lasts five calls: the first plays a sound and fixes the position, calls 1 to 4
       * draw it in white, and call 5 redraws it in road gray to erase it and clears anzeige.
       */
      void drawLabel(Graphics graphics) {
         if (this.anzeige) {
            if (this.bLabelFrame++ == 0) {
               if (this.bType < 3) {
                  Sounds.playTick();
               } else {
                  Sounds.playClick();
               }

               // bLabelFrame is already 1 here, so the label starts 6 pixels above the item.
               this.puffY = this.bY - this.bLabelFrame * 2 - 4;
               this.puffX = FallingItemScreen.this.computeX(this.bX, this.bY, this.bPflanze);
               // Moves the label 6 pixels left whenever puffX is positive, otherwise 6 pixels
               // right.
               if (this.puffX > 0) {
                  this.puffX -= 6;
               } else {
                  this.puffX += 6;
               }
            }

            if (this.bLabelFrame > 4) {
               graphics.setColor(0x555555);
               this.anzeige = false;
            } else {
               graphics.setColor(0xFFFFFF);
            }

            graphics.setFont(ScoreTable.smallFont());
            if (this.puff) {
               graphics.drawString("-10s", this.puffX, this.puffY, Graphics.TOP | Graphics.HCENTER);
            } else {
               // The text is the item's score, so a type 3 catch shows -4%.
               graphics.drawString("" + FallingItemScreen.this.itemScores[this.bType] + "%", this.puffX, this.puffY, Graphics.TOP | Graphics.HCENTER);
            }

         }
      }

      /**
       * Advances one frame: animation step, a 2-pixel fall, the catch test, then either removal
       * below y 122 or drawing plus recording the drawn rectangle in layout for the next erase.
       */
      void updateItem(Graphics graphics) {
         // Falling items cycle frames 0 to 2; a caught item steps through 3 to 6 and stays on 6.
         if (this.bCaught == 0) {
            ++this.bFrame;
            if (this.bFrame > 2) {
               this.bFrame = 0;
            }
         } else if (this.bCaught == 1) {
            ++this.bFrame;
            if (this.bFrame > 6) {
               this.bFrame = 6;
            }
         }

         this.bY += 2;
         int screenX = FallingItemScreen.this.computeX(this.bX, this.bY, this.bPflanze);
         // A catch needs the item in a 16-pixel band below the basket and within the basket width
         // less 11 pixels on each side; a caught item has bCaught 1 and cannot be caught again.
         if (this.bType < 5 && this.bCaught == 0 && this.bY > 88 + FallingItemScreen.this.basketOffsetY && this.bY < 104 + FallingItemScreen.this.basketOffsetY && screenX < FallingItemScreen.this.basketX + FallingItemScreen.this.basketWidth + 64 - 11 && screenX > FallingItemScreen.this.basketX - FallingItemScreen.this.basketWidth + 64 + 11) {
            if (this.puff) {
               // Catching a type 4 item adds a 10-second penalty instead of points; it then falls on
               // with its label and cannot be caught again.
               FallingItemScreen.this.penaltySeconds += 10;
               this.anzeige = true;
               this.bCaught = 1;
               return;
            }

            // Example: catching type 2 adds 3 to score; the item jumps 22 pixels up, and bFrame 2
            // makes the next frame 3, the first caught image.
            FallingItemScreen.this.score += FallingItemScreen.this.itemScores[this.bType];
            this.anzeige = true;
            this.bY -= 22;
            this.bCaught = 1;
            this.bFrame = 2;
         }

         if (this.bY > 122) {
            FallingItemScreen.this.removeItem(this.bId);
         } else {
            FallingItemScreen.this.layout[this.bId][1] = this.bY;
            // Erase colour is road gray for items and grass green for the tree.
            FallingItemScreen.this.layout[this.bId][4] = this.bId < 5 ? 0x555555 : 0x229922;
            if (this.bTree) {
               FallingItemScreen.this.layout[this.bId][0] = screenX - FallingItemScreen.this.layout[5][2] / 2;
               graphics.drawImage(FallingItemScreen.this.treeImage, screenX, this.bY, Graphics.TOP | Graphics.HCENTER);
            } else if (this.puff) {
               FallingItemScreen.this.layout[this.bId][0] = screenX - FallingItemScreen.this.bsWidth / 2;
               FallingItemScreen.this.layout[this.bId][2] = FallingItemScreen.this.bsWidth;
               FallingItemScreen.this.layout[this.bId][3] = FallingItemScreen.this.bsHeight;
               graphics.drawImage(FallingItemScreen.this.bsImage, screenX, this.bY, Graphics.TOP | Graphics.HCENTER);
            } else {
               FallingItemScreen.this.layout[this.bId][0] = screenX - FallingItemScreen.this.itemImages[this.bType][this.bFrame].getWidth() / 2;
               FallingItemScreen.this.layout[this.bId][2] = FallingItemScreen.this.itemImages[this.bType][this.bFrame].getWidth();
               FallingItemScreen.this.layout[this.bId][3] = FallingItemScreen.this.itemImages[this.bType][this.bFrame].getHeight();
               graphics.drawImage(FallingItemScreen.this.itemImages[this.bType][this.bFrame], screenX, this.bY, Graphics.TOP | Graphics.HCENTER);
            }

         }
      }
   }
}
