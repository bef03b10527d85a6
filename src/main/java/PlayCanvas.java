/*
 * Runs one volleyball match, plus the cup screen shown between matches, on a full-screen canvas.
 * tick moves the ball along a launch-angle trajectory and asks for a repaint. paint does the rest
 * of each frame: it checks for the end of the match, scores landed balls, bounces the ball off the
 * net and draws the scrolling scenery. It also calls drawPlayerPhase and drawEnemyPhase, which
 * animate both figures and detect the hits that relaunch the ball. The key handlers only change
 * the state fields that paint and tick act on. resetGame, reached through the setSpeed methods,
 * must run before play because it builds the static sine table every launch reads, and loadImages
 * must have filled the sprites for the current state before paint draws them.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The int fields state, playState, rallyState and enemyState work as separate state machines.
 * state picks the screen: 0 is the match, 1 a decided match, 2 the cup screen and 10 reload then
 * play. playState is the rally phase, rallyState the player's action and enemyState the opponent's
 * action.
 */
final class PlayCanvas extends FullCanvas {
   /**
    * Owning midlet; it supplies the screen size, the other canvases, the display, the win and loss
    * counts and the game thread.
    */
   HollyhooterVollerballCup_N60 game;
   /**
    * Level 1 to 9. paint and loadImages index the nine-entry position tables with cupLevel - 1 and
    * build image names from it, so values outside 1..9 index past the tables.
    */
   byte cupLevel;
   byte state;
   int screenWidth;
   int screenHeight;
   /**
    * Guards loadImages so images load once; releaseImages clears it so the next loadImages call
    * reloads for the current state.
    */
   boolean imagesLoaded;
   /**
    * Counts match paints; its remainders by 3 and 10 pace the animation steps and the sky.
    */
   int frameCount;
   /**
    * Share of matches won, in whole percent, recomputed when a match is decided; for example 3 won
    * and 1 lost gives 3 * 100 / 4 = 75.
    */
   int winPercent;
   int paintTick;
   /**
    * Points in the current match; drawScore shows values from 0 to 99.
    */
   int playerScore;
   int opponentScore;
   /**
    * While true, paint only draws the PAUSED banner, so no scoring, net or hit checks run, and
    * tick stops moving the ball.
    */
   boolean paused;
   Image menuBackground;
   Image cupImage;
   Image titleImage;
   Image sizeCupImage;
   Image modeImage1;
   Image modeImage2;
   Image backgroundLeft;
   Image backgroundRight;
   Image hillLeft;
   Image hillRight;
   Image netIdle;
   Image netMid;
   Image netHit;
   Image treeLeft;
   Image treeRight;
   Image bushLeft;
   Image bushRight;
   Image ball;
   Image scoreDot;
   Image cloudImage1;
   Image cloudImage2;
   Image sunImage;
   Image shadowSmall;
   Image shadowLarge;
   Image kickHint;
   Image playerDownImage;
   Image[] playerJumpFrames;
   Image[] playerSwingFrames;
   Image[] playerWalkFrames;
   Image enemyDownImage;
   Image[] enemyJumpFrames;
   Image[] enemySwingFrames;
   Image[] enemyWalkFrames;
   Image[] digitImages;
   Image[] birdFrames;
   Image[] landingFrames;
   Random random = new Random();
   /**
    * Sky darkness from 0 to 50. The gradient in paint subtracts fractions of it from each colour
    * channel, so 50 is the darkest sky.
    */
   int skyShade = 50;
   /**
    * Held direction: 4 moves the player left, 6 right and 0 stands still; paint applies it only
    * while rallyState is 2.
    */
   int walkKey;
   boolean playerHitBall;
   boolean walkHit;
   boolean jumpHit;
   boolean playerSwingHit;
   boolean enemyDownHit;
   boolean enemyWalkHit;
   boolean enemySwingHit;
   /**
    * Result of the net test from the latest paint; while it is true, most hit tests ignore contact
    * with the ball.
    */
   boolean ballBlocked;
   int colorR;
   int colorG;
   int colorB;
   /**
    * Angle-to-sine table keyed by decimal strings and built by initSinTable; it is static, so
    * every instance shares it.
    */
   static Hashtable sinTable;
   /**
    * Scratch fields the lookup methods write on every call; they hold only the latest lookup.
    */
   static int sinKey;
   static int sinValue;
   /**
    * Positions of the two mode images on the cup screen, indexed by cupLevel - 1; every level uses
    * the same spot.
    */
   int[] modeImage1X = new int[]{14, 14, 14, 14, 14, 14, 14, 14, 14};
   int[] modeImage1Y = new int[]{153, 153, 153, 153, 153, 153, 153, 153, 153};
   int[] modeImage2X = new int[]{54, 54, 54, 54, 54, 54, 54, 54, 54};
   int[] modeImage2Y = new int[]{159, 159, 159, 159, 159, 159, 159, 159, 159};
   /**
    * Top-left position of the cup image per level; entry 0 is never drawn because paint draws the
    * cup only above level 1.
    */
   int[] cupImageX = new int[]{0, 92, 90, 88, 86, 83, 80, 78, 70};
   int[] cupImageY = new int[]{0, 94, 96, 91, 91, 92, 91, 92, 91};
   /**
    * Parallax scroll offsets. The court moves by the full ball step, the trees and bushes by half
    * of it, and the sun, hills, clouds and bird by a quarter.
    */
   int courtOffsetX;
   int backOffsetX;
   int farOffsetX;
   /**
    * Pixels the player moves per paint while a walk key is held.
    */
   int walkStride = 8;
   /**
    * Pixels the opponent moves per paint while chasing or walking back. It starts at 1; each
    * loadCup method raises it to the new level's number, staying at 8 for level 9.
    */
   int moveSpeed = 1;
   /**
    * Cloud anchor points before the far scroll offset is added; the first cloud uses one image and
    * the rest use the other.
    */
   int[] cloudXs = new int[]{110, 20, 215, 285};
   int[] cloudYs = new int[]{20, 20, 10, 35};
   /**
    * Ball top-left in screen coordinates, not court coordinates; y grows downward, and a ballY of
    * 160 or more counts as landed.
    */
   private int ballX;
   private int ballY;
   /**
    * Launch point of the current flight; updateBall measures the trajectory from it.
    */
   private int ballStartX;
   private int ballStartY;
   /**
    * Per-tick upward correction added to the height formula in updateBall.
    */
   private int extraLift;
   /**
    * Horizontal move of the latest tick, taken as the difference between two successive trajectory
    * positions. It scrolls the court and, once scrolling stops, moves the ball on screen.
    */
   private int ballStep;
   /**
    * Ticks since the latest launch; the trajectory is evaluated from this count, so launches reset
    * it to 0.
    */
   private int airTicks;
   /**
    * Launch components scaled by 100000: the cosine or sine of launchAngle times launchPower. For
    * example, 30 degrees at power 10 gives X = 866030 and Y = 500000, about 8.7 and 5 pixels per
    * tick.
    */
   private int launchDistX;
   private int launchDistY;
   private int launchAngle;
   private int launchPower;
   /**
    * Rally phase: 0 until the player's serve is hit, 1 ball flying toward the opponent, 2 flying
    * toward the player, 3 waiting for the opponent's serve, 33 point to the player, 44 point to
    * the opponent.
    */
   private int playState;
   private int playerX;
   private int playerY;
   /**
    * Jump height in pixels, from 0 to 20 in steps of 4.
    */
   private int hopHeight;
   private int enemyX;
   private int enemyY;
   private int enemyHopHeight;
   private int enemyWalkFrame;
   private int enemyJumpStep;
   private int playerWalkFrame;
   private int enemySwingStep;
   private int playerJumpStep;
   private int playerWalkStep;
   private int enemyWalkStep;
   /**
    * Player action: 0 standing, 1 idle, 2 walking, 3 jumping, 4 serving, 10 returning the ball;
    * drawPlayerPhase runs the matching branch on each paint.
    */
   private int rallyState;
   /**
    * Opponent action: 0 standing, 1 idle, 2 chasing the ball, 4 serving, 10 returning, 22 walking
    * back to x 250; drawEnemyPhase runs the matching branch.
    */
   private int enemyState;
   private int playerSwingStep;
   /**
    * Set to 1 when the player's ball bounces back off the net and to 2 when the opponent's ball
    * does. The landing checks in paint read it to award the point, and other launches reset it to
    * 0.
    */
   private int shotType;
   /**
    * 0 lightens the sky step by step and 1 darkens it; paint applies it every tenth frame.
    */
   private int sunDirection;
   private int birdFrame;
   private int birdOffsetX;
   private int sunBob;
   private int landingFrame;
   /**
    * Horizontal sun drift from its start, one pixel per sky step; sunBob is the matching vertical
    * drift.
    */
   private int sunX;
   /**
    * Net animation: states 1 and 2 each show one frame for one paint before returning to 0.
    */
   private int netState;
   /**
    * When 1, paint draws the kick hint in the centre. It is set after each point and by resetGame,
    * and cleared when a serve starts.
    */
   private int showHint;

   /**
    * Copies the screen size once from the midlet; the drawing code reads these copies.
    */
   public PlayCanvas(HollyhooterVollerballCup_N60 midlet) {
      this.game = midlet;
      this.screenWidth = midlet.width;
      this.screenHeight = midlet.height;
   }

   /**
    * Loads only the images the current state draws: the match sprites for states 0 and 10, the
    * cup-screen images for state 2 and nothing for other states. It first asks the menu canvas to
    * drop its images to free memory, and does nothing while imagesLoaded is set. A failed load is
    * only logged. The images read before the failure stay set and the rest stay null, yet
    * imagesLoaded still becomes true and the pause is lifted.
    */
   public final void loadImages() {
      if(!this.imagesLoaded) {
         this.game.menuCanvas.releaseImages();

         try {
            switch(this.state) {
            case 0:
            case 10:
               this.playerJumpFrames = new Image[2];
               this.playerSwingFrames = new Image[2];
               this.playerWalkFrames = new Image[3];
               this.enemyJumpFrames = new Image[2];
               this.enemySwingFrames = new Image[2];
               this.enemyWalkFrames = new Image[3];
               this.digitImages = new Image[10];
               this.birdFrames = new Image[2];
               this.landingFrames = new Image[3];
               this.playerDownImage = Image.createImage("/pd.png");
               this.playerJumpFrames[0] = Image.createImage("/pj0.png");
               this.playerJumpFrames[1] = Image.createImage("/pj1.png");
               this.playerSwingFrames[0] = Image.createImage("/ps0.png");
               this.playerSwingFrames[1] = Image.createImage("/ps1.png");
               this.playerWalkFrames[0] = Image.createImage("/pw0.png");
               this.playerWalkFrames[1] = Image.createImage("/pw1.png");
               this.playerWalkFrames[2] = Image.createImage("/pw2.png");
               this.enemyDownImage = Image.createImage("/ed.png");
               this.enemyJumpFrames[0] = Image.createImage("/ej0.png");
               this.enemyJumpFrames[1] = Image.createImage("/ej1.png");
               this.enemySwingFrames[0] = Image.createImage("/es0.png");
               this.enemySwingFrames[1] = Image.createImage("/es1.png");
               this.enemyWalkFrames[0] = Image.createImage("/ew0.png");
               this.enemyWalkFrames[1] = Image.createImage("/ew1.png");
               this.enemyWalkFrames[2] = Image.createImage("/ew2.png");
               this.backgroundLeft = Image.createImage("/bg1.png");
               this.backgroundRight = Image.createImage("/bg2.png");
               this.hillLeft = Image.createImage("/bg31.png");
               this.hillRight = Image.createImage("/bg32.png");
               this.netIdle = Image.createImage("/net1.png");
               this.netMid = Image.createImage("/net2.png");
               this.netHit = Image.createImage("/net3.png");
               this.treeLeft = Image.createImage("/tree1.png");
               this.treeRight = Image.createImage("/tree2.png");
               this.bushLeft = Image.createImage("/c1.png");
               this.bushRight = Image.createImage("/c2.png");
               this.ball = Image.createImage("/ball.png");
               this.digitImages[0] = Image.createImage("/0.png");
               this.digitImages[1] = Image.createImage("/1.png");
               this.digitImages[2] = Image.createImage("/2.png");
               this.digitImages[3] = Image.createImage("/3.png");
               this.digitImages[4] = Image.createImage("/4.png");
               this.digitImages[5] = Image.createImage("/5.png");
               this.digitImages[6] = Image.createImage("/6.png");
               this.digitImages[7] = Image.createImage("/7.png");
               this.digitImages[8] = Image.createImage("/8.png");
               this.digitImages[9] = Image.createImage("/9.png");
               this.scoreDot = Image.createImage("/dot.png");
               this.birdFrames[0] = Image.createImage("/bird1.png");
               this.birdFrames[1] = Image.createImage("/bird2.png");
               this.cloudImage1 = Image.createImage("/cld1.png");
               this.cloudImage2 = Image.createImage("/cld2.png");
               this.sunImage = Image.createImage("/sun.png");
               this.landingFrames[0] = Image.createImage("/s0.png");
               this.landingFrames[1] = Image.createImage("/s1.png");
               this.landingFrames[2] = Image.createImage("/s2.png");
               this.shadowSmall = Image.createImage("/sh1.png");
               this.shadowLarge = Image.createImage("/sh2.png");
               this.kickHint = Image.createImage("/p5.png");
            // States 0 and 10 fall through to here, so they load only the match images.
            case 1:
            default:
               break;
            case 2:
               // Level 1 gets no cup image, which matches paint: it draws one only above level 1.
               if(this.cupLevel > 1) {
                  this.cupImage = Image.createImage("/cup" + this.cupLevel + ".png");
               }

               this.menuBackground = Image.createImage("/bmenu.png");
               this.titleImage = Image.createImage("/tc" + this.cupLevel + ".png");
               this.sizeCupImage = Image.createImage("/sizecup.png");
               // Mode images come in three sets, one for each band of three levels.
               switch(this.cupLevel) {
               case 1:
               case 2:
               case 3:
                  this.modeImage1 = Image.createImage("/1m1.png");
                  this.modeImage2 = Image.createImage("/2m1.png");
                  break;
               case 4:
               case 5:
               case 6:
                  this.modeImage1 = Image.createImage("/1m2.png");
                  this.modeImage2 = Image.createImage("/2m2.png");
                  break;
               case 7:
               case 8:
               case 9:
                  this.modeImage1 = Image.createImage("/1m3.png");
                  this.modeImage2 = Image.createImage("/2m3.png");
               }
            }
         } catch (Exception e) {
            System.out.println("Error in image loading" + e);
         }

         this.paused = false;
         this.imagesLoaded = true;
      }

   }

   /**
    * Drops every image reference and requests garbage collection, then clears imagesLoaded so the
    * next loadImages call reloads. During a match (state 0) it also sets paused, which the next
    * loadImages clears again.
    */
   public final void releaseImages() {
      try {
         this.cupImage = null;
         this.titleImage = null;
         this.menuBackground = null;
         this.modeImage1 = null;
         this.modeImage2 = null;
         this.playerDownImage = null;
         this.playerJumpFrames = null;
         this.playerSwingFrames = null;
         this.playerWalkFrames = null;
         this.enemyDownImage = null;
         this.enemyJumpFrames = null;
         this.enemySwingFrames = null;
         this.enemyWalkFrames = null;
         this.backgroundLeft = null;
         this.backgroundRight = null;
         this.hillLeft = null;
         this.hillRight = null;
         this.netIdle = null;
         this.netMid = null;
         this.netHit = null;
         this.treeLeft = null;
         this.treeRight = null;
         this.bushLeft = null;
         this.bushRight = null;
         this.ball = null;
         this.digitImages = null;
         this.scoreDot = null;
         this.birdFrames = null;
         this.cloudImage1 = null;
         this.cloudImage2 = null;
         this.sunImage = null;
         this.landingFrames = null;
         this.shadowSmall = null;
         this.shadowLarge = null;
         this.kickHint = null;
         this.sizeCupImage = null;
         System.gc();
         this.imagesLoaded = false;
      } catch (Exception e) {
         System.out.println("Error in image loading" + e);
      }

      if(this.state == 0) {
         this.paused = true;
      }

   }

   /**
    * Reloads the images when the canvas is shown again after releaseImages.
    */
   public final void showNotify() {
      this.loadImages();
   }

   // True when the sprite box at (x, y) overlaps the target box at (targetX, targetY) in one of the listed ways.
   private static boolean overlapsBallWide(Image sprite, Image target, int x, int y, int targetX, int targetY) {
      int width = sprite.getWidth();
      int height = sprite.getHeight();
      int targetWidth = target.getWidth();
      int targetHeight = target.getHeight();
      // Each clause pairs how the sprite's horizontal span meets the target's (crossing its left
      // edge, lying inside it, crossing its right edge or covering it) with how the vertical span
      // does. The first pair that matches returns true. All comparisons are inclusive, so boxes
      // that only touch at an edge count, except for the strict x bounds in the ninth clause.
      // Example: a 10x10 sprite at (0, 0) and a 10x10 target at (5, 5) match the first clause,
      // left edge and top edge crossed.
      return x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight?true
            :x > targetX && x < targetX + targetWidth && x + width < targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight;
   }

   // Same test as overlapsBallWide, using only the upper half of the sprite.
   private static boolean overlapsBallUpperHalf(Image sprite, Image target, int x, int y, int targetX, int targetY) {
      int width = sprite.getWidth();
      int height = sprite.getHeight();
      int targetWidth = target.getWidth();
      int targetHeight = target.getHeight();
      // Only the top half of the sprite's height counts, rounded down; a 41-pixel sprite tests 20
      // pixels from its top y.
      int halfHeight = height / 2;
      return x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + halfHeight >= targetY && y + halfHeight <= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y <= targetY && y + halfHeight >= targetY && y + halfHeight <= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + halfHeight >= targetY && y + halfHeight <= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + halfHeight >= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + halfHeight >= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + halfHeight >= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + halfHeight <= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + halfHeight <= targetY + targetHeight?true
            :x > targetX && x < targetX + targetWidth && x + width < targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + halfHeight <= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + halfHeight >= targetY && y + halfHeight >= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + halfHeight >= targetY && y + halfHeight >= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + halfHeight >= targetY && y + halfHeight <= targetY + targetHeight?true
            :x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + halfHeight >= targetY && y + halfHeight >= targetY + targetHeight?true
            :x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + halfHeight >= targetY && y + halfHeight >= targetY + targetHeight;
   }

   /**
    * Advances the game one frame each time the canvas repaints. Apart from ball flight, which tick
    * handles, all match logic runs here: points, net bounces, hits and animation steps.
    */
   public final void paint(Graphics g) {
      if(!this.paused) {
         // Counts paints, wrapping from 1000 back to 0; every tenth paint advances the shared game
         // timer.
         this.paintTick = this.paintTick < 1000?this.paintTick + 1:0;
         if(this.paintTick % 10 == 0) {
            ++this.game.gameTimer.ticks;
         }

         // Clears a fixed 250 x 320 area before the current state draws.
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, 250, 320);
         switch(this.state) {
         case 0:
            // The first match paint starts the game thread if the midlet reports it has not
            // started; a failed start is ignored.
            if(this.game.threadStarted == 0) {
               try {
                  this.game.gameThread.start();
               } catch (Exception e) {
               }
            }

            // The match ends when a side has 11 or more with a lead of at least two, or when
            // either side reaches 15. So 11-9 ends, 11-10 plays on and 15-14 ends; state 1 is
            // handled on the next paint.
            if(this.playerScore >= 11 || this.opponentScore >= 11) {
               if(this.playerScore - this.opponentScore >= 2) {
                  this.state = 1;
               }

               if(this.opponentScore - this.playerScore >= 2) {
                  this.state = 1;
               }
            }

            if(this.playerScore >= 15 || this.opponentScore >= 15) {
               this.state = 1;
            }

            // Points and net bounces are decided here, once per paint, from the position
            // updateBall left.
            switch(this.playState) {
            case 1:
               // Ball heading to the opponent has landed once ballY reaches 160. The opponent
               // scores if ballY is 185 or more, after a net bounce (shotType 1), or if x is above
               // 140; otherwise the player scores.
               if(this.ballY >= 160) {
                  if(this.ballY >= 185) {
                     this.shotType = 0;
                     this.walkKey = 0;
                     ++this.opponentScore;
                     this.playState = 44;
                  } else if(this.shotType == 1) {
                     this.walkKey = 0;
                     ++this.opponentScore;
                     this.playState = 44;
                  } else if(this.ballX > 140) {
                     this.shotType = 0;
                     this.walkKey = 0;
                     ++this.opponentScore;
                     this.playState = 44;
                  } else {
                     this.shotType = 0;
                     this.walkKey = 0;
                     ++this.playerScore;
                     this.playState = 33;
                  }

                  // Every point shows the hint again and idles both figures; the next action-key
                  // press restarts play from playState 33 or 44.
                  this.showHint = 1;
                  this.rallyState = 1;
                  this.enemyState = 1;
               } else {
                  // The net box is tested with its top-left at (163 plus the court scroll, 105),
                  // so it moves with the court.
                  this.ballBlocked = overlapsBallWide(this.netIdle, this.ball, 163 + this.courtOffsetX, 105, this.ballX, this.ballY);
                  if(this.ballBlocked) {
                     // Starts the two-frame net animation only when the net is idle.
                     if(this.netState == 0) {
                        this.netState = 1;
                     }

                     // Contact height picks the bounce. With ballY below 105 the ball is
                     // relaunched at 45 degrees with power 0 to 4 and keeps its direction. From
                     // 105 to 135 it goes back at 15 degrees with shotType 1. Below that it drops
                     // back flat at power 2. Example: 45 degrees at power 3 gives X = Y = 70711 *
                     // 3 = 212133.
                     if(this.ballY < 105) {
                        this.airTicks = 0;
                        this.ballStartX = this.ballX;
                        this.ballStartY = this.ballY;
                        this.launchAngle = 45;
                        // Taking the absolute value of the remainder gives 0 to 4, because Java's
                        // remainder keeps the sign of the random int.
                        this.launchPower = Math.abs(this.random.nextInt() % 5);
                        this.launchDistY = lookupSin(this.launchAngle) * this.launchPower;
                        this.launchDistX = lookupCos(this.launchAngle) * this.launchPower;
                     } else if(this.ballY >= 105 && this.ballY <= 135) {
                        this.airTicks = 0;
                        this.ballStartX = this.ballX;
                        this.ballStartY = this.ballY;
                        this.launchAngle = 15;
                        this.launchPower = Math.abs(this.random.nextInt() % 5);
                        this.launchDistY = lookupSin(this.launchAngle) * this.launchPower;
                        this.launchDistX = lookupCos(this.launchAngle) * this.launchPower;
                        this.shotType = 1;
                        this.playState = 2;
                     } else if(this.ballY > 135) {
                        this.airTicks = 0;
                        this.ballStartX = this.ballX;
                        this.ballStartY = this.ballY;
                        this.launchAngle = 0;
                        this.launchPower = 2;
                        this.launchDistY = lookupSin(this.launchAngle) * this.launchPower;
                        this.launchDistX = lookupCos(this.launchAngle) * this.launchPower;
                        this.playState = 2;
                     }
                  }
               }
               break;
            case 2:
               // Ball heading to the player has landed once ballY reaches 160. The player scores
               // if ballY is 185 or more, after the opponent's net bounce (shotType 2), or if x is
               // below 20; otherwise the opponent scores.
               if(this.ballY >= 160) {
                  if(this.ballY >= 185) {
                     this.shotType = 0;
                     this.walkKey = 0;
                     ++this.playerScore;
                     this.playState = 33;
                  } else if(this.shotType == 2) {
                     this.walkKey = 0;
                     ++this.playerScore;
                     this.playState = 33;
                  } else if(this.ballX < 20) {
                     this.shotType = 0;
                     this.walkKey = 0;
                     ++this.playerScore;
                     this.playState = 33;
                  } else {
                     this.shotType = 0;
                     this.walkKey = 0;
                     ++this.opponentScore;
                     this.playState = 44;
                  }

                  this.showHint = 1;
                  this.rallyState = 1;
                  this.enemyState = 1;
               } else {
                  // Same net box as above. Contact at ballY 105 or more sends the ball back toward
                  // the opponent at 15 degrees with power 5 to 9 and sets the opponent chasing.
                  // Higher contact relaunches it at 45 degrees in its current direction.
                  this.ballBlocked = overlapsBallWide(this.netIdle, this.ball, 163 + this.courtOffsetX, 105, this.ballX, this.ballY);
                  if(this.ballBlocked) {
                     if(this.netState == 0) {
                        this.netState = 1;
                     }

                     if(this.ballY >= 105) {
                        this.airTicks = 0;
                        this.ballStartX = this.ballX;
                        this.ballStartY = this.ballY;
                        this.launchAngle = 15;
                        this.launchPower = 5 + Math.abs(this.random.nextInt() % 5);
                        this.launchDistY = lookupSin(this.launchAngle) * this.launchPower;
                        this.launchDistX = lookupCos(this.launchAngle) * this.launchPower;
                        this.shotType = 2;
                        this.playState = 1;
                        this.enemyState = 2;
                     } else {
                        this.airTicks = 0;
                        this.ballStartX = this.ballX;
                        this.ballStartY = this.ballY;
                        this.launchAngle = 45;
                        this.launchPower = 5 + Math.abs(this.random.nextInt() % 5);
                        this.launchDistY = lookupSin(this.launchAngle) * this.launchPower;
                        this.launchDistX = lookupCos(this.launchAngle) * this.launchPower;
                     }
                  }
               }
            }

            // Every tenth frame the sky moves one shade. In direction 0 it lightens toward 0 while
            // the sun drifts one pixel right and up, so the full change takes 50 steps, or 500
            // frames. Direction 1 darkens it back toward 50 and lowers the sun.
            ++this.frameCount;
            if(this.frameCount % 10 == 0) {
               switch(this.sunDirection) {
               case 0:
                  if(this.skyShade > 0) {
                     --this.skyShade;
                     ++this.sunX;
                     --this.sunBob;
                  } else {
                     this.skyShade = 0;
                  }
                  break;
               case 1:
                  if(this.skyShade < 50) {
                     ++this.skyShade;
                     ++this.sunBob;
                  } else {
                     this.skyShade = 50;
                  }
               }
            }

            // Draws the sky as 155 bands two pixels high, covering y -1 to 308, each lighter than
            // the one above. A colour is set only when every channel is strictly between 0 and
            // 255, otherwise the band reuses the previous colour. With skyShade 0 the blue value
            // 225 + row / 5 reaches 255 at row 150, so rows 150 to 154 repeat row 149's colour.
            for(int row = 0; row < 155; ++row) {
               this.colorR = 100 + row - this.skyShade / 6;
               this.colorG = 170 + row / 3 - this.skyShade / 3;
               this.colorB = 225 + row / 5 - this.skyShade / 2;
               if(this.colorR > 0 && this.colorR < 255 && this.colorG > 0 && this.colorG < 255 && this.colorB > 0 && this.colorB < 255) {
                  g.setColor(this.colorR, this.colorG, this.colorB);
               }

               g.drawLine(0, row * 2 - 1, this.screenWidth, row * 2 - 1);
               g.drawLine(0, row * 2, this.screenWidth, row * 2);
            }

            // Walking moves the player by walkStride per paint while a rally is under way. The
            // limit is checked before the step, so from x 20 a left step still lands at 12.
            if(this.playState != 0 && this.rallyState == 2) {
               switch(this.walkKey) {
               case 4:
                  if(this.playerX > 16) {
                     this.playerX -= this.walkStride;
                  }
                  break;
               case 6:
                  if(this.playerX < 150) {
                     this.playerX += this.walkStride;
                  }
               }
            }

            // Layers are drawn back to front. The sun, hills, clouds and bird use the
            // quarter-speed offset and the trees and bushes the half-speed one. The court and net
            // follow at full scroll speed, then the figures and the ball.
            g.drawImage(this.sunImage, 90 + this.sunX + this.farOffsetX, this.sunBob + 65, 3);
            // The hills are two images one screen width apart, so the layer also covers the
            // scrolled-to right side.
            g.drawImage(this.hillLeft, -20 + this.farOffsetX, 149, 36);
            g.drawImage(this.hillRight, -20 + this.farOffsetX + this.screenWidth, 149, 36);

            // Cloud 0 uses the first cloud image and every other cloud the second.
            for(int i = 0; i < this.cloudXs.length; ++i) {
               Image cloud;
               if(i == 0) {
                  cloud = this.cloudImage1;
               } else {
                  cloud = this.cloudImage2;
               }

               g.drawImage(cloud, this.cloudXs[i] + this.farOffsetX, this.cloudYs[i], 20);
            }

            if(this.frameCount % 3 == 0) {
               // The bird's wings alternate between two frames every third frame.
               this.birdFrame = this.birdFrame < 1?this.birdFrame + 1:0;
            }

            // The bird starts 2.25 screen widths to the right of the far layer and moves left one
            // pixel per paint. Once its x would reach a quarter width left of the screen edge, the
            // offset restarts at 0; with a width of 200 that is about 500 paints per pass.
            this.birdOffsetX = this.screenWidth * 2 + this.screenWidth / 4 - this.birdOffsetX > -1 * this.screenWidth / 4?this.birdOffsetX + 1:0;
            g.drawImage(this.birdFrames[this.birdFrame], this.screenWidth * 2 + this.screenWidth / 4 + this.farOffsetX - this.birdOffsetX, 85, 17);
            g.drawImage(this.treeLeft, 0 + this.backOffsetX, 149, 36);
            g.drawImage(this.treeRight, 210 + this.backOffsetX, 149, 36);
            g.drawImage(this.bushLeft, 80 + this.backOffsetX, 149, 36);
            g.drawImage(this.bushRight, 150 + this.backOffsetX, 149, 36);
            // The court is two images side by side, anchored bottom-left at the screen bottom.
            // Scrolling courtOffsetX toward minus one width brings the right image, the opponent's
            // side, into view.
            g.drawImage(this.backgroundLeft, 0 + this.courtOffsetX, this.screenHeight, 36);
            g.drawImage(this.backgroundRight, 0 + this.screenWidth + this.courtOffsetX, this.screenHeight, 36);
            // A net touch sets netState to 1. This paint shows the middle frame and the next shows
            // the hit frame before the net returns to idle.
            switch(this.netState) {
            case 0:
               g.drawImage(this.netIdle, 163 + this.courtOffsetX, 191, 36);
               break;
            case 1:
               g.drawImage(this.netMid, 163 + this.courtOffsetX, 191, 36);
               this.netState = 2;
               break;
            case 2:
               g.drawImage(this.netHit, 163 + this.courtOffsetX, 191, 36);
               this.netState = 0;
            }

            // During a rally (playState 0 to 3) both figures run their state branches, which may
            // relaunch the ball. After a point they only swing in place while the landing splash
            // plays.
            if(this.playState <= 3) {
               this.drawPlayerPhase(g);
               this.drawEnemyPhase(g);
               g.drawImage(this.ball, this.ballX, this.ballY, 20);
            } else {
               // landingFrame rises by one per paint up to 2, where the ball is replaced by the
               // last splash frame.
               if(this.landingFrame < 2) {
                  ++this.landingFrame;
               }

               switch(this.landingFrame) {
               case 0:
                  g.drawImage(this.ball, this.ballX, this.ballY, 20);
                  g.drawImage(this.landingFrames[0], this.ballX + this.ball.getWidth() / 2, this.ballY + this.ball.getHeight(), 33);
                  break;
               case 1:
                  g.drawImage(this.ball, this.ballX, this.ballY, 20);
                  g.drawImage(this.landingFrames[1], this.ballX + this.ball.getWidth() / 2, this.ballY + this.ball.getHeight(), 33);
                  break;
               case 2:
                  g.drawImage(this.landingFrames[2], this.ballX, this.ballY + this.ball.getHeight(), 36);
               }

               // Both figures alternate their two swing frames every third frame while the point
               // is shown.
               if(this.frameCount % 3 == 0) {
                  this.playerWalkFrame = this.playerWalkFrame < 1?this.playerWalkFrame + 1:0;
                  this.enemyWalkFrame = this.enemyWalkFrame < 1?this.enemyWalkFrame + 1:0;
               }

               g.drawImage(this.shadowSmall, this.enemyX + this.courtOffsetX, this.enemyY, 3);
               g.drawImage(this.shadowSmall, this.playerX + this.courtOffsetX, this.playerY, 3);
               g.drawImage(this.enemySwingFrames[this.enemyWalkFrame], this.enemyX + this.courtOffsetX, this.enemyY, 33);
               g.drawImage(this.playerSwingFrames[this.playerWalkFrame], this.playerX + this.courtOffsetX, this.playerY, 33);
            }

            if(this.showHint == 1) {
               g.drawImage(this.kickHint, this.screenWidth / 2, this.screenHeight / 2, 3);
            }

            // The score is drawn last so it sits on top of the scene.
            this.drawScore(g);
            break;
         case 1:
            // Match decided. A win is counted, then the game canvas is given the next level's cup
            // screen (state 2), or after level 9 the final victory screen is shown. A loss is
            // counted and the defeat screen is shown.
            if(this.playerScore > this.opponentScore) {
               ++this.game.gamesWon;
               switch(this.cupLevel) {
               case 1:
                  this.game.gameCanvas.loadCup2();
                  this.game.gameCanvas.cupLevel = 2;
                  this.game.gameCanvas.state = 2;
                  break;
               case 2:
                  this.game.gameCanvas.loadCup3();
                  this.game.gameCanvas.cupLevel = 3;
                  this.game.gameCanvas.state = 2;
                  break;
               case 3:
                  this.game.gameCanvas.loadCup4();
                  this.game.gameCanvas.cupLevel = 4;
                  this.game.gameCanvas.state = 2;
                  break;
               case 4:
                  this.game.gameCanvas.loadCup5();
                  this.game.gameCanvas.cupLevel = 5;
                  this.game.gameCanvas.state = 2;
                  break;
               case 5:
                  this.game.gameCanvas.loadCup6();
                  this.game.gameCanvas.cupLevel = 6;
                  this.game.gameCanvas.state = 2;
                  break;
               case 6:
                  this.game.gameCanvas.loadCup7();
                  this.game.gameCanvas.cupLevel = 7;
                  this.game.gameCanvas.state = 2;
                  break;
               case 7:
                  this.game.gameCanvas.loadCup8();
                  this.game.gameCanvas.cupLevel = 8;
                  this.game.gameCanvas.state = 2;
                  break;
               case 8:
                  this.game.gameCanvas.loadCup9();
                  this.game.gameCanvas.cupLevel = 9;
                  this.game.gameCanvas.state = 2;
                  break;
               case 9:
                  this.showFinalVictory();
               }
            }

            if(this.playerScore < this.opponentScore) {
               ++this.game.gamesLost;
               this.showDefeat();
            }

            // Refreshes the win share and saves the record as w, the wins, l, the losses; 3 wins
            // and 1 loss give w3l1.
            this.winPercent = this.game.gamesWon * 100 / (this.game.gamesWon + this.game.gamesLost);
            this.game.record = "w" + this.game.gamesWon + "l" + this.game.gamesLost;
            ScoreStore.save(this.game.record);
            break;
         case 2:
            // Cup screen: the background sits under a 22-pixel bar. Title and size-cup images are
            // centred together as one row; a width of 176 with images 100 and 40 wide puts the
            // title at x 18 and the other at 118.
            g.drawImage(this.menuBackground, 0, 22, 20);
            g.setColor(0, 153, 204);
            g.fillRect(0, 0, this.screenWidth, 22);
            g.drawImage(this.titleImage, this.screenWidth / 2 - (this.titleImage.getWidth() + this.sizeCupImage.getWidth()) / 2, 2, 20);
            g.drawImage(this.sizeCupImage, this.screenWidth / 2 - (this.titleImage.getWidth() + this.sizeCupImage.getWidth()) / 2 + this.titleImage.getWidth(), 2, 20);
            // Cup and mode image positions come from the level tables at index cupLevel - 1.
            if(this.cupLevel > 1) {
               g.drawImage(this.cupImage, this.cupImageX[this.cupLevel - 1], this.cupImageY[this.cupLevel - 1], 20);
            }

            g.drawImage(this.modeImage1, this.modeImage1X[this.cupLevel - 1], this.modeImage1Y[this.cupLevel - 1], 20);
            g.drawImage(this.modeImage2, this.modeImage2X[this.cupLevel - 1], this.modeImage2Y[this.cupLevel - 1], 20);
            break;
         case 10:
            // State 10 swaps the cup-screen images for the match sprites. Releasing first clears
            // imagesLoaded so loadImages does not skip, then play starts.
            this.releaseImages();
            this.loadImages();
            this.state = 0;
         }
      } else {
         // Paused: draws only a white banner with PAUSED centred on it, and nothing advances.
         g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
         g.setColor(255, 255, 255);
         g.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
         g.setColor(0, 0, 0);
         g.drawString("PAUSED", this.screenWidth / 2, this.screenHeight / 2 - 6, 17);
      }

   }

   /**
    * Turns key presses into state changes that paint and tick act on. Each negative code shares a
    * branch with a keypad constant, and every key other than pause acts only while not paused.
    */
   public final void keyPressed(int keyCode) {
      switch(keyCode) {
      // Toggles pause and repaints at once so the banner appears or clears without waiting for a
      // tick.
      case -7:
      case KEY_POUND:
         this.paused = !this.paused;
         this.repaint();
         break;
      // Leaves an unpaused match for the menu canvas, setting the shared screen selector to 15
      // first.
      case -6:
      case KEY_STAR:
         if(!this.paused && this.state == 0) {
            HollyhooterVollerballCup_N60.screen = 15;
            this.game.display.setCurrent(this.game.menuCanvas);
            return;
         }
         break;
      case -5:
      case KEY_NUM5:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               switch(this.playState) {
               // Before the serve: hides the hint and starts the player's serve.
               case 0:
                  this.showHint = 0;
                  this.rallyState = 4;
                  this.enemyState = 1;
                  break;
               // Mid-rally: starts a jump unless one is already running.
               case 1:
               case 2:
                  if(this.rallyState != 3) {
                     this.rallyState = 3;
                  }
                  break;
               // Waiting for the opponent: lets the opponent serve and idles the player.
               case 3:
                  this.rallyState = 1;
                  this.enemyState = 4;
                  break;
               // After the player's point, puts the ball, figures and scroll back on the player's
               // side and starts the player's serve at once; scores are kept. rallyState and
               // enemyState are first zeroed and then given their final values, 4 and 1.
               case 33:
                  this.ballX = 24;
                  this.ballY = 132;
                  this.ballStartY = 132;
                  this.ballStartX = 24;
                  this.airTicks = 0;
                  this.playerX = 16;
                  this.playerY = 180;
                  this.enemyX = 270;
                  this.enemyY = 180;
                  this.playerSwingStep = 0;
                  this.courtOffsetX = 0;
                  this.backOffsetX = 0;
                  this.farOffsetX = 0;
                  this.landingFrame = 0;
                  this.hopHeight = 0;
                  this.enemyHopHeight = 0;
                  this.enemyWalkFrame = 0;
                  this.enemyJumpStep = 0;
                  this.playerWalkFrame = 0;
                  this.enemySwingStep = 0;
                  this.playerJumpStep = 0;
                  this.playerWalkStep = 0;
                  this.enemyWalkStep = 0;
                  this.rallyState = 0;
                  this.enemyState = 0;
                  this.playState = 0;
                  this.showHint = 0;
                  this.rallyState = 4;
                  this.enemyState = 1;
                  break;
               // After the opponent's point, scrolls to the opponent's side: the court a full
               // width, the middle layer half and the far layer a quarter. It then puts the ball
               // at x 140 and lets the opponent serve at once with playState 3.
               case 44:
                  this.ballX = 140;
                  this.ballY = 132;
                  this.ballStartY = 132;
                  this.ballStartX = 152;
                  this.airTicks = 0;
                  this.playerX = 94;
                  this.playerY = 180;
                  this.enemyX = 336;
                  this.enemyY = 180;
                  this.playerSwingStep = 0;
                  this.courtOffsetX = -this.screenWidth;
                  this.backOffsetX = -this.screenWidth / 2;
                  this.farOffsetX = -this.screenWidth / 4;
                  this.landingFrame = 0;
                  this.hopHeight = 0;
                  this.enemyHopHeight = 0;
                  this.enemyWalkFrame = 0;
                  this.enemyJumpStep = 0;
                  this.playerWalkFrame = 0;
                  this.enemySwingStep = 0;
                  this.playerJumpStep = 0;
                  this.playerWalkStep = 0;
                  this.enemyWalkStep = 0;
                  this.rallyState = 2;
                  this.enemyState = 0;
                  this.playState = 3;
                  this.showHint = 0;
                  this.rallyState = 1;
                  this.enemyState = 4;
                  break;
               default:
                  break;
               }
               break;
            case 1:
               // Decided match: a two-point lead moves on as paint does, to the next level's cup
               // screen or, after level 9, the final victory. A two-point deficit shows defeat.
               if(this.playerScore - this.opponentScore >= 2) {
                  switch(this.cupLevel) {
                  case 1:
                     this.game.gameCanvas.loadCup2();
                     this.game.gameCanvas.cupLevel = 2;
                     this.game.gameCanvas.state = 2;
                     break;
                  case 2:
                     this.game.gameCanvas.loadCup3();
                     this.game.gameCanvas.cupLevel = 3;
                     this.game.gameCanvas.state = 2;
                     break;
                  case 3:
                     this.game.gameCanvas.loadCup4();
                     this.game.gameCanvas.cupLevel = 4;
                     this.game.gameCanvas.state = 2;
                     break;
                  case 4:
                     this.game.gameCanvas.loadCup5();
                     this.game.gameCanvas.cupLevel = 5;
                     this.game.gameCanvas.state = 2;
                     break;
                  case 5:
                     this.game.gameCanvas.loadCup6();
                     this.game.gameCanvas.cupLevel = 6;
                     this.game.gameCanvas.state = 2;
                     break;
                  case 6:
                     this.game.gameCanvas.loadCup7();
                     this.game.gameCanvas.cupLevel = 7;
                     this.game.gameCanvas.state = 2;
                     break;
                  case 7:
                     this.game.gameCanvas.loadCup8();
                     this.game.gameCanvas.cupLevel = 8;
                     this.game.gameCanvas.state = 2;
                     break;
                  case 8:
                     this.game.gameCanvas.loadCup9();
                     this.game.gameCanvas.cupLevel = 9;
                     this.game.gameCanvas.state = 2;
                     break;
                  case 9:
                     this.showFinalVictory();
                  }
               }

               if(this.opponentScore - this.playerScore >= 2) {
                  this.showDefeat();
               }
               break;
            // Cup screen: state 10 makes the next paint load the match images and start play.
            case 2:
               this.state = 10;
               break;
            default:
               break;
            }

            // Runs after any unpaused action press. It raises the menu's stored cup count to
            // cupLevel - 1 when lower and saves progress; at level 4 with a count of 2 the count
            // becomes 3.
            if(this.cupLevel - 1 > this.game.menuCanvas.cupCount) {
               this.game.menuCanvas.cupCount = this.cupLevel - 1;
               this.game.progress.save();
               return;
            }
         }
         break;
      // Right: starts walking right during a rally unless the player is jumping; paint applies the
      // movement.
      case -4:
      case KEY_NUM6:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.rallyState != 3 && (this.playState == 1 || this.playState == 2)) {
                  this.rallyState = 2;
                  this.walkKey = 6;
               }
            }

            return;
         }
         break;
      // Left: same as right, with walkKey 4.
      case -3:
      case KEY_NUM4:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.rallyState != 3 && (this.playState == 1 || this.playState == 2)) {
                  this.rallyState = 2;
                  this.walkKey = 4;
               }
            }

            return;
         }
         break;
      // The remaining keys have no effect, paused or not.
      case -2:
      case KEY_NUM8:
         if(!this.paused) {
            return;
         }
         break;
      case -1:
      case KEY_NUM2:
         if(!this.paused) {
            return;
         }
         break;
      case KEY_NUM0:
         if(!this.paused) {
            return;
         }
         break;
      case KEY_NUM1:
         if(!this.paused) {
            return;
         }
         break;
      case KEY_NUM3:
         if(!this.paused) {
            return;
         }
         break;
      case KEY_NUM7:
         if(!this.paused) {
            return;
         }
         break;
      case KEY_NUM9:
         if(!this.paused) {
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Releasing left or right stops the walk and idles the player only while still walking in a
    * rally, so a jump started meanwhile is not cut short.
    */
   public final void keyReleased(int keyCode) {
      switch(keyCode) {
      case -4:
      case KEY_NUM6:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.rallyState == 2 && (this.playState == 1 || this.playState == 2)) {
                  this.walkKey = 0;
                  this.rallyState = 1;
               }
            }

            return;
         }
         break;
      case -3:
      case KEY_NUM4:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.rallyState == 2 && (this.playState == 1 || this.playState == 2)) {
                  this.walkKey = 0;
                  this.rallyState = 1;
               }
            }
         }
         break;
      case -2:
      case KEY_NUM8:
         if(!this.paused) {
            return;
         }
         break;
      case -1:
      case KEY_NUM2:
         if(!this.paused) {
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Resets the match and sets the opponent's speed; each setSpeed method differs only in the
    * speed it sets.
    */
   public final void setSpeed1() {
      this.resetGame();
      this.moveSpeed = 1;
   }

   public final void setSpeed2() {
      this.resetGame();
      this.moveSpeed = 2;
   }

   /**
    * Prepares the cup screen for level 2: resets the match at speed 2, drops all images and loads
    * only the cup-screen set. The caller sets cupLevel. imagesLoaded stays false, so a later
    * loadImages reloads for the current state.
    */
   private void loadCup2() {
      this.setSpeed2();
      this.releaseImages();
      System.gc();

      try {
         this.cupImage = Image.createImage("/cup2.png");
         this.menuBackground = Image.createImage("/bmenu.png");
         this.modeImage1 = Image.createImage("/1m1.png");
         this.modeImage2 = Image.createImage("/2m1.png");
         this.titleImage = Image.createImage("/tc2.png");
         this.sizeCupImage = Image.createImage("/sizecup.png");
      } catch (Exception e) {
         System.out.println("Error in image loading" + e);
      }

   }

   public final void setSpeed3() {
      this.resetGame();
      this.moveSpeed = 3;
   }

   /**
    * As loadCup2, for level 3 at speed 3, still with the first mode-image set.
    */
   private void loadCup3() {
      this.setSpeed3();
      this.releaseImages();
      System.gc();

      try {
         this.cupImage = Image.createImage("/cup3.png");
         this.menuBackground = Image.createImage("/bmenu.png");
         this.modeImage1 = Image.createImage("/1m1.png");
         this.modeImage2 = Image.createImage("/2m1.png");
         this.titleImage = Image.createImage("/tc3.png");
         this.sizeCupImage = Image.createImage("/sizecup.png");
      } catch (Exception e) {
         System.out.println("Error in image loading" + e);
      }

   }

   public final void setSpeed4() {
      this.resetGame();
      this.moveSpeed = 4;
   }

   /**
    * As loadCup2, for level 4 at speed 4, switching to the second mode-image set.
    */
   private void loadCup4() {
      this.setSpeed4();
      this.releaseImages();
      System.gc();

      try {
         this.cupImage = Image.createImage("/cup4.png");
         this.menuBackground = Image.createImage("/bmenu.png");
         this.modeImage1 = Image.createImage("/1m2.png");
         this.modeImage2 = Image.createImage("/2m2.png");
         this.titleImage = Image.createImage("/tc4.png");
         this.sizeCupImage = Image.createImage("/sizecup.png");
      } catch (Exception e) {
         System.out.println("Error in image loading" + e);
      }

   }

   public final void setSpeed5() {
      this.resetGame();
      this.moveSpeed = 5;
   }

   /**
    * As loadCup2, for level 5 at speed 5.
    */
   private void loadCup5() {
      this.setSpeed5();
      this.releaseImages();
      System.gc();

      try {
         this.cupImage = Image.createImage("/cup5.png");
         this.menuBackground = Image.createImage("/bmenu.png");
         this.modeImage1 = Image.createImage("/1m2.png");
         this.modeImage2 = Image.createImage("/2m2.png");
         this.titleImage = Image.createImage("/tc5.png");
         this.sizeCupImage = Image.createImage("/sizecup.png");
      } catch (Exception e) {
         System.out.println("Error in image loading" + e);
      }

   }

   public final void setSpeed6() {
      this.resetGame();
      this.moveSpeed = 6;
   }

   /**
    * As loadCup2, for level 6 at speed 6.
    */
   private void loadCup6() {
      this.setSpeed6();
      this.releaseImages();
      System.gc();

      try {
         this.cupImage = Image.createImage("/cup6.png");
         this.menuBackground = Image.createImage("/bmenu.png");
         this.modeImage1 = Image.createImage("/1m2.png");
         this.modeImage2 = Image.createImage("/2m2.png");
         this.titleImage = Image.createImage("/tc6.png");
         this.sizeCupImage = Image.createImage("/sizecup.png");
      } catch (Exception e) {
         System.out.println("Error in image loading" + e);
      }

   }

   public final void setSpeed7() {
      this.resetGame();
      this.moveSpeed = 7;
   }

   /**
    * As loadCup2, for level 7 at speed 7, switching to the third mode-image set.
    */
   private void loadCup7() {
      this.setSpeed7();
      this.releaseImages();
      System.gc();

      try {
         this.cupImage = Image.createImage("/cup7.png");
         this.menuBackground = Image.createImage("/bmenu.png");
         this.modeImage1 = Image.createImage("/1m3.png");
         this.modeImage2 = Image.createImage("/2m3.png");
         this.titleImage = Image.createImage("/tc7.png");
         this.sizeCupImage = Image.createImage("/sizecup.png");
      } catch (Exception e) {
         System.out.println("Error in image loading" + e);
      }

   }

   public final void setSpeed8() {
      this.resetGame();
      this.moveSpeed = 8;
   }

   /**
    * As loadCup2, for level 8 at speed 8.
    */
   private void loadCup8() {
      this.setSpeed8();
      this.releaseImages();
      System.gc();

      try {
         this.cupImage = Image.createImage("/cup8.png");
         this.menuBackground = Image.createImage("/bmenu.png");
         this.modeImage1 = Image.createImage("/1m3.png");
         this.modeImage2 = Image.createImage("/2m3.png");
         this.titleImage = Image.createImage("/tc8.png");
         this.sizeCupImage = Image.createImage("/sizecup.png");
      } catch (Exception e) {
         System.out.println("Error in image loading" + e);
      }

   }

   /**
    * Level 9 keeps speed 8, the same as setSpeed8.
    */
   public final void setSpeed8Alt() {
      this.resetGame();
      this.moveSpeed = 8;
   }

   private void loadCup9() {
      this.setSpeed8Alt();
      this.releaseImages();
      System.gc();

      try {
         this.cupImage = Image.createImage("/cup9.png");
         this.menuBackground = Image.createImage("/bmenu.png");
         this.modeImage1 = Image.createImage("/1m3.png");
         this.modeImage2 = Image.createImage("/2m3.png");
         this.titleImage = Image.createImage("/tc9.png");
         this.sizeCupImage = Image.createImage("/sizecup.png");
      } catch (Exception e) {
         System.out.println("Error in image loading" + e);
      }

   }

   /**
    * Draws the score around a centre dot at the top. The player's digits are right-aligned to end
    * at the dot's left edge, and the opponent's start at its right edge; scores outside 0 to 99
    * are not drawn.
    */
   private void drawScore(Graphics g) {
      g.drawImage(this.scoreDot, this.screenWidth / 2, 5, 17);
      int leftX;
      int rightX;
      if(this.playerScore >= 0 && this.playerScore <= 9) {
         leftX = this.screenWidth / 2 - this.scoreDot.getWidth() / 2;
         g.drawImage(this.digitImages[this.playerScore], leftX, 5, 24);
      } else if(this.playerScore >= 10 && this.playerScore <= 99) {
         // Two player digits: the tens digit is right-aligned one ones-digit width further left. A
         // score of 12 puts 2 against the dot and 1 before it; playerScore - playerScore / 10 * 10
         // is the ones digit.
         leftX = this.screenWidth / 2 - this.scoreDot.getWidth() / 2 - this.digitImages[this.playerScore - this.playerScore / 10 * 10].getWidth();
         rightX = this.screenWidth / 2 - this.scoreDot.getWidth() / 2;
         g.drawImage(this.digitImages[this.playerScore / 10], leftX, 5, 24);
         g.drawImage(this.digitImages[this.playerScore - this.playerScore / 10 * 10], rightX, 5, 24);
      }

      if(this.opponentScore >= 0 && this.opponentScore <= 9) {
         leftX = this.screenWidth / 2 + this.scoreDot.getWidth() / 2;
         g.drawImage(this.digitImages[this.opponentScore], leftX, 5, 20);
      } else {
         // Opponent scores outside 0 to 99 stop the drawing here.
         if(this.opponentScore < 10 || this.opponentScore > 99) {
            return;
         }

         // Two opponent digits: the tens digit sits against the dot and the ones digit one
         // tens-digit width to its right.
         leftX = this.screenWidth / 2 + this.scoreDot.getWidth() / 2 + this.digitImages[this.opponentScore / 10].getWidth();
         rightX = this.screenWidth / 2 + this.scoreDot.getWidth() / 2;
         g.drawImage(this.digitImages[this.opponentScore - this.opponentScore / 10 * 10], leftX, 5, 20);
         g.drawImage(this.digitImages[this.opponentScore / 10], rightX, 5, 20);
      }

   }

   /**
    * Draws the player for the current rallyState and advances its animation. The idle, walk, jump
    * and serve branches also test the ball against the sprite and start a return or a launch, so
    * drawing and hit detection share one pass.
    */
   private void drawPlayerPhase(Graphics g) {
      switch(this.rallyState) {
      case 0:
         g.drawImage(this.shadowSmall, this.playerX + this.courtOffsetX, this.playerY, 3);
         g.drawImage(this.playerDownImage, this.playerX + this.courtOffsetX, this.playerY, 33);
         return;
      case 1:
         // Idle alternates the two swing frames every third frame.
         if(this.frameCount % 3 == 0) {
            this.playerWalkFrame = this.playerWalkFrame < 1?this.playerWalkFrame + 1:0;
         }

         g.drawImage(this.shadowSmall, this.playerX + this.courtOffsetX, this.playerY, 3);
         g.drawImage(this.playerSwingFrames[this.playerWalkFrame], this.playerX + this.courtOffsetX, this.playerY, 33);
         // The test box has its left edge at the figure's anchor x and its top one sprite height
         // above the feet, and only its upper half counts. Contact while the net is clear switches
         // to a return (rallyState 10) for the next paint.
         this.playerHitBall = overlapsBallUpperHalf(this.playerSwingFrames[this.playerWalkFrame], this.ball, this.playerX + this.courtOffsetX, this.playerY - this.playerSwingFrames[this.playerWalkFrame].getHeight(), this.ballX, this.ballY);
         if(this.playerHitBall && !this.ballBlocked) {
            this.rallyState = 10;
            return;
         }
         break;
      case 2:
         g.drawImage(this.shadowSmall, this.playerX + this.courtOffsetX, this.playerY, 3);
         // The walk cycle shows frames 0, 1, 2, 1, moving on every third frame. Each step runs the
         // upper-half hit test, and steps 1 and 3 test with frame 0's size.
         switch(this.playerWalkStep) {
         case 0:
            g.drawImage(this.playerWalkFrames[0], this.playerX + this.courtOffsetX, this.playerY, 33);
            this.walkHit = overlapsBallUpperHalf(this.playerWalkFrames[0], this.ball, this.playerX + this.courtOffsetX, this.playerY - this.playerWalkFrames[0].getHeight(), this.ballX, this.ballY);
            if(this.walkHit && !this.ballBlocked) {
               this.rallyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.playerWalkStep = 1;
            }
            break;
         case 1:
            g.drawImage(this.playerWalkFrames[1], this.playerX + this.courtOffsetX, this.playerY, 33);
            this.walkHit = overlapsBallUpperHalf(this.playerWalkFrames[0], this.ball, this.playerX + this.courtOffsetX, this.playerY - this.playerWalkFrames[0].getHeight(), this.ballX, this.ballY);
            if(this.walkHit && !this.ballBlocked) {
               this.rallyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.playerWalkStep = 2;
            }
            break;
         case 2:
            g.drawImage(this.playerWalkFrames[2], this.playerX + this.courtOffsetX, this.playerY, 33);
            this.walkHit = overlapsBallUpperHalf(this.playerWalkFrames[2], this.ball, this.playerX + this.courtOffsetX, this.playerY - this.playerWalkFrames[2].getHeight(), this.ballX, this.ballY);
            if(this.walkHit && !this.ballBlocked) {
               this.rallyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.playerWalkStep = 3;
            }
            break;
         case 3:
            g.drawImage(this.playerWalkFrames[1], this.playerX + this.courtOffsetX, this.playerY, 33);
            this.walkHit = overlapsBallUpperHalf(this.playerWalkFrames[0], this.ball, this.playerX + this.courtOffsetX, this.playerY - this.playerWalkFrames[0].getHeight(), this.ballX, this.ballY);
            if(this.walkHit && !this.ballBlocked) {
               this.rallyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.playerWalkStep = 0;
            }
         }
         return;
      case 3:
         // Jump: crouch for one paint, rise 4 pixels per paint to a hop of 20, fall back to 0,
         // then land for one paint and return to idle. The hit box is centred on the figure at
         // ground height; it does not follow the hop.
         switch(this.playerJumpStep) {
         case 0:
            g.drawImage(this.shadowSmall, this.playerX + this.courtOffsetX, this.playerY, 3);
            g.drawImage(this.playerJumpFrames[0], this.playerX + this.courtOffsetX, this.playerY, 33);
            this.playerJumpStep = 1;
            break;
         case 1:
            g.drawImage(this.shadowLarge, this.playerX + this.courtOffsetX, this.playerY, 3);
            g.drawImage(this.playerJumpFrames[1], this.playerX + this.courtOffsetX, this.playerY - this.hopHeight, 33);
            this.jumpHit = overlapsBallWide(this.playerJumpFrames[1], this.ball, this.playerX + this.courtOffsetX - this.playerJumpFrames[1].getWidth() / 2, this.playerY - this.playerJumpFrames[1].getHeight(), this.ballX, this.ballY);
            if(this.jumpHit && !this.ballBlocked) {
               this.shotType = 0;
               this.ballStartX = this.ballX;
               this.ballStartY = this.ballY;
               this.airTicks = 0;
               // A jump hit sends the ball toward the opponent at 30 degrees with power 8 to 12
               // and sets the opponent chasing; power 10 gives X 866030 and Y 500000.
               this.launchAngle = 30;
               this.launchPower = 8 + Math.abs(this.random.nextInt() % 5);
               this.launchDistY = lookupSin(this.launchAngle) * this.launchPower;
               this.launchDistX = lookupCos(this.launchAngle) * this.launchPower;
               this.playState = 1;
               this.enemyState = 2;
            }

            if(this.hopHeight < 20) {
               this.hopHeight += 4;
            } else {
               this.playerJumpStep = 2;
            }
            break;
         case 2:
            g.drawImage(this.shadowLarge, this.playerX + this.courtOffsetX, this.playerY, 3);
            g.drawImage(this.playerJumpFrames[1], this.playerX + this.courtOffsetX, this.playerY - this.hopHeight, 33);
            this.jumpHit = overlapsBallWide(this.playerJumpFrames[1], this.ball, this.playerX + this.courtOffsetX - this.playerJumpFrames[1].getWidth() / 2, this.playerY - this.playerJumpFrames[1].getHeight(), this.ballX, this.ballY);
            if(this.jumpHit && !this.ballBlocked) {
               this.shotType = 0;
               this.ballStartX = this.ballX;
               this.ballStartY = this.ballY;
               this.airTicks = 0;
               this.launchAngle = 30;
               this.launchPower = 8 + Math.abs(this.random.nextInt() % 5);
               this.launchDistY = lookupSin(this.launchAngle) * this.launchPower;
               this.launchDistX = lookupCos(this.launchAngle) * this.launchPower;
               this.playState = 1;
               this.enemyState = 2;
            }

            if(this.hopHeight > 0) {
               this.hopHeight -= 4;
            } else {
               this.playerJumpStep = 3;
            }
            break;
         case 3:
            g.drawImage(this.shadowSmall, this.playerX + this.courtOffsetX, this.playerY, 3);
            g.drawImage(this.playerJumpFrames[0], this.playerX + this.courtOffsetX, this.playerY, 33);
            this.playerJumpStep = 0;
            this.rallyState = 1;
         }
         break;
      case 4:
         // Serve: the ball first rises 5 pixels per paint until ballY is 60 or less, so from 132
         // it takes 15 paints to reach 57. It then falls 5 pixels per paint while the player
         // jumps.
         switch(this.playerSwingStep) {
         case 0:
            g.drawImage(this.shadowSmall, this.playerX + this.courtOffsetX, this.playerY, 3);
            g.drawImage(this.playerDownImage, this.playerX + this.courtOffsetX, this.playerY, 33);
            if(this.ballY > 60) {
               this.ballY -= 5;
               return;
            }

            this.playerSwingStep = 1;
            return;
         case 1:
            this.ballY += 5;
            switch(this.playerJumpStep) {
            case 0:
               g.drawImage(this.shadowLarge, this.playerX + this.courtOffsetX, this.playerY, 3);
               g.drawImage(this.playerJumpFrames[0], this.playerX + this.courtOffsetX, this.playerY, 33);
               this.playerJumpStep = 1;
               break;
            case 1:
               g.drawImage(this.shadowSmall, this.playerX + this.courtOffsetX, this.playerY, 3);
               g.drawImage(this.playerJumpFrames[1], this.playerX + this.courtOffsetX, this.playerY - this.hopHeight, 33);
               if(this.hopHeight < 20) {
                  this.hopHeight += 4;
               } else {
                  this.playerJumpStep = 2;
               }
               break;
            case 2:
               g.drawImage(this.shadowSmall, this.playerX + this.courtOffsetX, this.playerY, 3);
               g.drawImage(this.playerJumpFrames[1], this.playerX + this.courtOffsetX, this.playerY - this.hopHeight, 33);
               if(this.hopHeight > 0) {
                  this.hopHeight -= 4;
               } else {
                  this.playerJumpStep = 3;
               }
               break;
            case 3:
               g.drawImage(this.shadowLarge, this.playerX + this.courtOffsetX, this.playerY, 3);
               g.drawImage(this.playerJumpFrames[0], this.playerX + this.courtOffsetX, this.playerY, 33);
               this.playerJumpStep = 0;
               this.rallyState = 1;
            }

            // Every serving paint after the lift tests the full jump sprite, without the net
            // check. A hit launches at 30 degrees with power 15 to 17 and sends the opponent back
            // toward x 250 (enemyState 22).
            this.playerSwingHit = overlapsBallWide(this.playerJumpFrames[1], this.ball, this.playerX + this.courtOffsetX - this.playerJumpFrames[1].getWidth() / 2, this.playerY - this.playerJumpFrames[1].getHeight(), this.ballX, this.ballY);
            if(this.playerSwingHit) {
               this.shotType = 0;
               this.ballStartX = this.ballX;
               this.ballStartY = this.ballY;
               this.launchAngle = 30;
               this.launchPower = 15 + Math.abs(this.random.nextInt() % 3);
               this.playState = 1;
               this.launchDistY = lookupSin(this.launchAngle) * this.launchPower;
               this.launchDistX = lookupCos(this.launchAngle) * this.launchPower;
               this.enemyState = 22;
            }
         }
         break;
      // Return: the figure is drawn with right-side anchors for one paint. With ballY at 150 or
      // less the ball goes toward the opponent at 60 degrees with power 12 to 16; power 14 gives X
      // 700000 and Y 1212442. Either way the player then goes back to idle.
      case 10:
         g.drawImage(this.shadowSmall, this.playerX + this.courtOffsetX, this.playerY, 10);
         g.drawImage(this.playerDownImage, this.playerX + this.courtOffsetX, this.playerY, 40);
         if(this.ballY <= 150) {
            this.shotType = 0;
            this.enemyState = 2;
            this.airTicks = 0;
            this.ballStartX = this.ballX;
            this.ballStartY = this.ballY;
            this.launchAngle = 60;
            this.launchPower = 12 + Math.abs(this.random.nextInt() % 5);
            this.launchDistY = lookupSin(this.launchAngle) * this.launchPower;
            this.launchDistX = lookupCos(this.launchAngle) * this.launchPower;
            this.playState = 1;
         }

         this.rallyState = 1;
         return;
      }

   }

   /**
    * Opponent counterpart of drawPlayerPhase, plus its own movement: it chases the ball and walks
    * back after a shot. The idle and walk hit boxes lie one sprite width left of the anchor x. The
    * serve and return branches break out of the switch to the shared ending when they send the
    * ball.
    */
   private void drawEnemyPhase(Graphics g) {
      switch(this.enemyState) {
      case 0:
         g.drawImage(this.shadowSmall, this.enemyX + this.courtOffsetX, this.enemyY, 3);
         g.drawImage(this.enemyDownImage, this.enemyX + this.courtOffsetX, this.enemyY, 33);
         return;
      case 1:
         // Idle alternates the two swing frames every third frame, as the player's does.
         if(this.frameCount % 3 == 0) {
            this.enemyWalkFrame = this.enemyWalkFrame < 1?this.enemyWalkFrame + 1:0;
         }

         g.drawImage(this.shadowSmall, this.enemyX + this.courtOffsetX, this.enemyY, 3);
         g.drawImage(this.enemySwingFrames[this.enemyWalkFrame], this.enemyX + this.courtOffsetX, this.enemyY, 33);
         this.enemyDownHit = overlapsBallWide(this.enemySwingFrames[this.enemyWalkFrame], this.ball, this.enemyX + this.courtOffsetX - this.enemySwingFrames[this.enemyWalkFrame].getWidth(), this.enemyY - this.enemySwingFrames[this.enemyWalkFrame].getHeight(), this.ballX, this.ballY);
         if(this.enemyDownHit && !this.ballBlocked) {
            this.enemyState = 10;
         }
         return;
      case 2:
         // Chasing: while the box's left edge is right of the ball, it steps left by moveSpeed,
         // but only from x 210 up; otherwise it steps right, up to x 320. A step can pass either
         // limit by up to moveSpeed.
         if(this.enemyX + this.courtOffsetX - this.enemyWalkFrames[0].getWidth() - this.ballX > 0) {
            if(this.enemyX >= 210) {
               this.enemyX -= this.moveSpeed;
            }
         } else if(this.enemyX <= 320) {
            this.enemyX += this.moveSpeed;
         }

         g.drawImage(this.shadowSmall, this.enemyX + this.courtOffsetX, this.enemyY, 3);
         // Walk cycle and hit test as in the player's walk; contact switches to a return
         // (enemyState 10).
         switch(this.enemyWalkStep) {
         case 0:
            g.drawImage(this.enemyWalkFrames[0], this.enemyX + this.courtOffsetX, this.enemyY, 33);
            this.enemyWalkHit = overlapsBallWide(this.enemyWalkFrames[0], this.ball, this.enemyX + this.courtOffsetX - this.enemyWalkFrames[0].getWidth(), this.enemyY - this.enemyWalkFrames[0].getHeight(), this.ballX, this.ballY);
            if(this.enemyWalkHit && !this.ballBlocked) {
               this.enemyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.enemyWalkStep = 1;
            }
            break;
         case 1:
            g.drawImage(this.enemyWalkFrames[1], this.enemyX + this.courtOffsetX, this.enemyY, 33);
            this.enemyWalkHit = overlapsBallWide(this.enemyWalkFrames[0], this.ball, this.enemyX + this.courtOffsetX - this.enemyWalkFrames[0].getWidth(), this.enemyY - this.enemyWalkFrames[0].getHeight(), this.ballX, this.ballY);
            if(this.enemyWalkHit && !this.ballBlocked) {
               this.enemyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.enemyWalkStep = 2;
            }
            break;
         case 2:
            g.drawImage(this.enemyWalkFrames[2], this.enemyX + this.courtOffsetX, this.enemyY, 33);
            this.enemyWalkHit = overlapsBallWide(this.enemyWalkFrames[2], this.ball, this.enemyX + this.courtOffsetX - this.enemyWalkFrames[0].getWidth(), this.enemyY - this.enemyWalkFrames[2].getHeight(), this.ballX, this.ballY);
            if(this.enemyWalkHit && !this.ballBlocked) {
               this.enemyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.enemyWalkStep = 3;
            }
            break;
         case 3:
            g.drawImage(this.enemyWalkFrames[1], this.enemyX + this.courtOffsetX, this.enemyY, 33);
            this.enemyWalkHit = overlapsBallWide(this.enemyWalkFrames[0], this.ball, this.enemyX + this.courtOffsetX - this.enemyWalkFrames[0].getWidth(), this.enemyY - this.enemyWalkFrames[0].getHeight(), this.ballX, this.ballY);
            if(this.enemyWalkHit && !this.ballBlocked) {
               this.enemyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.enemyWalkStep = 0;
            }
         }
         return;
      case 4:
         // Serve, as for the player: lift the ball until ballY is 60 or less, then drop it 5
         // pixels per paint through a jump. The jump's last step sets rallyState, the player's
         // state, to 1.
         switch(this.enemySwingStep) {
         case 0:
            g.drawImage(this.shadowSmall, this.enemyX + this.courtOffsetX, this.enemyY, 3);
            g.drawImage(this.enemyDownImage, this.enemyX + this.courtOffsetX, this.enemyY, 33);
            if(this.ballY > 60) {
               this.ballY -= 5;
               return;
            }

            this.enemySwingStep = 1;
            return;
         case 1:
            this.ballY += 5;
            switch(this.enemyJumpStep) {
            case 0:
               g.drawImage(this.shadowSmall, this.enemyX + this.courtOffsetX, this.enemyY, 3);
               g.drawImage(this.enemyJumpFrames[0], this.enemyX + this.courtOffsetX, this.enemyY, 33);
               this.enemyJumpStep = 1;
               break;
            case 1:
               g.drawImage(this.shadowLarge, this.enemyX + this.courtOffsetX, this.enemyY, 3);
               g.drawImage(this.enemyJumpFrames[1], this.enemyX + this.courtOffsetX, this.enemyY - this.enemyHopHeight, 33);
               if(this.enemyHopHeight < 20) {
                  this.enemyHopHeight += 4;
               } else {
                  this.enemyJumpStep = 2;
               }
               break;
            case 2:
               g.drawImage(this.shadowLarge, this.enemyX + this.courtOffsetX, this.enemyY, 3);
               g.drawImage(this.enemyJumpFrames[1], this.enemyX + this.courtOffsetX, this.enemyY - this.enemyHopHeight, 33);
               if(this.enemyHopHeight > 0) {
                  this.enemyHopHeight -= 4;
               } else {
                  this.enemyJumpStep = 3;
               }
               break;
            case 3:
               g.drawImage(this.shadowSmall, this.enemyX + this.courtOffsetX, this.enemyY, 3);
               g.drawImage(this.enemyJumpFrames[0], this.enemyX + this.courtOffsetX, this.enemyY, 33);
               this.enemyJumpStep = 0;
               this.rallyState = 1;
            }

            // A hit while the net is clear launches at 30 degrees with power 15 to 17 and breaks
            // to the shared ending. With no hit the method returns and the serve continues on the
            // next paint.
            this.enemySwingHit = overlapsBallWide(this.enemyJumpFrames[1], this.ball, this.enemyX + this.courtOffsetX - this.enemyJumpFrames[1].getWidth() / 2, this.enemyY - this.enemyJumpFrames[1].getHeight(), this.ballX, this.ballY);
            if(this.enemySwingHit && !this.ballBlocked) {
               this.shotType = 0;
               this.airTicks = 0;
               this.ballStartX = this.ballX;
               this.ballStartY = this.ballY;
               this.launchAngle = 30;
               this.launchPower = 15 + Math.abs(this.random.nextInt() % 3);
               this.launchDistY = lookupSin(this.launchAngle) * this.launchPower;
               this.launchDistX = lookupCos(this.launchAngle) * this.launchPower;
               break;
            }
            return;
         default:
            return;
         }
         break;
      case 10:
         // Return: drawn with left-side anchors. While ballY is below 160 the ball is launched
         // toward the player at 60 degrees with power 14 to 19 and the player stops walking.
         // Otherwise enemyState stays 10 and the check repeats each paint.
         g.drawImage(this.shadowSmall, this.enemyX + this.courtOffsetX, this.enemyY, 6);
         g.drawImage(this.enemyDownImage, this.enemyX + this.courtOffsetX, this.enemyY, 36);
         if(this.ballY < 160) {
            this.shotType = 0;
            this.airTicks = 0;
            this.ballStartX = this.ballX;
            this.ballStartY = this.ballY;
            this.launchAngle = 60;
            this.launchPower = 14 + Math.abs(this.random.nextInt() % 6);
            this.launchDistY = lookupSin(this.launchAngle) * this.launchPower;
            this.launchDistX = lookupCos(this.launchAngle) * this.launchPower;
            this.walkKey = 0;
            this.rallyState = 1;
            break;
         }
         return;
      case 22:
         // Walks to x 250 without overshooting; from 262 at speed 5 it goes 257, 252, 250, and
         // chasing starts on the next paint.
         if(this.enemyX < 250) {
            this.enemyX = Math.min(this.enemyX + this.moveSpeed, 250);
         } else if(this.enemyX > 250) {
            this.enemyX = Math.max(this.enemyX - this.moveSpeed, 250);
         } else {
            this.enemyState = 2;
         }

         g.drawImage(this.shadowSmall, this.enemyX + this.courtOffsetX, this.enemyY, 3);
         // Same walk cycle and hit test as the chase branch.
         switch(this.enemyWalkStep) {
         case 0:
            g.drawImage(this.enemyWalkFrames[0], this.enemyX + this.courtOffsetX, this.enemyY, 33);
            this.enemyWalkHit = overlapsBallWide(this.enemyWalkFrames[0], this.ball, this.enemyX + this.courtOffsetX - this.enemyWalkFrames[0].getWidth(), this.enemyY - this.enemyWalkFrames[0].getHeight(), this.ballX, this.ballY);
            if(this.enemyWalkHit && !this.ballBlocked) {
               this.enemyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.enemyWalkStep = 1;
            }
            break;
         case 1:
            g.drawImage(this.enemyWalkFrames[1], this.enemyX + this.courtOffsetX, this.enemyY, 33);
            this.enemyWalkHit = overlapsBallWide(this.enemyWalkFrames[0], this.ball, this.enemyX + this.courtOffsetX - this.enemyWalkFrames[0].getWidth(), this.enemyY - this.enemyWalkFrames[0].getHeight(), this.ballX, this.ballY);
            if(this.enemyWalkHit && !this.ballBlocked) {
               this.enemyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.enemyWalkStep = 2;
            }
            break;
         case 2:
            g.drawImage(this.enemyWalkFrames[2], this.enemyX + this.courtOffsetX, this.enemyY, 33);
            this.enemyWalkHit = overlapsBallWide(this.enemyWalkFrames[0], this.ball, this.enemyX + this.courtOffsetX - this.enemyWalkFrames[0].getWidth(), this.enemyY - this.enemyWalkFrames[0].getHeight(), this.ballX, this.ballY);
            if(this.enemyWalkHit && !this.ballBlocked) {
               this.enemyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.enemyWalkStep = 3;
            }
            break;
         case 3:
            g.drawImage(this.enemyWalkFrames[1], this.enemyX + this.courtOffsetX, this.enemyY, 33);
            this.enemyWalkHit = overlapsBallWide(this.enemyWalkFrames[0], this.ball, this.enemyX + this.courtOffsetX - this.enemyWalkFrames[0].getWidth(), this.enemyY - this.enemyWalkFrames[0].getHeight(), this.ballX, this.ballY);
            if(this.enemyWalkHit && !this.ballBlocked) {
               this.enemyState = 10;
            }

            if(this.frameCount % 3 == 0) {
               this.enemyWalkStep = 0;
            }
         }
         return;
      default:
         return;
      }

      // The opponent has returned the ball: it now flies toward the player.
      this.playState = 2;
      // The opponent then walks back to x 250 before chasing again.
      this.enemyState = 22;
   }

   private void showFinalVictory() {
      // Hands control to the menu canvas with the shared screen selector set to 18.
      HollyhooterVollerballCup_N60.screen = 18;
      this.game.display.setCurrent(this.game.menuCanvas);
   }

   private void showDefeat() {
      // Hands control to the menu canvas with the shared screen selector set to 17.
      HollyhooterVollerballCup_N60.screen = 17;
      this.game.display.setCurrent(this.game.menuCanvas);
   }

   /**
    * Puts the match back to its opening. Scores go to 0, the ball to (24, 132) ready for the
    * player's serve, the player to 16 and the opponent to 270. Scroll, animation steps, sky and
    * hit flags are cleared and the hint is shown. state, cupLevel, moveSpeed and the images stay
    * as they are, and the sine table every launch reads is rebuilt.
    */
   private void resetGame() {
      this.ballX = 24;
      this.ballY = 132;
      this.ballStartY = 132;
      this.ballStartX = 24;
      this.airTicks = 0;
      this.playerX = 16;
      this.playerY = 180;
      this.enemyX = 270;
      this.enemyY = 180;
      this.playerSwingStep = 0;
      this.courtOffsetX = 0;
      this.backOffsetX = 0;
      this.farOffsetX = 0;
      this.playerScore = 0;
      this.opponentScore = 0;
      this.ballStep = 0;
      this.birdOffsetX = 0;
      this.landingFrame = 0;
      this.netState = 0;
      this.hopHeight = 0;
      this.enemyHopHeight = 0;
      this.enemyWalkFrame = 0;
      this.enemyJumpStep = 0;
      this.playerWalkFrame = 0;
      this.enemySwingStep = 0;
      this.playerJumpStep = 0;
      this.playerWalkStep = 0;
      this.enemyWalkStep = 0;
      this.rallyState = 0;
      this.enemyState = 0;
      this.playState = 0;
      this.shotType = 0;
      this.skyShade = 50;
      this.sunDirection = 0;
      this.birdFrame = 0;
      this.sunBob = 0;
      this.sunX = 0;
      this.showHint = 1;
      this.playerHitBall = false;
      this.walkHit = false;
      this.jumpHit = false;
      this.playerSwingHit = false;
      this.enemyDownHit = false;
      this.enemyWalkHit = false;
      this.enemySwingHit = false;
      this.ballBlocked = false;
      initSinTable();
   }

   // Sine of 0..90 degrees in steps of 3, scaled by 100000.
   private static void initSinTable() {
      // Keys are the decimal strings of the angles, so only multiples of 3 from 0 to 90 exist.
      // Looking up any other angle gets null, which throws when unboxed; each call replaces the
      // whole table.
      sinTable = new Hashtable();
      sinTable.put(String.valueOf(0), new Integer(0));
      sinTable.put(String.valueOf(3), new Integer(5236));
      sinTable.put(String.valueOf(6), new Integer(10453));
      sinTable.put(String.valueOf(9), new Integer(15643));
      sinTable.put(String.valueOf(12), new Integer(20791));
      sinTable.put(String.valueOf(15), new Integer(25882));
      sinTable.put(String.valueOf(18), new Integer(30902));
      sinTable.put(String.valueOf(21), new Integer(35837));
      sinTable.put(String.valueOf(24), new Integer(40674));
      sinTable.put(String.valueOf(27), new Integer(45400));
      sinTable.put(String.valueOf(30), new Integer(50000));
      sinTable.put(String.valueOf(33), new Integer(54464));
      sinTable.put(String.valueOf(36), new Integer(58779));
      sinTable.put(String.valueOf(39), new Integer(62932));
      sinTable.put(String.valueOf(42), new Integer(66913));
      sinTable.put(String.valueOf(45), new Integer(70711));
      sinTable.put(String.valueOf(48), new Integer(74314));
      sinTable.put(String.valueOf(51), new Integer(77715));
      sinTable.put(String.valueOf(54), new Integer(80902));
      sinTable.put(String.valueOf(57), new Integer(83867));
      sinTable.put(String.valueOf(60), new Integer(86603));
      sinTable.put(String.valueOf(63), new Integer(89101));
      sinTable.put(String.valueOf(66), new Integer(91355));
      sinTable.put(String.valueOf(69), new Integer(93358));
      sinTable.put(String.valueOf(72), new Integer(95106));
      sinTable.put(String.valueOf(75), new Integer(96593));
      sinTable.put(String.valueOf(78), new Integer(97815));
      sinTable.put(String.valueOf(81), new Integer(98769));
      sinTable.put(String.valueOf(84), new Integer(99452));
      sinTable.put(String.valueOf(87), new Integer(99863));
      sinTable.put(String.valueOf(90), new Integer(100000));
   }

   /**
    * Returns the sine times 100000, folding angles above 90 as 180 - angle; 120 reads key 60 and
    * gives 86603. Valid for multiples of 3 from 0 to 180.
    */
   private static int lookupSin(int angle) {
      sinKey = angle > 90?180 - angle:angle;
      sinValue = ((Integer)sinTable.get(String.valueOf(sinKey))).intValue();
      return sinValue;
   }

   // Cosine via sin(90 - angle), negative above 90 degrees.
   private static int lookupCos(int angle) {
      // 30 reads key 60 for 86603, 0 reads key 90 for 100000, and 120 reads key 30 and returns
      // -50000.
      sinKey = angle > 90?angle - 90:90 - angle;
      sinValue = ((Integer)sinTable.get(String.valueOf(sinKey))).intValue();
      return angle > 90?-sinValue:sinValue;
   }

   /**
    * Called once per game tick. While a match runs unpaused with playState above 0, it counts one
    * more tick in the air and moves the ball; updateBall moves it only in phases 1 and 2. It then
    * requests a full-screen repaint, where the rest of the frame's logic runs.
    */
   public final void tick() {
      if(this.playState > 0 && this.state == 0 && !this.paused) {
         ++this.airTicks;
         this.updateBall();
      }

      this.repaint(0, 0, this.screenWidth, this.screenHeight);
   }

   /**
    * Places the ball from its launch point and airTicks. Horizontally it moves the ball while the
    * ball is on its own half of the screen. It scrolls the scenery once the ball reaches the
    * centre, then moves the ball again by the last step once the scroll is near its end.
    * Vertically one formula covers every launch.
    */
   private void updateBall() {
      switch(this.playState) {
      case 1:
         // Toward the opponent: x follows startX + launchDistX * ticks / 100000 until the ball
         // reaches mid-screen with the court unscrolled.
         if(this.ballX < this.screenWidth / 2 && this.courtOffsetX == 0) {
            this.ballX = this.ballStartX + this.launchDistX * this.airTicks / 100000;
         } else if(this.ballX >= this.screenWidth / 2 && this.courtOffsetX > -this.screenWidth + this.ball.getWidth()) {
            // From the centre the ball stays put and the court scrolls by the difference of
            // successive positions; X 866030 gives 8 then 17 pixels, a step of 9. The layers stop
            // at -176, -176 and -112, each snapping to its limit on the tick after passing it.
            this.ballStep = this.launchDistX * this.airTicks / 100000 - this.launchDistX * (this.airTicks - 1) / 100000;
            this.courtOffsetX = this.courtOffsetX > -176?this.courtOffsetX - this.ballStep:-176;
            this.backOffsetX = this.backOffsetX > -176?this.backOffsetX - this.ballStep / 2:-176;
            this.farOffsetX = this.farOffsetX > -112?this.farOffsetX - this.ballStep / 4:-112;
         } else {
            // Once the court has scrolled to within one ball width of a full screen, the ball
            // moves on screen by the latest ballStep.
            this.ballX += this.ballStep;
         }

         // extraLift adds 4 pixels of rise per tick. A flat launch gets none and a downward one
         // 2.8 pixels per tick.
         this.extraLift = this.airTicks * 400000;
         if(this.launchDistY == 0) {
            this.extraLift = 0;
         } else if(this.launchDistY < 0) {
            this.extraLift = 280000 * this.airTicks;
         }
         break;
      case 2:
         // Toward the player, mirroring the case above. x moves left of its start while the ball
         // is in the right half. Then the court scrolls back toward 0 with limits of 176, 176 and
         // 112, and the ball moves once the court is within one ball width of 0.
         if(this.ballX > this.screenWidth / 2 && this.courtOffsetX >= -this.screenWidth) {
            this.ballX = this.ballStartX - this.launchDistX * this.airTicks / 100000;
         } else if(this.ballX <= this.screenWidth / 2 && this.courtOffsetX < 0 - this.ball.getWidth()) {
            this.ballStep = this.launchDistX * this.airTicks / 100000 - this.launchDistX * (this.airTicks - 1) / 100000;
            this.courtOffsetX = this.courtOffsetX < 176?this.courtOffsetX + this.ballStep:176;
            this.backOffsetX = this.backOffsetX < 176?this.backOffsetX + this.ballStep / 2:176;
            this.farOffsetX = this.farOffsetX + this.ballStep / 4 < 112?this.farOffsetX + this.ballStep / 4:112;
         } else {
            this.ballX -= this.ballStep;
         }

         this.extraLift = this.airTicks * 400000;
         if(this.launchDistY == 0) {
            this.extraLift = 0;
         } else if(this.launchDistY < 0) {
            this.extraLift = 280000 * this.airTicks;
         }
         break;
      default:
         return;
      }

      // For a rising launch the height is startY - ballHeight - (launchDistY / 100000 + 4) * t + t
      // * t. With Y 500000, startY 132 and a 10-pixel ball it is 114 after 1 tick, 102 at the top
      // after 4 and 5 ticks and 122 again after 9. A flat launch just falls t * t pixels.
      this.ballY = (100000 * (this.ballStartY - this.ball.getHeight()) - (this.launchDistY * this.airTicks - 100000 * this.airTicks * this.airTicks + this.extraLift)) / 100000;
   }
}
