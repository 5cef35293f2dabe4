/*
 * Drives one computer-controlled fighter through a tick-driven state machine and draws it relative
 * to the shared canvas's camera. Each update call advances the current state's step counter,
 * changes sprite indices, moves the fighter and tests hit boxes against the board's player. When a
 * state finishes it sets needsNextState, and nextState picks the next state from one of two fixed
 * eleven-entry sequences; enterState then does that state's setup. paint reads the same state and
 * step values to choose what to draw. takeHit interrupts the sequence from outside, and health
 * reaching zero leads to a state that deactivates the fighter and removes its map event.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Fighter {
  /**
   * Shared canvas that supplies images, camera and origin offsets, the board with the player's
   * position, sound, random numbers and the map event table.
   */
  GameCanvas game;

  /**
   * Gates both paint and update; set by spawn and cleared at the end of the death state 5.
   */
  public boolean active;

  /**
   * World coordinates; drawing converts them to screen space as posX - cameraX + originX and posY
   * + originY - offsetY.
   */
  public int posX;

  public int posY;

  private int frame;

  /**
   * Stored by takeHit and subtracted from health on step 2 of state 4.
   */
  private int damage;

  /**
   * Aim point for state 2, set by aimAtTarget; state 7 fills it through captureTarget as the spot
   * it jumps to on step 5.
   */
  public int targetX;

  public int targetY;

  /**
   * A horizontal shift added to targetX; state 2 moves it 9 pixels per update so the hit window
   * sweeps sideways.
   */
  public int targetOffsetY;

  /**
   * 1 when the player was left of the fighter at aim time, which makes the sweep run leftward; 0
   * makes it run rightward.
   */
  public int targetOnRight;

  /**
   * Selects the branch in paint, update and checkHit; values 0 to 7 are handled.
   */
  public int state;

  private int stateTick;

  private int imageIndex;

  private int spriteIndex;

  /**
   * Per-state step counter, zeroed on each state entry; paint also reads it to pick overlay
   * frames.
   */
  public int stateStep;

  /**
   * Four fixed teleport points used by states 6 and 7; pathIndex walks them in order and wraps
   * from 3 back to 0.
   */
  private int[] pathX = { 260, 50, 140, 200 };

  private int[] pathY = { 140, 200, 120, 160 };

  private int pathIndex;

  /**
   * Set by update when the current state has run its course; enterState clears it, so nextState
   * runs once per finished state.
   */
  public boolean needsNextState;

  /**
   * Order used while health is at least a third of maxHealth; it contains no state 7.
   */
  private int[] stateSequenceA = { 0, 2, 0, 6, 0, 0, 3, 0, 0, 6, 0 };

  /**
   * Order used below a third of health: index 5 becomes state 3 and index 7 becomes state 7.
   */
  private int[] stateSequenceB = { 0, 2, 0, 6, 0, 3, 0, 7, 0, 6, 0 };

  /**
   * One index shared by both sequences, so switching sequence mid-fight continues at the same
   * position.
   */
  private int sequenceIndex;

  public int health;

  public int maxHealth;

  /**
   * Horizontal knockback, -10 or +10, added to posX in state 4.
   */
  public int velocityY;

  /**
   * Passed as the damage amount for state 2 hits; jumpHeight and attackRange serve the same role
   * for states 3 and 7.
   */
  public int moveSpeed;

  public int jumpHeight;

  public int attackRange;

  /**
   * Counts updates in state 7 so that its step advances only on odd counts, once every two
   * updates.
   */
  public int tickCount;

  /**
   * game must be assigned before initialize, which reads gameMode, ticks, stage and the board.
   */
  public Fighter(GameCanvas game) {
    this.game = game;
    initialize();
  }

  public void initialize() {
    this.active = false;
    // Start point is x 220 and y 212, since 320 / 6 is 53 under integer division.
    this.posX = 320 - 100;
    this.posY = 320 / 6 * 4;
    this.frame = 1;
    // Entering state 2 here runs aimAtTarget, so game.board must already exist when a Fighter is
    // constructed.
    this.state = 2;
    enterState();
    this.pathIndex = 0;
    this.needsNextState = true;
    this.sequenceIndex = 0;
    this.health = 1200;
    this.maxHealth = 1200;
    this.moveSpeed = 10;
    this.jumpHeight = 25;
    this.attackRange = 30;
    // In mode 10 the bonus steps up every four ticks: at ticks 8, ticks / 4 is 2, so health
    // becomes 1200 + 1200 * 2 / 2 = 2400 and moveSpeed 10 + 10 * 2 / 5 = 14.
    if (this.game.gameMode == 10) {
      this.health += this.health * (this.game.ticks / 4) / 2;
      this.moveSpeed += this.moveSpeed * (this.game.ticks / 4) / 5;
      this.jumpHeight += this.jumpHeight * (this.game.ticks / 4) / 5;
      this.attackRange += this.attackRange * (this.game.ticks / 4) / 5;
      // maxHealth takes the scaled value, so the health bar and the one-third threshold in
      // nextState use it.
      this.maxHealth = this.health;
    } else {
      // Otherwise the bonus steps every ten stages, so stages 0 to 9 give none; at stage 20 health
      // is 2400 and moveSpeed is 10 + 10 * 2 / 4 = 15.
      this.health += this.health * (this.game.stage / 10) / 2;
      this.moveSpeed += this.moveSpeed * (this.game.stage / 10) / 4;
      this.jumpHeight += this.jumpHeight * (this.game.stage / 10) / 4;
      this.attackRange += this.attackRange * (this.game.stage / 10) / 4;
      this.maxHealth = this.health;
    }
  }

  /**
   * Activates at the given world point and registers map event 13 with posY + 45, the same value
   * update keeps writing into the event table.
   */
  public void spawn(int posX, int posY) {
    this.active = true;
    this.posX = posX;
    this.posY = posY;
    this.game.mapData.registerEvent(13, 0, this.posY + 45);
  }

  /**
   * Dispatches on state; state 4, entered when hit, is drawn by paintSkill, and the death state 5
   * by paintHurt.
   */
  public void paint(Graphics g) {
    if (this.active) {
      switch (this.state) {
      case 0:
        paintIdle(g);
        break;
      case 1:
        paintRun(g);
        break;
      case 2:
        paintAttack(g);
        break;
      case 3:
        paintGuard(g);
        break;
      case 4:
        paintSkill(g);
        break;
      case 5:
        paintHurt(g);
        break;
      case 6:
        paintThrow(g);
        break;
      case 7:
        paintCrowd(g);
        break;
      }
    }
  }

  /**
   * Moves to state 5 through enterState, which also clears needsNextState, so the hit state does
   * not resume the sequence in the same update.
   */
  public void checkDeath() {
    if (this.health <= 0) {
      this.state = 5;
      enterState();
    }
  }

  /**
   * Passes a fixed 1 instead of imageIndex for the body.
   */
  private void paintIdle(Graphics g) {
    this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX,
        this.posY + this.game.originY - this.game.offsetY, 1, this.frame, 8, 2, 20);
  }

  private void paintRun(Graphics g) {
    this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX,
        this.posY + this.game.originY - this.game.offsetY, this.imageIndex, this.frame, 8, 2, 20);
  }

  /**
   * Body uses fixed index 2; the itemImagesD[1] effect follows the sweeping aim point, drawn 25
   * pixels left of and 70 above targetX + targetOffsetY.
   */
  private void paintAttack(Graphics g) {
    this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX,
        this.posY + this.game.originY - this.game.offsetY, 2, this.frame, 8, 2, 20);
    this.game.drawTiledH(g, this.game.itemImagesD[1],
        (this.targetX - this.game.cameraX + this.game.originX - 25) + this.targetOffsetY,
        (this.targetY - 70 + this.game.originY) - this.game.offsetY, this.spriteIndex, 4, 20);
    // Second overlay from itemImagesD[4]: frame 1 on steps 1, 2 and 6, frame 2 on steps 3, 7 and
    // 8, none on steps 4 and 5.
    switch (this.stateStep) {
    default:
      break;

    case 1:
    case 2:
    case 6:
      this.game.drawTiledH(g, this.game.itemImagesD[4],
          (this.targetX - this.game.cameraX + this.game.originX - 40) + this.targetOffsetY,
          this.targetY + this.game.originY - this.game.offsetY, 1, 2, 20);
      break;

    case 3:
    case 7:
    case 8:
      this.game.drawTiledH(g, this.game.itemImagesD[4],
          (this.targetX - this.game.cameraX + this.game.originX - 40) + this.targetOffsetY,
          this.targetY + this.game.originY - this.game.offsetY, 2, 2, 20);
      break;
    }
  }

  private void paintGuard(Graphics g) {
    this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX,
        this.posY + this.game.originY - this.game.offsetY, this.imageIndex, this.frame, 8, 2, 20);
    this.game.drawTiledH(g, this.game.itemImagesD[2], this.posX - this.game.cameraX + this.game.originX - 65,
        (this.posY + this.game.originY - this.game.offsetY) - 40, this.spriteIndex, 4, 20);
  }

  private void paintSkill(Graphics g) {
    this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX,
        this.posY + this.game.originY - this.game.offsetY, this.imageIndex, this.frame, 8, 2, 20);
    // The badge is drawn skillDirection frame-widths left of the clip window, so 1 exposes its
    // second frame and 0 its first.
    int skillDirection;
    if (this.stateStep >= 4 && this.stateStep <= 6) {
      skillDirection = 0;
    } else {
      skillDirection = 1;
    }
    // Only scenes 20 to 22 get a badge: 65 by 51 frames for scenes 20 and 21, 88 by 38 for scene
    // 22; other scenes draw only the body.
    if (this.game.board.sceneId >= 20 && this.game.board.sceneId <= 21) {
      drawClipped(g, (this.game.originX - this.game.cameraX + this.posX) - 12,
          this.posY + this.game.originY - this.game.offsetY - 8, 65, 51, this.game.badgeImages[this.game.board.sceneId],
          (this.game.originX - this.game.cameraX + this.posX) - skillDirection * 65 - 12,
          this.posY + this.game.originY - this.game.offsetY - 8, 20);
    } else if (this.game.board.sceneId == 22) {
      drawClipped(g, (this.game.originX - this.game.cameraX + this.posX) - 24,
          this.posY + this.game.originY - this.game.offsetY,
          88, 38, this.game.badgeImages[this.game.board.sceneId],
          (this.game.originX - this.game.cameraX + this.posX) - skillDirection * 88 - 24,
          this.posY + this.game.originY - this.game.offsetY, 20);
    }
  }

  private void paintHurt(Graphics g) {
    this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX,
        this.posY + this.game.originY - this.game.offsetY, this.imageIndex, this.frame, 8, 2, 20);
  }

  /**
   * Same step-based itemImagesD[4] overlay as paintAttack, but placed under the fighter rather
   * than at the target, with the itemImagesD[1] effect 10 left of and 30 above it.
   */
  private void paintThrow(Graphics g) {
    this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX,
        this.posY + this.game.originY - this.game.offsetY, this.imageIndex, this.frame, 8, 2, 20);
    this.game.drawTiledH(g, this.game.itemImagesD[1], this.posX - this.game.cameraX + this.game.originX - 10,
        (this.posY + this.game.originY - this.game.offsetY) - 30, this.spriteIndex, 4, 20);
    switch (this.stateStep) {
    default:
      break;

    case 1:
    case 2:
    case 6:
      this.game.drawTiledH(g, this.game.itemImagesD[4], this.posX - this.game.cameraX + this.game.originX - 15,
          this.posY + this.game.originY - this.game.offsetY + 24, 1, 2, 20);
      break;

    case 3:
    case 7:
    case 8:
      this.game.drawTiledH(g, this.game.itemImagesD[4], this.posX - this.game.cameraX + this.game.originX - 15,
          this.posY + this.game.originY - this.game.offsetY + 24, 2, 2, 20);
      break;
    }
  }

  private void paintCrowd(Graphics g) {
    // From step 5 through 20 the fighter appears as four copies at offsets (-60,+25), (-60,-60),
    // (+25,+25) and (+25,-60) instead of once.
    if (this.stateStep >= 5 && this.stateStep <= 20) {
      // Steps 6-9 and 16-19 add the itemImagesD[1] effect to each copy, and steps 11-14 the
      // itemImagesD[2] effect. Steps 10 and 15 draw bare copies, while steps 5 and 20, where
      // update moves the fighter, draw nothing.
      if ((this.stateStep > 5 && this.stateStep < 10) || (this.stateStep > 15 && this.stateStep < 20)) {
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX - 60,
            this.posY + this.game.originY - this.game.offsetY + 25, this.imageIndex, this.frame, 8, 2, 20);
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX - 60,
            (this.posY + this.game.originY - this.game.offsetY) - 60, this.imageIndex, this.frame, 8, 2, 20);
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX + 25,
            this.posY + this.game.originY - this.game.offsetY + 25, this.imageIndex, this.frame, 8, 2, 20);
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX + 25,
            (this.posY + this.game.originY - this.game.offsetY) - 60, this.imageIndex, this.frame, 8, 2, 20);
        this.game.drawTiledH(g, this.game.itemImagesD[1],
            this.posX - this.game.cameraX + this.game.originX - 10 - 60,
            (this.posY + this.game.originY - this.game.offsetY - 30) + 25, this.spriteIndex, 4, 20);
        this.game.drawTiledH(g, this.game.itemImagesD[1],
            this.posX - this.game.cameraX + this.game.originX - 10 - 60,
            (this.posY + this.game.originY - this.game.offsetY - 30) - 60, this.spriteIndex, 4, 20);
        this.game.drawTiledH(g, this.game.itemImagesD[1],
            this.posX - this.game.cameraX + this.game.originX - 10 + 25,
            (this.posY + this.game.originY - this.game.offsetY - 30) + 25, this.spriteIndex, 4, 20);
        this.game.drawTiledH(g, this.game.itemImagesD[1],
            this.posX - this.game.cameraX + this.game.originX - 10 + 25,
            (this.posY + this.game.originY - this.game.offsetY - 30) - 60, this.spriteIndex, 4, 20);
      } else if (this.stateStep > 10 && this.stateStep < 15) {
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX - 60,
            this.posY + this.game.originY - this.game.offsetY + 25, this.imageIndex, this.frame, 8, 2, 20);
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX - 60,
            (this.posY + this.game.originY - this.game.offsetY) - 60, this.imageIndex, this.frame, 8, 2, 20);
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX + 25,
            this.posY + this.game.originY - this.game.offsetY + 25, this.imageIndex, this.frame, 8, 2, 20);
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX + 25,
            (this.posY + this.game.originY - this.game.offsetY) - 60, this.imageIndex, this.frame, 8, 2, 20);
        this.game.drawTiledH(g, this.game.itemImagesD[2],
            this.posX - this.game.cameraX + this.game.originX - 65 - 60,
            (this.posY + this.game.originY - this.game.offsetY - 40) + 25, this.spriteIndex, 4, 20);
        this.game.drawTiledH(g, this.game.itemImagesD[2],
            this.posX - this.game.cameraX + this.game.originX - 65 - 60,
            (this.posY + this.game.originY - this.game.offsetY - 40) - 60, this.spriteIndex, 4, 20);
        this.game.drawTiledH(g, this.game.itemImagesD[2],
            this.posX - this.game.cameraX + this.game.originX - 65 + 25,
            (this.posY + this.game.originY - this.game.offsetY - 40) + 25, this.spriteIndex, 4, 20);
        this.game.drawTiledH(g, this.game.itemImagesD[2],
            this.posX - this.game.cameraX + this.game.originX - 65 + 25,
            (this.posY + this.game.originY - this.game.offsetY - 40) - 60, this.spriteIndex, 4, 20);
      } else if (this.stateStep == 10 || this.stateStep == 15) {
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX - 60,
            this.posY + this.game.originY - this.game.offsetY + 25, this.imageIndex, this.frame, 8, 2, 20);
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX - 60,
            (this.posY + this.game.originY - this.game.offsetY) - 60, this.imageIndex, this.frame, 8, 2, 20);
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX + 25,
            this.posY + this.game.originY - this.game.offsetY + 25, this.imageIndex, this.frame, 8, 2, 20);
        this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX + 25,
            (this.posY + this.game.originY - this.game.offsetY) - 60, this.imageIndex, this.frame, 8, 2, 20);
      }
    } else {
      // Outside steps 5 to 20, one body with the itemImagesD[1] effect is drawn.
      this.game.drawRepeatGrid(g, this.game.itemImagesD[0], this.posX - this.game.cameraX + this.game.originX,
          this.posY + this.game.originY - this.game.offsetY, this.imageIndex, this.frame, 8, 2, 20);
      this.game.drawTiledH(g, this.game.itemImagesD[1], this.posX - this.game.cameraX + this.game.originX - 10,
          (this.posY + this.game.originY - this.game.offsetY) - 30, this.spriteIndex, 4, 20);
    }
  }

  // Draws the image clipped to the given rectangle, then restores the full-screen clip.
  public void drawClipped(Graphics g, int dstX, int dstY, int dstW, int dstH, Image img, int srcX, int srcY, int anchor) {
    // The image is drawn at srcX and srcY, so the window shows the part offset by dstX - srcX and
    // dstY - srcY; width and height shrink by one pixel.
    g.setClip(dstX, dstY, dstW - 1, dstH - 1);
    g.drawImage(img, srcX, srcY, anchor);
    // Resets to a 240 by 320 clip at the canvas origin, so any clip a caller set before is lost.
    g.setClip(this.game.originX, this.game.originY, 240, 320);
  }

  /**
   * Advances one step of the current state. tick selects the row of mapData.eventTable refreshed
   * at the end, and that refresh also happens while inactive.
   */
  public void update(int tick) {
    if (this.active) {
      switch (this.state) {
      case 0:
        // State 0 waits; nextState is triggered on the tenth update.
        this.stateStep++;
        if (this.stateStep >= 10)
          this.needsNextState = true;
        break;

      case 1:
        // State 1 only toggles imageIndex between 5 and 6; its own branch never sets
        // needsNextState.
        if (this.imageIndex == 6) {
          this.imageIndex = 5;
          break;
        }
        this.imageIndex = 6;
        break;

      case 2:
        // After enterState's reset, the offset is 9 on step 1 and 81 on step 9, the update that
        // ends the state; checkHit runs on all nine updates.
        this.stateStep++;
        if (this.targetOnRight == 0) {
          this.targetOffsetY += 9;
        } else {
          this.targetOffsetY -= 9;
        }

        if (this.stateStep > 8)
          this.needsNextState = true;
        // Where a case assigns spriteIndex twice, paint sees the second value.
        switch (this.stateStep) {
        case 1:
          this.spriteIndex = 1;
          this.spriteIndex = 1;
          break;

        case 2:
          this.spriteIndex = 2;
          this.spriteIndex = 1;
          break;

        case 3:
          this.spriteIndex = 3;
          this.spriteIndex = 2;
          break;

        case 4:
          this.spriteIndex = 4;
          break;

        case 5:
          this.spriteIndex = 3;
          break;

        case 6:
          this.spriteIndex = 4;
          this.spriteIndex = 1;
          break;

        case 7:
          this.spriteIndex = 2;
          this.spriteIndex = 1;
          break;

        case 8:
          this.spriteIndex = 1;
          this.spriteIndex = 2;
          break;
        }

        checkHit();
        break;

      case 3:
        // State 3 lasts ten steps; its hit box is tested from step 1, while the sound and effect
        // start on step 3.
        this.stateStep++;
        if (this.stateStep > 10)
          this.needsNextState = true;
        switch (this.stateStep) {
        case 1:
        case 2:
          this.imageIndex = 3;
          break;

        case 3:
          this.imageIndex = 4;
          this.spriteIndex = 1;
          this.game.playSound(20);
          break;

        case 4:
          this.imageIndex = 4;
          this.spriteIndex = 1;
          break;

        case 5:
        case 6:
          this.imageIndex = 4;
          this.spriteIndex = 2;
          break;

        case 7:
        case 8:
          this.imageIndex = 4;
          this.spriteIndex = 3;
          break;

        case 9:
        case 10:
          this.imageIndex = 4;
          this.spriteIndex = 4;
          break;
        }

        checkHit();
        break;

      case 4:
        this.stateStep++;
        // Damage and knockback land on step 2. If that kills, checkDeath switches to state 5 and
        // the step-4 exit is not reached. Otherwise step 4 resumes the sequence where it left off,
        // because takeHit does not touch sequenceIndex.
        if (this.stateStep == 2) {
          this.imageIndex = 7;
          this.health -= this.damage;
          this.posX += this.velocityY;
          checkDeath();
        } else if (this.stateStep == 4) {
          this.stateStep = 0;
          this.needsNextState = true;
        }
        break;

      case 5:
        this.stateStep++;
        // stateStep starts at 0, so the remainder reaches 3 on the third update of state 5, when
        // the fighter is deactivated and event 13 removed.
        if (this.stateStep % 4 == 3) {
          this.imageIndex = 8;
          this.stateStep = 0;
          this.active = false;
          this.game.mapData.unregisterEvent(13, 0);
        }
        break;

      case 6:
        this.stateStep++;
        // State 6 alternates body frames each update, teleports to the next path point on step 5,
        // and ends on step 9.
        if (this.imageIndex == 6) {
          this.imageIndex = 5;
        } else {
          this.imageIndex = 6;
        }
        if (this.stateStep > 8)
          this.needsNextState = true;
        switch (this.stateStep) {
        case 1:
        case 8:
          this.spriteIndex = 1;
          break;

        case 2:
        case 7:
          this.spriteIndex = 2;
          break;

        case 3:
          this.spriteIndex = 3;
          break;

        case 4:
        case 6:
          this.spriteIndex = 4;
          break;

        case 5:
          this.spriteIndex = 3;
          this.posX = this.pathX[this.pathIndex];
          this.posY = this.pathY[this.pathIndex];
          this.pathIndex++;
          if (this.pathIndex > 3)
            this.pathIndex = 0;
          break;
        }

        break;

      case 7:
        // stateStep is 1 at tickCount 1, 2 at tickCount 3, and so on, so the state ends at
        // tickCount 49. Each case below runs on two consecutive updates, including the hit checks
        // and the sound on step 11.
        this.tickCount++;
        if (this.tickCount % 2 == 1)
          this.stateStep++;
        if (this.stateStep > 24)
          this.needsNextState = true;
        switch (this.stateStep) {
        case 1:
        case 16:
          this.imageIndex = 5;
          this.spriteIndex = 1;
          break;

        case 2:
        case 17:
          this.imageIndex = 6;
          this.spriteIndex = 2;
          break;

        case 3:
        case 18:
          this.imageIndex = 5;
          this.spriteIndex = 3;
          break;

        case 4:
        case 19:
          this.imageIndex = 6;
          this.spriteIndex = 4;
          break;

        case 5:
          // Jumps to the player position captured on entry; paintCrowd draws the four copies
          // around this point.
          this.posX = this.targetX;
          this.posY = this.targetY;
          break;

        case 6:
        case 21:
          this.imageIndex = 5;
          this.spriteIndex = 4;
          break;

        case 7:
        case 22:
          this.imageIndex = 6;
          this.spriteIndex = 3;
          break;

        case 8:
        case 23:
          this.imageIndex = 5;
          this.spriteIndex = 2;
          break;

        case 9:
        case 24:
          this.imageIndex = 6;
          this.spriteIndex = 1;
          break;

        case 10:
        case 15:
          this.imageIndex = 1;
          break;

        case 11:
          this.imageIndex = 3;
          this.spriteIndex = 1;
          checkHit();
          this.game.playSound(21);
          break;

        case 12:
          this.imageIndex = 4;
          this.spriteIndex = 2;
          checkHit();
          break;

        case 13:
          this.imageIndex = 4;
          this.spriteIndex = 3;
          checkHit();
          break;

        case 14:
          this.imageIndex = 4;
          this.spriteIndex = 4;
          checkHit();
          break;

        case 20:
          // Teleports to the next path point before steps 21 to 24 run the effect frames back from
          // 4 to 1.
          this.posX = this.pathX[this.pathIndex];
          this.posY = this.pathY[this.pathIndex];
          this.pathIndex++;
          if (this.pathIndex > 3)
            this.pathIndex = 0;
          break;
        }

        break;
      }
      if (this.needsNextState)
        nextState();
    }
    // Keeps the event's value at posY + 45, matching what spawn registered.
    this.game.mapData.eventTable[tick][3] = this.posY + 45;
  }

  public void aimAtTarget() {
    // Example: a player at x 100 with the fighter at 220 gives targetX 160 and a leftward sweep
    // ending at 160 - 81 = 79. A player at 300 gives targetX 260 and a sweep right to 341.
    this.targetY = this.game.board.playerY;
    if (this.game.board.playerX < this.posX) {
      this.targetX = this.game.board.playerX + 60;
      this.targetOnRight = 1;
    } else {
      this.targetX = this.game.board.playerX - 40;
      this.targetOnRight = 0;
    }
    this.targetOffsetY = 0;
  }

  // Below a third of its health the fighter switches to the second state sequence.
  public void nextState() {
    // Example: with maxHealth 1200 the cutoff is 400, so health 399 picks sequence B.
    if (this.health < this.maxHealth / 3) {
      this.state = this.stateSequenceB[this.sequenceIndex];
    } else {
      this.state = this.stateSequenceA[this.sequenceIndex];
    }
    enterState();
    // The index advances after the state is chosen and wraps from 10 back to 0.
    this.sequenceIndex++;
    if (this.sequenceIndex > 10)
      this.sequenceIndex = 0;
  }

  public void enterState() {
    // Every branch zeroes stateStep and stateTick; state 2 also aims at the player, and state 7
    // captures the player position and restarts tickCount.
    switch (this.state) {
    case 0:
      this.stateStep = 0;
      this.stateTick = 0;
      break;

    case 1:
      this.stateStep = 0;
      this.stateTick = 0;
      this.imageIndex = 5;
      break;

    case 2:
      this.stateStep = 0;
      this.stateTick = 0;
      this.spriteIndex = 1;
      aimAtTarget();
      break;

    case 3:
      this.stateStep = 0;
      this.stateTick = 0;
      this.imageIndex = 3;
      this.spriteIndex = 1;
      break;

    case 4:
      this.stateStep = 0;
      this.stateTick = 0;
      this.imageIndex = 7;
      break;

    case 5:
      this.stateStep = 0;
      this.stateTick = 0;
      this.imageIndex = 7;
      break;

    case 6:
      this.stateStep = 0;
      this.stateTick = 0;
      this.imageIndex = 5;
      this.spriteIndex = 1;
      break;

    case 7:
      this.stateStep = 0;
      this.stateTick = 0;
      this.imageIndex = 5;
      this.spriteIndex = 1;
      this.tickCount = 0;
      captureTarget();
      break;
    }

    // Cleared last so that a new state does not trigger another nextState on its first update.
    this.needsNextState = false;
  }

  public void takeHit(int damage, int direction) {
    // Hits during states 3, 6 or 7 are ignored unless board.state is 10, and the second block
    // applies them then. State 4 is set without enterState, so imageIndex keeps its old value
    // until step 2. Direction 1 knocks the fighter left by 10 pixels and any other value knocks it
    // right.
    if (this.state != 3 && this.state != 6 && this.state != 7) {
      this.state = 4;
      this.stateStep = 0;
      this.stateTick = 0;
      this.needsNextState = false;
      this.damage = damage;
      if (direction == 1)
        this.velocityY = -10;
      else
        this.velocityY = 10;
    }
    if (this.game.board.state == 10) {
      this.state = 4;
      this.stateStep = 0;
      this.stateTick = 0;
      this.needsNextState = false;
      this.damage = damage;
      if (direction == 1)
        this.velocityY = -10;
      else
        this.velocityY = 10;
    }
  }

  public void captureTarget() {
    this.targetX = this.game.board.playerX;
    this.targetY = this.game.board.playerY;
  }

  public void checkHit() {
    // Bounds are strict except in state 7; a player exactly at targetX + targetOffsetY in state 2
    // falls on neither side and takes no hit.
    switch (this.state) {
    case 2:
      if (this.game.board.playerY > this.targetY - 20 & this.game.board.playerY < this.targetY + 20)
        if (this.game.board.playerX > this.targetX + this.targetOffsetY - 30
            & this.game.board.playerX < this.targetX + this.targetOffsetY) {
          // The second argument gives the side: 1 when the player is left of the sweep point, 0
          // when right.
          this.game.board.applyHit(this.moveSpeed, 1);
        } else if (this.game.board.playerX > this.targetX + this.targetOffsetY
            & this.game.board.playerX < this.targetX + this.targetOffsetY + 30) {
          this.game.board.applyHit(this.moveSpeed, 0);
        }
      break;

    case 3:
      // Box is playerY in (posY, posY + 50) and playerX in (posX - 55, posX + 25) for direction 1,
      // or in [posX + 25, posX + 90) for direction 0.
      if (this.game.board.playerY > this.posY & this.game.board.playerY < this.posY + 50)
        if (this.game.board.playerX + 55 > this.posX & this.game.board.playerX - 25 < this.posX) {
          this.game.board.applyHit(this.jumpHeight, 1);
        } else if (this.game.board.playerX - 25 >= this.posX & this.game.board.playerX - 90 < this.posX) {
          this.game.board.applyHit(this.jumpHeight, 0);
        }
      break;

    case 7:
      // An inclusive square of 80 pixels each way around the fighter, with a random direction.
      if (this.game.board.playerY >= this.posY - 80 & this.game.board.playerY <= this.posY + 80)
        if (this.game.board.playerX >= this.posX - 80 & this.game.board.playerX <= this.posX + 80) {
          this.game.board.applyHit(this.attackRange, this.game.randomInt(0, 1));
        }
      break;
    }
  }

  private void paintHud(Graphics g) {
    // Anchored top-right at the right edge of the 240-wide view.
    g.drawImage(this.game.itemImagesD[3], this.game.originX + 240, this.game.originY, 8 | 0x10);
    drawClipped(g, this.game.originX + 240 - 97, this.game.originY + 26, 54, 9, this.game.barImages[2],
        this.game.originX + 240 - 97, this.game.originY + 26, 20);
    // The bar is 40 * health / maxHealth pixels wide, for example 20 pixels at 600 of 1200.
    drawClipped(g, this.game.originX + 154, this.game.originY + 29, 40 * this.health / this.maxHealth, 3,
        this.game.barImages[3], this.game.originX + 154, this.game.originY + 29, 20);
  }
}
