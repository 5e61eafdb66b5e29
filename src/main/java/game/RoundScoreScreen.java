/*
 * Runs three rounds of a digit-picking game: the player scrolls a strip to choose a digit 0 to 9
 * and confirms it, three times per round, and the three digits are scored from
 * GameData.PATTERN_TABLE. paintContent switches on state: 0 draws the picker, 2 blinks for 16
 * frames after each confirmation, and 3 plays the round's result animation through three substates
 * before going back to state 0. A combination repeated from an earlier round scores nothing. The
 * game records totalScore and ends after round three, or earlier once the total reaches 140.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RoundScoreScreen extends GameStage {
   String roundLabel;
   int roundScore;
   String[] imageNames;
   Image[] bgImages;
   Image[] wordImages;
   Image[] ausImages;
   Image[] kImages;
   Image[] rImages;
   /**
    * Offsets from originX and originY for each animation image; the other position tables work the
    * same way.
    */
   final int[][] rPositions = new int[][]{{0, 0}, {-28, 2}, {20, 13}, {11, 14}, {11, 15}, {-25, 1}, {-25, 1}};
   final int[][] wordPositions = new int[][]{{21, 16}, {19, 16}, {20, 17}, {19, 17}, {15, 17}, {10, 9}};
   final int[][] kPositions = new int[][]{{19, 14}, {15, 24}, {11, 24}};
   final int[][] ausPositions = new int[][]{{20, 9}, {20, 10}, {20, 10}};
   /**
    * Digit currently under the picker, 0 to 9.
    */
   byte selection = 0;
   /**
    * Pixels the background strip scrolls per digit.
    */
   byte step = 50;
   boolean drawn = false;
   byte[] chosen = new byte[]{0, 0, 0};
   /**
    * Digit mask of each round's combination, indexed by roundNumber - 1.
    */
   int[] combos = new int[3];
   byte chosenCount = 0;
   /**
    * 0 picker, 2 blinking after a confirmation, 3 result animation.
    */
   byte state;
   int totalScore = 0;
   int roundNumber = 0;
   byte animFrame = 0;
   int waitTicks = 0;
   byte substate = 0;
   int originX = 60;
   int originY = 60;
   boolean soundPlayed = false;
   boolean blink = true;
   byte blinkTimer = 0;

   public RoundScoreScreen(MainCanvas canvas) {
      super(canvas);
      this.imageNames = new String[]{"BG", "Mix2", "Pf", "ing"};
      this.bgImages = new Image[this.imageNames.length];
      this.wordImages = new Image[6];
      this.ausImages = new Image[3];
      this.kImages = new Image[3];
      this.rImages = new Image[7];

      for(int i = 0; i < 4; i++) {
         this.bgImages[i] = ScoreTable.loadImage(this.imageNames[i]);
         if (i < 3) {
            this.kImages[i] = ScoreTable.loadImage("K" + (i + 1));
            this.ausImages[i] = ScoreTable.loadImage("Aus" + (i + 1));
         }
      }

      for(int i = 0; i < 7; i++) {
         this.rImages[i] = ScoreTable.loadImage("R" + (i + 1));
         if (i < 6) {
            this.wordImages[i] = ScoreTable.loadImage("a" + (i + 1));
         }
      }

      Sounds.playStart();
   }

   void onKeyReleased(int keyCode) {
      if (!this.finished) {
         switch(keyCode) {
         case MainCanvas.KEY_SOFT_LEFT:
         case MainCanvas.KEY_FIRE_NUM5:
            this.finished = true;
            // Confirm stores the digit, sets finished so further keys are ignored, and starts the
            // blink state.
            if (this.chosenCount < 3) {
               this.chosen[this.chosenCount++] = this.selection;
            }

            this.state = 2;
            Sounds.vibrate(2000);
            this.owner.startRepaint();
            return;
         case MainCanvas.KEY_RIGHT:
         case MainCanvas.KEY_GAME_RIGHT_NUM6:
            // Selection wraps around: right from 9 gives 0, left from 0 gives 9.
            if (++this.selection > 9) {
               this.selection = 0;
            }

            this.owner.repaint();
            return;
         case MainCanvas.KEY_LEFT:
         case MainCanvas.KEY_GAME_LEFT_NUM4:
            if (--this.selection < 0) {
               this.selection = 9;
            }

            this.owner.repaint();
            return;
         default:
         }
      }
   }

   // builds a bitmask of the chosen digits (bit d+1, repeated digit at d+11);
   // a combination already used in an earlier round scores nothing
   byte[] evaluateCombo(byte[] digits) {
      int mask = 0;
      byte[] result = new byte[]{-1, -1, -1};

      for(int i = 0; i < digits.length; i++) {
         // Example {3, 5, 3}: the first 3 sets bit 4, 5 sets bit 6, the second 3 sets bit 14;
         // order does not matter, so {5, 3, 3} gives the same mask, and a third copy sets bit 14
         // again.
         if ((mask & 1 << digits[i] + 1) != 0) {
            mask |= 1 << digits[i] + 11;
         } else {
            mask |= 1 << digits[i] + 1;
         }
      }

      // Unused entries hold 0, which no mask equals, since every digit sets at least one bit.
      for(int i = 0; i < this.combos.length; i++) {
         if (mask == this.combos[i]) {
            return result;
         }
      }

      // roundNumber is 1 to 3 here, so each round fills its own entry.
      this.combos[this.roundNumber - 1] = mask;
      int count = 0;

      // Reading bits upward returns digits in ascending order with repeats after them: the mask
      // above gives {3, 5, 3}, and {3, 3, 3} gives {3, 3, -1}.
      for(int bit = 0; bit < 20; bit++) {
         if ((mask & 1 << bit + 1) != 0) {
            if (bit > 9) {
               result[count] = (byte)(bit - 10);
            } else {
               result[count] = (byte)bit;
            }

            if (++count > 2) {
               return result;
            }
         }
      }

      return result;
   }

   /**
    * Adds PATTERN_TABLE for each pair of valid picks: {3, 5, 3} sums [3][5], [3][3] and [5][3];
    * two valid picks give one pair, and a repeated combination gives 0. Setting drawn false makes
    * the animation draw its header first.
    */
   void scoreRound() {
      byte[] picks = this.evaluateCombo(this.chosen);
      this.state = 3;
      this.drawn = false;
      this.roundScore = 0;

      for(int i = 0; i < 3; i++) {
         if (picks[i] >= 0) {
            for(int j = i + 1; j < 3; j++) {
               if (picks[j] >= 0) {
                  this.roundScore += GameData.PATTERN_TABLE[picks[i]][picks[j]];
               }
            }
         }
      }

      this.totalScore += this.roundScore;
   }

   void drawBackground(Graphics graphics) {
      // Example: selection 3 puts the strip's left edge at 40 - 150 = -110; at the ends an extra
      // copy fills the gap, ending at x 40 for digit 0 or starting at x 90 for digit 9.
      graphics.drawImage(this.bgImages[3], 40 - this.selection * this.step, 0, Graphics.TOP | Graphics.LEFT);
      if (this.selection == 0) {
         graphics.drawImage(this.bgImages[3], 40 - this.selection * this.step, 0, Graphics.TOP | Graphics.RIGHT);
      } else if (this.selection == 9) {
         graphics.drawImage(this.bgImages[3], 40 + this.step, 0, Graphics.TOP | Graphics.LEFT);
      }

      graphics.drawImage(this.bgImages[2], 64, 14, Graphics.TOP | Graphics.HCENTER);
   }

   /**
    * Every substate change sets drawn false, so each substate opens by clearing to white and
    * redrawing the header; that is why substates 1 and 2 redraw the first rImages frame on
    * animFrame 0.
    */
   void drawRoundAnimation(Graphics graphics) {
      if (!this.drawn) {
         this.drawn = true;
         graphics.setColor(0xFFFFFF);
         graphics.fillRect(0, 0, GameData.SCREEN_WIDTH, GameData.SCREEN_HEIGHT);
         graphics.setColor(0x333333);
         graphics.setFont(ScoreTable.smallFont());
         graphics.drawString("Punkte Runde " + this.roundLabel + ": " + this.roundScore, 64, 12, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString("Gesamtpunkte: " + this.totalScore, 64, 28, Graphics.TOP | Graphics.HCENTER);
      }

      // Shows the seven rImages on even frames, 14 frames in all; the sound plays once per round,
      // the fanfare in round 3 and music in rounds 1 and 2.
      if (this.substate == 0) {
         if (this.roundNumber == 3) {
            if (!this.soundPlayed) {
               Sounds.playFanfare();
               this.soundPlayed = true;
            }
         } else if (this.roundNumber < 3 && this.roundNumber > 0 && !this.soundPlayed) {
            this.soundPlayed = true;
            Sounds.playMusic();
         }

         if (this.animFrame % 2 == 0) {
            graphics.drawImage(this.rImages[this.animFrame / 2], this.originX + this.rPositions[this.animFrame / 2][0], this.originY + this.rPositions[this.animFrame / 2][1], Graphics.TOP | Graphics.LEFT);
         }

         if (++this.animFrame >= this.rImages.length * 2) {
            ++this.substate;
            this.animFrame = 0;
            this.drawn = false;
         }
      } else if (this.substate == 1) {
         this.soundPlayed = false;
         if (this.animFrame == 0) {
            graphics.drawImage(this.rImages[this.animFrame / 2], this.originX + this.rPositions[this.animFrame / 2][0], this.originY + this.rPositions[this.animFrame / 2][1], Graphics.TOP | Graphics.LEFT);
         }

         // The last two word images appear only when totalScore exceeds 54.
         if (this.animFrame % 2 == 0 && (this.totalScore > 54 || this.animFrame / 2 < 4)) {
            graphics.drawImage(this.wordImages[this.animFrame / 2], this.originX + this.wordPositions[this.animFrame / 2][0], this.originY + this.wordPositions[this.animFrame / 2][1], Graphics.TOP | Graphics.LEFT);
         }

         if (++this.animFrame >= this.wordImages.length * 2) {
            ++this.substate;
            this.animFrame = 0;
            this.drawn = false;
         }
      } else if (this.substate == 2) {
         // Totals below 140 return to the picker after 30 ticks; with drawn false the next picker
         // frame starts the next round.
         if (++this.waitTicks > 30 && this.totalScore < 140) {
            this.state = 0;
            this.substate = 0;
            this.waitTicks = 0;
            this.drawn = false;
            this.animFrame = 0;
            return;
         }

         if (this.animFrame == 0) {
            graphics.drawImage(this.rImages[this.animFrame / 2], this.originX + this.rPositions[this.animFrame / 2][0], this.originY + this.rPositions[this.animFrame / 2][1], Graphics.TOP | Graphics.LEFT);
         }

         if (this.totalScore >= 55) {
            if (this.totalScore < 120) {
               if (this.animFrame % 4 == 0) {
                  graphics.drawImage(this.ausImages[this.animFrame / 4], this.originX + this.ausPositions[this.animFrame / 4][0], this.originY + this.ausPositions[this.animFrame / 4][1], Graphics.TOP | Graphics.LEFT);
               }

               if (++this.animFrame >= this.ausImages.length * 4) {
                  // 17 parks the animation: each later call raises it to 18 and resets it to 17,
                  // which is not a multiple of 4, so nothing more is drawn.
                  this.animFrame = 17;
               }
            } else if (this.totalScore < 140) {
               // Once 10 ticks have passed, the loop stops when it next returns to frame 0.
               if (this.animFrame == 0 && this.waitTicks > 10) {
                  return;
               }

               if (this.animFrame % 2 == 0) {
                  graphics.drawImage(this.kImages[this.animFrame / 2], this.originX + this.kPositions[this.animFrame / 2][0], this.originY + this.kPositions[this.animFrame / 2][1], Graphics.TOP | Graphics.LEFT);
               }

               if (++this.animFrame >= this.kImages.length * 2) {
                  this.animFrame = 0;
               }
            } else {
               if (this.animFrame % 2 == 0) {
                  graphics.drawImage(this.kImages[this.animFrame / 2], this.originX + this.kPositions[this.animFrame / 2][0], this.originY + this.kPositions[this.animFrame / 2][1], Graphics.TOP | Graphics.LEFT);
               }

               if (++this.animFrame >= this.kImages.length * 2) {
                  this.animFrame = 0;
               }

               // Totals of 140 or more never take the return above, so after 65 ticks the game
               // ends here whatever the round.
               if (this.waitTicks > 65) {
                  ScoreTable.addScore(1, this.totalScore);
                  MainCanvas.state = 3;
                  this.finish();
                  this.owner.repaint();
               }
            }
         }
      }

   }

   void paintContent(Graphics graphics) {
      if (this.state == 3) {
         this.drawRoundAnimation(graphics);
      } else if (this.state == 2) {
         if (this.blink) {
            graphics.drawImage(this.bgImages[1], 4, 64, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.drawImage(this.bgImages[0], 0, 127, Graphics.BOTTOM | Graphics.LEFT);
         }

         this.blink = !this.blink;
         // After 16 blink frames a third pick triggers scoring; fewer picks go back to the picker,
         // and since drawn stays true the round number does not advance.
         if (++this.blinkTimer > 15) {
            if (this.chosenCount >= 3) {
               this.blinkTimer = 0;
               this.chosenCount = 0;
               this.scoreRound();
            } else {
               this.finish();
               this.blinkTimer = 0;
               this.state = 0;
            }
         }
      } else {
         if (!this.drawn) {
            this.drawn = true;
            // roundNumber advances once per round, on the first picker frame after scoring;
            // passing 3 records the total and ends the game.
            ++this.roundNumber;
            if (this.roundNumber > 3) {
               ScoreTable.addScore(1, this.totalScore);
               MainCanvas.state = 3;
               this.finish();
               this.owner.repaint();
               return;
            }

            graphics.drawImage(this.bgImages[0], 0, 127, Graphics.BOTTOM | Graphics.LEFT);
         }

         this.drawBackground(graphics);
         this.roundLabel = "";

         for(int i = 0; i < this.roundNumber; i++) {
            this.roundLabel = this.roundLabel + "I";
         }

         ScoreTable.drawLabelImage(graphics, "Runde " + this.roundLabel);
         graphics.setColor(0);

         // One marker per pick still to make, stacked upward from y 100 in steps of 8.
         for(int i = 0; i < 3 - this.chosenCount; i++) {
            graphics.fillRect(46, 100 - i * 8, 4, 3);
         }

         this.finish();
      }
   }
}
