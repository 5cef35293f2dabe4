import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends CanvasPlus implements Runnable {
    int cameraX;
    int originX;
    int originY;
    private int mode;
    Player player;
    int delayTimer;
    Image[] badgeImages;
    Image[] sprites;
    public int entryCount;

    // Draws the effect overlays that go with the player's current state and animation frame.
    private void drawStatus(final Graphics graphics) {
        // Every position below is built from one base point: playerX - cameraX - originX -
        // (playerWidth >> 1) across, and playerY + originY - playerHeight down. With playerWidth
        // 40, the half-width shift is 20. A state, phase or frame with no case here draws nothing.
        // Within a case, later draws paint over earlier ones.
        switch (player.state) {
            case 5:
                // phase and facing are read as static fields of Player, not from this.player, so
                // every Player object shares them.
                switch (Player.phase) {
                    default:
                        break;
                    case 1:
                        switch (this.player.frame) {
                            case 3:
                            case 4:
                                // With facing 0 the 12×74 box starts 79 right of the base. Each
                                // unit of facing moves it 122 left, so facing 1 puts it at -43.
                                // The image is drawn 28 left of the box, and 74 higher (one box
                                // height) per unit of facing, so facing changes which band of
                                // badgeImages[1] lines up with the box.
                                this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 79 - Player.facing * 122, this.player.playerY + this.originY - this.player.playerHeight - 12, 12, 74, this.badgeImages[1], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 79 - Player.facing * 122 - 28, this.player.playerY + this.originY - this.player.playerHeight - Player.facing * 74 - 12, 20);
                        }
                        break;
                    case 2:
                        switch (this.player.frame) {
                            case 3:
                            case 4:
                                // Same scheme with a 36-wide box: 59 - 102·facing gives 59 or -43,
                                // and the image sits 99 left of the box.
                                this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 59 - Player.facing * 102, this.player.playerY + this.originY - this.player.playerHeight - 12, 36, 74, this.badgeImages[1], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 59 - Player.facing * 102 - 99, this.player.playerY + this.originY - this.player.playerHeight - Player.facing * 74 - 12, 20);
                        }
                        break;
                    case 3:
                        switch (this.player.frame) {
                            case 1:
                            case 2:
                                // Here the image and the box share the same x, so the image's left
                                // edge is the part aligned with the 28-wide box.
                                this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 59 - Player.facing * 95, this.player.playerY + this.originY - this.player.playerHeight - 12, 28, 74, this.badgeImages[1], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 59 - Player.facing * 95, this.player.playerY + this.originY - this.player.playerHeight - Player.facing * 74 - 12, 20);
                                break;
                            case 3:
                            case 4:
                                this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 79 - Player.facing * 122, this.player.playerY + this.originY - this.player.playerHeight - 12, 12, 74, this.badgeImages[1], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 79 - Player.facing * 122 - 28, this.player.playerY + this.originY - this.player.playerHeight - Player.facing * 74 - 12, 20);
                        }
                        break;
                    case 4:
                        switch (this.player.frame) {
                            case 1:
                            case 2:
                                // The 59-wide box is at 39 - 75·facing (39 or -36), with the image
                                // 40 to its left.
                                this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 39 - Player.facing * 75, this.player.playerY + this.originY - this.player.playerHeight - 12, 59, 74, this.badgeImages[1], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 39 - Player.facing * 75 - 40, this.player.playerY + this.originY - this.player.playerHeight - Player.facing * 74 - 12, 20);
                                break;
                            case 3:
                            case 4:
                                this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 59 - Player.facing * 102, this.player.playerY + this.originY - this.player.playerHeight - 12, 36, 74, this.badgeImages[1], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 59 - Player.facing * 102 - 99, this.player.playerY + this.originY - this.player.playerHeight - Player.facing * 74 - 12, 20);
                        }
                        break;
                    case 5:
                        switch (this.player.frame) {
                            case 4:
                            case 5:
                            case 6:
                                // The widest box in this phase, 83 wide, at 19 - 65·facing (19 or
                                // -46). The image is 135 left of it.
                                this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 19 - Player.facing * 65, this.player.playerY + this.originY - this.player.playerHeight - 12, 83, 74, this.badgeImages[1], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 19 - Player.facing * 65 - 135, this.player.playerY + this.originY - this.player.playerHeight - Player.facing * 74 - 12, 20);
                                break;
                            case 7:
                            case 8:
                                // The box is at 49 - 72·facing (49 or -23), with the image 218
                                // left of it.
                                this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 49 - Player.facing * 72, this.player.playerY + this.originY - this.player.playerHeight - 12, 36, 74, this.badgeImages[1], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 49 - Player.facing * 72 - 218, this.player.playerY + this.originY - this.player.playerHeight - Player.facing * 74 - 12, 20);
                        }
                        break;
                }
                break;
            // Frames 4–21 draw pieces placed relative to the player. Frames 22–43 instead step
            // sprites[3] right by 40 every two frames (100, 140, … 420) and then by 20 to 440.
            // They also add rows of sprites[4] and sprites[5] at fixed screen coordinates. Those
            // rows leave out cameraX and originX, so they stay put when the camera moves.
            case 10:
                switch (this.player.frame) {
                    case 4:
                    case 5:
                    case 6:
                        // The box and the image differ by 516, so the part of sprites[0] 516
                        // pixels from its left edge is what lands in the 48×83 box.
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 3, this.player.playerY + this.originY - this.player.playerHeight - 35, 48, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 3 - 516, this.player.playerY + this.originY - this.player.playerHeight - 35, 20);
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 37, this.player.playerY + this.originY - this.player.playerHeight - 28, 125, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 37 - 209, this.player.playerY + this.originY - this.player.playerHeight - 28, 20);
                        this.drawRepeatX(graphics, this.sprites[1], this.player.playerX - this.cameraX + this.originX - (this.player.playerWidth >> 1) + 5, this.player.playerY + this.originY - this.player.playerHeight - 57, 1, 2, 20);
                        break;
                    case 7:
                    case 8:
                    case 9:
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 3, this.player.playerY + this.originY - this.player.playerHeight - 35, 48, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 3 - 516, this.player.playerY + this.originY - this.player.playerHeight - 35, 20);
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 17, this.player.playerY + this.originY - this.player.playerHeight - 28, 91, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 17 - 72, this.player.playerY + this.originY - this.player.playerHeight - 28, 20);
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 5, this.player.playerY + this.originY - this.player.playerHeight - 98, 46, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 5 - 163, this.player.playerY + this.originY - this.player.playerHeight - 98, 20);
                        break;
                    case 10:
                    case 11:
                    case 12:
                        // The image and the box start at the same x here, so the first 72 pixels
                        // of sprites[0] line up with the box.
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 13, this.player.playerY + this.originY - this.player.playerHeight - 28, 72, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 13, this.player.playerY + this.originY - this.player.playerHeight - 28, 20);
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 3, this.player.playerY + this.originY - this.player.playerHeight - 35, 48, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 3 - 516, this.player.playerY + this.originY - this.player.playerHeight - 35, 20);
                        this.drawRepeatX(graphics, this.sprites[1], this.player.playerX - this.cameraX + this.originX - (this.player.playerWidth >> 1) + 5, this.player.playerY + this.originY - this.player.playerHeight - 57, 1, 2, 20);
                        // sprites[2] is placed from originX - cameraX + playerX, with no
                        // half-width term and 33 to the left. Vertically it sits 50 above originY
                        // whatever playerY is.
                        graphics.drawImage(this.sprites[2], this.originX - this.cameraX + this.player.playerX - 33, this.originY - 50, 20);
                        break;
                    case 13:
                    case 14:
                    case 15:
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 13, this.player.playerY + this.originY - this.player.playerHeight - 28, 72, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 13, this.player.playerY + this.originY - this.player.playerHeight - 28, 20);
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 3, this.player.playerY + this.originY - this.player.playerHeight - 35, 48, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 3 - 516, this.player.playerY + this.originY - this.player.playerHeight - 35, 20);
                        this.drawRepeatX(graphics, this.sprites[1], this.player.playerX - this.cameraX + this.originX - (this.player.playerWidth >> 1) + 5, this.player.playerY + this.originY - this.player.playerHeight - 57, 2, 2, 20);
                        break;
                    case 16:
                    case 17:
                    case 18:
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 13, this.player.playerY + this.originY - this.player.playerHeight - 28, 72, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 13, this.player.playerY + this.originY - this.player.playerHeight - 28, 20);
                        // badgeImages[0] is drawn between the sprites[0] pieces. The pieces at +40
                        // and +41 that follow paint over it where they overlap.
                        this.drawRepeatGrid(graphics, this.badgeImages[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1), this.player.playerY + this.originY - this.player.playerHeight, 4, 1, 18, 2, 20);
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 40, this.player.playerY + this.originY - this.player.playerHeight - 35, 51, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 40 - 412, this.player.playerY + this.originY - this.player.playerHeight - 35, 20);
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 41, this.player.playerY + this.originY - this.player.playerHeight - 32, 54, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 41 - 463, this.player.playerY + this.originY - this.player.playerHeight - 32, 20);
                        // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so originX - cameraX is the
                        // right edge of sprites[3]. The anchor 20 used elsewhere is TOP | LEFT. In
                        // frames 19–21 this edge moves to +60.
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX, this.originY + 40, 24);
                        break;
                    case 19:
                    case 20:
                    case 21:
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 10, this.player.playerY + this.originY - this.player.playerHeight - 28, 78, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 10 - 334, this.player.playerY + this.originY - this.player.playerHeight - 28, 20);
                        this.drawRepeatGrid(graphics, this.badgeImages[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1), this.player.playerY + this.originY - this.player.playerHeight, 4, 1, 18, 2, 20);
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 40, this.player.playerY + this.originY - this.player.playerHeight - 35, 51, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 40 - 412, this.player.playerY + this.originY - this.player.playerHeight - 35, 20);
                        this.drawClippedImage(graphics, this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 41, this.player.playerY + this.originY - this.player.playerHeight - 32, 54, 83, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 41 - 463, this.player.playerY + this.originY - this.player.playerHeight - 32, 20);
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 60, this.originY + 40, 24);
                        break;
                    case 22:
                    case 23:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 100, this.originY + 40, 24);
                        // Each drawTiledH row is keyed by its x and y pair. From one frame pair to
                        // the next, a row's fourth argument rises by one until it equals the
                        // fifth: 6 for sprites[4], 3 for sprites[5]. The pair after that leaves
                        // the row out. For example, row (30, 140) goes 1 through 6 over frames
                        // 22–33 and is gone from 34.
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 1, 6, 20);
                        break;
                    case 24:
                    case 25:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 140, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 2, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 1, 6, 20);
                        break;
                    case 26:
                    case 27:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 180, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 3, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 12, 232, 1, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 2, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 1, 6, 20);
                        break;
                    case 28:
                    case 29:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 220, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 4, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 12, 232, 2, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 3, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 42, 192, 1, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 2, 6, 20);
                        break;
                    case 30:
                    case 31:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 260, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 5, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 12, 232, 3, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 4, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 42, 192, 2, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 3, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 72, 222, 1, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 1, 6, 20);
                        break;
                    case 32:
                    case 33:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 300, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 6, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 5, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 42, 192, 3, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 4, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 72, 222, 2, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 2, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 1, 6, 20);
                        break;
                    case 34:
                    case 35:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 340, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 6, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 5, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 72, 222, 3, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 3, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 112, 182, 1, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 2, 6, 20);
                        break;
                    case 36:
                    case 37:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 380, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 6, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 4, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 112, 182, 2, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 3, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 152, 232, 1, 3, 20);
                        break;
                    case 38:
                    case 39:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 420, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 5, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 112, 182, 3, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 4, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 152, 232, 2, 3, 20);
                        break;
                    case 40:
                    case 41:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 440, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 6, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 5, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 152, 232, 3, 3, 20);
                        break;
                    case 42:
                    case 43:
                        // The last pair keeps only row (170, 140), at 6 of 6. Frames past 43 draw
                        // nothing.
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 6, 6, 20);
                        break;
                }
                break;
            // This state starts from offsetX instead of playerX. It passes subFrame as the third
            // argument, so that field, not the frame number, sets this draw from frame to frame.
            case 12:
                switch (this.player.frame) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // 36 - 80·facing gives +36 for facing 0 and -44 for facing 1.
                        this.drawRepeatX(graphics, this.sprites[1], this.player.offsetX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 36 - Player.facing * 80, this.player.playerY + this.originY - this.player.playerHeight + 22, this.player.subFrame, 3, 20);
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        // 28 + (facing - 1)·80 gives -52 for facing 0 and +28 for facing 1. This
                        // mirrors frames 3–6 to the other side of the player.
                        this.drawRepeatX(graphics, this.sprites[1], this.player.offsetX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 28 + (Player.facing - 1) * 80, this.player.playerY + this.originY - this.player.playerHeight + 22, this.player.subFrame, 3, 20);
                        break;
                }
                break;
            case 14:
                switch (this.player.frame) {
                    case 2:
                    case 3:
                        // facing + 1 is passed as a grid argument, giving 1 for facing 0 and 2 for
                        // facing 1. The x shift is 20 - 75·facing, so 20 or -55.
                        this.drawRepeatGrid(graphics, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 20 - Player.facing * 75, this.player.playerY + this.originY - this.player.playerHeight, 1, Player.facing + 1, 2, 2, 20);
                        break;
                    case 4:
                    case 5:
                        // Only the third argument differs from frames 2–3: 2 instead of 1.
                        this.drawRepeatGrid(graphics, this.sprites[0], this.player.playerX - this.cameraX - this.originX - (this.player.playerWidth >> 1) + 20 - Player.facing * 75, this.player.playerY + this.originY - this.player.playerHeight, 2, Player.facing + 1, 2, 2, 20);
                        break;
                }
                break;
            case 15:
                // While slotsBusy is set, state 15 draws no overlay at all.
                if (this.player.slotsBusy) {
                    break;
                }
                switch (this.player.frame) {
                    case 0:
                    case 1:
                        // With slotIndex 0 this guard stops slotX[-1] from being read, which would
                        // throw ArrayIndexOutOfBoundsException. In that case frames 0–1 draw
                        // nothing.
                        if (this.player.slotIndex - 1 >= 0) {
                            this.drawTiledH(graphics, this.sprites[0], this.player.slotX[this.player.slotIndex - 1] - this.cameraX - this.originX - (this.player.playerWidth >> 1) - 6, this.player.slotY[this.player.slotIndex - 1] + this.originY - this.player.playerHeight + 2, 1, 2, 20);
                            break;
                        }
                        break;
                    case 3:
                    case 4:
                        // No guard here, so slotIndex must be a valid index into both slotX and
                        // slotY or this throws. Frame 2 draws nothing.
                        this.drawRepeatX(graphics, this.sprites[1], this.player.slotX[this.player.slotIndex] - this.cameraX - this.originX - (this.player.playerWidth >> 1), this.player.slotY[this.player.slotIndex] + this.originY - this.player.playerHeight + 22, 1, 3, 20);
                        break;
                }
                break;
        }
    }
}
