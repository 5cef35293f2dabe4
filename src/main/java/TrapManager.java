/*
 * Keeps up to five pickups on the playfield in a fixed table of int slots, where type 0 marks a
 * slot as free. spawn places a pickup in the first free slot. update ages and animates each
 * pickup, passes its type to the board's applyPowerUp when the player overlaps it, and then clears
 * it. paint draws each pickup from a strip of the game's background image through a small clip.
 * spawn raises the image loader's interfaceWanted flag, and update lowers it once a pass finds no
 * occupied slot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TrapManager
{
  GameCanvas game;
  /**
   * Sets how many pickups can exist at once; the constructor sizes the slot table from it.
   */
  public static int SLOT_COUNT = 5;
  // Per slot: [0] type (0 = free), [1] x, [2] y, [3] animation tick, [4] type cycle tick, [5] age
  private int[][] slots = null;
  
  public TrapManager(GameCanvas gameRef)
  {
    this.game = gameRef;
    
    this.slots = new int[SLOT_COUNT][6];
    // Every slot starts at type 0, so all are free until spawn fills one.
    for (int slotIdx = 0; slotIdx < SLOT_COUNT; slotIdx++)
    {
      for (int fieldIdx = 0; fieldIdx < 6; fieldIdx++) {
        this.slots[slotIdx][fieldIdx] = 0;
      }
    }
  }
  
  /**
   * Clamps the position, then fills the first free slot and resets its ticks and age. If all slots
   * are taken, the pickup is not stored. A type of 0 would leave the slot looking free.
   */
  public void spawn(int type, int x, int y)
  {
    this.game.imageLoader.interfaceWanted = true;
    // Example: x=5 becomes 30 and x=315 becomes 290.
    if (x < 10) {
      x = 30;
    } else if (x > 320 - 10) {
      x = 320 - 30;
    }
    // y is first pushed down 15, then held between 145 (if under 135) and 305 (if past 320). For
    // example, y=100 becomes 115, which is below 135, so it ends up as 145.
    y += 15;
    if (y < 320 - 185) {
      y = 320 - 185 + 10;
    } else if (y > 320) {
      y = 320 - 15;
    }
    int freeSlot = 0;
    while (freeSlot < SLOT_COUNT)
    {
      if (this.slots[freeSlot][0] != 0)
      {
        freeSlot++;
      }
      else
      {
        this.slots[freeSlot][0] = type;
        this.slots[freeSlot][1] = x;
        this.slots[freeSlot][2] = y;
        this.slots[freeSlot][3] = 0;
        this.slots[freeSlot][4] = 0;
        this.slots[freeSlot][5] = 0;
        break;
      }
    }
  }
  
  /**
   * Draws each occupied slot as a cell 21 pixels tall, cut from game.background. The clip is set
   * at the slot's screen position, and the image is offset so the wanted column lands inside it;
   * anchor 20 means top-left. Each type picks its own source column (offset 0 to 92) and width (12
   * to 29).
   */
  public void paint(Graphics g)
  {
    for (int slotIdx = 0; slotIdx < SLOT_COUNT; slotIdx++)
    {
      if (this.slots[slotIdx][0] != 0)
      {
        // Once a slot is 250 frames old it blinks before disappearing
        switch (this.slots[slotIdx][0])
        {
        case 1: 
          // From age 250 the pickup shows only when age % 4 is 0 or 1, so it blinks every two
          // frames until update removes it after 300.
          if ((this.slots[slotIdx][5] < 250) || 
            (this.slots[slotIdx][5] % 4 < 2))
          {
            // When the animation tick % 8 is at most 2, the image is raised another 21 pixels so
            // its second row shows. Types 1 to 4 spend 3 of every 8 frames on that row, and types
            // 5 to 8 spend 4 (the <= 3 test).
            drawClipped(g, game.originX - game.cameraX + this.slots[slotIdx][1], 
              game.originY + this.slots[slotIdx][2] - 21, 13, 21, 
              game.background, game.originX - game.cameraX + this.slots[slotIdx][1] - 36, 
              game.originY + this.slots[slotIdx][2] - 
              (this.slots[slotIdx][3] % 8 <= 2 ? 21 : 0) - 
              21, 20);
          }
          break;
        case 2: 
          if ((this.slots[slotIdx][5] < 250) || 
            (this.slots[slotIdx][5] % 4 < 2))
          {
            drawClipped(g, game.originX - game.cameraX + this.slots[slotIdx][1], 
              game.originY + this.slots[slotIdx][2] - 21, 12, 21, 
              game.background, game.originX - game.cameraX + this.slots[slotIdx][1] - 49, 
              game.originY + this.slots[slotIdx][2] - 
              (this.slots[slotIdx][3] % 8 <= 2 ? 21 : 0) - 
              21, 20);
          }
          break;
        case 3: 
          if ((this.slots[slotIdx][5] < 250) || 
            (this.slots[slotIdx][5] % 4 < 2))
          {
            drawClipped(g, game.originX - game.cameraX + this.slots[slotIdx][1], 
              game.originY + this.slots[slotIdx][2] - 21, 12, 21, 
              game.background, game.originX - game.cameraX + this.slots[slotIdx][1] - 24, 
              game.originY + this.slots[slotIdx][2] - 
              (this.slots[slotIdx][3] % 8 <= 2 ? 21 : 0) - 
              21, 20);
          }
          break;
        case 4: 
          if ((this.slots[slotIdx][5] < 250) || 
            (this.slots[slotIdx][5] % 4 < 2))
          {
            drawClipped(g, game.originX - game.cameraX + this.slots[slotIdx][1], 
              game.originY + this.slots[slotIdx][2] - 21, 12, 21, 
              game.background, game.originX - game.cameraX + this.slots[slotIdx][1], 
              game.originY + this.slots[slotIdx][2] - 
              (this.slots[slotIdx][3] % 8 <= 2 ? 21 : 0) - 
              21, 20);
          }
          break;
        case 5: 
          if ((this.slots[slotIdx][5] < 250) || 
            (this.slots[slotIdx][5] % 4 < 2))
          {
            drawClipped(g, game.originX - game.cameraX + this.slots[slotIdx][1], 
              game.originY + this.slots[slotIdx][2] - 21, 12, 21, 
              game.background, game.originX - game.cameraX + this.slots[slotIdx][1] - 12, 
              game.originY + this.slots[slotIdx][2] - 
              (this.slots[slotIdx][3] % 8 <= 3 ? 21 : 0) - 
              21, 20);
          }
          break;
        case 6: 
          if ((this.slots[slotIdx][5] < 250) || 
            (this.slots[slotIdx][5] % 4 < 2))
          {
            drawClipped(g, game.originX - game.cameraX + this.slots[slotIdx][1], 
              game.originY + this.slots[slotIdx][2] - 21, 15, 21, 
              game.background, game.originX - game.cameraX + this.slots[slotIdx][1] - 61, 
              game.originY + this.slots[slotIdx][2] - 
              (this.slots[slotIdx][3] % 8 <= 3 ? 21 : 0) - 
              21, 20);
          }
          break;
        case 7: 
          if ((this.slots[slotIdx][5] < 250) || 
            (this.slots[slotIdx][5] % 4 < 2))
          {
            drawClipped(g, game.originX - game.cameraX + this.slots[slotIdx][1], 
              game.originY + this.slots[slotIdx][2] - 21, 15, 21, 
              game.background, game.originX - game.cameraX + this.slots[slotIdx][1] - 77, 
              game.originY + this.slots[slotIdx][2] - 
              (this.slots[slotIdx][3] % 8 <= 3 ? 21 : 0) - 
              21, 20);
          }
          break;
        case 8: 
          if ((this.slots[slotIdx][5] < 250) || 
            (this.slots[slotIdx][5] % 4 < 2))
          {
            drawClipped(g, game.originX - game.cameraX + this.slots[slotIdx][1], 
              game.originY + this.slots[slotIdx][2] - 21, 29, 21, 
              game.background, game.originX - game.cameraX + this.slots[slotIdx][1] - 92, 
              game.originY + this.slots[slotIdx][2] - 
              (this.slots[slotIdx][3] % 8 <= 3 ? 21 : 0) - 
              21, 20);
          }
          break;
        }
        // Restores the full 240 by 320 clip after each occupied slot.
        g.setClip(game.originX, game.originY, 240, 320);
        g.setColor(255, 0, 0);
      }
    }
  }
  
  /**
   * Draws img clipped to a rectangle one pixel narrower and shorter than the size given, then
   * restores the full-screen clip so later drawing is not cut off.
   */
  public void drawClipped(Graphics g, int clipX, int clipY, int clipWidth, int clipHeight, 
    Image img, int x, int y, int anchor)
  {
    g.setClip(clipX, clipY, clipWidth - 1, clipHeight - 1);
    g.drawImage(img, x, y, anchor);
    g.setClip(game.originX, game.originY, 240, 320);
  }
  
  /**
   * Runs once per frame; only occupied slots are counted, advanced and tested.
   */
  public void update()
  {
    int activeCount = 0;
    for (int slotIdx = 0; slotIdx < SLOT_COUNT; slotIdx++)
    {
      if (this.slots[slotIdx][0] != 0)
      {
        activeCount++;
        this.slots[slotIdx][3] += 1;
        // Types 1..3 cycle through each other every 60 frames
        if (this.slots[slotIdx][0] < 4)
        {
          this.slots[slotIdx][4] += 1;
          // The counter must exceed 60, so a switch happens on the 61st update, and type 3 wraps
          // back to 1.
          if (this.slots[slotIdx][4] > 60)
          {
            this.slots[slotIdx][4] = 0;
            this.slots[slotIdx][0] += 1;
            if (this.slots[slotIdx][0] > 3) {
              this.slots[slotIdx][0] = 1;
            }
          }
        }
        if ((this.slots[slotIdx][0] > 0) && (this.slots[slotIdx][0] < 8))
        {
          // Overlap box around the slot's point, skipped while board.state is 6 or 7. Example: a
          // pickup at (100, 200) is taken when playerX is 89..117 and playerY is 186..204.
          if ((this.game.board.playerX > this.slots[slotIdx][1] - 12) && 
            (this.game.board.playerX < this.slots[slotIdx][1] + 18) && 
            (this.game.board.playerY > this.slots[slotIdx][2] - 15) && 
            (this.game.board.playerY < this.slots[slotIdx][2] + 5) && 
            (this.game.board.state != 6) && (this.game.board.state != 7))
          {
            // Only types 4 to 7 play sound 17 here; the cycling types 1 to 3 are taken silently.
            if (this.slots[slotIdx][0] > 3) {
              this.game.playSound(17);
            }
            this.game.board.applyPowerUp(this.slots[slotIdx][0]);
            // Clears fields 0 to 4, which frees the slot. The age in field 5 stays until spawn
            // reuses the slot and resets it.
            for (int i = 0; i < 5; i++) {
              this.slots[slotIdx][i] = 0;
            }
          }
        }
        else if ((this.slots[slotIdx][0] == 8) && 
          (this.game.board.playerX > this.slots[slotIdx][1] + 5) && 
          (this.game.board.playerX < this.slots[slotIdx][1] + 26) && 
          (this.game.board.playerY > this.slots[slotIdx][2] - 18) && 
          (this.game.board.playerY < this.slots[slotIdx][2] + 8) && 
          (this.game.board.state != 6) && (this.game.board.state != 7))
        {
          // Type 8 uses a wider box shifted right: for a pickup at (100, 200), playerX must be
          // 106..125 and playerY 183..207.
          this.game.playSound(17);
          this.game.board.applyPowerUp(this.slots[slotIdx][0]);
          for (int i = 0; i < 5; i++) {
            this.slots[slotIdx][i] = 0;
          }
        }
        // Age advances even on the frame a pickup is taken; once it passes 300, the slot is freed.
        this.slots[slotIdx][5] += 1;
        if (this.slots[slotIdx][5] > 300)
        {
          for (int i = 0; i < 5; i++) {
            this.slots[slotIdx][i] = 0;
          }
        }
      }
    }
    // activeCount is taken before any clearing in this pass, so the flag drops one update after
    // the last pickup goes.
    if (activeCount == 0) {
      this.game.imageLoader.interfaceWanted = false;
    }
  }
}
