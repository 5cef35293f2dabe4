/*
 * Drives one hostile sprite on a 320-pixel play area. Each update ticks its animation and decision
 * timers and plays out any hurt, knockback or dying sequence; otherwise it picks an action code
 * from one of two 15-by-12 tables and runs the matching movement or attack helper. chooseMode
 * picks patternTable while the player is inside an ellipse of rangeX by rangeY, and moveTable
 * outside it; phase is the column shared by both, and nextStep advances it. Callers set type with
 * setType before spawn or spawnAt, because reset reads it to fix health, reach and the value
 * passed to board.applyHit, scaled by game progress. takeDamage feeds the hurt and knockback
 * states, render draws by state, and every update writes posY into the map event table row it is
 * given.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances are reusable: spawn and spawnAt both run reset first, so every counter and random
 * choice is rolled again each time the object is brought back, and active marks whether it is in
 * use.
 */
class Enemy4 {
   /**
    * Shared game context: board gives the player position and scene, mapData handles event
    * bookkeeping, the image arrays are used for drawing, and pickups for drops.
    */
   GameCanvas game;
   /**
    * Set true by spawn and spawnAt, and false by reset and by the end of the dying countdown in
    * update.
    */
   public boolean active;
   /**
    * Map event level, passed to mapData.unregisterEvent when the dying countdown ends.
    */
   public int level;
   public int posX;
   public int posY;
   /**
    * 0 faces toward larger x and draws unmirrored; 1 faces toward smaller x and draws mirrored.
    * Hits and knockback push posX the opposite way to this facing.
    */
   private int facing;
   /**
    * Vertical patrol direction: 0 moves up (posY shrinking) until posY drops below 140, and 1
    * moves down until it passes 320.
    */
   private int patrolDir;
   /**
    * Current hit points, lowered by takeDamage and clamped to 0 once they reach zero or below.
    */
   private int health;
   private int maxHealth;
   /**
    * Width in pixels of the red health bar: healthPercent / 5, so 0..20 fills the 20-pixel white
    * background.
    */
   private int healthBarWidth;
   private int healthPercent;
   /**
    * Behaviour state: 0 idle, 1 mid-swing (set by strikeAttack), 2 hurt, 3 dying, 4 knockback. AI
    * actions run only in states 0 and 1, and render picks its drawing routine by this value.
    */
   private int state;
   private int spareH;
   private int spareG;
   /**
    * Stat tier 0..5, read by reset and strikeAttack; the renderers add a second overlay layer only
    * for tiers 1 and 2.
    */
   public int type;
   /**
    * Spawn point selector 0..10, read by choosePosition.
    */
   private int spawnKind;
   /**
    * Idle animation column 0..3, advanced each time frameTimer passes decideInterval.
    */
   private int frame;
   private int frameTimer;
   private int tryTicks;
   /**
    * Sprite column for the walk/swing drawing: 4 during the two swing decisions, 0 otherwise.
    */
   private int attackPhase;
   private int cooldown;
   /**
    * 0 means no swing is in progress; 1..3 count the decisions of an active swing, see
    * strikeAttack.
    */
   private int attackStep;
   /**
    * Sprite column for hurt and knockback drawing: 5 on impact, 6 and 8 early in knockback, 7 near
    * its end, 0 when finished.
    */
   private int animStep;
   /**
    * Counts updates inside the hurt and knockback sequences; takeDamage restarts it at 0.
    */
   private int stepCounter;
   /**
    * Counts updates in the dying state; removal happens once it exceeds 12.
    */
   private int deathTimer;
   private int spareA;
   /**
    * Pickup kind spawned on removal; 0 or less drops nothing.
    */
   public int dropType;
   /**
    * Scaled by tier and game progress in reset. Its only other use is as the first argument to
    * board.applyHit when a swing connects; movement steps use fixed pixel amounts.
    */
   private int speed;
   /**
    * Row of moveTable used while the player is out of range, picked at random in reset.
    */
   private int moveIndex;
   /**
    * Column 0..11 into both tables; nextStep advances it and wraps it.
    */
   private int phase;
   /**
    * Decisions taken in the current phase. Compared with maxTicks to force a phase change even
    * when an action never reaches its goal.
    */
   private int tick;
   private int maxTicks;
   /**
    * Movement action codes 0..15, 12 per row, used while aiMode is 2.
    */
   private int[][] moveTable;
   /**
    * Row of patternTable used while aiMode is 1.
    */
   private int patternIndex;
   private int spareO;
   private int spareK;
   private int randomDelay;
   /**
    * Attack-range action codes: 31..37, 100 for strikeAttack, and the movement codes 0, 4, 5 and
    * 15 shared with moveTable.
    */
   private int[][] patternTable;
   /**
    * 1 while the player is inside the range ellipse, 2 outside it; chooseMode rewrites it every
    * update. Several movement helpers read it to choose between player-facing and fixed-facing
    * steps.
    */
   private int aiMode;
   /**
    * Half-width and half-height of the range ellipse, set per tier in reset.
    */
   private int rangeX;
   private int rangeY;
   /**
    * Set when frameTimer rolls over and consumed by the next update whose state is 0 or 1, so it
    * stays pending through hurt and knockback.
    */
   private boolean decide;
   /**
    * Action code for the current decision: read from a table on each update, or forced to 6 when
    * the sprite is out of bounds.
    */
   private int action;
   /**
    * 0..3 selector for dispatchMove. patrolHorizontal bumps it on each wall turn, and rise or sink
    * bump it after 24 pixels of travel under action 2.
    */
   private int cycleCounter;
   /**
    * Vertical distance travelled by rise and sink while action is 2; set back to 0 after it passes
    * ±20.
    */
   private int swayY;
   /**
    * 0..3 selector for moveByCycle. patrolVertical bumps it on each turn, and the flee steps bump
    * it while action is 3.
    */
   private int cycleX;
   /**
    * Horizontal travel summed by fleeLeft and fleeRight while action is 3, compared with ±20 to
    * advance cycleX.
    */
   private int swayOffset;
   private int spareV;
   /**
    * chargeAtPlayer stage: 0 opens vertical distance, 1 dashes past the player, 2 realigns. Set
    * back to 0 by reset and by approachPlayer's middle band.
    */
   private int chargePhase;
   /**
    * Dash direction for chargeAtPlayer: 0 toward larger x, 1 toward smaller x.
    */
   private int chargeSide;
   /**
    * bobVertically stage: 0 slides sideways, 1 roams back to the player. Cleared by idleRoam,
    * cycleActions and toggleDirection when they finish.
    */
   private int verticalMode;
   /**
    * Vertical drift chosen on bobVertically's first call: 1 moves down a pixel per call, 2 moves
    * up, 0 is still undecided.
    */
   private int subMode;
   /**
    * Counter shared by cycleActions (0..7) and toggleDirection (counts to 5). Each sets it to 0
    * when it completes, so a partial count from one carries into the other.
    */
   private int sequenceStep;
   /**
    * Progress through handleRandomStep: 0 jump, 1..3 walk, 4..5 approach, 6 done.
    */
   private int stepIndex;
   /**
    * Updates between decisions minus one: 1 gives a decision every second update, 2 every third.
    */
   private int decideInterval;
 
   /**
    * Builds the two action tables and stores the game. Both tables have 15 rows of 12 codes, so
    * moveIndex and patternIndex range over 0..14, and phase 0..11 indexes either one.
    */
   public Enemy4(GameCanvas game) {
      this.moveTable = new int[][]{{0, 11, 2, 0, 14, 2, 0, 13, 2, 0, 12, 2}, {2, 4, 10, 0, 2, 5, 10, 5, 3, 11, 10, 0}, {4, 4, 4, 4, 15, 4, 4, 4, 4, 15, 4, 4}, {2, 4, 8, 0, 2, 5, 8, 5, 3, 13, 8, 0}, {3, 3, 3, 13, 4, 12, 3, 3, 3, 11, 5, 14}, {0, 15, 12, 0, 12, 0, 1, 15, 0, 14, 0, 15}, {2, 2, 2, 11, 5, 14, 2, 2, 2, 14, 4, 13}, {5, 4, 5, 15, 4, 5, 15, 4, 5, 5, 4, 5}, {4, 5, 15, 4, 5, 4, 4, 15, 4, 4, 5, 4}, {2, 6, 4, 6, 5, 0, 6, 9, 8, 5, 6, 4}, {2, 4, 7, 0, 2, 5, 7, 5, 3, 14, 7, 0}, {5, 5, 15, 5, 15, 5, 5, 15, 5, 5, 15, 5}, {2, 4, 9, 0, 2, 5, 9, 5, 3, 12, 9, 0}, {6, 7, 8, 6, 9, 10, 6, 7, 8, 6, 9, 10}, {0, 15, 12, 0, 12, 0, 1, 15, 0, 14, 0, 15}};
      this.patternTable = new int[][]{{15, 0, 31, 100, 35, 0, 31, 100, 15, 0, 31, 100}, {37, 34, 31, 34, 100, 37, 36, 33, 33, 100, 31, 32}, {31, 31, 100, 31, 31, 31, 100, 31, 31, 31, 100, 31}, {15, 37, 100, 31, 36, 15, 37, 100, 15, 100, 15, 37}, {37, 37, 100, 37, 37, 37, 100, 37, 37, 37, 100, 37}, {15, 31, 33, 100, 34, 35, 36, 100, 15, 100, 4, 35}, {31, 37, 100, 34, 37, 37, 100, 37, 31, 35, 100, 31}, {15, 0, 31, 100, 35, 5, 37, 100, 36, 33, 32, 100}, {37, 37, 100, 37, 37, 33, 100, 37, 37, 37, 100, 33}, {15, 31, 33, 100, 34, 35, 36, 100, 15, 100, 37, 35}, {31, 37, 100, 34, 37, 37, 100, 37, 35, 36, 37, 100}, {37, 34, 100, 34, 31, 37, 36, 33, 33, 100, 31, 32}, {37, 34, 100, 34, 100, 37, 36, 33, 33, 100, 31, 32}, {15, 37, 100, 35, 15, 37, 100, 15, 37, 35, 100, 31}, {15, 37, 100, 31, 34, 15, 37, 100, 15, 100, 35, 37}};
      this.game = game;
   }
 
   /**
    * Runs one frame. It advances the timers, steps any hurt, knockback or dying sequence, and
    * refreshes aiMode and the table action. Then, when a decision is due and the state is 0 or 1,
    * it performs that action. index is the row of mapData.eventTable that receives posY at the end
    * of every call.
    */
   public void update(int index) {
      ++this.frameTimer;
      // With decideInterval 1 the timer reaches 2 and rolls over on every second update; with 2,
      // on every third.
      if(this.frameTimer > this.decideInterval) {
         this.frameTimer = 0;
         ++this.frame;
         this.decide = true;
         if(this.frame > 3) {
            this.frame = 0;
         }
      }
 
      // Hurt: takeDamage set stepCounter to 0 and animStep to 5, so the hit frame shows for three
      // updates, the normal frame returns on the fourth, and the sixth update goes back to state
      // 0.
      if(this.state == 2) {
         ++this.stepCounter;
         if(this.stepCounter == 4) {
            this.animStep = 0;
         } else if(this.stepCounter > 5) {
            this.state = 0;
            this.stepCounter = 0;
         }
      } else if(this.state == 4) {
         ++this.stepCounter;
         switch(this.stepCounter) {
         case 1:
            if(this.facing == 0) {
               this.posX -= 3;
            } else {
               this.posX += 3;
            }
 
            this.posY -= 3;
            this.animStep = 6;
            break;
         case 2:
            if(this.facing == 0) {
               this.posX -= 7;
            } else {
               this.posX += 7;
            }
 
            this.posY -= 18;
            this.animStep = 8;
            break;
         case 3:
         case 4:
            if(this.facing == 0) {
               this.posX -= 8;
            } else {
               this.posX += 8;
            }
 
            this.posY += 7;
            break;
         case 5:
            if(this.facing == 0) {
               this.posX -= 8;
            } else {
               this.posX += 8;
            }
 
            this.posY += 7;
            this.game.startAnimation(this.posX - 45, this.posY - 12, this.posX + 25 - 8);
            break;
         case 6:
            this.posY -= 3;
            // A knockback that drains health stops here: state 3 takes over, and steps 7 to 11
            // never run.
            if(this.health <= 0) {
               this.state = 3;
            }
            break;
         case 7:
            this.posY += 3;
            break;
         case 8:
            this.animStep = 7;
            // This 22-pixel shift lasts only while animStep 7 is shown; step 11 undoes it, so the
            // final position is unaffected.
            if(this.facing == 0) {
               this.posX += 22;
            } else {
               this.posX -= 22;
            }
            break;
         case 9:
         default:
            break;
         case 10:
            break;
         case 11:
            if(this.facing == 0) {
               this.posX -= 22;
            } else {
               this.posX += 22;
            }
 
            // Only a completed sequence returns to state 0 here; stepCounter is cleared for the
            // next hurt or knockback.
            this.state = 0;
            this.animStep = 0;
            this.stepCounter = 0;
         }
      } else if(this.state == 3) {
         // Removal happens on the 13th dying update. A positive dropType drops a pickup, and
         // the map event for this level is cleared.
         ++this.deathTimer;
         if(this.deathTimer > 12) {
            if(this.dropType > 0) {
               this.game.pickups.spawn(this.dropType, this.posX, this.posY);
            }
 
            this.active = false;
            this.deathTimer = 0;
            this.game.mapData.unregisterEvent(0, this.level);
         }
      }
 
      // aiMode and action are recomputed on every update, even during hurt, knockback or dying, so
      // the action used at the next decision reflects the player's position at that moment.
      this.chooseMode();
      switch(this.aiMode) {
      case 0:
      default:
         break;
      case 1:
         this.action = this.patternTable[this.patternIndex][this.phase];
         break;
      case 2:
         this.action = this.moveTable[this.moveIndex][this.phase];
      }
 
      // decide survives the non-acting states. So when a hurt sequence clears to state 0 earlier
      // in this same update, the pending decision runs at once.
      if(this.decide && this.state <= 1) {
         this.decide = false;
         // Clearing state here means state 1 lasts only until the next decision; strikeAttack sets
         // it again on each swing decision.
         this.state = 0;
         // off screen: head back towards the middle
         if(this.posY > 320 + 5 || this.posY < 320 - 180 || this.posX < -5 || this.posX > 320 + 5) {
            // Out of bounds means y outside 140..325 or x outside -5..325. Spawn kinds 1 to 9
            // place the sprite outside this box, so new arrivals start by heading for the middle
            // through action 6; nextStep also restarts the tick count.
            this.nextStep();
            this.action = 6;
         }
 
         // Codes 0..15 come from moveTable; 31..37 and 100 come from patternTable, which also uses
         // 0, 4, 5 and 15. Any other value does nothing.
         switch(this.action) {
         case 0:
            this.patrolHorizontal();
            break;
         case 1:
            this.patrolVertical();
            break;
         case 2:
            this.dispatchMove();
            break;
         case 3:
            this.moveByCycle();
            break;
         case 4:
            this.wanderVertical();
            break;
         case 5:
            this.wanderHorizontal();
            break;
         case 6:
            this.chaseOrHold();
            break;
         case 7:
            this.tryEngageLow();
            break;
         case 8:
            this.tryEngageHigh();
            break;
         case 9:
            this.engageHigh();
            break;
         case 10:
            this.engageMid();
            break;
         case 11:
            this.jumpLeftUp();
            break;
         case 12:
            this.jumpLeftDown();
            break;
         case 13:
            this.jumpRightUp();
            break;
         case 14:
            this.jumpRightDown();
            break;
         case 15:
            this.toggleDirection();
            break;
         case 31:
            this.approachPlayer();
            break;
         case 32:
            this.alignToPlayer();
            break;
         case 33:
            this.chargeAtPlayer();
            break;
         case 34:
            this.bobVertically();
            break;
         case 35:
            this.cycleActions();
            break;
         case 36:
            this.handleRandomStep();
            break;
         case 37:
            this.idleRoam();
            break;
         case 100:
            this.strikeAttack();
         }
 
         // tick counts decisions in the current phase. In attack mode the limit drops by 15, so
         // with maxTicks 30 the phase advances on the 16th decision instead of the 31st, unless
         // the action calls nextStep first.
         ++this.tick;
         int offset = 0;
         if(this.aiMode == 1) {
            offset = 15;
         }
 
         if(this.tick > this.maxTicks - offset) {
            this.nextStep();
         }
      }
 
      // Written after all movement above, so the event table holds the latest vertical position.
      this.game.mapData.eventTable[index][3] = this.posY;
   }
 
   /**
    * Moves to the next table column, wrapping 11 back to 0, and restarts tick so the new step gets
    * a full budget. update calls it on timeout, and helpers call it when they reach their goal.
    */
   public void nextStep() {
      this.tick = 0;
      ++this.phase;
      if(this.phase > 11) {
         this.phase = 0;
      }
 
   }
 
   /**
    * Restores the per-spawn state: tier stats, scaling by progress, a full health bar, random
    * facing and patrol direction, table rows, starting phase and timing. aiMode starts at 2 and
    * action at 6; the first update overwrites both.
    */
   public void reset() {
      this.active = false;
      this.decide = false;
      this.action = 6;
      this.speed = 10;
      switch(this.type) {
      case 0:
         this.health = 120;
         this.speed = 10;
         this.rangeX = 70;
         this.rangeY = 35;
         break;
      case 1:
         this.health = 170;
         this.speed = 15;
         this.rangeX = 90;
         this.rangeY = 45;
         break;
      case 2:
         this.health = 220;
         this.speed = 20;
         this.rangeX = 120;
         this.rangeY = 60;
         break;
      case 3:
         this.health = 400;
         this.speed = 25;
         this.rangeX = 130;
         this.rangeY = 60;
         break;
      case 4:
         this.health = 500;
         this.speed = 30;
         this.rangeX = 130;
         this.rangeY = 70;
         break;
      case 5:
         this.health = 550;
         this.speed = 35;
         this.rangeX = 135;
         this.rangeY = 75;
      }
 
      // Scaling uses integer steps. In gameMode 10, every 4 game ticks add half the base health
      // and a fifth of the base speed: tier 0 at ticks 8 gets 120 + 120*2/2 = 240 health and 10 +
      // 10*2/5 = 14 speed. Otherwise every 10 stages add half the health and a quarter of the
      // speed, so stage 20 gives 240 and 15, and stages below 10 add nothing.
      if(this.game.gameMode == 10) {
         this.health += this.health * (this.game.ticks / 4) / 2;
         this.speed += this.speed * (this.game.ticks / 4) / 5;
      } else {
         this.health += this.health * (this.game.stage / 10) / 2;
         this.speed += this.speed * (this.game.stage / 10) / 4;
      }
 
      this.maxHealth = this.health;
      // maxHealth was just set to health, so for any positive health this gives 100 and the bar
      // starts full at 20 pixels.
      this.healthPercent = this.health * 100 / this.maxHealth;
      this.healthBarWidth = this.healthPercent / 5;
      this.aiMode = 2;
      this.facing = GameCanvas.randomInt(0, 1);
      this.patrolDir = GameCanvas.randomInt(0, 1);
      this.state = 0;
      this.frameTimer = 0;
      this.frame = 0;
      this.tryTicks = 0;
      this.attackPhase = 0;
      this.cooldown = 0;
      this.attackStep = 0;
      this.animStep = 0;
      this.stepCounter = 0;
      // dropType is zeroed here, so EventScheduler sets it after spawn or spawnAt for a pickup to
      // drop.
      this.dropType = 0;
      this.cycleCounter = 0;
      this.swayY = 0;
      this.cycleX = 0;
      this.swayOffset = 0;
      this.spareV = 0;
      this.chargePhase = 0;
      this.chargeSide = 0;
      this.verticalMode = 0;
      this.subMode = 0;
      this.sequenceStep = 0;
      this.stepIndex = 0;
      // Random picks: decideInterval 1..2, moveIndex and patternIndex among the 15 rows, a
      // starting phase among the 12 columns, and a decision budget of 30..45 per phase.
      this.decideInterval = GameCanvas.randomInt(1, 2);
      this.moveIndex = GameCanvas.randomInt(0, 14);
      this.phase = GameCanvas.randomInt(0, 11);
      this.tick = 0;
      this.maxTicks = GameCanvas.randomInt(30, 45);
      this.patternIndex = GameCanvas.randomInt(0, 14);
      this.spareO = 0;
      this.spareK = 0;
      this.randomDelay = GameCanvas.randomInt(6, 15);
   }
 
   /**
    * Must be called before spawn or spawnAt, because reset reads type to pick the tier stats.
    */
   public void setType(int type) {
      this.type = type;
   }
 
   /**
    * reset runs first, so every earlier setting except type is lost. kind selects the entry point;
    * kinds outside 0..10 keep the previous posX and posY.
    */
   public void spawn(int kind, int level) {
      this.reset();
      this.spawnKind = kind;
      this.active = true;
      this.level = level;
      this.choosePosition();
   }
 
   /**
    * Like spawn, but places the sprite directly at x, y instead of using choosePosition.
    */
   public void spawnAt(int x, int y, int reserved, int level) {
      this.reset();
      this.active = true;
      this.level = level;
      this.posX = x;
      this.posY = y;
   }
 
   /**
    * Draws nothing until game.swordmanImages is loaded. Each state has its own routine, and the
    * health bar is drawn in every state except dying.
    */
   public void render(Graphics graphics) {
      if(this.game.swordmanImages != null) {
         switch(this.state) {
         case 0:
            this.renderIdle(graphics);
            break;
         case 1:
            this.renderWalk(graphics);
            break;
         case 2:
            this.renderHurt(graphics);
            break;
         case 3:
            this.renderDying(graphics);
            break;
         case 4:
            this.renderKnockback(graphics);
         }
 
         if(this.state != 3) {
            this.renderHealthBar(graphics);
         }
 
      }
   }
 
   /**
    * originX - cameraX + posX - 24 centers the 49-pixel cell on posX, and posY - 42 makes it end
    * at posY. frame picks the column, 49 pixels per column. Tiers 1 and 2 add a 14x14 overlay from
    * their own image; its column depends on facing, 19 pixels apart, and it is drawn unmirrored.
    */
   private void renderIdle(Graphics graphics) {
      this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24, this.game.originY + this.posY - 42, 49, 42, this.game.swordmanImages[0], this.game.originX - this.game.cameraX + this.posX - 24 - this.frame * 49, this.game.originY + this.posY - 42 - this.facing * 42, this.facing, 20);
      switch(this.type) {
      case 1:
         this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 14, 14, this.game.swordmanImages[1], this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 19 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 0, 20);
         break;
      case 2:
         this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 14, 14, this.game.swordmanImages[2], this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 19 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 0, 20);
      }
 
   }
 
   /**
    * Draws column attackPhase: 4 during a swing, when the whole cell also shifts 20 pixels toward
    * the facing side, and 0 otherwise. While attackPhase is nonzero, the tier overlay moves 4
    * pixels and uses a different facing offset.
    */
   private void renderWalk(Graphics graphics) {
      int shift = 0;
      if(this.attackPhase == 4) {
         if(this.facing == 0) {
            shift = 20;
         } else {
            shift = -20;
         }
      }
 
      this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + shift, this.game.originY + this.posY - 42, 49, 42, this.game.swordmanImages[0], this.game.originX - this.game.cameraX + this.posX - 24 - this.attackPhase * 49 + shift, this.game.originY + this.posY - 42 - this.facing * 42, this.facing, 20);
      switch(this.type) {
      case 1:
         if(this.attackPhase == 0) {
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 14, 14, this.game.swordmanImages[1], this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 19 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 0, 20);
         } else {
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 22 + 4 - this.facing * 17, this.game.originY + this.posY - 42 + 9, 14, 14, this.game.swordmanImages[1], this.game.originX - this.game.cameraX + this.posX - 24 + 22 + 4 - this.facing * 19 - this.facing * 17, this.game.originY + this.posY - 42 + 9, 0, 20);
         }
         break;
      case 2:
         if(this.attackPhase == 0) {
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 14, 14, this.game.swordmanImages[2], this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 19 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 0, 20);
         } else {
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 22 + 4 - this.facing * 17, this.game.originY + this.posY - 42 + 9, 14, 14, this.game.swordmanImages[2], this.game.originX - this.game.cameraX + this.posX - 24 + 22 + 4 - this.facing * 19 - this.facing * 17, this.game.originY + this.posY - 42 + 9, 0, 20);
         }
      }
 
   }
 
   /**
    * Draws column animStep (5 just after a hit, 0 later), with the tier overlay at a second
    * position while animStep is nonzero. For stepCounter below 3, scenes 20 and 21 add a 65x51
    * cell and scene 22 an 88x38 cell from badgeImages[sceneId]. Column 0 is used for stepCounter 0
    * and 1, column 1 for stepCounter 2.
    */
   private void renderHurt(Graphics graphics) {
      this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24, this.game.originY + this.posY - 42, 49, 42, this.game.swordmanImages[0], this.game.originX - this.game.cameraX + this.posX - 24 - this.animStep * 49, this.game.originY + this.posY - 42 - this.facing * 42, this.facing, 20);
      switch(this.type) {
      case 1:
         if(this.animStep == 0) {
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 14, 14, this.game.swordmanImages[1], this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 19 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 0, 20);
         } else {
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 19 - this.facing * 3, this.game.originY + this.posY - 42 + 10, 14, 14, this.game.swordmanImages[1], this.game.originX - this.game.cameraX + this.posX - 24 + 19 - this.facing * 19 - this.facing * 3, this.game.originY + this.posY - 42 + 10, 0, 20);
         }
         break;
      case 2:
         if(this.animStep == 0) {
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 14, 14, this.game.swordmanImages[2], this.game.originX - this.game.cameraX + this.posX - 24 + 22 - this.facing * 19 - this.facing * 9, this.game.originY + this.posY - 42 + 9, 0, 20);
         } else {
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 19 - this.facing * 3, this.game.originY + this.posY - 42 + 10, 14, 14, this.game.swordmanImages[2], this.game.originX - this.game.cameraX + this.posX - 24 + 19 - this.facing * 19 - this.facing * 3, this.game.originY + this.posY - 42 + 10, 0, 20);
         }
      }
 
      if(this.stepCounter < 3) {
         int frameCount = 1;
         int column;
         if(this.stepCounter < 2) {
            column = 0;
         } else {
            column = 1;
         }
 
         if(this.game.board.sceneId >= 20 && this.game.board.sceneId <= 21) {
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 32, this.game.originY + this.posY - 45, 65, 51, this.game.badgeImages[this.game.board.sceneId], this.game.originX - this.game.cameraX + this.posX - column * 65 - 32, this.game.originY + this.posY - 45, 0, 20);
         } else if(this.game.board.sceneId == 22) {
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 44, this.game.originY + this.posY - 39, 88, 38, this.game.badgeImages[this.game.board.sceneId], this.game.originX - this.game.cameraX + this.posX - column * 88 - 44, this.game.originY + this.posY - 39, 0, 20);
         }
      }
 
   }
 
   /**
    * Shows the cell 343 pixels in (column 7 at 49 each) only when deathTimer % 4 is 0 or 1; over
    * timer values 0..12 that is 0, 1, 4, 5, 8, 9 and 12. Tiers 1 and 2 add a 5x14 overlay 15
    * pixels above posY.
    */
   private void renderDying(Graphics graphics) {
      // blink while dying
      if(this.deathTimer % 4 <= 1) {
         this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24, this.game.originY + this.posY - 42, 49, 42, this.game.swordmanImages[0], this.game.originX - this.game.cameraX + this.posX - 24 - 343, this.game.originY + this.posY - 42 - this.facing * 42, this.facing, 20);
         switch(this.type) {
         case 1:
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 9 + this.facing * 18 + (this.facing == 1?8:0), this.game.originY + this.posY - 42 + 27, 5, 14, this.game.swordmanImages[1], this.game.originX - this.game.cameraX + this.posX - 24 + 9 - 14 - this.facing * 19 + this.facing * 18 + (this.facing == 1?8:0), this.game.originY + this.posY - 42 + 27, 0, 20);
            break;
         case 2:
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 9 + this.facing * 18 + (this.facing == 1?8:0), this.game.originY + this.posY - 42 + 27, 5, 14, this.game.swordmanImages[2], this.game.originX - this.game.cameraX + this.posX - 24 + 9 - 14 - this.facing * 19 + this.facing * 18 + (this.facing == 1?8:0), this.game.originY + this.posY - 42 + 27, 0, 20);
         }
 
      }
   }
 
   /**
    * The body comes from game.drawRepeatGrid with animStep and facing + 1. The tier overlay has a
    * position for each of animSteps 6, 7 and 8 and is skipped for any other value, such as 5
    * before the first knockback update.
    */
   private void renderKnockback(Graphics graphics) {
      this.game.drawRepeatGrid(graphics, this.game.swordmanImages[0], this.posX + this.game.originX - this.game.cameraX - 24, this.posY + this.game.originY - 42, this.animStep, this.facing + 1, 8, 2, 20);
      switch(this.type) {
      case 1:
         switch(this.animStep) {
         case 6:
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 19 - this.facing * 3, this.game.originY + this.posY - 42 + 10, 14, 14, this.game.swordmanImages[1], this.game.originX - this.game.cameraX + this.posX - 24 + 19 - this.facing * 19 - this.facing * 3, this.game.originY + this.posY - 42 + 10, 0, 20);
            break;
         case 7:
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 2 + this.facing * 32, this.game.originY + this.posY - 42 + 15, 14, 14, this.game.swordmanImages[1], this.game.originX - this.game.cameraX + this.posX - 24 + 2 - this.facing * 19 + this.facing * 32, this.game.originY + this.posY - 42 + 15, 0, 20);
            break;
         case 8:
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 9 + this.facing * 18 + (this.facing == 1?8:0), this.game.originY + this.posY - 42 + 27, 5, 14, this.game.swordmanImages[1], this.game.originX - this.game.cameraX + this.posX - 24 + 9 - 14 - this.facing * 19 + this.facing * 18 + (this.facing == 1?8:0), this.game.originY + this.posY - 42 + 27, 0, 20);
         }
         break;
      case 2:
         switch(this.animStep) {
         case 6:
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 19 - this.facing * 3, this.game.originY + this.posY - 42 + 10, 14, 14, this.game.swordmanImages[2], this.game.originX - this.game.cameraX + this.posX - 24 + 19 - this.facing * 19 - this.facing * 3, this.game.originY + this.posY - 42 + 10, 0, 20);
            break;
         case 7:
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 2 + this.facing * 32, this.game.originY + this.posY - 42 + 15, 14, 14, this.game.swordmanImages[2], this.game.originX - this.game.cameraX + this.posX - 24 + 2 - this.facing * 19 + this.facing * 32, this.game.originY + this.posY - 42 + 15, 0, 20);
            break;
         case 8:
            this.drawSprite(graphics, this.game.originX - this.game.cameraX + this.posX - 24 + 9 + this.facing * 18 + (this.facing == 1?8:0), this.game.originY + this.posY - 42 + 27, 5, 14, this.game.swordmanImages[2], this.game.originX - this.game.cameraX + this.posX - 24 + 9 - 14 - this.facing * 19 + this.facing * 18 + (this.facing == 1?8:0), this.game.originY + this.posY - 42 + 27, 0, 20);
         }
      }
 
   }
 
   /**
    * Sets its own 320x320 clip rather than using the 240x320 one drawSprite leaves. It draws a
    * white 20x2 background, then a red fill healthBarWidth wide. Both start 5 pixels left of posX
    * (14 when facing 1), at the top of the sprite cell.
    */
   private void renderHealthBar(Graphics graphics) {
      graphics.setClip(this.game.originX, this.game.originY, 320, 320);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(this.game.originX - this.game.cameraX + this.posX - 5 - this.facing * 9, this.game.originY + this.posY - 42, 20, 2);
      graphics.setColor(255, 0, 0);
      graphics.fillRect(this.game.originX - this.game.cameraX + this.posX - 5 - this.facing * 9, this.game.originY + this.posY - 42, this.healthBarWidth, 2);
   }
 
   /**
    * Draws one sprite-sheet cell. The clip limits output to a width-1 by height-1 box at clipX,
    * clipY, and drawX, drawY place the sheet so the wanted cell lands there; for example, drawX =
    * clipX - 2 * 49 shows column 2. When flip is nonzero, drawRegion copies from source x clipX -
    * drawX and source y 0 with transform 2, the MIDP mirror, so drawY is ignored on that path.
    * Anchor 20 is TOP | LEFT.
    */
   public void drawSprite(Graphics graphics, int clipX, int clipY, int width, int height, Image image, int drawX, int drawY, int flip, int anchor) {
      graphics.setClip(clipX, clipY, width - 1, height - 1);
      if(flip == 0) {
         graphics.drawImage(image, drawX, drawY, anchor);
      } else {
         graphics.drawRegion(image, clipX - drawX, 0, width, height, 2, clipX, clipY, anchor);
      }
 
      graphics.setClip(this.game.originX, this.game.originY, 240, 320);
   }
 
   /**
    * 320 / 6 is 53 in integer math, so the side rows are y 212, 265 and 318 plus 0..5. The bottom
    * entries are x 53, 159 and 265 at y 370..375. Kinds 1..3 enter from x -20, 4..6 from below and
    * 7..9 from x 340; kinds 0 and 10 start inside the play area.
    */
   private void choosePosition() {
      switch(this.spawnKind) {
      case 0:
         this.posX = 50;
         this.posY = 200;
         break;
      case 1:
         this.posX = -20;
         this.posY = 320 / 6 * 4 + GameCanvas.randomInt(0, 5);
         break;
      case 2:
         this.posX = -20;
         this.posY = 320 / 6 * 5 + GameCanvas.randomInt(0, 5);
         break;
      case 3:
         this.posX = -20;
         this.posY = 320 / 6 * 6 + GameCanvas.randomInt(0, 5);
         break;
      case 4:
         this.posX = 320 / 6 * 1;
         this.posY = 320 + 50 + GameCanvas.randomInt(0, 5);
         break;
      case 5:
         this.posX = 320 / 6 * 3;
         this.posY = 320 + 50 + GameCanvas.randomInt(0, 5);
         break;
      case 6:
         this.posX = 320 / 6 * 5;
         this.posY = 320 + 50 + GameCanvas.randomInt(0, 5);
         break;
      case 7:
         this.posX = 320 + 20;
         this.posY = 320 / 6 * 6 + GameCanvas.randomInt(0, 5);
         break;
      case 8:
         this.posX = 320 + 20;
         this.posY = 320 / 6 * 5 + GameCanvas.randomInt(0, 5);
         break;
      case 9:
         this.posX = 320 + 20;
         this.posY = 320 / 6 * 4 + GameCanvas.randomInt(0, 5);
         break;
      case 10:
         this.posX = 17;
         this.posY = 320 / 6 * 4 + GameCanvas.randomInt(0, 5);
      }
 
   }
 
   /**
    * Ignored while dying. && binds before ||, so knockback is chosen when board.state is 14, or
    * when it is 5 and Player2.phase is 5; otherwise the sprite is hurt. Either way the sequence
    * restarts and the bar is recomputed, e.g. 90 of 120 gives 75 percent. direction > 0 sets
    * facing 0 and moves posX down by 12; any other direction sets facing 1 and moves it up by 12.
    */
   public void takeDamage(int amount, int direction) {
      if(this.state != 3) {
         if(Player2.phase == 5 && this.game.board.state == 5 || this.game.board.state == 14) {
            this.state = 4;
         } else {
            this.state = 2;
         }
 
         this.health -= amount;
         this.healthPercent = this.health * 100 / this.maxHealth;
         this.healthBarWidth = this.healthPercent / 5;
         this.animStep = 5;
         this.stepCounter = 0;
         if(direction > 0) {
            this.facing = 0;
         } else {
            this.facing = 1;
         }
 
         if(this.facing == 0) {
            this.posX -= 12;
         } else {
            this.posX += 12;
         }
 
         // Health at or below zero is clamped to 0 and forced into knockback, whose sixth step
         // moves to state 3.
         if(this.health <= 0) {
            this.state = 4;
            this.health = 0;
         }
 
      }
   }
 
   public void setDropType(int value) {
      this.dropType = value;
   }
 
   // attack patterns while the player is inside the ellipse rangeX by rangeY, movement patterns otherwise
   private void chooseMode() {
      // Integer form of (dx/rangeX)^2 + (dy/rangeY)^2 < 1, multiplied through by rangeX^2 *
      // rangeY^2. For tier 0 (70, 35) with dx 60 and dy 10: 1225*3600 + 4900*100 = 4,900,000,
      // which is below 6,002,500, so aiMode becomes 1.
      if(this.rangeY * this.rangeY * ((this.game.board.playerX - this.posX) * (this.game.board.playerX - this.posX)) + this.rangeX * this.rangeX * ((this.game.board.playerY - this.posY) * (this.game.board.playerY - this.posY)) < this.rangeX * this.rangeX * (this.rangeY * this.rangeY)) {
         this.aiMode = 1;
      } else {
         this.aiMode = 2;
      }
 
   }
 
   /**
    * 289, 1225 and 354025 are 17², 35² and their product, so the outer test is an ellipse of
    * half-width 35 and half-height 17 around the player. The inner test, 25 and 100 against 2500,
    * has half-width 10 and half-height 5. Inside the inner ellipse it calls trackPlayer; in the
    * band between them it ends the phase and clears the charge state; beyond the outer one it
    * closes in through idleRoam.
    */
   private void approachPlayer() {
      if(289 * ((this.game.board.playerX - this.posX) * (this.game.board.playerX - this.posX)) + 1225 * ((this.game.board.playerY - this.posY) * (this.game.board.playerY - this.posY)) < 354025) {
         if(25 * ((this.game.board.playerX - this.posX) * (this.game.board.playerX - this.posX)) + 100 * ((this.game.board.playerY - this.posY) * (this.game.board.playerY - this.posY)) <= 2500) {
            this.trackPlayer();
         } else {
            this.nextStep();
            this.chargePhase = 0;
            this.chargeSide = 0;
         }
      } else {
         this.idleRoam();
      }
 
   }
 
   /**
    * Within 3 pixels of playerY it defers to approachPlayer. Otherwise it moves 4 pixels
    * vertically toward the player's row, and ascend or descend also nudges x 1 pixel toward the
    * player.
    */
   private void alignToPlayer() {
      if(this.posY < this.game.board.playerY - 3) {
         this.descend();
      } else if(this.posY > this.game.board.playerY + 3) {
         this.ascend();
      } else {
         this.approachPlayer();
      }
 
   }
 
   /**
    * Stage 0 runs while within 15 pixels of the player's row. Each call moves 4 pixels away from
    * that row (ascend when above, descend when below) and 3 pixels toward the player horizontally
    * (2 here plus 1 from ascend or descend). Once the gap reaches 15, it fixes the dash side from
    * the current x. Stage 1 dashes 5 pixels per call until 50 pixels beyond the player. Stage 2
    * then realigns through alignToPlayer until approachPlayer clears the stages.
    */
   private void chargeAtPlayer() {
      switch(this.chargePhase) {
      case 0:
         if(this.posY > this.game.board.playerY - 15 && this.posY < this.game.board.playerY + 15) {
            if(this.posY < this.game.board.playerY) {
               this.ascend();
               if(this.posX <= this.game.board.playerX) {
                  this.posX += 2;
               } else {
                  this.posX -= 2;
               }
            } else {
               this.descend();
               if(this.posX <= this.game.board.playerX) {
                  this.posX += 2;
               } else {
                  this.posX -= 2;
               }
            }
         } else {
            this.chargePhase = 1;
            if(this.posX <= this.game.board.playerX) {
               this.chargeSide = 0;
            } else {
               this.chargeSide = 1;
            }
         }
         break;
      case 1:
         switch(this.chargeSide) {
         case 0:
            this.dashRight();
            if(this.posX > this.game.board.playerX + 50) {
               this.chargePhase = 2;
            }
            break;
         case 1:
            this.dashLeft();
            if(this.posX < this.game.board.playerX - 50) {
               this.chargePhase = 2;
            }
         }
         break;
      case 2:
         this.alignToPlayer();
         break;
      }
 
   }
 
   /**
    * Stage 0 decides on its first call whether to drift down (at or above the player's row) or up,
    * one pixel per later call. Meanwhile it dashes 5 pixels per call away from the player
    * horizontally until it is 80 pixels past it on that side. Stage 1 then closes in with
    * idleRoam, which clears both fields once aligned.
    */
   private void bobVertically() {
      switch(this.verticalMode) {
      case 0:
         if(this.subMode == 0) {
            if(this.posY <= this.game.board.playerY) {
               this.subMode = 1;
            } else {
               this.subMode = 2;
            }
         } else if(this.subMode == 1) {
            ++this.posY;
         } else {
            --this.posY;
         }
 
         if(this.posX <= this.game.board.playerX) {
            this.dashLeft();
            if(this.posX <= this.game.board.playerX - 80) {
               this.verticalMode = 1;
            }
         } else {
            this.dashRight();
            if(this.posX >= this.game.board.playerX + 80) {
               this.verticalMode = 1;
            }
         }
         break;
      case 1:
         this.idleRoam();
         break;
      }
 
   }
 
   /**
    * A six-call routine. Call 0 jumps diagonally toward the player (3 pixels across, 2
    * vertically). Calls 1..3 walk 5 pixels in the facing the jump set. Calls 4 and 5 run
    * approachPlayer. Once stepIndex reaches 6, the phase advances.
    */
   private void handleRandomStep() {
      switch(this.stepIndex) {
      case 0:
         if(this.posX <= this.game.board.playerX) {
            if(this.posY <= this.game.board.playerY) {
               this.jumpRightDown();
            } else {
               this.jumpRightUp();
            }
         } else if(this.posY <= this.game.board.playerY) {
            this.jumpLeftDown();
         } else {
            this.jumpLeftUp();
         }
 
         this.stepIndex = 1;
         break;
      case 1:
      case 2:
      case 3:
         if(this.facing == 0) {
            this.stepRight();
         } else {
            this.stepLeft();
         }
 
         ++this.stepIndex;
         break;
      case 4:
      case 5:
         this.approachPlayer();
         ++this.stepIndex;
      }
 
      if(this.stepIndex >= 6) {
         this.nextStep();
      }
 
   }
 
   /**
    * Eight diagonal jumps, one per call, whose moves cancel: x goes -3, +3, +3, -3, +3, +3, -3, -3
    * and y goes +2, +2, -2, -2, -2, +2, +2, -2, so the sprite ends where it began. After the
    * eighth jump it advances the phase and clears the bobVertically stages.
    */
   private void cycleActions() {
      switch(this.sequenceStep) {
      case 0:
         this.jumpLeftDown();
         break;
      case 1:
         this.jumpRightDown();
         break;
      case 2:
         this.jumpRightUp();
         break;
      case 3:
         this.jumpLeftUp();
         break;
      case 4:
         this.jumpRightUp();
         break;
      case 5:
         this.jumpRightDown();
         break;
      case 6:
         this.jumpLeftDown();
         break;
      case 7:
         this.jumpLeftUp();
      }
 
      ++this.sequenceStep;
      if(this.sequenceStep > 7) {
         this.sequenceStep = 0;
         this.nextStep();
         this.verticalMode = 0;
         this.subMode = 0;
      }
 
   }
 
   /**
    * Turns around on the fifth call (sequenceStep passing 4), then advances the phase; it never
    * moves the sprite.
    */
   private void toggleDirection() {
      ++this.sequenceStep;
      if(this.sequenceStep > 4) {
         if(this.facing == 0) {
            this.facing = 1;
         } else {
            this.facing = 0;
         }
 
         this.sequenceStep = 0;
         this.nextStep();
         this.verticalMode = 0;
         this.subMode = 0;
      }
 
   }
 
   /**
    * Closes in on the player in 5-pixel horizontal and 4-pixel vertical steps, facing the player,
    * until within 20 pixels across and 5 vertically. When both hold in the same call, it advances
    * the phase and clears the bobVertically stages.
    */
   private void idleRoam() {
      int aligned = 0;
      if(this.game.board.playerX - 20 > this.posX) {
         this.dashRight();
      } else if(this.game.board.playerX + 20 < this.posX) {
         this.dashLeft();
      } else {
         ++aligned;
      }
 
      if(this.game.board.playerY - 5 > this.posY) {
         this.descend();
      } else if(this.game.board.playerY + 5 < this.posY) {
         this.ascend();
      } else {
         ++aligned;
      }
 
      if(aligned == 2) {
         this.nextStep();
         this.verticalMode = 0;
         this.subMode = 0;
      }
 
   }
 
   /**
    * Each call moves 2 pixels horizontally and 1 vertically away from the player's position, while
    * the creep and step helpers set facing toward the player.
    */
   private void trackPlayer() {
      if(this.game.board.playerX > this.posX) {
         this.creepLeft();
      } else {
         this.creepRight();
      }
 
      if(this.game.board.playerY > this.posY) {
         this.stepUp();
      } else {
         this.stepDown();
      }
 
   }
 
   /**
    * Walks 5 pixels per call in the facing direction and turns at x above 310 or below 10. Each
    * turn advances cycleCounter 0..3, which drives dispatchMove.
    */
   private void patrolHorizontal() {
      if(this.facing == 0) {
         this.stepRight();
         if(this.posX > 320 - 10) {
            this.facing = 1;
            ++this.cycleCounter;
            if(this.cycleCounter > 3) {
               this.cycleCounter = 0;
            }
         }
      } else {
         this.stepLeft();
         if(this.posX < 10) {
            this.facing = 0;
            ++this.cycleCounter;
            if(this.cycleCounter > 3) {
               this.cycleCounter = 0;
            }
         }
      }
 
   }
 
   /**
    * Moves 4 pixels per call via rise or sink between y 140 and 320, turning at each end and
    * advancing cycleX 0..3 for moveByCycle. While action is 2, rise and sink also feed swayY.
    */
   private void patrolVertical() {
      if(this.patrolDir == 0) {
         this.rise();
         if(this.posY < 320 - 180) {
            this.patrolDir = 1;
            ++this.cycleX;
            if(this.cycleX > 3) {
               this.cycleX = 0;
            }
         }
      } else {
         this.sink();
         if(this.posY > 320) {
            this.patrolDir = 0;
            ++this.cycleX;
            if(this.cycleX > 3) {
               this.cycleX = 0;
            }
         }
      }
 
   }
 
   /**
    * Action 2 cycles through four legs. Leg 0 patrols horizontally until a wall turn; leg 1 sinks
    * 24 pixels (six calls of 4 before swayY passes 20); leg 2 patrols to the next turn; leg 3
    * rises 24 pixels; then it returns to leg 0.
    */
   private void dispatchMove() {
      switch(this.cycleCounter) {
      case 0:
      case 2:
         this.patrolHorizontal();
         break;
      case 1:
         this.sink();
         break;
      case 3:
         this.rise();
      }
 
   }
 
   /**
    * Action 3 alternates vertical patrol legs (cycleX 0 and 2, each ended by a top or bottom turn)
    * with flee legs toward larger x (1) and smaller x (3). The flee legs advance cycleX through
    * swayOffset.
    */
   private void moveByCycle() {
      switch(this.cycleX) {
      case 0:
      case 2:
         this.patrolVertical();
         break;
      case 1:
         this.fleeRight();
         break;
      case 3:
         this.fleeLeft();
      }
 
   }
 
   /**
    * Horizontal patrol plus a 1-pixel vertical drift per call, turning between y 140 and 320 with
    * patrolDir. The patrol still advances cycleCounter on wall turns.
    */
   private void wanderVertical() {
      this.patrolHorizontal();
      if(this.patrolDir == 0) {
         --this.posY;
         if(this.posY < 320 - 180) {
            this.patrolDir = 1;
         }
      } else {
         ++this.posY;
         if(this.posY > 320) {
            this.patrolDir = 0;
         }
      }
 
   }
 
   /**
    * Vertical patrol plus a 1-pixel horizontal drift per call, turning at x 10 and 310. The patrol
    * still advances cycleX at its ends.
    */
   private void wanderHorizontal() {
      this.patrolVertical();
      if(this.facing == 0) {
         ++this.posX;
         if(this.posX > 320 - 10) {
            this.facing = 1;
         }
      } else {
         --this.posX;
         if(this.posX < 10) {
            this.facing = 0;
         }
      }
 
   }
 
   /**
    * Heads for the box x 155..165, y 226..234: 160 ± 5 across, and (320 >> 1) ± 4 plus (320 - 180)
    * / 2 = 70 down. Once inside on both axes, it advances the phase. In attack mode it uses the
    * player-facing steps, otherwise the fixed-facing ones. Because action is 6 here, the swayY and
    * swayOffset counters stay untouched.
    */
   private void chaseOrHold() {
      int aligned = 0;
      if(this.posX < (320 >> 1) - 5) {
         if(this.aiMode < 2) {
            this.dashRight();
         } else {
            this.fleeRight();
         }
      } else if(this.posX > (320 >> 1) + 5) {
         if(this.aiMode < 2) {
            this.dashLeft();
         } else {
            this.fleeLeft();
         }
      } else {
         ++aligned;
      }
 
      if(this.posY < (320 >> 1) - 4 + (320 - 180) / 2) {
         if(this.aiMode < 2) {
            this.descend();
         } else {
            this.sink();
         }
      } else if(this.posY > (320 >> 1) + 4 + (320 - 180) / 2) {
         if(this.aiMode < 2) {
            this.ascend();
         } else {
            this.rise();
         }
      } else {
         ++aligned;
      }
 
      if(aligned == 2) {
         this.nextStep();
      }
 
   }
 
   /**
    * Heads for x 0..15, y 140..150, choosing steps by aiMode as chaseOrHold does, then faces
    * toward larger x and advances the phase. Action 7 leaves the sway counters alone.
    */
   private void tryEngageLow() {
      int aligned = 0;
      if(this.posX < 0) {
         if(this.aiMode < 2) {
            this.dashRight();
         } else {
            this.fleeRight();
         }
      } else if(this.posX > 15) {
         if(this.aiMode < 2) {
            this.dashLeft();
         } else {
            this.fleeLeft();
         }
      } else {
         ++aligned;
      }
 
      if(this.posY < 320 - 180) {
         if(this.aiMode < 2) {
            this.descend();
         } else {
            this.sink();
         }
      } else if(this.posY > 320 - 170) {
         if(this.aiMode < 2) {
            this.ascend();
         } else {
            this.rise();
         }
      } else {
         ++aligned;
      }
 
      if(aligned == 2) {
         this.facing = 0;
         this.nextStep();
      }
 
   }
 
   /**
    * Same as tryEngageLow, but with the target y band 310..320.
    */
   private void tryEngageHigh() {
      int aligned = 0;
      if(this.posX < 0) {
         if(this.aiMode < 2) {
            this.dashRight();
         } else {
            this.fleeRight();
         }
      } else if(this.posX > 15) {
         if(this.aiMode < 2) {
            this.dashLeft();
         } else {
            this.fleeLeft();
         }
      } else {
         ++aligned;
      }
 
      if(this.posY < 320 - 10) {
         if(this.aiMode < 2) {
            this.descend();
         } else {
            this.sink();
         }
      } else if(this.posY > 320) {
         if(this.aiMode < 2) {
            this.ascend();
         } else {
            this.rise();
         }
      } else {
         ++aligned;
      }
 
      if(aligned == 2) {
         this.facing = 0;
         this.nextStep();
      }
 
   }
 
   /**
    * Targets x 305..320, y 140..150 and ends facing toward smaller x.
    */
   private void engageHigh() {
      int aligned = 0;
      if(this.posX < 320 - 15) {
         if(this.aiMode < 2) {
            this.dashRight();
         } else {
            this.fleeRight();
         }
      } else if(this.posX > 320) {
         if(this.aiMode < 2) {
            this.dashLeft();
         } else {
            this.fleeLeft();
         }
      } else {
         ++aligned;
      }
 
      if(this.posY < 320 - 180) {
         if(this.aiMode < 2) {
            this.descend();
         } else {
            this.sink();
         }
      } else if(this.posY > 320 - 170) {
         if(this.aiMode < 2) {
            this.ascend();
         } else {
            this.rise();
         }
      } else {
         ++aligned;
      }
 
      if(aligned == 2) {
         this.facing = 1;
         this.nextStep();
      }
 
   }
 
   /**
    * Targets x 305..320, y 310..320 and ends facing toward smaller x.
    */
   private void engageMid() {
      int aligned = 0;
      if(this.posX < 320 - 15) {
         if(this.aiMode < 2) {
            this.dashRight();
         } else {
            this.fleeRight();
         }
      } else if(this.posX > 320) {
         if(this.aiMode < 2) {
            this.dashLeft();
         } else {
            this.fleeLeft();
         }
      } else {
         ++aligned;
      }
 
      if(this.posY < 320 - 10) {
         if(this.aiMode < 2) {
            this.descend();
         } else {
            this.sink();
         }
      } else if(this.posY > 320) {
         if(this.aiMode < 2) {
            this.ascend();
         } else {
            this.rise();
         }
      } else {
         ++aligned;
      }
 
      if(aligned == 2) {
         this.facing = 1;
         this.nextStep();
      }
 
   }
 
   /**
    * Fixed-facing 5-pixel move toward smaller x. Only under action 3 does it count travel in
    * swayOffset and advance cycleX, once swayOffset is below -20.
    */
   private void fleeLeft() {
      this.facing = 1;
      this.posX -= 5;
      if(this.action == 3) {
         this.swayOffset -= 5;
         if(this.swayOffset < -20) {
            ++this.cycleX;
            if(this.cycleX > 3) {
               this.cycleX = 0;
            }
         }
      }
 
   }
 
   private void stepLeft() {
      this.posX -= 5;
   }
 
   /**
    * Moves 5 pixels toward smaller x whichever side the player is on, but faces the player;
    * creepLeft does the same with 2 pixels.
    */
   private void dashLeft() {
      if(this.game.board.playerX >= this.posX) {
         this.facing = 0;
      } else {
         this.facing = 1;
      }
 
      this.posX -= 5;
   }
 
   private void creepLeft() {
      if(this.game.board.playerX >= this.posX) {
         this.facing = 0;
      } else {
         this.facing = 1;
      }
 
      this.posX -= 2;
   }
 
   /**
    * Mirror of fleeLeft: 5 pixels toward larger x, advancing cycleX under action 3 once swayOffset
    * passes 20.
    */
   private void fleeRight() {
      this.facing = 0;
      this.posX += 5;
      if(this.action == 3) {
         this.swayOffset += 5;
         if(this.swayOffset > 20) {
            ++this.cycleX;
            if(this.cycleX > 3) {
               this.cycleX = 0;
            }
         }
      }
 
   }
 
   private void stepRight() {
      this.posX += 5;
   }
 
   /**
    * Moves 5 pixels toward larger x whichever side the player is on, facing the player; creepRight
    * does the same with 2 pixels.
    */
   private void dashRight() {
      if(this.game.board.playerX >= this.posX) {
         this.facing = 0;
      } else {
         this.facing = 1;
      }
 
      this.posX += 5;
   }
 
   private void creepRight() {
      if(this.game.board.playerX >= this.posX) {
         this.facing = 0;
      } else {
         this.facing = 1;
      }
 
      this.posX += 2;
   }
 
   /**
    * Moves 4 pixels up. Under action 2 it also counts travel in swayY: on the sixth call swayY
    * reaches -24 and passes -20, so it resets and cycleCounter advances, wrapping 3 to 0.
    */
   private void rise() {
      this.posY -= 4;
      if(this.action == 2) {
         this.swayY -= 4;
         if(this.swayY < -20) {
            this.swayY = 0;
            ++this.cycleCounter;
            if(this.cycleCounter > 3) {
               this.cycleCounter = 0;
            }
         }
      }
 
   }
 
   /**
    * 4 pixels up plus 1 pixel horizontally toward the player, facing it.
    */
   private void ascend() {
      if(this.game.board.playerX >= this.posX) {
         this.facing = 0;
         ++this.posX;
      } else {
         this.facing = 1;
         --this.posX;
      }
 
      this.posY -= 4;
   }
 
   /**
    * 1 pixel up while turning to face the player horizontally.
    */
   private void stepUp() {
      if(this.game.board.playerX >= this.posX) {
         this.facing = 0;
      } else {
         this.facing = 1;
      }
 
      --this.posY;
   }
 
   /**
    * Mirror of rise: 4 pixels down, and under action 2 swayY passes 20 on the sixth call and
    * advances cycleCounter.
    */
   private void sink() {
      this.posY += 4;
      if(this.action == 2) {
         this.swayY += 4;
         if(this.swayY > 20) {
            this.swayY = 0;
            ++this.cycleCounter;
            if(this.cycleCounter > 3) {
               this.cycleCounter = 0;
            }
         }
      }
 
   }
 
   /**
    * 4 pixels down plus 1 pixel horizontally toward the player, facing it.
    */
   private void descend() {
      if(this.game.board.playerX >= this.posX) {
         this.facing = 0;
         ++this.posX;
      } else {
         this.facing = 1;
         --this.posX;
      }
 
      this.posY += 4;
   }
 
   /**
    * 1 pixel down while turning to face the player horizontally.
    */
   private void stepDown() {
      if(this.game.board.playerX >= this.posX) {
         this.facing = 0;
      } else {
         this.facing = 1;
      }
 
      ++this.posY;
   }
 
   /**
    * Each of the four jump helpers moves 3 pixels horizontally and 2 vertically and sets facing to
    * its horizontal direction.
    */
   private void jumpLeftUp() {
      this.facing = 1;
      this.posX -= 3;
      this.posY -= 2;
   }
 
   private void jumpLeftDown() {
      this.facing = 1;
      this.posX -= 3;
      this.posY += 2;
   }
 
   private void jumpRightUp() {
      this.facing = 0;
      this.posX += 3;
      this.posY -= 2;
   }
 
   private void jumpRightDown() {
      this.facing = 0;
      this.posX += 3;
      this.posY += 2;
   }
 
   /**
    * Runs over four decisions. With attackStep 0 it rolls randomInt(1, 100) against the tier
    * chance: a roll below the chance sets attackStep 1, otherwise the phase advances. Each of the
    * next three calls faces the player and sets state 1. The first also checks for a hit and shows
    * column 4, the second shows column 4 again, and the third returns to state 0 and column 0 and
    * advances the phase.
    */
   private void strikeAttack() {
      int chance = 0;
      if(this.attackStep == 0) {
         switch(this.type) {
         case 0:
            chance = 60;
            break;
         case 1:
            chance = 75;
            break;
         case 2:
            chance = 90;
            break;
         case 3:
            chance = 85;
            break;
         case 4:
            chance = 90;
            break;
         case 5:
            chance = 80;
         }
 
         if(GameCanvas.randomInt(1, 100) < chance) {
            this.attackStep = 1;
         }
      } else if(this.attackStep != 0) {
         if(this.posX <= this.game.board.playerX) {
            this.facing = 0;
         } else {
            this.facing = 1;
         }
 
         this.state = 1;
         // the hit lands only on the first attack step
         if(this.attackStep == 1) {
            // Reach box: within 7 pixels vertically and 5 to 38 pixels in front. For example, at
            // posX 100 facing 0, a player at x 105..138 is hit, and applyHit receives speed and
            // facing.
            if(this.posY - 7 <= this.game.board.playerY && this.posY + 7 >= this.game.board.playerY) {
               if(this.facing == 0) {
                  if(this.posX + 5 <= this.game.board.playerX && this.posX + 38 >= this.game.board.playerX) {
                     this.game.board.applyHit(this.speed, this.facing);
                  }
               } else if(this.posX - 5 >= this.game.board.playerX && this.posX - 38 <= this.game.board.playerX) {
                  this.game.board.applyHit(this.speed, this.facing);
               }
            }
         }
 
         ++this.attackStep;
         if(this.attackStep < 4) {
            this.attackPhase = 4;
         } else {
            this.attackPhase = 0;
            this.state = 0;
            this.attackStep = 0;
         }
      }
 
      // A failed roll and a finished swing both reach here with attackStep 0. While a swing is in
      // progress, this method leaves the phase alone.
      if(this.attackStep == 0) {
         this.nextStep();
      }
 
   }
}
