/*
 * Runs a fixed pool of ten enemies. It fills free slots with stats and spawn points, gives each
 * enemy a position and an event-table row, steps a per-enemy state machine every tick, and draws
 * the sprite, its type layer and a health bar. Each enemy is a GameState slot: loaded marks it as
 * in use, and suspended marks it as already placed. spawnEnemies must therefore run before the
 * placement methods, and each of those takes the lowest loaded, unplaced slot. updateEnemy drives
 * the state held in timer; when a state sets gameOver, advanceFrame picks the next state from the
 * slot's ten-step pattern. initEnemies must run before any other call, and again after
 * clearEnemies.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class EnemyManager {
   /**
    * Owner canvas: supplies images, drawing helpers, the board with the player's position and
    * phase, and mapData's event table. Random numbers come from the static GameCanvas.randomInt.
    */
   GameCanvas game;
   /**
    * Ten slots, created by initEnemies and set to null by clearEnemies. In a slot, soundOn is x,
    * stageIndex is y, tickCount is the facing (1 moves toward smaller x, 0 toward larger), timer
    * is the state, musicOn counts ticks in that state, and pauseFlag is the frame passed to
    * drawRepeatGrid.
    */
   public GameState[] enemies;
   public int enemyCount;
   /**
    * spawnTarget and spawnedCount only matter inside spawnEnemies, which sets them and puts both
    * back to 0 before returning.
    */
   public int spawnTarget;
   public int spawnedCount;
   /**
    * Five ten-step state sequences; one is copied into a slot's unlockedStages at spawn. The
    * values are timer states, here only 0 (wait), 1 (follow the player) and 7 (walk to the slot's
    * fixed point).
    */
   public int[] patternOne = new int[]{1, 0, 1, 0, 1, 7, 0, 0, 1, 7};
   public int[] patternTwo = new int[]{7, 1, 0, 1, 1, 7, 1, 0, 7, 1};
   public int[] patternThree = new int[]{7, 1, 0, 1, 0, 7, 0, 1, 7, 1};
   public int[] patternFour = new int[]{7, 1, 0, 1, 7, 1, 0, 7, 0, 1};
   public int[] patternFive = new int[]{1, 0, 1, 0, 1, 7, 1, 7, 1, 0};

   public EnemyManager(GameCanvas game) {
      this.game = game;
   }

   /**
    * Copies one of the five patterns, chosen at random with one case per value from 0 to 4, into
    * the slot's unlockedStages. That array must already hold ten entries, as initEnemies gives it.
    */
   public void setMovePattern(int enemyIndex) {
      switch (GameCanvas.randomInt(0, 4)) {
         case 0:
            for (int step = 0; step < 10; step++) {
               this.enemies[enemyIndex].unlockedStages[step] = this.patternOne[step];
            }
            break;
         case 1:
            for (int step = 0; step < 10; step++) {
               this.enemies[enemyIndex].unlockedStages[step] = this.patternTwo[step];
            }
            break;
         case 2:
            for (int step = 0; step < 10; step++) {
               this.enemies[enemyIndex].unlockedStages[step] = this.patternThree[step];
            }
            break;
         case 3:
            for (int step = 0; step < 10; step++) {
               this.enemies[enemyIndex].unlockedStages[step] = this.patternFour[step];
            }
            break;
         case 4:
            for (int step = 0; step < 10; step++) {
               this.enemies[enemyIndex].unlockedStages[step] = this.patternFive[step];
            }
      }
   }

   /**
    * Builds ten empty slots, each with a zeroed ten-entry pattern array and neither loaded nor
    * suspended. Any earlier enemies and their state are dropped with the old array.
    */
   public void initEnemies() {
      this.enemyCount = 10;
      this.spawnedCount = 0;
      this.spawnTarget = 0;
      this.enemies = new GameState[10];

      for (int slot = 0; slot < 10; slot++) {
         this.enemies[slot] = new GameState();
         this.enemies[slot].unlockedStages = new int[10];
         this.enemies[slot].loaded = false;
         this.enemies[slot].suspended = false;
      }
   }

   /**
    * Loads up to count enemies of enemyType into free slots, lowest index first; configureEnemy
    * gives each one its stats and spawn point, and each starts in state 0. With count 0 the loop
    * never runs. If fewer slots are free than asked, only those are filled. A negative count never
    * equals spawnedCount, so every free slot is filled.
    */
   public void spawnEnemies(int enemyType, int count) {
      this.spawnedCount = 0;
      this.spawnTarget = count;

      for (int slot = 0; slot < 10 && this.spawnedCount != this.spawnTarget; slot++) {
         if (!this.enemies[slot].loaded) {
            this.configureEnemy(enemyType, slot);
            this.enemies[slot].loaded = true;
            // coins keeps the slot's own index; kill later passes it to unregisterEvent to drop
            // this enemy's event.
            this.enemies[slot].coins = slot;
            // rotation 0 means no pickup on death, unless a stage-aware placement call sets it
            // later.
            this.enemies[slot].rotation = 0;
            // Cleared so the next placement call can pick this slot up.
            this.enemies[slot].suspended = false;
            // timer is set straight to state 0 without setState; musicOn, pauseFlag and tickCount
            // come from configureEnemy. sceneIndex is not reset, so pattern reading resumes where
            // the slot's previous occupant left off.
            this.enemies[slot].timer = 0;
            this.spawnedCount++;
         }
      }

      // Both counters return to 0, so they hold nothing between calls.
      this.spawnedCount = 0;
      this.spawnTarget = 0;
   }

   /**
    * Marks the lowest loaded, unplaced slot as placed. When queue is true, it first moves the slot
    * to (x, y) and registers a type-3 event with value y + 39. At most one slot is touched, and
    * nothing happens if no such slot exists.
    */
   public void scheduleShot(boolean queue, int x, int y) {
      for (int slot = 0; slot < 10; slot++) {
         if (this.enemies[slot].loaded && !this.enemies[slot].suspended) {
            if (queue) {
               this.enemies[slot].soundOn = x;
               this.enemies[slot].stageIndex = y;
               this.game.mapData.registerEvent(3, slot, this.enemies[slot].stageIndex + 39);
            }

            // Set even when queue is false, so a false call just skips one enemy without moving it
            // or adding an event.
            this.enemies[slot].suspended = true;
            return;
         }
      }
   }

   /**
    * Works like scheduleShot, but writes the event row itself and, when queue is true, also picks
    * the enemy's death drop from stage.
    */
   public void addTimedEvent(boolean queue, int x, int y, int stage) {
      for (int slot = 0; slot < 10; slot++) {
         if (this.enemies[slot].loaded && !this.enemies[slot].suspended) {
            if (queue) {
               this.enemies[slot].soundOn = x;
               this.enemies[slot].stageIndex = y;

               // take the first free slot of the event table
               for (int eventSlot = 0; eventSlot < this.game.mapData.capacity; eventSlot++) {
                  // A row is free while column 1 is -1. The new row stores type 3, the in-use mark
                  // 1, the slot, y + 39 and x in columns 0 to 4. If every row is taken, nothing is
                  // written and activeCount stays put, yet the enemy is still marked placed below.
                  if (this.game.mapData.eventTable[eventSlot][1] == -1) {
                     this.game.mapData.eventTable[eventSlot][0] = 3;
                     this.game.mapData.eventTable[eventSlot][1] = 1;
                     this.game.mapData.eventTable[eventSlot][2] = slot;
                     this.game.mapData.eventTable[eventSlot][3] = this.enemies[slot].stageIndex + 39;
                     this.game.mapData.eventTable[eventSlot][4] = this.enemies[slot].soundOn;
                     this.game.mapData.activeCount++;
                     break;
                  }
               }

               // rotation becomes the pickup type that kill spawns: stage 0 gives 1 to 3, stage 1
               // gives 4 to 6, and stage 2 gives 4 to 8. Any other stage leaves rotation as it
               // was, which is 0 after spawn, so no pickup drops.
               switch (stage) {
                  case 0:
                     this.enemies[slot].rotation = GameCanvas.randomInt(1, 3);
                     break;
                  case 1:
                     this.enemies[slot].rotation = GameCanvas.randomInt(4, 6);
                     break;
                  case 2:
                     this.enemies[slot].rotation = GameCanvas.randomInt(4, 8);
               }
            }

            this.enemies[slot].suspended = true;
            return;
         }
      }
   }

   /**
    * Places the lowest loaded, unplaced slot at one of nine entry points picked by x, and writes
    * its event row as addTimedEvent does, but without column 4. Points 1 to 3 are at x -20, points
    * 4 to 6 at y 370, and points 7 to 9 at x 340. All of them lie outside the band updateEnemy
    * keeps, so the first update puts the enemy in state 1.
    */
   public void placeEnemy(boolean queue, int x) {
      for (int slot = 0; slot < 10; slot++) {
         if (this.enemies[slot].loaded && !this.enemies[slot].suspended) {
            if (queue) {
               switch (x) {
                  case 1:
                     this.enemies[slot].soundOn = -20;
                     // 320 / 6 is the integer 53, so the three heights are 212, 265 and 318. The
                     // same 53 step gives x 53, 159 and 265 for points 4 to 6. An x outside 1 to 9
                     // leaves the position unchanged but still writes the row.
                     this.enemies[slot].stageIndex = 320 / 6 * 4;
                     break;
                  case 2:
                     this.enemies[slot].soundOn = -20;
                     this.enemies[slot].stageIndex = 320 / 6 * 5;
                     break;
                  case 3:
                     this.enemies[slot].soundOn = -20;
                     this.enemies[slot].stageIndex = 320 / 6 * 6;
                     break;
                  case 4:
                     this.enemies[slot].soundOn = 320 / 6 * 1;
                     this.enemies[slot].stageIndex = 320 + 50;
                     break;
                  case 5:
                     this.enemies[slot].soundOn = 320 / 6 * 3;
                     this.enemies[slot].stageIndex = 320 + 50;
                     break;
                  case 6:
                     this.enemies[slot].soundOn = 320 / 6 * 5;
                     this.enemies[slot].stageIndex = 320 + 50;
                     break;
                  case 7:
                     this.enemies[slot].soundOn = 320 + 20;
                     this.enemies[slot].stageIndex = 320 / 6 * 6;
                     break;
                  case 8:
                     this.enemies[slot].soundOn = 320 + 20;
                     this.enemies[slot].stageIndex = 320 / 6 * 5;
                     break;
                  case 9:
                     this.enemies[slot].soundOn = 320 + 20;
                     this.enemies[slot].stageIndex = 320 / 6 * 4;
               }

               // Same free-row search as addTimedEvent; with no free row, nothing is written.
               for (int eventSlot = 0; eventSlot < this.game.mapData.capacity; eventSlot++) {
                  if (this.game.mapData.eventTable[eventSlot][1] == -1) {
                     this.game.mapData.eventTable[eventSlot][0] = 3;
                     this.game.mapData.eventTable[eventSlot][1] = 1;
                     this.game.mapData.eventTable[eventSlot][2] = slot;
                     this.game.mapData.eventTable[eventSlot][3] = this.enemies[slot].stageIndex + 39;
                     this.game.mapData.activeCount++;
                     break;
                  }
               }
            }

            this.enemies[slot].suspended = true;
            return;
         }
      }
   }

   /**
    * Combines placeEnemy's entry points with addTimedEvent's stage-based drop.
    */
   public void placeEnemyTimed(boolean queue, int x, int stage) {
      for (int slot = 0; slot < 10; slot++) {
         if (this.enemies[slot].loaded && !this.enemies[slot].suspended) {
            if (queue) {
               switch (x) {
                  case 1:
                     this.enemies[slot].soundOn = -20;
                     this.enemies[slot].stageIndex = 320 / 6 * 4;
                     break;
                  case 2:
                     this.enemies[slot].soundOn = -20;
                     this.enemies[slot].stageIndex = 320 / 6 * 5;
                     break;
                  case 3:
                     this.enemies[slot].soundOn = -20;
                     this.enemies[slot].stageIndex = 320 / 6 * 6;
                     break;
                  case 4:
                     this.enemies[slot].soundOn = 320 / 6 * 1;
                     this.enemies[slot].stageIndex = 320 + 50;
                     break;
                  case 5:
                     this.enemies[slot].soundOn = 320 / 6 * 3;
                     this.enemies[slot].stageIndex = 320 + 50;
                     break;
                  case 6:
                     this.enemies[slot].soundOn = 320 / 6 * 5;
                     this.enemies[slot].stageIndex = 320 + 50;
                     break;
                  case 7:
                     this.enemies[slot].soundOn = 320 + 20;
                     this.enemies[slot].stageIndex = 320 / 6 * 6;
                     break;
                  case 8:
                     this.enemies[slot].soundOn = 320 + 20;
                     this.enemies[slot].stageIndex = 320 / 6 * 5;
                     break;
                  case 9:
                     this.enemies[slot].soundOn = 320 + 20;
                     this.enemies[slot].stageIndex = 320 / 6 * 4;
               }

               for (int eventSlot = 0; eventSlot < this.game.mapData.capacity; eventSlot++) {
                  if (this.game.mapData.eventTable[eventSlot][1] == -1) {
                     this.game.mapData.eventTable[eventSlot][0] = 3;
                     this.game.mapData.eventTable[eventSlot][1] = 1;
                     this.game.mapData.eventTable[eventSlot][2] = slot;
                     this.game.mapData.eventTable[eventSlot][3] = this.enemies[slot].stageIndex + 39;
                     this.game.mapData.activeCount++;
                     break;
                  }
               }
            }

            // Unlike addTimedEvent, the drop is chosen even when queue is false, so a slot skipped
            // without placement still carries a pickup.
            switch (stage) {
               case 0:
                  this.enemies[slot].rotation = GameCanvas.randomInt(1, 3);
                  break;
               case 1:
                  this.enemies[slot].rotation = GameCanvas.randomInt(4, 6);
                  break;
               case 2:
                  this.enemies[slot].rotation = GameCanvas.randomInt(4, 8);
            }

            this.enemies[slot].suspended = true;
            return;
         }
      }
   }

   /**
    * Drops the whole pool. Every other method indexes enemies, so initEnemies must run again
    * before any further call. System.gc only requests a collection.
    */
   public void clearEnemies() {
      this.enemies = null;
      System.gc();
   }

   /**
    * For a loaded slot, draws the body for its state, the type layer from paintFrameOverlay, and a
    * health bar above it unless the slot is in the death state 4.
    */
   public void paintEnemy(Graphics g, int enemyIndex) {
      if (this.enemies[enemyIndex].loaded) {
         // States 1, 5 and 7 share one drawing. State 4 uses paintBlink, which adds the overlay
         // itself. A timer outside 0 to 7 draws no body but still gets the bar.
         switch (this.enemies[enemyIndex].timer) {
            case 0:
               this.paintIdle(g, enemyIndex);
               this.paintFrameOverlay(g, enemyIndex);
               break;
            case 1:
               this.paintWalk(g, enemyIndex);
               this.paintFrameOverlay(g, enemyIndex);
               break;
            case 2:
               this.paintRun(g, enemyIndex);
               this.paintFrameOverlay(g, enemyIndex);
               break;
            case 3:
               this.paintDying(g, enemyIndex);
               this.paintFrameOverlay(g, enemyIndex);
               break;
            case 4:
               this.paintBlink(g, enemyIndex);
               break;
            case 5:
               this.paintWalk(g, enemyIndex);
               this.paintFrameOverlay(g, enemyIndex);
               break;
            case 6:
               this.paintHit(g, enemyIndex);
               this.paintFrameOverlay(g, enemyIndex);
               break;
            case 7:
               this.paintWalk(g, enemyIndex);
               this.paintFrameOverlay(g, enemyIndex);
         }

         if (this.enemies[enemyIndex].timer != 4) {
            // health bar, 20 pixels wide at full health
            int barWidth = this.enemies[enemyIndex].score * 100 / this.enemies[enemyIndex].maxHealth / 5;
            // Example: score 90 of maxHealth 180 gives 90 * 100 / 180 = 50, then 50 / 5 = 10 red
            // pixels over the 20-pixel white base. The 320-by-320 clip set here is still in place
            // when the method returns.
            g.setClip(this.game.originX, this.game.originY, 320, 320);
            g.setColor(255, 255, 255);
            // Both rectangles start 15 pixels right of the slot's x, shifted by cameraX and
            // offsetY into screen space.
            g.fillRect(this.enemies[enemyIndex].soundOn + 15 - this.game.cameraX + this.game.originX, this.enemies[enemyIndex].stageIndex - this.game.offsetY + this.game.originY, 20, 2);
            g.setColor(255, 0, 0);
            g.fillRect(this.enemies[enemyIndex].soundOn + 15 - this.game.cameraX + this.game.originX, this.enemies[enemyIndex].stageIndex - this.game.offsetY + this.game.originY, barWidth, 2);
         }
      }
   }

   /**
    * Extra layer for bestScore 2 (banditImages[1]) and 3 (banditImages[2]), while type 1 has
    * bestScore 1 and gets none. The offsets depend on pauseFlag, with one x per facing. A
    * pauseFlag outside 1 to 9 draws at 0, 0.
    */
   private void paintFrameOverlay(Graphics g, int enemyIndex) {
      int offsetX = 0;
      int offsetY = 0;
      // Frames 8 and 9 are the only ones whose larger x offset belongs to facing 1 rather than
      // facing 0.
      switch (this.enemies[enemyIndex].pauseFlag) {
         case 1:
            if (this.enemies[enemyIndex].tickCount == 0) {
               offsetX = 25;
            } else {
               offsetX = 14;
            }

            offsetY = 9;
            break;
         case 2:
            if (this.enemies[enemyIndex].tickCount == 0) {
               offsetX = 25;
            } else {
               offsetX = 15;
            }

            offsetY = 9;
            break;
         case 3:
            if (this.enemies[enemyIndex].tickCount == 0) {
               offsetX = 25;
            } else {
               offsetX = 14;
            }

            offsetY = 9;
            break;
         case 4:
            if (this.enemies[enemyIndex].tickCount == 0) {
               offsetX = 25;
            } else {
               offsetX = 15;
            }

            offsetY = 9;
            break;
         case 5:
            if (this.enemies[enemyIndex].tickCount == 0) {
               offsetX = 27;
            } else {
               offsetX = 12;
            }

            offsetY = 9;
            break;
         case 6:
            if (this.enemies[enemyIndex].tickCount == 0) {
               offsetX = 22;
            } else {
               offsetX = 17;
            }

            offsetY = 11;
            break;
         case 7:
            if (this.enemies[enemyIndex].tickCount == 0) {
               offsetX = 26;
            } else {
               offsetX = 13;
            }

            offsetY = 10;
            break;
         case 8:
            if (this.enemies[enemyIndex].tickCount == 0) {
               offsetX = 2;
            } else {
               offsetX = 37;
            }

            offsetY = 10;
            break;
         case 9:
            if (this.enemies[enemyIndex].tickCount == 0) {
               offsetX = 9;
            } else {
               offsetX = 29;
            }

            offsetY = 25;
      }

      switch (this.enemies[enemyIndex].bestScore) {
         case 2:
            this.game
               .drawRepeatGrid(
                  g,
                  this.game.banditImages[1],
                  this.enemies[enemyIndex].soundOn + this.game.originX - this.game.cameraX + offsetX,
                  this.enemies[enemyIndex].stageIndex + this.game.originY + offsetY,
                  this.enemies[enemyIndex].pauseFlag,
                  this.enemies[enemyIndex].tickCount + 1,
                  9,
                  2,
                  20
               );
            break;
         case 3:
            this.game
               .drawRepeatGrid(
                  g,
                  this.game.banditImages[2],
                  this.enemies[enemyIndex].soundOn + this.game.originX - this.game.cameraX + offsetX,
                  this.enemies[enemyIndex].stageIndex + this.game.originY + offsetY,
                  this.enemies[enemyIndex].pauseFlag,
                  this.enemies[enemyIndex].tickCount + 1,
                  9,
                  2,
                  20
               );
      }
   }

   /**
    * paintIdle, paintWalk, paintRun and paintHit all draw the same base frame from banditImages[0]
    * at the slot's position minus cameraX. pauseFlag and tickCount + 1 pick the frame, and anchor
    * 20 is Graphics.TOP | Graphics.LEFT.
    */
   private void paintIdle(Graphics g, int enemyIndex) {
      this.game
         .drawRepeatGrid(
            g,
            this.game.banditImages[0],
            this.enemies[enemyIndex].soundOn + this.game.originX - this.game.cameraX,
            this.enemies[enemyIndex].stageIndex + this.game.originY,
            this.enemies[enemyIndex].pauseFlag,
            this.enemies[enemyIndex].tickCount + 1,
            9,
            2,
            20
         );
   }

   private void paintWalk(Graphics g, int enemyIndex) {
      this.game
         .drawRepeatGrid(
            g,
            this.game.banditImages[0],
            this.enemies[enemyIndex].soundOn + this.game.originX - this.game.cameraX,
            this.enemies[enemyIndex].stageIndex + this.game.originY,
            this.enemies[enemyIndex].pauseFlag,
            this.enemies[enemyIndex].tickCount + 1,
            9,
            2,
            20
         );
   }

   private void paintRun(Graphics g, int enemyIndex) {
      this.game
         .drawRepeatGrid(
            g,
            this.game.banditImages[0],
            this.enemies[enemyIndex].soundOn + this.game.originX - this.game.cameraX,
            this.enemies[enemyIndex].stageIndex + this.game.originY,
            this.enemies[enemyIndex].pauseFlag,
            this.enemies[enemyIndex].tickCount + 1,
            9,
            2,
            20
         );
   }

   /**
    * Draws the base frame. While musicOn is below 3 on scenes 20 to 22, it also shows one frame of
    * a two-frame strip from badgeImages through a small clip window.
    */
   private void paintDying(Graphics g, int enemyIndex) {
      this.game
         .drawRepeatGrid(
            g,
            this.game.banditImages[0],
            this.enemies[enemyIndex].soundOn + this.game.originX - this.game.cameraX,
            this.enemies[enemyIndex].stageIndex + this.game.originY,
            this.enemies[enemyIndex].pauseFlag,
            this.enemies[enemyIndex].tickCount + 1,
            9,
            2,
            20
         );
      if (this.enemies[enemyIndex].musicOn < 3) {
         int frameColumn;
         // musicOn 1 shows the first frame of the strip, and musicOn 0 or 2 shows the second.
         // Shifting the image left by frameColumn times the window width (65 or 88) lines the
         // chosen frame up with the clip.
         if (this.enemies[enemyIndex].musicOn == 1) {
            frameColumn = 0;
         } else {
            frameColumn = 1;
         }

         if (this.game.board.sceneId >= 20 && this.game.board.sceneId <= 21) {
            // The window and the image both move 10 pixels left when tickCount is 1, so the frame
            // follows the facing.
            this.drawClipped(
               g,
               this.game.originX - this.game.cameraX + this.enemies[enemyIndex].soundOn - 2 - this.enemies[enemyIndex].tickCount * 10,
               this.game.originY + this.enemies[enemyIndex].stageIndex,
               65,
               51,
               this.game.badgeImages[this.game.board.sceneId],
               this.game.originX - this.game.cameraX + this.enemies[enemyIndex].soundOn - frameColumn * 65 - 2 - this.enemies[enemyIndex].tickCount * 10,
               this.game.originY + this.enemies[enemyIndex].stageIndex,
               20
            );
         } else if (this.game.board.sceneId == 22) {
            this.drawClipped(
               g,
               this.game.originX - this.game.cameraX + this.enemies[enemyIndex].soundOn - 14 - this.enemies[enemyIndex].tickCount * 10,
               this.game.originY + this.enemies[enemyIndex].stageIndex,
               88,
               38,
               this.game.badgeImages[this.game.board.sceneId],
               this.game.originX - this.game.cameraX + this.enemies[enemyIndex].soundOn - frameColumn * 88 - 14 - this.enemies[enemyIndex].tickCount * 10,
               this.game.originY + this.enemies[enemyIndex].stageIndex,
               20
            );
         }
      }

      // Runs on every path, so the clip always ends as 240 by 320 from the origin, whether or not
      // a strip was drawn.
      g.setClip(this.game.originX, this.game.originY, 240, 320);
   }

   /**
    * Death-state drawing: solid while musicOn is below 7, then flickering. From 7 on, the enemy
    * shows only when musicOn % 4 is 0 or 1, so ticks 8, 9, 12 and 13 show and 7, 10 and 11 are
    * hidden.
    */
   private void paintBlink(Graphics g, int enemyIndex) {
      if (this.enemies[enemyIndex].musicOn < 7) {
         this.game
            .drawRepeatGrid(
               g,
               this.game.banditImages[0],
               this.enemies[enemyIndex].soundOn + this.game.originX - this.game.cameraX,
               this.enemies[enemyIndex].stageIndex + this.game.originY,
               this.enemies[enemyIndex].pauseFlag,
               this.enemies[enemyIndex].tickCount + 1,
               9,
               2,
               20
            );
         this.paintFrameOverlay(g, enemyIndex);
      } else if (this.enemies[enemyIndex].musicOn % 4 < 2) {
         this.game
            .drawRepeatGrid(
               g,
               this.game.banditImages[0],
               this.enemies[enemyIndex].soundOn + this.game.originX - this.game.cameraX,
               this.enemies[enemyIndex].stageIndex + this.game.originY,
               this.enemies[enemyIndex].pauseFlag,
               this.enemies[enemyIndex].tickCount + 1,
               9,
               2,
               20
            );
         this.paintFrameOverlay(g, enemyIndex);
      }
   }

   private void paintHit(Graphics g, int enemyIndex) {
      this.game
         .drawRepeatGrid(
            g,
            this.game.banditImages[0],
            this.enemies[enemyIndex].soundOn + this.game.originX - this.game.cameraX,
            this.enemies[enemyIndex].stageIndex + this.game.originY,
            this.enemies[enemyIndex].pauseFlag,
            this.enemies[enemyIndex].tickCount + 1,
            9,
            2,
            20
         );
   }

   /**
    * Draws image at (x, y) through a clip one pixel narrower and shorter than clipWidth by
    * clipHeight. Afterwards it resets the clip to 240 by 320 from the origin, whatever clip was
    * set before.
    */
   public void drawClipped(Graphics g, int clipX, int clipY, int clipWidth, int clipHeight, Image image, int x, int y, int anchor) {
      g.setClip(clipX, clipY, clipWidth - 1, clipHeight - 1);
      g.drawImage(image, x, y, anchor);
      g.setClip(this.game.originX, this.game.originY, 240, 320);
   }

   /**
    * Advances one slot by one tick and syncs its event row. Every state first counts musicOn up. A
    * state ends by setting gameOver, and advanceFrame then picks the next state from the pattern;
    * state 4 is the exception and leaves only through kill. eventIndex must be this slot's row;
    * column 3 is written even when the slot is not loaded.
    */
   public void updateEnemy(int enemyIndex, int eventIndex) {
      if (this.enemies[enemyIndex].loaded) {
         switch (this.enemies[enemyIndex].timer) {
            // State 0 just waits and ends once musicOn passes speed; with speed 20 it ends on tick
            // 21.
            case 0:
               this.enemies[enemyIndex].musicOn++;
               if (this.enemies[enemyIndex].musicOn > this.enemies[enemyIndex].speed) {
                  this.enemies[enemyIndex].gameOver = true;
               }
               break;
            // State 1 follows the player and ends two ticks sooner than state 0 with the same
            // speed.
            case 1:
               this.enemies[enemyIndex].musicOn++;
               if (this.enemies[enemyIndex].musicOn > this.enemies[enemyIndex].speed - 2) {
                  this.enemies[enemyIndex].gameOver = true;
               }

               // Walking frames: pauseFlag steps on ticks 1, 4, 7 and so on, wrapping after 4.
               // Starting from 1 it runs 2, 3, 4, 1, one frame per three ticks.
               if (this.enemies[enemyIndex].musicOn % 3 == 1) {
                  this.enemies[enemyIndex].pauseFlag++;
                  if (this.enemies[enemyIndex].pauseFlag > 4) {
                     this.enemies[enemyIndex].pauseFlag = 1;
                  }
               }

               this.chasePlayer(enemyIndex);
               break;
            // State 2 is the attack. Tick 2 shows frame 5. Tick 4 lunges 10 pixels toward the
            // facing side, shows frame 6 and runs the hit test. Tick 9 steps 10 pixels back and
            // ends, so x finishes where it started.
            case 2:
               this.enemies[enemyIndex].musicOn++;
               if (this.enemies[enemyIndex].musicOn == 9) {
                  this.enemies[enemyIndex].gameOver = true;
                  if (this.enemies[enemyIndex].tickCount == 0) {
                     this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 10;
                  } else {
                     this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 10;
                  }
               }

               if (this.enemies[enemyIndex].musicOn == 2) {
                  this.enemies[enemyIndex].pauseFlag = 5;
               }

               if (this.enemies[enemyIndex].musicOn == 4) {
                  if (this.enemies[enemyIndex].tickCount == 0) {
                     this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 10;
                  } else {
                     this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 10;
                  }

                  this.enemies[enemyIndex].pauseFlag = 6;
                  this.tryAttack(enemyIndex);
               }
               break;
            // State 3 follows a hit from takeHit. On tick 2 it shifts x by maxSpeed (-10 after
            // direction 1, +10 otherwise), shows frame 7 and may switch to state 4 if health is
            // gone. Otherwise it ends after tick 8.
            case 3:
               this.enemies[enemyIndex].musicOn++;
               if (this.enemies[enemyIndex].musicOn == 2) {
                  this.enemies[enemyIndex].pauseFlag = 7;
                  this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + this.enemies[enemyIndex].maxSpeed;
                  this.checkDeath(enemyIndex);
               } else if (this.enemies[enemyIndex].musicOn > 8) {
                  this.enemies[enemyIndex].gameOver = true;
               }
               break;
            // State 4 is the death sequence: a hop against the facing and a fall over ticks 1 to
            // 7, then kill on tick 13. y moves -3, -18, +7, +7, +7, -3, +3, ending where it began.
            // x moves 3 + 7 + 8 + 8 + 8 = 34 pixels opposite the facing.
            case 4:
               this.enemies[enemyIndex].musicOn++;
               switch (this.enemies[enemyIndex].musicOn) {
                  case 1:
                     if (this.enemies[enemyIndex].tickCount == 0) {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 3;
                     } else {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 3;
                     }

                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex - 3;
                     this.enemies[enemyIndex].pauseFlag = 7;
                     break;
                  case 2:
                     if (this.enemies[enemyIndex].tickCount == 0) {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 7;
                     } else {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 7;
                     }

                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex - 18;
                     this.enemies[enemyIndex].pauseFlag = 9;
                     break;
                  case 3:
                  case 4:
                     if (this.enemies[enemyIndex].tickCount == 0) {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 8;
                     } else {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 8;
                     }

                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex + 7;
                     break;
                  case 5:
                     if (this.enemies[enemyIndex].tickCount == 0) {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 8;
                     } else {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 8;
                     }

                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex + 7;
                     // On tick 5, startAnimation gets x - 26, y + 28 and x + 46, taken from the
                     // landed position.
                     this.game
                        .startAnimation(
                           this.enemies[enemyIndex].soundOn - 26,
                           this.enemies[enemyIndex].stageIndex + 28,
                           this.enemies[enemyIndex].soundOn + 46
                        );
                     break;
                  case 6:
                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex - 3;
                     break;
                  case 7:
                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex + 3;
                     break;
                  // kill frees the slot. State 4 never sets gameOver, so this is its only way out.
                  case 13:
                     this.kill(enemyIndex);
               }
               break;
            // State 5 drifts at random with the same frame cycle as state 1 and ends after speed
            // ticks.
            case 5:
               this.enemies[enemyIndex].musicOn++;
               if (this.enemies[enemyIndex].musicOn > this.enemies[enemyIndex].speed) {
                  this.enemies[enemyIndex].gameOver = true;
               }

               if (this.enemies[enemyIndex].musicOn % 3 == 1) {
                  this.enemies[enemyIndex].pauseFlag++;
                  if (this.enemies[enemyIndex].pauseFlag > 4) {
                     this.enemies[enemyIndex].pauseFlag = 1;
                  }
               }

               this.wander(enemyIndex);
               break;
            // State 6 repeats the state 4 arc. On tick 8 it lunges 22 pixels toward the facing
            // side with frame 8. On tick 11 it pulls back, checks health and ends.
            case 6:
               this.enemies[enemyIndex].musicOn++;
               switch (this.enemies[enemyIndex].musicOn) {
                  case 1:
                     if (this.enemies[enemyIndex].tickCount == 0) {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 3;
                     } else {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 3;
                     }

                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex - 3;
                     this.enemies[enemyIndex].pauseFlag = 7;
                     break;
                  case 2:
                     if (this.enemies[enemyIndex].tickCount == 0) {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 7;
                     } else {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 7;
                     }

                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex - 18;
                     this.enemies[enemyIndex].pauseFlag = 9;
                     break;
                  case 3:
                  case 4:
                     if (this.enemies[enemyIndex].tickCount == 0) {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 8;
                     } else {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 8;
                     }

                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex + 7;
                     break;
                  case 5:
                     if (this.enemies[enemyIndex].tickCount == 0) {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 8;
                     } else {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 8;
                     }

                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex + 7;
                     this.game
                        .startAnimation(
                           this.enemies[enemyIndex].soundOn - 26,
                           this.enemies[enemyIndex].stageIndex + 28,
                           this.enemies[enemyIndex].soundOn + 46
                        );
                     break;
                  case 6:
                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex - 3;
                     break;
                  case 7:
                     this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex + 3;
                     break;
                  case 8:
                     this.enemies[enemyIndex].pauseFlag = 8;
                     if (this.enemies[enemyIndex].tickCount == 0) {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 22;
                     } else {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 22;
                     }
                     break;
                  case 11:
                     if (this.enemies[enemyIndex].tickCount == 0) {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - 22;
                     } else {
                        this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + 22;
                     }

                     // checkDeath may move the slot to state 4 and clear gameOver, but the next
                     // line sets gameOver again. The state-4 guard below still keeps advanceFrame
                     // from replacing the death state.
                     this.checkDeath(enemyIndex);
                     this.enemies[enemyIndex].gameOver = true;
               }
               break;
            // State 7 walks to the slot's fixed point and ends on arrival or after speed + 2
            // ticks.
            case 7:
               this.enemies[enemyIndex].musicOn++;
               if (this.enemies[enemyIndex].musicOn > this.enemies[enemyIndex].speed + 2) {
                  this.enemies[enemyIndex].gameOver = true;
               }

               if (this.enemies[enemyIndex].musicOn % 3 == 1) {
                  this.enemies[enemyIndex].pauseFlag++;
                  if (this.enemies[enemyIndex].pauseFlag > 4) {
                     this.enemies[enemyIndex].pauseFlag = 1;
                  }
               }

               this.moveToTarget(enemyIndex);
         }

         // Skipped in state 4, so a dying enemy never receives a pattern state.
         if (this.enemies[enemyIndex].gameOver && this.enemies[enemyIndex].timer != 4) {
            this.advanceFrame(enemyIndex);
         }

         // Being at y 260 or more, or at x 0 or less or 320 or more, forces state 1 every tick
         // outside states 3 and 4. Because timer is set without setState, musicOn and the frame
         // carry on. Spawn x values -30, -80, 320 and 350, and spawn y 297, all trigger this on
         // the first update.
         if ((this.enemies[enemyIndex].stageIndex >= 260 || this.enemies[enemyIndex].soundOn <= 0 || this.enemies[enemyIndex].soundOn >= 320)
            && this.enemies[enemyIndex].timer != 3
            && this.enemies[enemyIndex].timer != 4) {
            this.enemies[enemyIndex].timer = 1;
         }

         // stageIndex is held at 61 or more after every tick.
         if (this.enemies[enemyIndex].stageIndex <= 61) {
            this.enemies[enemyIndex].stageIndex = 61;
         }
      }

      // Refreshes column 3 with y + 39, the same value placement wrote, so the row tracks the
      // enemy's current y.
      this.game.mapData.eventTable[eventIndex][3] = this.enemies[enemyIndex].stageIndex + 39;
   }

   /**
    * Reads the next state from unlockedStages at sceneIndex, applies it with setState and advances
    * sceneIndex, wrapping from 9 to 0, so the slot replays its pattern in a loop. Example:
    * sceneIndex 9 with patternOne gives state 7, and sceneIndex returns to 0.
    */
   public void advanceFrame(int enemyIndex) {
      this.enemies[enemyIndex].timer = this.enemies[enemyIndex].unlockedStages[this.enemies[enemyIndex].sceneIndex];
      this.setState(enemyIndex);
      this.enemies[enemyIndex].sceneIndex++;
      if (this.enemies[enemyIndex].sceneIndex > 9) {
         this.enemies[enemyIndex].sceneIndex = 0;
      }
   }

   /**
    * Starts the state already stored in timer. States 0, 1, 2, 3 and 5 get frame 1 and turn toward
    * the player. States 4 and 6 start on frame 7, and state 7 on frame 1; all three keep their
    * facing.
    */
   public void setState(int enemyIndex) {
      switch (this.enemies[enemyIndex].timer) {
         case 0:
            this.enemies[enemyIndex].pauseFlag = 1;
            this.faceTarget(enemyIndex);
            break;
         case 1:
            this.enemies[enemyIndex].pauseFlag = 1;
            this.faceTarget(enemyIndex);
            break;
         case 2:
            this.enemies[enemyIndex].pauseFlag = 1;
            this.faceTarget(enemyIndex);
            break;
         case 3:
            this.enemies[enemyIndex].pauseFlag = 1;
            this.faceTarget(enemyIndex);
            break;
         case 4:
            this.enemies[enemyIndex].pauseFlag = 7;
            break;
         case 5:
            this.enemies[enemyIndex].pauseFlag = 1;
            this.faceTarget(enemyIndex);
            break;
         case 6:
            this.enemies[enemyIndex].pauseFlag = 7;
            break;
         case 7:
            this.enemies[enemyIndex].pauseFlag = 1;
      }

      // Every state start clears the hit flag set by tryAttack, restarts the tick count and clears
      // the end flag.
      this.enemies[enemyIndex].dirty = false;
      this.enemies[enemyIndex].musicOn = 0;
      this.enemies[enemyIndex].gameOver = false;
   }

   /**
    * Walks one slot toward a fixed point chosen by its index, level pixels per axis per tick. It
    * sets gameOver once both axes are within 10 pixels before or 40 pixels past the point.
    */
   public void moveToTarget(int enemyIndex) {
      int targetX = 0;
      int targetY = 0;
      switch (enemyIndex) {
         case 0:
            targetX = 40;
            targetY = 90;
            break;
         case 1:
            targetX = 122;
            targetY = 230;
            break;
         case 2:
            targetX = 292;
            targetY = 90;
            break;
         case 3:
            targetX = 40;
            targetY = 230;
            break;
         case 4:
            targetX = 204;
            targetY = 90;
            break;
         case 5:
            targetX = 292;
            targetY = 160;
            break;
         case 6:
            targetX = 292;
            targetY = 90;
            break;
         case 7:
            targetX = 40;
            targetY = 160;
            break;
         case 8:
            targetX = 122;
            targetY = 90;
            break;
         case 9:
            targetX = 292;
            targetY = 230;
      }

      // Each axis has a 30-pixel dead zone: x only moves when it is past targetX + 30 or below
      // targetX. Example for slot 0, target (40, 90): x 100 is past 70, so the enemy faces 1 and
      // steps left by level, while x 50 stays put.
      if (targetX + 30 < this.enemies[enemyIndex].soundOn) {
         this.enemies[enemyIndex].tickCount = 1;
         this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - this.enemies[enemyIndex].level;
      } else if (targetX > this.enemies[enemyIndex].soundOn) {
         this.enemies[enemyIndex].tickCount = 0;
         this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + this.enemies[enemyIndex].level;
      }

      if (targetY + 30 < this.enemies[enemyIndex].stageIndex) {
         this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex - this.enemies[enemyIndex].level;
      } else if (targetY > this.enemies[enemyIndex].stageIndex) {
         this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex + this.enemies[enemyIndex].level;
      }

      // The arrival box, from target - 10 to target + 40, contains the dead zone. A slot resting
      // in the dead zone on both axes therefore always counts as arrived.
      if (targetY + 40 >= this.enemies[enemyIndex].stageIndex
         && targetY - 10 <= this.enemies[enemyIndex].stageIndex
         && targetX + 40 >= this.enemies[enemyIndex].soundOn
         && targetX - 10 <= this.enemies[enemyIndex].soundOn) {
         this.enemies[enemyIndex].gameOver = true;
      }
   }

   /**
    * Faces 1 when the player is left of x + 30, otherwise 0. Example: x 100 and playerX 120 give
    * 120 < 130, so the facing is 1.
    */
   public void faceTarget(int enemyIndex) {
      if (this.game.board.playerX < this.enemies[enemyIndex].soundOn + 30) {
         this.enemies[enemyIndex].tickCount = 1;
      } else {
         this.enemies[enemyIndex].tickCount = 0;
      }
   }

   /**
    * Moves one step per axis toward the player and switches to the attack state 2 when the player
    * is lined up in front.
    */
   public void chasePlayer(int enemyIndex) {
      // Horizontally the enemy keeps within playerX - 60 to playerX. It steps left when past
      // playerX and right when more than 60 pixels short, turning to face the way it moves.
      if (this.game.board.playerX < this.enemies[enemyIndex].soundOn) {
         this.enemies[enemyIndex].tickCount = 1;
         this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn - this.enemies[enemyIndex].level;
      } else if (this.game.board.playerX - 60 > this.enemies[enemyIndex].soundOn) {
         this.enemies[enemyIndex].tickCount = 0;
         this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + this.enemies[enemyIndex].level;
      }

      // stageIndex drops by level whenever playerY < stageIndex + 48 and rises by level otherwise,
      // because failing the first test already means playerY > stageIndex + 28.
      if (this.game.board.playerY < this.enemies[enemyIndex].stageIndex + 48) {
         this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex - this.enemies[enemyIndex].level;
      } else if (this.game.board.playerY > this.enemies[enemyIndex].stageIndex + 28) {
         this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex + this.enemies[enemyIndex].level;
      }

      // Uses the updated position. The player must be strictly between y + 28 and y + 48. Facing 0
      // also needs playerX strictly between x + 10 and x + 70, and facing 1 needs it strictly
      // between x - 20 and x + 40. setState then re-faces the enemy toward the player.
      if (this.game.board.playerY < this.enemies[enemyIndex].stageIndex + 48 && this.game.board.playerY > this.enemies[enemyIndex].stageIndex + 28) {
         if (this.enemies[enemyIndex].tickCount == 0) {
            if (this.game.board.playerX - 10 > this.enemies[enemyIndex].soundOn && this.game.board.playerX - 70 < this.enemies[enemyIndex].soundOn) {
               this.enemies[enemyIndex].timer = 2;
               this.setState(enemyIndex);
            }
         } else if (this.game.board.playerX - 40 < this.enemies[enemyIndex].soundOn && this.game.board.playerX + 20 > this.enemies[enemyIndex].soundOn) {
            this.enemies[enemyIndex].timer = 2;
            this.setState(enemyIndex);
         }
      }
   }

   /**
    * Moves each axis by level times a random value from -1 to 1. Nothing here bounds the result;
    * the range check in updateEnemy handles leaving the area.
    */
   public void wander(int enemyIndex) {
      this.enemies[enemyIndex].soundOn = this.enemies[enemyIndex].soundOn + this.enemies[enemyIndex].level * GameCanvas.randomInt(-1, 1);
      this.enemies[enemyIndex].stageIndex = this.enemies[enemyIndex].stageIndex + this.enemies[enemyIndex].level * GameCanvas.randomInt(-1, 1);
   }

   /**
    * Hit test made on tick 4 of state 2. applyHit receives the enemy's damage value volumeLevel
    * and 1 or 0 matching the facing.
    */
   public void tryAttack(int enemyIndex) {
      if (this.enemies[enemyIndex].timer == 2) {
         // The player must be strictly between y + 30 and y + 50. The non-short-circuit &
         // evaluates both comparisons, neither of which has side effects.
         if (this.game.board.playerY > this.enemies[enemyIndex].stageIndex + 30 & this.game.board.playerY < this.enemies[enemyIndex].stageIndex + 50) {
            // Facing 1 hits when playerX is strictly between x - 5 and x + 35, then returns, so at
            // most one hit lands per call.
            if (this.game.board.playerX + 5 > this.enemies[enemyIndex].soundOn && this.game.board.playerX - 35 < this.enemies[enemyIndex].soundOn) {
               if (this.enemies[enemyIndex].tickCount == 1) {
                  this.game.board.applyHit(this.enemies[enemyIndex].volumeLevel, 1);
                  this.enemies[enemyIndex].dirty = true;
                  return;
               }
            }

            // Facing 0 hits when playerX is from x + 20 up to, but not including, x + 60.
            if (this.game.board.playerX - 20 >= this.enemies[enemyIndex].soundOn && this.game.board.playerX - 60 < this.enemies[enemyIndex].soundOn) {
               if (this.enemies[enemyIndex].tickCount == 0) {
                  this.game.board.applyHit(this.enemies[enemyIndex].volumeLevel, 0);
                  this.enemies[enemyIndex].dirty = true;
               }
            }
         }
      }
   }

   /**
    * Does nothing to a dying slot. Otherwise it stores damage in frameIndex, subtracts it from
    * score and restarts the slot in state 3, or in state 6 for the board cases below; checkDeath
    * switches to state 4 instead if health is gone. direction 1 stores -10 in maxSpeed and
    * anything else stores +10; state 3 applies this on tick 2.
    */
   public void takeHit(int damage, int direction, int enemyIndex) {
      if (this.enemies[enemyIndex].timer != 4) {
         this.enemies[enemyIndex].frameIndex = damage;
         // && binds tighter than ||, so board state 14 chooses state 6 whatever the phase.
         if (this.game.board.phase == 5 && this.game.board.state == 5 || this.game.board.state == 14) {
            this.enemies[enemyIndex].timer = 6;
         } else {
            this.enemies[enemyIndex].timer = 3;
         }

         this.enemies[enemyIndex].score = this.enemies[enemyIndex].score - this.enemies[enemyIndex].frameIndex;
         this.checkDeath(enemyIndex);
         // Also runs after checkDeath, so the hit state or the new death state starts from tick 0.
         // timer was set without setState, so pauseFlag and facing stay as they were.
         this.enemies[enemyIndex].musicOn = 0;
         this.enemies[enemyIndex].gameOver = false;
         if (direction == 1) {
            this.enemies[enemyIndex].maxSpeed = -10;
         } else {
            this.enemies[enemyIndex].maxSpeed = 10;
         }
      }
   }

   /**
    * At a score of 0 or less, moves the slot to state 4 and restarts its tick count.
    */
   public void checkDeath(int enemyIndex) {
      if (this.enemies[enemyIndex].score <= 0) {
         this.enemies[enemyIndex].timer = 4;
         this.enemies[enemyIndex].musicOn = 0;
         this.enemies[enemyIndex].gameOver = false;
      }
   }

   /**
    * Frees the slot and drops pickup type rotation at x + 26, y + 40 when rotation is positive. It
    * then removes the type-3 event keyed by coins, the slot index stored at spawn.
    */
   public void kill(int enemyIndex) {
      this.enemies[enemyIndex].loaded = false;
      if (this.enemies[enemyIndex].rotation > 0) {
         this.game
            .pickups
            .spawn(
               this.enemies[enemyIndex].rotation, this.enemies[enemyIndex].soundOn + 26, this.enemies[enemyIndex].stageIndex + 40
            );
      }

      this.game.mapData.unregisterEvent(3, this.enemies[enemyIndex].coins);
   }

   /**
    * Sets the stats for enemyType 1, 2 or 3, scales health and damage by progress, and picks a
    * random step size, spawn point and facing. Any other type skips the stat block and the pattern
    * copy, so the slot keeps whatever stats and pattern it held, and those stats are scaled again.
    */
   public void configureEnemy(int enemyType, int enemyIndex) {
      switch (enemyType) {
         case 1:
            // Type 1 has health 180 and damage volumeLevel 10, bestScore 1 (no overlay layer), and
            // state 0 lasting 20 to 25 ticks. Types 2 and 3 have more health and damage, a layer
            // from banditImages[1] or [2], and shorter waits.
            this.enemies[enemyIndex].maxHealth = this.enemies[enemyIndex].score = 180;
            this.enemies[enemyIndex].lives = 50;
            this.enemies[enemyIndex].bestScore = 1;
            this.enemies[enemyIndex].volumeLevel = 10;
            this.setMovePattern(enemyIndex);
            this.enemies[enemyIndex].speed = GameCanvas.randomInt(20, 25);
            this.enemies[enemyIndex].frameIndex = 0;
            break;
         case 2:
            this.enemies[enemyIndex].maxHealth = this.enemies[enemyIndex].score = 200;
            this.enemies[enemyIndex].lives = 80;
            this.enemies[enemyIndex].bestScore = 2;
            this.enemies[enemyIndex].volumeLevel = 15;
            this.setMovePattern(enemyIndex);
            this.enemies[enemyIndex].speed = GameCanvas.randomInt(18, 23);
            this.enemies[enemyIndex].frameIndex = 0;
            break;
         case 3:
            this.enemies[enemyIndex].maxHealth = this.enemies[enemyIndex].score = 220;
            this.enemies[enemyIndex].lives = 100;
            this.enemies[enemyIndex].bestScore = 3;
            this.enemies[enemyIndex].volumeLevel = 20;
            this.setMovePattern(enemyIndex);
            this.enemies[enemyIndex].speed = GameCanvas.randomInt(16, 21);
            this.enemies[enemyIndex].frameIndex = 0;
      }

      // scale health and damage with progress
      if (this.game.gameMode == 10) {
         // Example with gameMode 10 and ticks 9: 9 / 4 = 2, so health 180 becomes 180 + 180 * 2 /
         // 2 = 360 and damage 10 becomes 10 + 10 * 2 / 5 = 14. In other modes, stage 25 gives 25 /
         // 10 = 2, health 360 and damage 10 + 10 * 2 / 4 = 15.
         this.enemies[enemyIndex]
            .score = this.enemies[enemyIndex].score + this.enemies[enemyIndex].score * (this.game.ticks / 4) / 2;
         this.enemies[enemyIndex]
            .volumeLevel = this.enemies[enemyIndex].volumeLevel + this.enemies[enemyIndex].volumeLevel * (this.game.ticks / 4) / 5;
         // maxHealth follows the scaled health, so the bar starts full at 20 pixels.
         this.enemies[enemyIndex].maxHealth = this.enemies[enemyIndex].score;
      } else {
         this.enemies[enemyIndex]
            .score = this.enemies[enemyIndex].score + this.enemies[enemyIndex].score * (this.game.stage / 10) / 2;
         this.enemies[enemyIndex]
            .volumeLevel = this.enemies[enemyIndex].volumeLevel + this.enemies[enemyIndex].volumeLevel * (this.game.stage / 10) / 4;
         this.enemies[enemyIndex].maxHealth = this.enemies[enemyIndex].score;
      }

      // level is the step in pixels per tick used by chasePlayer, wander and moveToTarget.
      this.enemies[enemyIndex].level = GameCanvas.randomInt(1, 2);
      // Spawn x is -30, -80, 320 or 350, all outside the band updateEnemy keeps, so unless a
      // placement call moves the slot, its first update switches it to state 1.
      switch (GameCanvas.randomInt(0, 3)) {
         case 0:
            this.enemies[enemyIndex].soundOn = -30;
            break;
         case 1:
            this.enemies[enemyIndex].soundOn = -80;
            break;
         case 2:
            this.enemies[enemyIndex].soundOn = 320;
            break;
         case 3:
            this.enemies[enemyIndex].soundOn = 350;
      }

      this.enemies[enemyIndex].pauseFlag = 1;
      this.enemies[enemyIndex].musicOn = 0;
      this.enemies[enemyIndex].tickCount = GameCanvas.randomInt(0, 1);
      // Spawn y is 140, 170, 200, 250 or 297; 297 is past the 260 limit of the range check in
      // updateEnemy.
      switch (GameCanvas.randomInt(0, 4)) {
         case 0:
            this.enemies[enemyIndex].stageIndex = 140;
            break;
         case 1:
            this.enemies[enemyIndex].stageIndex = 170;
            break;
         case 2:
            this.enemies[enemyIndex].stageIndex = 200;
            break;
         case 3:
            this.enemies[enemyIndex].stageIndex = 250;
            break;
         case 4:
            this.enemies[enemyIndex].stageIndex = 297;
      }
   }
}
