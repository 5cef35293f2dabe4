/*
 * Runs one enemy on the board as a tick-driven state machine. update advances the current state (0
 * to 6), and render draws the sprites that match it from game.itemImagesC. takeHit and
 * checkAttackRange pass damage to and from the player in game.board. When a state sets finished,
 * advanceSequence takes the next state from one of two eight-entry cycles, chosen by whether
 * health is under a third of maxHealth, and enterState resets that state's counters and usually
 * re-aims at the player. Drawing reads counters that update leaves behind (frame, phase, pose,
 * tier, swingX/Y). spawn and despawn register and unregister map event 12, whose y column update
 * refreshes on every call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Hero2 {
    /**
     * Shared canvas. Supplies the images, camera and origin offsets, the board with the player's
     * position, sound, and the map event table.
     */
    GameCanvas game;
    /**
     * While false, render draws nothing and update skips all state logic, but update still writes
     * the event-table row.
     */
    public boolean active;
    /**
     * Base position. Every drawn, hit-tested or reported position adds xShift/yShift, and drawing
     * also subtracts game.cameraX.
     */
    public int posX;
    public int posY;
    /**
     * 1 means facing decreasing x, 0 increasing x. It is also passed to drawSprite as the mode, so
     * 1 draws the cell mirrored.
     */
    private int facing;
    /**
     * 0 stand, 1 walk, 2 swing, 3 drop-in sweep, 4 hit reaction, 5 dying, 6 repeated lunge. The
     * names follow what update does in each case.
     */
    public int state;
    /**
     * Alternates 0/1 every five ticks in state 0, which shifts both the body cell and the held
     * item by a pixel.
     */
    private int bobPhase;
    private int bobTimer;
    /**
     * Walk pose 0-2 in state 1, and the grid cell drawn by renderFinish in state 5.
     */
    private int pose;
    /**
     * Counts 1-12 in state 1 and sets pose 1, 0, 2, 0 at 3, 6, 9 and 12 before wrapping.
     */
    private int stepCounter;
    /**
     * Body cell index. In state 2 it runs 0-5, in state 3 from 7 up to 11, and in state 6 it
     * alternates 10/11.
     */
    private int frame;
    /**
     * Sub-step counter. In state 2 it only paces frame, in state 3 it counts 1-10 to pick the
     * weapon pose, and in state 6 it is 1 on the striking frame and 2 on the stepping one.
     */
    private int phase;
    /**
     * Cell of the itemImagesC[3] effect drawn in state 3. It steps 1, 2, 3, 5, 6, 7 as stage
     * grows.
     */
    private int tier;
    /**
     * In state 3, counts ticks from the moment phase reaches 3, so it equals stateTimer - 1.
     */
    private int stage;
    /**
     * Set by update when the current state has run its length. The same update call then moves to
     * the next state.
     */
    private boolean finished;
    // state order; the second one is used below a third of the maximum health
    private int[] normalSequence = new int[]{0, 1, 2, 0, 6, 0, 1, 2};
    /**
     * The only source of state 3, at cycle position 4. The normal cycle has a 6 there and never
     * reaches state 3.
     */
    private int[] lowHealthSequence = new int[]{0, 1, 6, 0, 3, 0, 1, 6};
    /**
     * Shared by both cycles. A health drop mid-cycle continues from the same position in the other
     * array, wrapping after 7.
     */
    private int sequenceIndex;
    /**
     * Ticks since the state began. It is cleared by enterState and also by takeHit, which does not
     * call enterState.
     */
    private int stateTimer;
    private int spare;
    private int pad;
    /**
     * Offset from posX/posY built up by walking and zeroed by resetToSide. It moves the drawn
     * sprite, the hit boxes and the reported y alike.
     */
    public int xShift;
    public int yShift;
    /**
     * Offset of the state-3 effect grid from the body. Its sign depends on facing and changes from
     * stage 7 onward.
     */
    private int swingX;
    private int swingY;
    private int sway;
    private int extraY;
    /**
     * Per-tick step for walking, set by trackTarget. It is -5, 0 or 5 on each axis, and state 6
     * uses three times velX.
     */
    private int velX;
    private int velY;
    public int health;
    public int maxHealth;
    /**
     * Base damage. A state-2 hit deals twice this, a state-6 hit deals it once, and a state-3 hit
     * uses a fixed 50 instead.
     */
    public int attackPower;
    /**
     * Player position saved when state 3 begins. targetY sets how far each descent step moves
     * posY.
     */
    public int targetX;
    public int targetY;
    /**
     * Damage waiting to be applied on tick 3 of state 4.
     */
    public int knockback;
    /**
     * Pushback added to posX with that damage: -10 after a hit reported with facingDir 1, +10
     * otherwise.
     */
    private int knockbackVel;

    public Hero2(GameCanvas g) {
        // game must be set before reset, which reads gameMode, ticks and stage from it.
        this.game = g;
        this.reset();
    }

    /**
     * Restores starting stats and puts the enemy in state 2, inactive until spawn. sequenceIndex,
     * xShift and yShift keep their current values.
     */
    public void reset() {
        this.active = false;
        this.posX = 220;
        this.posY = 212;
        this.facing = 1;
        this.state = 2;
        this.bobPhase = 0;
        this.bobTimer = 0;
        this.pose = 0;
        this.stepCounter = 0;
        this.frame = 0;
        this.phase = 0;
        this.health = 2000;
        this.maxHealth = 2000;
        this.attackPower = 20;
        // Stats grow in whole steps because of integer division. In mode 10 with ticks 9, ticks/4
        // is 2, so health is 2000 + 2000*2/2 = 4000 and attack is 20 + 20*2/5 = 28. Otherwise,
        // with stage 25, stage/10 is 2, so health is 4000 and attack is 20 + 20*2/4 = 30.
        if (this.game.gameMode == 10) {
            this.health = this.health + this.health * (this.game.ticks / 4) / 2;
            this.attackPower = this.attackPower + this.attackPower * (this.game.ticks / 4) / 5;
            // maxHealth follows the scaled health, so the one-third test in advanceSequence uses
            // the scaled value.
            this.maxHealth = this.health;
        } else {
            this.health = this.health + this.health * (this.game.stage / 10) / 2;
            this.attackPower = this.attackPower + this.attackPower * (this.game.stage / 10) / 4;
            this.maxHealth = this.health;
        }

        // State 2 here clears frame and phase, calls trackTarget, which reads the board's player
        // position, and clears stateTimer and finished.
        this.enterState();
    }

    public void spawn(int x, int y) {
        this.active = true;
        this.posX = x;
        this.posY = y;
        // Registers map event type 12 at the current drawn y. update keeps column 3 of that row
        // current afterwards.
        this.game.mapData.registerEvent(12, 0, this.posY + this.yShift);
    }

    public void render(Graphics g) {
        if (this.active) {
            // Each state has its own draw routine. State 4 uses renderIdle while stateTimer is 3
            // or less, which includes the tick the damage lands, and renderAim after that.
            switch(this.state) {
                case 0:
                    this.renderIdle(g);
                    break;
                case 1:
                    this.renderWalk(g);
                    break;
                case 2:
                    this.renderSwing(g);
                    break;
                case 3:
                    this.renderCharge(g);
                    break;
                case 4:
                    if (this.stateTimer <= 3) {
                        this.renderIdle(g);
                    } else {
                        this.renderAim(g);
                    }
                    break;
                case 5:
                    this.renderFinish(g);
                    break;
                case 6:
                    this.renderHurt(g);
            }
        }

    }

    public void checkDead() {
        // The death check runs only where it is called, from the delayed damage on tick 3 of state
        // 4. enterState for state 5 sets pose 1 and restarts the timer.
        if (this.health <= 0) {
            this.state = 5;
            this.enterState();
        }

    }

    public void despawn(int index) {
        // Acts only once health is gone. It hides the enemy and removes map event 12.
        if (this.health <= 0) {
            this.active = false;
            this.game.mapData.unregisterEvent(12, 0);
        }

    }

    private void renderFinish(Graphics g) {
        // Draws the dying cell chosen by pose from itemImagesC[2], passing facing + 1, through the
        // canvas's grid routine with grid arguments 2 and 2.
        this.game.drawRepeatGrid(g, this.game.itemImagesC[2], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 + this.sway, this.game.originY + this.posY + this.yShift - 51, this.pose, this.facing + 1, 2, 2, 20);
    }

    private void renderIdle(Graphics g) {
        // Body cell from the 30-px-wide strip in itemImagesC[0]. The source offset of 90 +
        // bobPhase*30 selects cell 3 or 4.
        this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 15, this.game.originY + this.posY + this.yShift - 51, 30, 51, this.game.itemImagesC[0], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 - 90 - this.bobPhase * 30, this.game.originY + this.posY + this.yShift - 51 - this.facing * 51, this.facing, 20);
        // The 28x28 held item sits 13 px ahead of the body when facing 0, or 40 px behind when
        // facing 1. With bobPhase 1 it moves 1 px up and 1 px away from the body.
        this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift + 13 - this.bobPhase * (this.facing > 0 ? -1 : 1) - this.facing * 53, this.game.originY + this.posY + this.yShift - 37 - this.bobPhase, 28, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift + 13 - this.bobPhase * (this.facing > 0 ? -1 : 1) - this.facing * 53, this.game.originY + this.posY + this.yShift - 37 - this.bobPhase - this.facing * 28, this.facing, 20);
    }

    private void renderWalk(Graphics g) {
        // Body cells 0-2 follow pose. For each pose, the item's x or y moves by one pixel.
        this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 15, this.game.originY + this.posY + this.yShift - 51, 30, 51, this.game.itemImagesC[0], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 - this.pose * 30, this.game.originY + this.posY + this.yShift - 51 - this.facing * 51, this.facing, 20);
        switch(this.pose) {
            case 0:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift + 13 - this.facing * 53, this.game.originY + this.posY + this.yShift - 38, 28, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift + 13 - this.facing * 53, this.game.originY + this.posY + this.yShift - 38 - this.facing * 28, this.facing, 20);
                break;
            case 1:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift + 14 - this.facing * 53, this.game.originY + this.posY + this.yShift - 38, 28, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift + 14 - this.facing * 53, this.game.originY + this.posY + this.yShift - 38 - this.facing * 28, this.facing, 20);
                break;
            case 2:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift + 13 - this.facing * 53, this.game.originY + this.posY + this.yShift - 37, 28, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift + 13 - this.facing * 53, this.game.originY + this.posY + this.yShift - 37 - this.facing * 28, this.facing, 20);
        }

    }

    private void renderSwing(Graphics g) {
        // Body cell is 5 + frame, because the source offset is 150 + frame*30. That gives cells
        // 5-10 across the swing.
        this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 15, this.game.originY + this.posY + this.yShift - 51, 30, 51, this.game.itemImagesC[0], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 - 150 - this.frame * 30, this.game.originY + this.posY + this.yShift - 51 - this.facing * 51, this.facing, 20);
        // Each swing frame takes a differently sized slice of itemImagesC[1] at its own source x
        // (28, 50, 74, 108, 144, then 180) and places it around the body.
        switch(this.frame) {
            case 0:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift + 15 - this.facing * 52, this.game.originY + this.posY + this.yShift - 35, 22, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift + 15 - this.facing * 52 - 28, this.game.originY + this.posY + this.yShift - 35 - this.facing * 28, this.facing, 20);
                break;
            case 1:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 + this.facing * 5, this.game.originY + this.posY + this.yShift - 79, 24, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 + this.facing * 5 - 50, this.game.originY + this.posY + this.yShift - 79 - this.facing * 28, this.facing, 20);
                break;
            case 2:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 48 + this.facing * 62, this.game.originY + this.posY + this.yShift - 55, 34, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift - 48 + this.facing * 62 - 74, this.game.originY + this.posY + this.yShift - 55 - this.facing * 28, this.facing, 20);
                break;
            case 3:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 51 + this.facing * 66, this.game.originY + this.posY + this.yShift - 52, 36, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift - 51 + this.facing * 66 - 108, this.game.originY + this.posY + this.yShift - 52 - this.facing * 28, this.facing, 20);
                break;
            case 4:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 51 + this.facing * 66, this.game.originY + this.posY + this.yShift - 52, 36, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift - 51 + this.facing * 66 - 144, this.game.originY + this.posY + this.yShift - 52 - this.facing * 28, this.facing, 20);
                break;
            case 5:
                // Frame 5 uses plain drawImage under a hand-set clip, so facing picks the 28-px
                // source row here instead of mirroring the cell.
                g.setClip(this.game.originX - this.game.cameraX + this.posX + this.xShift + 15 - this.facing * 65, this.game.originY + this.posY + this.yShift - 26, 34, 27);
                g.drawImage(this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift + 15 - this.facing * 65 - 180, this.game.originY + this.posY + this.yShift - 26 - this.facing * 28, 20);
                g.drawImage(this.game.itemImagesC[4], this.game.originX - this.game.cameraX + this.posX + this.xShift + 15, this.game.originY + this.posY + this.yShift + 16, 20);
        }

        // Restores the full 240x320 screen clip left narrowed by the hand-clipped frame 5.
        g.setClip(this.game.originX, this.game.originY, 240, 320);
    }

    private void renderCharge(Graphics g) {
        // Body comes from itemImagesC[0] as grid cell frame, 7 through 11, with facing + 1 and
        // grid arguments 12 and 2.
        this.game.drawRepeatGrid(g, this.game.itemImagesC[0], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 + this.sway, this.game.originY + this.posY + this.yShift - 51 + this.extraY, this.frame, this.facing + 1, 12, 2, 20);
        // phase 1-10 reuses the swing's weapon slices two phases at a time. From phase 5 on, the
        // effect from itemImagesC[3] is also drawn at swingX/swingY, using cell tier.
        switch(this.phase) {
            case 1:
            case 2:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 + this.facing * 5 + this.sway, this.game.originY + this.posY + this.yShift - 79 + this.extraY, 24, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 + this.facing * 5 - 50 + this.sway, this.game.originY + this.posY + this.yShift - 79 - this.facing * 28 + this.extraY, this.facing, 20);
                break;
            case 3:
            case 4:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 48 + this.facing * 62 + this.sway, this.game.originY + this.posY + this.yShift - 55 + this.extraY, 34, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift - 48 + this.facing * 62 - 74 + this.sway, this.game.originY + this.posY + this.yShift - 55 - this.facing * 28 + this.extraY, this.facing, 20);
                break;
            case 5:
            case 6:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 51 + this.facing * 66 + this.sway, this.game.originY + this.posY + this.yShift - 52 + this.extraY, 36, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift - 51 + this.facing * 66 - 108 + this.sway, this.game.originY + this.posY + this.yShift - 52 - this.facing * 28 + this.extraY, this.facing, 20);
                this.game.drawRepeatGrid(g, this.game.itemImagesC[3], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 + this.swingX + this.sway, this.game.originY + this.posY + this.yShift - 51 + this.swingY + this.extraY, this.tier, this.facing + 1, 7, 2, 20);
                break;
            case 7:
            case 8:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 51 + this.facing * 66 + this.sway, this.game.originY + this.posY + this.yShift - 52 + this.extraY, 36, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift - 51 + this.facing * 66 - 144 + this.sway, this.game.originY + this.posY + this.yShift - 52 - this.facing * 28 + this.extraY, this.facing, 20);
                this.game.drawRepeatGrid(g, this.game.itemImagesC[3], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 + this.swingX + this.sway, this.game.originY + this.posY + this.yShift - 51 + this.swingY + this.extraY, this.tier, this.facing + 1, 7, 2, 20);
                break;
            case 9:
            case 10:
                g.setClip(this.game.originX - this.game.cameraX + this.posX + this.xShift + 15 - this.facing * 65 + this.sway, this.game.originY + this.posY + this.yShift - 26 + this.extraY, 34, 27);
                g.drawImage(this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift + 15 - this.facing * 65 - 180 + this.sway, this.game.originY + this.posY + this.yShift - 26 - this.facing * 28 + this.extraY, 20);
                g.drawImage(this.game.itemImagesC[4], this.game.originX - this.game.cameraX + this.posX + this.xShift + 15 + this.sway, this.game.originY + this.posY + this.yShift + 16 + this.extraY, 20);
                this.game.drawRepeatGrid(g, this.game.itemImagesC[3], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 + this.swingX + this.sway, this.game.originY + this.posY + this.yShift - 51 + this.swingY + this.extraY, this.tier, this.facing + 1, 7, 2, 20);
        }

        // The phase 9-10 branch sets a small clip, so the full screen clip is restored here.
        g.setClip(this.game.originX, this.game.originY, 240, 320);
    }

    private void renderHurt(Graphics g) {
        // Same body grid as state 3, showing frame 10 or 11.
        this.game.drawRepeatGrid(g, this.game.itemImagesC[0], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 + this.sway, this.game.originY + this.posY + this.yShift - 51, this.frame, this.facing + 1, 12, 2, 20);
        switch(this.phase) {
            case 1:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift + 15 - this.facing * 65, this.game.originY + this.posY + this.yShift - 26, 35, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift + 15 - this.facing * 65 - 180, this.game.originY + this.posY + this.yShift - 26 - this.facing * 28, this.facing, 20);
                // On the striking phase the effect cell 4 is drawn at x - 50 when facing 1 and at
                // x + 0 when facing 0, because (facing - 1)*50 is 0 or -50.
                this.game.drawRepeatGrid(g, this.game.itemImagesC[3], this.game.originX - this.game.cameraX + this.posX + this.xShift - 50 - (this.facing - 1) * 50, this.game.originY + this.posY + this.yShift - 51, 4, this.facing + 1, 7, 2, 20);
                // The extra image lands at x - 60 when facing 1 and x + 15 when facing 0 (-60 +
                // 75).
                g.drawImage(this.game.itemImagesC[4], this.game.originX - this.game.cameraX + this.posX + this.xShift - 60 - (this.facing - 1) * 75, this.game.originY + this.posY + this.yShift, 20);
                break;
            case 2:
                this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 48 + this.facing * 62, this.game.originY + this.posY + this.yShift - 55, 34, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift - 48 + this.facing * 62 - 74, this.game.originY + this.posY + this.yShift - 55 - this.facing * 28, this.facing, 20);
        }

        g.setClip(this.game.originX, this.game.originY, 240, 320);
    }

    private void renderAim(Graphics g) {
        // Body cell 11 (source offset 330) with a 9-px-wide item slice taken from source x 215.
        this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 15, this.game.originY + this.posY + this.yShift - 51, 30, 51, this.game.itemImagesC[0], this.game.originX - this.game.cameraX + this.posX + this.xShift - 15 - 330, this.game.originY + this.posY + this.yShift - 51 - this.facing * 51, this.facing, 20);
        this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift + 15 - this.facing * 39, this.game.originY + this.posY + this.yShift - 46, 9, 28, this.game.itemImagesC[1], this.game.originX - this.game.cameraX + this.posX + this.xShift + 15 - this.facing * 39 - 215, this.game.originY + this.posY + this.yShift - 46 - this.facing * 28, this.facing, 20);
        // Aim frames are drawn only for stateTimer 4-6, so badge column 0 shows on tick 4 and
        // column 1 on ticks 5 and 6.
        int badgeColumn = this.stateTimer >= 2 && this.stateTimer <= 4 ? 0 : 1;
        // Only scenes 20-21 (65x51 cells) and 22 (88x38 cells) draw an overlay from badgeImages.
        // It is drawn in mode 0, so it is never mirrored.
        if (this.game.board.sceneId >= 20 && this.game.board.sceneId <= 21) {
            this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 32, this.game.originY + this.posY + this.yShift - 45, 65, 51, this.game.badgeImages[this.game.board.sceneId], this.game.originX - this.game.cameraX + this.posX + this.xShift - badgeColumn * 65 - 32, this.game.originY + this.posY + this.yShift - 45, 0, 20);
        } else if (this.game.board.sceneId == 22) {
            this.drawSprite(g, this.game.originX - this.game.cameraX + this.posX + this.xShift - 44, this.game.originY + this.posY + this.yShift - 39, 88, 38, this.game.badgeImages[this.game.board.sceneId], this.game.originX - this.game.cameraX + this.posX + this.xShift - badgeColumn * 88 - 44, this.game.originY + this.posY + this.yShift - 39, 0, 20);
        }

    }

    /**
     * Draws one width x height cell at dx,dy. sx,sy place the whole image so that the wanted cell
     * falls under the clip. With dx 100 and sx -20, mode 0 shows image columns 120-148. Any other
     * mode copies the region starting at source x dx - sx = 120, row 0, mirrored, so sy is
     * ignored.
     */
    public void drawSprite(Graphics g, int dx, int dy, int width, int height, Image img, int sx, int sy, int mode, int anchor) {
        // The clip is one pixel short in each direction, so a cell's last column and row are never
        // drawn.
        g.setClip(dx, dy, width - 1, height - 1);
        if (mode == 0) {
            g.drawImage(img, sx, sy, anchor);
        } else {
            g.drawRegion(img, dx - sx, 0, width, height, 2, dx, dy, anchor);
        }

        // Every call leaves the full 240x320 screen clip set, relative to the canvas origin.
        g.setClip(this.game.originX, this.game.originY, 240, 320);
    }

    /**
     * Advances the current state by one tick. index is the caller's row in mapData.eventTable for
     * this enemy.
     */
    public void update(int index) {
        if (this.active) {
            switch(this.state) {
                case 0:
                    ++this.stateTimer;
                    // Standing lasts 15 ticks and finishes on the 16th.
                    if (this.stateTimer > 15) {
                        this.finished = true;
                    }

                    ++this.bobTimer;
                    // bobTimer reaches 5 every fifth tick, which flips bobPhase and restarts the
                    // count.
                    if (this.bobTimer > 4) {
                        this.bobTimer = 0;
                        ++this.bobPhase;
                        if (this.bobPhase > 1) {
                            this.bobPhase = 0;
                        }
                    }
                    break;
                case 1:
                    ++this.stateTimer;
                    // Moves only on ticks 1-7, up to 35 px per axis, and finishes on tick 8.
                    if (this.stateTimer > 7) {
                        this.finished = true;
                    } else {
                        this.xShift += this.velX;
                        this.yShift += this.velY;
                    }

                    ++this.stepCounter;
                    switch(this.stepCounter) {
                        case 3:
                            this.pose = 1;
                            break;
                        case 6:
                            this.pose = 0;
                            break;
                        case 9:
                            this.pose = 2;
                            break;
                        case 12:
                            this.pose = 0;
                            this.stepCounter = 0;
                    }

                    // Stops vertical drift once level with the player, so walking continues only
                    // horizontally.
                    this.alignVertical();
                    break;
                case 2:
                    ++this.stateTimer;
                    if (this.stateTimer > 15) {
                        this.finished = true;
                    }

                    ++this.phase;
                    // phase counts to 2 and resets, so frame advances every second tick: 1 on tick
                    // 2 and 5 on tick 10, when the single hit check runs. On tick 12 frame wraps
                    // to 0, and the state finishes on tick 16 showing frame 2.
                    if (this.phase % 2 == 0) {
                        this.phase = 0;
                        ++this.frame;
                        if (this.frame > 5) {
                            this.frame = 0;
                        } else if (this.frame == 5) {
                            this.checkAttackRange();
                        }
                    }
                    break;
                case 3:
                    ++this.stateTimer;
                    if (this.stateTimer > 16) {
                        this.finished = true;
                    }

                    // frame goes from 7 to 11 by tick 8 and then holds. The sway change on odd
                    // ticks is undone by the reset to 0 at the end of every tick.
                    if (this.stateTimer % 2 == 0) {
                        ++this.frame;
                        if (this.frame >= 11) {
                            this.frame = 11;
                        }
                    } else if (this.facing == 1) {
                        this.sway -= 8;
                    } else {
                        this.sway += 8;
                    }

                    ++this.phase;
                    if (this.phase > 10) {
                        this.phase = 10;
                    }

                    // phase is 3 from tick 2, so stage starts at 1 on tick 2 and reaches 16 when
                    // the state finishes on tick 17.
                    if (this.phase >= 3) {
                        ++this.stage;
                        switch(this.stage) {
                            case 1:
                            case 2:
                                this.tier = 1;
                                if (this.facing == 1) {
                                    this.swingX = 12;
                                    this.swingY = -2;
                                } else {
                                    this.swingX = -35;
                                    this.swingY = -2;
                                }

                                // Stages 1-10 each add (targetY + 15)/10 to the posY of -15 set by
                                // resetToSide. With targetY 185, each step is 20 and ten steps
                                // land exactly on 185. A remainder leaves it up to 9 px higher.
                                this.posY += (this.targetY + 15) / 10;
                                break;
                            case 3:
                            case 4:
                                this.tier = 2;
                                if (this.facing == 1) {
                                    this.swingX = 12;
                                    this.swingY = -2;
                                } else {
                                    this.swingX = -35;
                                    this.swingY = -2;
                                }

                                this.posY += (this.targetY + 15) / 10;
                                break;
                            case 5:
                            case 6:
                                if (this.facing == 1) {
                                    this.swingX = 12;
                                    this.swingY = -2;
                                } else {
                                    this.swingX = -35;
                                    this.swingY = -2;
                                }

                                this.posY += (this.targetY + 15) / 10;
                                this.tier = 3;
                                break;
                            // Stages 7 and 8 each check for a hit, so a player who stays in range
                            // takes two 50-point hits. The sound plays only on stage 8.
                            case 7:
                                if (this.facing == 1) {
                                    this.swingX = -60;
                                    this.swingY = 2;
                                } else {
                                    this.swingX = 30;
                                    this.swingY = 2;
                                }

                                this.posY += (this.targetY + 15) / 10;
                                this.tier = 5;
                                this.checkAttackRange();
                                break;
                            case 8:
                                if (this.facing == 1) {
                                    this.swingX = -60;
                                    this.swingY = 2;
                                } else {
                                    this.swingX = 30;
                                    this.swingY = 2;
                                }

                                this.posY += (this.targetY + 15) / 10;
                                this.tier = 5;
                                this.checkAttackRange();
                                this.game.playSound(14);
                                break;
                            case 9:
                            case 10:
                                if (this.facing == 1) {
                                    this.swingX = -60;
                                    this.swingY = 2;
                                } else {
                                    this.swingX = 30;
                                    this.swingY = 2;
                                }

                                this.posY += (this.targetY + 15) / 10;
                                this.tier = 5;
                                break;
                            case 11:
                            case 12:
                                if (this.facing == 1) {
                                    this.swingX = -60;
                                    this.swingY = 2;
                                } else {
                                    this.swingX = 34;
                                    this.swingY = 2;
                                }

                                this.tier = 6;
                                break;
                            // Stages 13 and later hold effect cell 7 until the state ends.
                            default:
                                if (this.facing == 1) {
                                    this.swingX = -60;
                                    this.swingY = 2;
                                } else {
                                    this.swingX = 38;
                                    this.swingY = 2;
                                }

                                this.tier = 7;
                        }
                    }

                    this.sway = 0;
                    break;
                case 4:
                    ++this.stateTimer;
                    // Damage is deferred to tick 3 rather than taken in takeHit. The
                    // pushback is applied at the same moment, and the state ends on tick 7.
                    if (this.stateTimer == 3) {
                        this.health -= this.knockback;
                        this.posX += this.knockbackVel;
                        this.checkDead();
                    } else if (this.stateTimer > 6) {
                        this.finished = true;
                    }
                    break;
                // pose starts at 1 from enterState and becomes 2 on tick 3. On tick 6 despawn
                // removes the enemy if health is still gone. This state never sets finished, so
                // the cycle stops here.
                case 5:
                    ++this.stateTimer;
                    switch(this.stateTimer) {
                        case 0:
                            this.pose = 1;
                            break;
                        case 3:
                            this.pose = 2;
                            break;
                        case 6:
                            this.despawn(index);
                    }
                    break;
                case 6:
                    ++this.stateTimer;
                    // Every second tick toggles frames. Moving to 11 checks for a hit and plays
                    // sound 37, and moving to 10 steps posX by 3*velX (-15, 0 or 15). Starting
                    // from frame 10, the hits land on ticks 2, 6, ... 22 and the steps on ticks 4,
                    // 8, ... 24: six of each before tick 25 ends the state.
                    if (this.stateTimer % 2 == 0) {
                        if (this.frame == 10) {
                            this.frame = 11;
                            this.phase = 1;
                            this.checkAttackRange();
                            this.game.playSound(37);
                        } else {
                            this.frame = 10;
                            this.phase = 2;
                            this.posX += this.velX * 3;
                        }
                    }

                    if (this.stateTimer > 24) {
                        this.finished = true;
                    }
            }

            // The next state is entered in the same call, so render never sees a state with
            // finished set.
            if (this.finished) {
                this.advanceSequence();
            }
        }

        // Runs even while inactive, keeping column 3 of this enemy's event-table row equal to its
        // drawn y.
        this.game.mapData.eventTable[index][3] = this.posY + this.yShift;
    }

    public void advanceSequence() {
        // Integer threshold: with maxHealth 4000 it is 1333, so the low-health cycle starts once
        // health is 1332 or less.
        if (this.health < this.maxHealth / 3) {
            this.state = this.lowHealthSequence[this.sequenceIndex];
        } else {
            this.state = this.normalSequence[this.sequenceIndex];
        }

        // enterState runs before the index moves on, so the entry just read is the one entered.
        this.enterState();
        ++this.sequenceIndex;
        if (this.sequenceIndex > 7) {
            this.sequenceIndex = 0;
        }

    }

    public void enterState() {
        switch(this.state) {
            // Each case resets only the counters its state reads. All but states 3 and 5 re-aim
            // through trackTarget.
            case 0:
                this.bobPhase = 0;
                this.bobTimer = 0;
                this.trackTarget();
                break;
            case 1:
                this.pose = 0;
                this.stepCounter = 0;
                this.trackTarget();
                break;
            case 2:
                this.frame = 0;
                this.phase = 0;
                this.trackTarget();
                break;
            case 3:
                // State 3 starts at body cell 7 and weapon phase 1, and resetToSide repositions
                // the enemy beside the player instead of tracking.
                this.frame = 7;
                this.phase = 1;
                this.tier = 1;
                this.stage = 0;
                this.resetToSide();
                break;
            case 4:
                this.trackTarget();
                break;
            case 5:
                this.pose = 1;
                break;
            case 6:
                this.frame = 10;
                this.phase = 2;
                this.trackTarget();
        }

        // Runs for every state, so stateTimer always restarts at 0 and the new state begins
        // unfinished.
        this.stateTimer = 0;
        this.finished = false;
    }

    public void trackTarget() {
        // Walks left while posX + xShift is more than 35 px right of playerX, right while it is
        // more than 15 px left of it, and stands between, turned to the player. With playerX 100,
        // position 136 moves left, 84 moves right and 85 to 135 stand.
        if (this.game.board.playerX + 35 < this.posX + this.xShift) {
            this.velX = -5;
            this.facing = 1;
        } else if (this.game.board.playerX - 15 > this.posX + this.xShift) {
            this.velX = 5;
            this.facing = 0;
        } else {
            this.velX = 0;
            this.facing = this.game.board.playerX < this.posX + this.xShift ? 1 : 0;
        }

        // Vertical tracking moves up (-5) when more than 20 px below the player and down (5) when
        // above the player. With playerY 100, y 121 moves up, 99 moves down, and 100 to 120 stand.
        if (this.game.board.playerY + 20 < this.posY + this.yShift) {
            this.velY = -5;
        } else if (this.game.board.playerY > this.posY + this.yShift) {
            this.velY = 5;
        } else {
            this.velY = 0;
        }

    }

    public void alignVertical() {
        // Inclusive ±10 px band. With playerY 100, any drawn y from 90 to 110 stops vertical
        // movement.
        if (this.game.board.playerY <= this.posY + this.yShift + 10 && this.game.board.playerY >= this.posY + this.yShift - 10) {
            this.velY = 0;
        }

    }

    public void resetToSide() {
        // Saves the player's position for the whole state. The descent in update keeps using
        // targetY even if the player moves.
        this.targetX = this.game.board.playerX;
        this.targetY = this.game.board.playerY;
        // Places the enemy 40 px to the side it was on, facing the player. With posX 200 and
        // playerX 150, 150 < 220, so posX becomes 110 and facing 0 looks right toward x 150.
        if (this.targetX < this.posX + 20) {
            this.posX = this.targetX - 40;
            this.facing = 0;
        } else {
            this.posX = this.targetX + 40;
            this.facing = 1;
        }

        this.xShift = 0;
        this.yShift = 0;
        // Starts the drop at y -15 with both offsets cleared, so stages 1-10 bring posY down to
        // about targetY.
        this.posY = -15;
    }

    /**
     * Queues a hit without touching health. Each call restarts state 4's timer and overwrites
     * knockback, so hits that land before tick 3 replace one another rather than adding up.
     */
    public void takeHit(int damage, int facingDir) {
        // States 3 and 6 ignore hits here.
        if (this.state != 3 && this.state != 6) {
            this.state = 4;
            this.stateTimer = 0;
            this.finished = false;
            this.knockback = damage;
            if (facingDir == 1) {
                this.knockbackVel = -10;
            } else {
                this.knockbackVel = 10;
            }
        }

        // When the board's state is 10, the hit is queued in every state, including 3 and 6.
        if (this.game.board.state == 10) {
            this.state = 4;
            this.stateTimer = 0;
            this.finished = false;
            this.knockback = damage;
            if (facingDir == 1) {
                this.knockbackVel = -10;
            } else {
                this.knockbackVel = 10;
            }
        }

    }

    /**
     * Tests the player's board position against a box that depends on state and facing, and
     * reports a hit through board.applyHit with facing as the direction. Other states do nothing.
     */
    public void checkAttackRange() {
        switch(this.state) {
            case 2:
                // Swing box: strictly within 15 px vertically, and 55 px behind to 5 px ahead when
                // facing 1, or 5 to 65 px ahead when facing 0. With attackPower 28 a hit deals 56.
                if (this.game.board.playerY > this.posY - 15 + this.yShift & this.game.board.playerY < this.posY + 15 + this.yShift) {
                    if (this.game.board.playerX >= this.posX - 55 + this.xShift && this.game.board.playerX <= this.posX + this.xShift + 5 && this.facing == 1) {
                        this.game.board.applyHit(this.attackPower * 2, 1);
                    }

                    if (this.game.board.playerX > this.posX + 5 + this.xShift && this.game.board.playerX <= this.posX + this.xShift + 65 && this.facing == 0) {
                        this.game.board.applyHit(this.attackPower * 2, 0);
                    }
                }
                break;
            case 3:
                // Drop-in box: strictly within 20 px vertically and up to 70 px to the facing
                // side. The point x itself is included on both sides, but only the side matching
                // facing is tested.
                if (this.game.board.playerY > this.posY - 20 + this.yShift & this.game.board.playerY < this.posY + 20 + this.yShift) {
                    if (this.game.board.playerX >= this.posX - 70 + this.xShift && this.game.board.playerX <= this.posX + this.xShift && this.facing == 1) {
                        this.game.board.applyHit(50, 1);
                    }

                    if (this.game.board.playerX >= this.posX + this.xShift && this.game.board.playerX <= this.posX + 70 + this.xShift && this.facing == 0) {
                        this.game.board.applyHit(50, 0);
                    }
                }
                break;
            case 6:
                // Lunge box: strictly within 15 px vertically, from 55 to 5 px behind x when
                // facing 1, or from just past x - 5 to x + 45 when facing 0, dealing attackPower
                // once.
                if (this.game.board.playerY > this.posY - 15 + this.yShift & this.game.board.playerY < this.posY + 15 + this.yShift) {
                    if (this.game.board.playerX >= this.posX - 55 + this.xShift && this.game.board.playerX <= this.posX + this.xShift - 5 && this.facing == 1) {
                        this.game.board.applyHit(this.attackPower, 1);
                    }

                    if (this.game.board.playerX > this.posX - 5 + this.xShift && this.game.board.playerX <= this.posX + this.xShift + 45 && this.facing == 0) {
                        this.game.board.applyHit(this.attackPower, 0);
                    }
                }
                break;
            default:
                break;
        }

    }
}
