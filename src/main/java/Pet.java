/*
 * Drives and draws one scripted opponent that walks in from the left, then runs routines of
 * command codes that move it around Player2's position and attack. update reads the code at
 * iMovesIn[iProgramStep][iCommandState], runs a movement helper or an attack sequence, and
 * advances with nextStep or nextRoutine. takeHit sends the script into a random routine from
 * GameCanvas.randomInt(10, 13), and once HP reaches 0 update hands every call to escape. draw
 * reads iState, iCommandStateLimit, iWalkFrame and iStatusStar as update leaves them and cuts
 * frames out of shared sheets through drawSprite. reset must run before update or takeHit, since
 * it builds iMovesIn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Pet
{
  /**
   * Shared canvas supplying mode, stage, ticks, camera origin, sprite sheets, the board that
   * receives hits, and sound.
   */
  GameCanvas game;

  public boolean iActive;
  public int     iPosX;
  public int     iPosY;
  /**
   * 0 faces increasing x (tryAttack then only hits a player to the right), 1 faces decreasing x
   * and makes drawSprite mirror body frames.
   */
  private int   iDir;
  int iHP, iMaxHP;

  /**
   * iState selects the draw method; iCommandStateLimit is the phase of the running attack code and
   * picks its frame, and while it is nonzero updateFacing keeps the facing fixed.
   */
  private int   iState, iWalkFrame, iFrameDwell_Stuck, iCommandStateLimit, iAttackTick, iAttackFrame, iSubState_Confused, iStatusDamage, iSubComboAttack;
  // each row is a routine of command codes, terminated by -1
  int[][] iMovesIn;
  /**
   * iProgramStep indexes a row of iMovesIn and iCommandState a code in it; the iLast pair holds
   * the position saved by update's interrupt; iFramePadding_UnstuckCheck counts move calls.
   */
  int iProgramStep, iLastProgramStep, iCommandState, iLastCommandState, iFramePadding_UnstuckCheck;
  /**
   * iStateTimePhase counts escape calls and iStateWillID is the facing latched at its start;
   * iStatusStar counts updates of code 9 and picks the badge frame.
   */
  int iStateTimePhase, iStateWillID, iStateTimeTicks, iStatusStar;
  /**
   * iStateFrame counts updates inside a timed movement code, compared against iStateFrameDwell.
   */
  int	 iStateFrame, iStateFrameDwell; 
  public int iSubState_Attack_ID;
  /**
   * Nonzero while the entrance walk started by reset is still running.
   */
  private int gocores;
  /**
   * When false, update returns at once, without even writing the event table.
   */
  public boolean enableMotion;

  public Pet(GameCanvas game)
  {
    this.game = game;
  }

  public void reset()
  {
    iActive = true;

    // Starts off-screen to the left; the entrance walk in update brings it in.
    iPosX = -50;
    iPosY = 320 - 10;

    gocores = 1;
    enableMotion = true;
    
    
    iMaxHP = 3200;
    iHP = 3200;

    iStateTimePhase = 0;
    iStateWillID = 0;
    iWalkFrame = 0;
    iFrameDwell_Stuck = 0;
    iCommandStateLimit = 0;
    iAttackTick = 0;
    iAttackFrame = 0;
    iSubState_Confused = 0;
    iCommandState = 0;
    iProgramStep = 0;
    iStateFrame = 0;
    iStateFrameDwell = 0;
    // HP grows by half the base per step, where a step is 4 ticks in mode 10 and 10 stages
    // otherwise, with integer division. Example: stage 25 gives 25/10 = 2, so 3200 + 3200*2/2 =
    // 6400, which also becomes iMaxHP.
    int mode = game.gameMode;
    if (mode == 10)
      iHP = iHP + iHP * (game.ticks / 4) / 2;
    else {
      iHP = iHP + iHP * (game.stage / 10) / 2;
    }

    iMaxHP = iHP;

    // Codes: -1 ends a routine, 0–5 are movement helpers, 6–8 attack sequences, 9 the hit
    // reaction. Routine 9 is update's in-range interrupt; takeHit picks a routine through
    // randomInt(10, 13) and forces routine 11 at zero HP.
    iMovesIn = new int[][] { new int[] { 1, 0, -1 }, 
                              new int[] { 8, 3, -1 }, 
                              new int[] { 2, 6, 6, 3, -1 }, 
                              new int[] { 4, 6, 5, 6, -1 }, 
                              new int[] { 6, 6, 7, -1 }, 
                              new int[] { 6, 7, 8, -1 }, 
                              new int[] { 7, 8, 6, 8, -1 }, 
                              new int[] { 6, 6, -1 }, 
                              new int[] { 7, 7, -1 }, 
                              new int[] { 0, 6, -1 }, 
                              new int[] { 9, 9, -1 }, 
                              new int[] { 9, 9, 7, 6, -1 }, 
                              new int[] { 9, -1 }, 
                              new int[] { 9, 6, 7, -1 } };
    
    // Registers event 16 with the starting y; escape unregisters it.
    game.mapData.registerEvent(16, 0, iPosY);
  }

  private void nextRoutine()
  {
    // only the first nine routines are cycled; the others are entered on hit
    if (iProgramStep < 8) iProgramStep += 1; else {
      // Any step of 8 or more, including the interrupt and hit routines 9–13, continues with
      // routine 0.
      iProgramStep = 0;
    }
    // Both counters restart, so the new routine begins at its first code with a fresh frame timer.
    iStateFrame = 0;
    iCommandState = 0;
  }

  public void draw(Graphics g)
  {
    // update sets 1 for movement codes, 2, 3 and 4 for attack codes 6, 7 and 8, 5 for code 9, and
    // 6 and 7 for codes 10 and 11 and during escape; nothing assigns 0, so drawWalk runs only
    // before the first update sets a state.
    switch (iState)
    {
    case 0:
      drawWalk(g);
      break;
    case 1:
      drawRetreat(g);
      break;
    case 2:
      drawDefend(g);
      break;
    case 3:
      drawBlock(g);
      break;
    case 4:
      drawCombo(g);
      break;
    case 5:
      drawSpecial(g);
      break;
    case 6:
      drawStrike(g);
      break;
    case 7:
      drawHeavy(g);
    }
  }

  private void tryAttack(int pattern)
  {
    // Pattern 0 is code 6's hit, 1 is code 7's, 2 is code 8's stronger one; any other pattern
    // keeps range 0, and the horizontal test below then always returns.
    int range = 0; int depth = 0; int power = 0; int dam = 0;
    switch (pattern)
    {
    case 0:
      range = 60; depth = 40; power = 120;
      break;
    case 1:
      range = 70; depth = 30; power = 100;
      break;
    case 2:
      range = 70; depth = 30; power = 180;
    }

    // Damage scales like reset's HP but more slowly: a fifth of power per 4 ticks in mode 10,
    // otherwise a quarter per 10 stages. Example: pattern 2 at stage 20 gives 180 + 180*2/4 = 270.
    int mode = game.gameMode;
    if (mode == 10)
      dam = power + power * (game.ticks / 4) / 5;
    else {
      dam = power + power * (game.stage / 10) / 4;
    } if ((iPosY < Player2.playerY + 5 - depth) || (iPosY > Player2.playerY + 5))
      return;
    // A hit needs playerY+5-depth ≤ iPosY ≤ playerY+5 and the player between 10 and range pixels
    // in front. Example: pattern 0 facing 0 at x 100 reaches a player at x 110 to 160.
    if (iDir == 0) {
      if ((iPosX + 10 > Player2.playerX) || (iPosX + range < Player2.playerX))
        return;
    }
    else if ((iPosX - 10 < Player2.playerX) || (iPosX - range > Player2.playerX)) {
      return;
    }

    // The pattern is recorded only when the hit lands; applyHit also receives the current facing.
    iSubState_Attack_ID = pattern;
    game.board.applyHit(dam, iDir);
  }

  /**
   * Every draw helper places frames at originX - cameraX + iPosX plus an offset and picks the
   * sheet column by the gap between clip x and image x; this one shows sheet 2's first 49x43
   * frame.
   */
  private void drawStrike(Graphics g) { drawSprite(g, game.originX - game.cameraX + iPosX - 25, game.originY + iPosY - 43, 49, 43, game.itemImagesG[2], game.originX - game.cameraX + iPosX - 25, game.originY + iPosY - 43 - iDir * 43, iDir, 20); }

  private void drawHeavy(Graphics g)
  {
    // Sheet 2's second frame: 58 wide, starting 49 pixels in (-29 minus -78).
    drawSprite(g, game.originX - game.cameraX + iPosX - 29, game.originY + iPosY - 43, 58, 43, game.itemImagesG[2], game.originX - game.cameraX + iPosX - 78, game.originY + iPosY - 43 - iDir * 43, iDir, 20);
  }

  private void drawWalk(Graphics g)
  {
    // Body frame 0 of sheet 0, 43x54 and standing on iPosY, then a 17x24 piece from sheet 1 placed
    // 22 px right of center, or 38 px left of it when facing 1 (22 - 60).
    drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

    drawSprite(g, game.originX - game.cameraX + iPosX + 22 - iDir * 60, game.originY + iPosY - 48, 17, 24, game.itemImagesG[1], game.originX - game.cameraX + iPosX + 22 - iDir * 60, game.originY + iPosY - 48 - iDir * 24, iDir, 20);
  }

  private void drawRetreat(Graphics g)
  {
    // Column 215 + 43*iWalkFrame picks body frames 5 and 6 as update toggles iWalkFrame; the sheet
    // 1 piece (column 46) drops one pixel on frame 1.
    drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 215 - iWalkFrame * 43, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

    drawSprite(g, game.originX - game.cameraX + iPosX + 22 - iDir * 61, game.originY + iPosY - 47 + iWalkFrame, 18, 24, game.itemImagesG[1], game.originX - game.cameraX + iPosX + 22 - iDir * 61 - 46, game.originY + iPosY - 47 - iDir * 24 + iWalkFrame, iDir, 20);
  }

  private void drawDefend(Graphics g)
  {
    // Phase 0 shows body frame 1 with a 7-pixel sheet 1 piece, phases 1–3 body frame 2; phase 1
    // adds sheet 3's 90x17 effect at column 0, phase 2 the 53x17 one at column 90 (16 minus -74),
    // phase 3 nothing more.
    if (iCommandStateLimit == 0)
    {
      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 43, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 28 + iDir * 50, game.originY + iPosY - 55, 7, 24, game.itemImagesG[1], game.originX - game.cameraX + iPosX - 28 + iDir * 50 - 17, game.originY + iPosY - 55 - iDir * 24, iDir, 20);
    }
    else
    {
      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 86, game.originY + iPosY - 54 - iDir * 54, iDir, 20);
    }

    if (iCommandStateLimit == 1) {
      drawSprite(g, game.originX - game.cameraX + iPosX - 21 - iDir * 48, game.originY + iPosY - 33, 90, 17, game.itemImagesG[3], game.originX - game.cameraX + iPosX - 21 - iDir * 48, game.originY + iPosY - 33 - iDir * 63, iDir, 20); return; }
    if (iCommandStateLimit == 2)
      drawSprite(g, game.originX - game.cameraX + iPosX + 16 - iDir * 85, game.originY + iPosY - 33, 53, 17, game.itemImagesG[3], game.originX - game.cameraX + iPosX - 74 - iDir * 85, game.originY + iPosY - 33 - iDir * 63, iDir, 20);
  }

  private void drawBlock(Graphics g)
  {
    // Sheet 4 frames go through with dir 0, so they never mirror; facing shifts them by 64 or 124
    // px and the phase picks column iCommandStateLimit*51. Phase 0 uses body frame 3 plus
    // iAttackFrame, phases 1–2 body frame 4 with sheet 3 effects at columns 242 and 352, phase 3
    // the walk pose.
    switch (iCommandStateLimit)
    {
    case 0:
      drawSprite(g, game.originX - game.cameraX + iPosX - 57 + iDir * 64, game.originY + iPosY - 30, 51, 28, game.itemImagesG[4], game.originX - game.cameraX + iPosX - 57 + iDir * 64 - iCommandStateLimit * 51, game.originY + iPosY - 30 - iDir * 28, 0, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 129 - iAttackFrame * 43, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 27 + iDir * 33, game.originY + iPosY - 72, 22, 24, game.itemImagesG[1], game.originX - game.cameraX + iPosX - 27 + iDir * 33 - 24, game.originY + iPosY - 72 - iDir * 24, iDir, 20);

      break;
    case 1:
      drawSprite(g, game.originX - game.cameraX + iPosX - 87 + iDir * 124, game.originY + iPosY - 30, 51, 28, game.itemImagesG[4], game.originX - game.cameraX + iPosX - 87 + iDir * 124 - iCommandStateLimit * 51, game.originY + iPosY - 30 - iDir * 28, 0, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 172, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 35 - iDir * 30, game.originY + iPosY - 69, 101, 63, game.itemImagesG[3], game.originX - game.cameraX + iPosX - 277 - iDir * 30, game.originY + iPosY - 69 - iDir * 63, iDir, 20);

      break;
    case 2:
      drawSprite(g, game.originX - game.cameraX + iPosX - 87 + iDir * 124, game.originY + iPosY - 30, 51, 28, game.itemImagesG[4], game.originX - game.cameraX + iPosX - 87 + iDir * 124 - iCommandStateLimit * 51, game.originY + iPosY - 30 - iDir * 28, 0, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 172, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX + 9 - iDir * 74, game.originY + iPosY - 63, 57, 63, game.itemImagesG[3], game.originX - game.cameraX + iPosX + 9 - 343 - iDir * 74, game.originY + iPosY - 63 - iDir * 63, iDir, 20);

      break;
    case 3:
      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX + 22 - iDir * 60, game.originY + iPosY - 48, 17, 24, game.itemImagesG[1], game.originX - game.cameraX + iPosX + 22 - iDir * 60, game.originY + iPosY - 48 - iDir * 24, iDir, 20);
    }
  }

  private void drawCombo(Graphics g)
  {
    // Matches code 8's phases: 0–1 body frame 3 plus iAttackFrame with a 22x24 piece 72 px up, 2
    // adds sheet 4 frame 2 and a 56x39 effect at column 143, 3–4 repeat drawBlock's phases 1–2
    // with sheet 4 frames 3 and 4, and 5 the walk pose.
    switch (iCommandStateLimit)
    {
    case 0:
      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 129 - iAttackFrame * 43, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 27 + iDir * 33, game.originY + iPosY - 72, 22, 24, game.itemImagesG[1], game.originX - game.cameraX + iPosX - 27 + iDir * 33 - 24, game.originY + iPosY - 72 - iDir * 24, iDir, 20);

      break;
    case 1:
      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 129 - iAttackFrame * 43, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 27 + iDir * 33, game.originY + iPosY - 72, 22, 24, game.itemImagesG[1], game.originX - game.cameraX + iPosX - 27 + iDir * 33 - 24, game.originY + iPosY - 72 - iDir * 24, iDir, 20);

      break;
    case 2:
      drawSprite(g, game.originX - game.cameraX + iPosX - 57 + iDir * 64, game.originY + iPosY - 30, 51, 28, game.itemImagesG[4], game.originX - game.cameraX + iPosX - 57 + iDir * 64 - iCommandStateLimit * 51, game.originY + iPosY - 30 - iDir * 28, 0, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 129 - iAttackFrame * 43, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 27 + iDir * 33, game.originY + iPosY - 72, 22, 24, game.itemImagesG[1], game.originX - game.cameraX + iPosX - 27 + iDir * 33 - 24, game.originY + iPosY - 72 - iDir * 24, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 47 + iDir * 37, game.originY + iPosY - 82, 56, 39, game.itemImagesG[3], game.originX - game.cameraX + iPosX - 47 + iDir * 37 - 143, game.originY + iPosY - 82 - iDir * 63, iDir, 20);

      break;
    case 3:
      drawSprite(g, game.originX - game.cameraX + iPosX - 87 + iDir * 124, game.originY + iPosY - 30, 51, 28, game.itemImagesG[4], game.originX - game.cameraX + iPosX - 87 + iDir * 124 - iCommandStateLimit * 51, game.originY + iPosY - 30 - iDir * 28, 0, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 172, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 35 - iDir * 30, game.originY + iPosY - 69, 101, 63, game.itemImagesG[3], game.originX - game.cameraX + iPosX - 277 - iDir * 30, game.originY + iPosY - 69 - iDir * 63, iDir, 20);

      break;
    case 4:
      drawSprite(g, game.originX - game.cameraX + iPosX - 87 + iDir * 124, game.originY + iPosY - 30, 51, 28, game.itemImagesG[4], game.originX - game.cameraX + iPosX - 87 + iDir * 124 - iCommandStateLimit * 51, game.originY + iPosY - 30 - iDir * 28, 0, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 172, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX + 9 - iDir * 74, game.originY + iPosY - 63, 57, 63, game.itemImagesG[3], game.originX - game.cameraX + iPosX + 9 - 343 - iDir * 74, game.originY + iPosY - 63 - iDir * 63, iDir, 20);

      break;
    case 5:
      drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

      drawSprite(g, game.originX - game.cameraX + iPosX + 22 - iDir * 60, game.originY + iPosY - 48, 17, 24, game.itemImagesG[1], game.originX - game.cameraX + iPosX + 22 - iDir * 60, game.originY + iPosY - 48 - iDir * 24, iDir, 20);
    }
  }

  private void drawSpecial(Graphics g)
  {
    // Body frame 7 plus iAttackFrame (301 = 7*43), then a 13x24 sheet 1 piece at column 64.
    drawSprite(g, game.originX - game.cameraX + iPosX - 21, game.originY + iPosY - 54, 43, 54, game.itemImagesG[0], game.originX - game.cameraX + iPosX - 21 - 301 - iAttackFrame * 43, game.originY + iPosY - 54 - iDir * 54, iDir, 20);

    drawSprite(g, game.originX - game.cameraX + iPosX + 22 - iDir * 56, game.originY + iPosY - 53, 13, 24, game.itemImagesG[1], game.originX - game.cameraX + iPosX + 22 - iDir * 56 - 64, game.originY + iPosY - 53 - iDir * 24, iDir, 20);

    // While iStatusStar is 2 or below, the badge's second frame (column 88 or 65) shows; from 3
    // up, the first.
    int mirror = iStatusStar > 2 ? 0 : 1;

    // Only scenes 20 and 21 (65x51 badge) and scene 22 (88x38 badge) draw an extra image from
    // badgeImages, indexed by scene id; it goes through with dir 0, so it never mirrors.
    if ((game.board.sceneId < 20) || (game.board.sceneId > 21))
    {
      if (game.board.sceneId == 22) {
        drawSprite(g, game.originX - game.cameraX + iPosX - 44, game.originY + iPosY - 39, 88, 38, game.badgeImages[game.board.sceneId], game.originX - game.cameraX + iPosX - mirror * 88 - 44, game.originY + iPosY - 39, 0, 20);
      }

    }
    else
    {
      drawSprite(g, game.originX - game.cameraX + iPosX - 32, game.originY + iPosY - 45, 65, 51, game.badgeImages[game.board.sceneId], game.originX - game.cameraX + iPosX - mirror * 65 - 32, game.originY + iPosY - 45, 0, 20);
    }
  }

  /**
   * Clips to the target rectangle and draws the whole sheet shifted so the wanted frame lies under
   * it, so xcrop - posX is the frame's column in the sheet. The last argument is the anchor, where
   * 20 is Graphics.TOP|LEFT. Example: drawRetreat with iWalkFrame 1 gives column 215 + 43 = 258.
   */
  public void drawSprite(Graphics g, int xcrop, int ycrop, int wcrop, int hcrop, Image petImg, int posX, int posY, int dir, int transform)
  {
    g.setClip(xcrop, ycrop, wcrop - 1, hcrop - 1);
    // Facing 1 uses drawRegion with transform 2, Sprite.TRANS_MIRROR, on a region starting at
    // source y 0, so that branch ignores posY.
    if (dir == 0)
      g.drawImage(petImg, posX, posY, transform);
    else {
      // facing the other way: draw the same frame mirrored
      g.drawRegion(petImg, xcrop - posX, 0, wcrop, hcrop, 2, xcrop, ycrop, transform);
    }
    int originX = game.originX;
    int originY = game.originY;

    // Restores the clip to the 240x320 screen area so later drawing is not cut to this frame.
    g.setClip(originX, originY, 240, 320);
  }

  void drawBackdrop(Graphics g) {
    // Fills the 240x320 screen area at the canvas origin with solid red, leaving the clip as it
    // is.
    g.setColor(255, 0, 0);
    int originX = game.originX;
    int originY = game.originY;
    
    g.fillRect(originX, originY, 240, 320);
  }

  private void updateFacing() {
    // Facing stays fixed while an attack phase runs, so lunges keep their direction. Otherwise it
    // flips only once the pet is more than 26 px past the player, a dead zone that stops flicker
    // when they overlap.
    if (iCommandStateLimit != 0)
      return;
    if (iDir == 0) {
      if (iPosX > Player2.playerX + 26)
        iDir = 1;
    } else if (iPosX < Player2.playerX - 26)
      iDir = 0;
  }

  private void nextStep()
  {
    iStateFrame = 0;

    // Every row ends in -1, which update answers with nextRoutine, so stepping onto the terminator
    // is how a routine finishes.
    if (iMovesIn[iProgramStep].length > iCommandState)
      iCommandState += 1;
  }

  private void move(int dir)
  {
    // One counter shared by all move calls lets only every third call take a 5-pixel step; 15
    // calls in a row always give exactly 5 steps, 25 px.
    iFramePadding_UnstuckCheck += 1;
    if (iFramePadding_UnstuckCheck % 3 != 0)
      return;
    // 0 decreases y, 1 increases y, 2 decreases x, 3 increases x.
    switch (dir)
    {
    case 0:
      iPosY += -5; break;
    case 1:
      iPosY += 5; break;
    case 2:
      iPosX += -5; break;
    case 3:
      iPosX += 5;
    }
  }

  private void seekTarget()
  {
    // Within 40 px horizontally of the player it steps against its facing to open space; outside
    // that band it lines up to ±5 px in y, then advances. Example: player at x 100, pet at 120
    // facing 1 moves right until x reaches 140.
    if ((iPosX > Player2.playerX - 40) && (iPosX < Player2.playerX + 40))
    {
      if (iDir == 0) move(2); else {
        move(3);
      }
      return;
    }
    if ((iPosY >= Player2.playerY - 5) && (iPosY <= Player2.playerY + 5))
    {
      nextStep();
      return;
    }
    if (iPosY < Player2.playerY)
      move(1); else {
      move(0);
    }
  }

  /**
   * iStateFrame merely cycles 0–15 here, because the exit comes from inRange. It closes the larger
   * gap first: dx 30 and dy 50 move it vertically; a tie moves it horizontally.
   */
  private void pursue() { iStateFrameDwell = 15;
    if (iStateFrame < iStateFrameDwell) iStateFrame += 1; else {
      iStateFrame = 0;
    }
    if (!inRange())
    {
      if (Math.abs(iPosX - Player2.playerX) < Math.abs(iPosY - Player2.playerY))
      {
        if (iPosY < Player2.playerY)
          move(1); else
          move(0);
      }
      else if (iPosX < Player2.playerX)
        move(3); else
        move(2);
    }
    else nextStep();
  }

  /**
   * Moves toward its facing (facing 0 goes +x) for 15 updates, which move's 1-in-3 gate turns into
   * 25 px, then advances.
   */
  private void evade()
  {
    iStateFrameDwell = 15;
    if (iStateFrame < iStateFrameDwell)
    {
      if (iDir == 0) move(3); else
        move(2);
      iStateFrame += 1;
    }
    else nextStep();
  }

  /**
   * Like evade but stepping against its facing for 15 updates, again 25 px.
   */
  private void approach()
  {
    iStateFrameDwell = 15;
    if (iStateFrame < iStateFrameDwell)
    {
      if (iDir == 0) move(2); else
        move(3);
      iStateFrame += 1;
    }
    else nextStep();
  }

  /**
   * 7 updates upward; with move's shared counter that is 2 or 3 steps, 10 or 15 px, depending on
   * where the counter stands.
   */
  private void wanderUp()
  {
    iStateFrameDwell = 7;
    if (iStateFrame < iStateFrameDwell)
    {
      move(0);
      iStateFrame += 1;
    }
    else nextStep();
  }

  /**
   * Same as wanderUp, moving down.
   */
  private void wanderDown()
  {
    iStateFrameDwell = 7;
    if (iStateFrame < iStateFrameDwell)
    {
      move(1);
      iStateFrame += 1;
    }
    else nextStep();
  }

  /**
   * Runs on each update once HP is 0. The first call latches the facing, so later takeHit calls
   * that set iDir cannot turn it; the first two calls shift 3 px backward. Phases 1–14 show state
   * 6; from 15 on, state 7 shows and each call unregisters event 16.
   */
  private void escape()
  {
    iStateTimePhase += 1;

    if (iStateTimePhase == 1)
      iStateWillID = iDir; 
    iDir = iStateWillID;

    if (iStateTimePhase < 3)
    {
      if (iDir == 0) iPosX -= 3; else {
        iPosX += 3;
      }

    }

    if (iStateTimePhase < 15)
    {
      iState = 6;
    }
    else
    {
      iState = 7;
      if (iStateTimePhase > 10)
      {
        game.mapData.unregisterEvent(16, 0);
      }
    }
  }

  /**
   * Unless the current code is 9, it jumps to a random routine from randomInt(10, 13), restarting
   * only if that differs. At 0 HP or below it forces routine 11 and clamps HP to 0 after the
   * knockback, so update's next call goes to escape. Example: 100 HP and 150 damage give -50,
   * routine 11, then 0.
   */
  public void takeHit(int dam, int dir)
  {
    // Restarting at 1 makes a code 9 reaction last three updates before the count passes 3.
    iStatusStar = 1;

    if (iMovesIn[iProgramStep][iCommandState] != 9)
    {
      int r = GameCanvas.randomInt(10, 13);
      if (iProgramStep != r)
      {
        iCommandState = 0;
        iProgramStep = r;
      }

    }
    iHP -= dam;
    if (iHP <= 0)
    {
      iProgramStep = 11;
      iCommandState = 0;
    }
    iStatusDamage = dam;
    iSubComboAttack = 1;
    // A positive dir gives facing 0, anything else 1; the pet is then pushed 10 px against that
    // facing.
    iDir = (dir > 0) ? 0 : 1;
    if (iDir == 0) iPosX -= 10; else
      iPosX += 10;
    if (iHP < 0) iHP = 0;
  }

  /**
   * Exclusive window: y between playerY-20 and playerY+5, x within 70 of playerX. Example: player
   * at (100,200), pet at (150,190) is in range; at (170,190) it is not.
   */
  private boolean inRange()
  {
    int xln = Player2.playerX - 70;
    int xlx = Player2.playerX + 70;
    boolean inRange = (iPosY > Player2.playerY - 20) && (iPosY < Player2.playerY + 5) && (iPosX > xln) && (iPosX < xlx);
    
    return inRange;
  }

  private void enterAttack()
  {
    iState = 2;
  }

  private void enterStrike()
  {
    // The sound depends on the code's index in its routine, so it plays on every update of a code
    // 7 that comes first in its routine, as in routine 8.
    iState = 3;
    if (iCommandState == 0)
      game.playSound(7);
  }

  private void enterSpecial()
  {
    // Same rule for code 8, which comes first in routine 1.
    iState = 4;
    if (iCommandState == 0)
      game.playSound(13);
  }

  public void update(int penguin_id)
  {
    // Disabled motion and escape return before anything else runs. Facing is settled before
    // attacks read iDir, and the interrupt runs before the dispatch, so on that same tick the
    // dispatched code already comes from routine 9.
    if (!enableMotion) {
      return;
    }

    if (iHP <= 0)
    {
      escape();
      return;
    }

    updateFacing();

    // player within reach during a movement command: interrupt with routine 9 once
    if ((iMovesIn[iProgramStep][iCommandState] <= 5) && 
      (inRange()) && (iProgramStep != 10))
    {
      // -1 also counts as a movement code here, and routine 10 is exempt. The switch happens only
      // while both saved fields are 0, so storing any nonzero pair stops later interrupts.
      if ((iLastProgramStep == 0) && (iLastCommandState == 0))
      {
        iLastProgramStep = iProgramStep;
        iLastCommandState = iCommandState;
        iProgramStep = 9;
        iCommandState = 0;
      }

    }

    switch (iMovesIn[iProgramStep][iCommandState])
    {
    case -1:
      nextRoutine(); break;
    case 0:
      seekTarget(); break;
    case 1:
      pursue(); break;
    case 2:
      evade(); break;
    case 3:
      approach(); break;
    case 4:
      wanderUp(); break;
    case 5:
      wanderDown(); break;
    case 6:
      enterAttack();
      // Attack codes advance one phase on every second update: phase 1 strikes with pattern 0 and
      // lunges 8 px forward, phases 2–3 hold, and the next even tick resets to 0 and advances,
      // about 8 updates in all.
      iAttackTick += 1;
      if (iAttackTick % 2 == 0)
      {
        if (iCommandStateLimit < 3)
        {
          iCommandStateLimit += 1;
          if (iCommandStateLimit == 1)
          {
            tryAttack(0);
            iPosX += ((iDir == 0) ? 8 : -8);
          }
        }
        else
        {
          iCommandStateLimit = 0;
          nextStep();
        }
      }
      break;
    case 7:
      enterStrike();
      // Code 7 works the same way with pattern 1 and a 62-px dash.
      iAttackTick += 1;
      if (iAttackTick % 2 == 0)
      {
        if (iCommandStateLimit < 3)
        {
          iCommandStateLimit += 1;
          if (iCommandStateLimit == 1)
          {
            tryAttack(1);
            iPosX += ((iDir == 0) ? 62 : -62);
          }
        }
        else
        {
          iCommandStateLimit = 0;
          nextStep();
        }
      }
      break;
    case 8:
      enterSpecial();
      // Code 8 increments first and runs phases 1–4: pattern 2 hits at phase 3 with a 62-px dash,
      // and reaching 5 resets and advances.
      iAttackTick += 1;
      if (iAttackTick % 2 == 0)
      {
        iCommandStateLimit += 1;
        if (iCommandStateLimit < 5)
        {
          if (iCommandStateLimit == 3)
          {
            tryAttack(2);
            iPosX += ((iDir == 0) ? 62 : -62);
          }
        }
        else
        {
          iCommandStateLimit = 0;
          nextStep();
        }
      }
      break;
    case 9:
      // Holds state 5 while iStatusStar counts; once it passes 3 it restarts at 0 and advances, so
      // starting from 0 this lasts four updates.
      iState = 5;
      iStatusStar += 1;
      if (iStatusStar > 3)
      {
        iStatusStar = 0;
        nextStep();
      }
      break;
    case 10:
      // Codes 10 and 11 hold a pose for a single update, then advance.
      iState = 6;

      nextStep();
      break;
    case 11:
      iState = 7;

      nextStep();
    }

    int mm = 0;

    // If the code now current, possibly just advanced, is a movement code or -1, the walk
    // animation takes over, replacing the attack state set earlier this tick: state 1, with
    // iWalkFrame toggling every third update.
    if (iMovesIn[iProgramStep][iCommandState] <= 5)
    {
      mm = 1;
      iState = mm;
      iFrameDwell_Stuck += 1;
      if (iFrameDwell_Stuck > 2)
      {
        iFrameDwell_Stuck = 0;
        iWalkFrame += 1;
        if (iWalkFrame > 1) iWalkFrame = 0;
      }
    }

    // walk in from the left edge after reset
    if (gocores > 0) {
      // Adds 4 px per update on top of any script moves until x passes 20. Example: from -50, 18
      // steps reach 22, and the 19th call ends the walk.
      if (iPosX > 20) {
        gocores = 0;
      } else {
    	mm = 1;
        iPosX += 4;
        iState = mm;
        iFrameDwell_Stuck += 1;
        if (iFrameDwell_Stuck > 2)
        {
          iFrameDwell_Stuck = 0;
          iWalkFrame += 1;
          if (iWalkFrame > 1) iWalkFrame = 0;
        }
      }

    }

    // Copies the current y into this pet's row of the scheduler's table on each update that gets
    // this far.
    EventScheduler.eventTable[penguin_id][3] = iPosY;
  }
}
