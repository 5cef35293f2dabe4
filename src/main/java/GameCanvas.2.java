import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a canvas for rendering game screens.
 */
class GameCanvas extends CanvasPlus implements Runnable {

    /**
     * Zero matches no case in drawScene, so this state only gets the black clear.
     */
    static final int SCENE_START = 0;
    static final int SCENE_MENU = 30;

    /**
     * The values handled by drawScene are 10, 15, 20, 30, 40, 50, 60, 90 and 200; any other value
     * falls to the default case.
     */
    int state; // Current state (scene)
    boolean busy; // Set while the canvas is being initialized

    Graphics backBuffer; // Double buffer for smooth drawing
    Image backImage; // Image used for double buffering

    Image[] bubbleSprites;
    Image[] overlayImages;
    Image[] cutsceneImages;
    Image[] enemySprites;
    Image backgroundImage;
    Image[] levelSprites;
    int frames; // Frame counter
    public int entryCount;
    static final int LINE_LIMIT = 100;
    int[] coords;
    byte[] buffer;
    private int phase;

    public int energy;

    int cameraX; // Camera X position
    int offsetY; // Camera Y offset
    int originX;
    int originY;
    /**
     * This must be true on the first paint. backImage and backBuffer are created only in that
     * branch, and drawScene and drawBackBuffer use them unguarded.
     */
    boolean needsInit; // Flag indicating whether the canvas needs initialization


    /**
     * Draws the current scene into the back buffer based on the state.
     */
    private void drawScene() {
        // Set the clipping region to cover the entire screen
        backBuffer.setClip(0, 0, 320, 320);

        // Clear the screen with a black rectangle
        backBuffer.setColor(0, 0, 0);
        // Every state starts from this black clear, so states without their own fill, and the
        // default case, show black.
        backBuffer.fillRect(0, 0, 320, 320);

        // Draw the appropriate scene based on the state
        switch (state) {
            case 10: {

                backBuffer.setColor(255, 255, 255); // White
                backBuffer.fillRect(0, 0, 320, 320);
                break;
            }
            case 15: {

                // Clear the screen with white color

                backBuffer.setColor(255, 255, 255); // white
                backBuffer.fillRect(0, 0, 320, 320);

                // The anchor 1 | 2 is HCENTER | VCENTER, so the overlay's centre lands on (120,
                // 163).
                backBuffer.drawImage(overlayImages[0],
                        120,
                        163,
                        1 | 2);

                break;
            }
            case 20: {

                // Clear the screen with black color

                backBuffer.setColor(0, 0, 0); // black
                backBuffer.fillRect(0, 0, 320, 320);

                // Top row

                a(backBuffer,
                        8,
                        0,
                        110,
                        110,
                        bubbleSprites[1],
                        -102,
                        0,
                        4 | 16);

                a(backBuffer,
                        122,
                        0,
                        110,
                        110,
                        bubbleSprites[1],
                        12,
                        0,
                        4 | 16);

                // Middle row

                a(backBuffer,
                        -55,
                        105,
                        110,
                        110,
                        bubbleSprites[1],
                        -385,
                        105,
                        4 | 16);

                a(backBuffer,
                        185,
                        105,
                        110,
                        110,
                        bubbleSprites[1],
                        -35,
                        105,
                        4 | 16);

                // Bottom row

                a(backBuffer,
                        8,
                        210,
                        110,
                        110,
                        bubbleSprites[1],
                        8,
                        210,
                        4 | 16);

                a(backBuffer,
                        122,
                        210,
                        110,
                        110,
                        bubbleSprites[1],
                        122,
                        210,
                        4 | 16);
                break;
            }
            case SCENE_MENU: {

                // Clear the screen with white color

                backBuffer.setColor(255, 255, 255); // white
                backBuffer.fillRect(0, 0, 320, 320);

                // Top row

                a(backBuffer,
                        8,
                        0,
                        110,
                        110,
                        levelSprites[9],
                        -102,
                        0,
                        4 | 16);

                a(backBuffer,
                        122,
                        0,
                        110,
                        110,
                        levelSprites[9],
                        12,
                        0,
                        4 | 16);

                // Middle row

                a(backBuffer,
                        -55,
                        105,
                        110,
                        110,
                        levelSprites[9],
                        -385,
                        105,
                        4 | 16);

                a(backBuffer,
                        185,
                        105,
                        110,
                        110,
                        levelSprites[9],
                        -35,
                        105,
                        4 | 16);

                // Bottom row

                a(backBuffer,
                        8,
                        210,
                        110,
                        110,
                        levelSprites[9],
                        8,
                        210,
                        4 | 16);

                a(backBuffer,
                        122,
                        210,
                        110,
                        110,
                        levelSprites[9],
                        122,
                        210,
                        4 | 16);

                // Draw the center tile

                a(backBuffer,
                        59,
                        99,
                        123,
                        123,
                        levelSprites[10],
                        -310,
                        99,
                        4 | 16);

                // Set the clipping region to cover the entire screen
                backBuffer.setClip(0, 0, 320, 320);

                backBuffer.drawImage(levelSprites[14],
                        4,
                        4,
                        4 | 16);

                // The anchor 1 | 32 is HCENTER | BOTTOM, so the image sits centred on x=120 with
                // its bottom edge at y=150.
                backBuffer.drawImage(levelSprites[0],
                        120,
                        150,
                        1 | 32);

                break;
            }
            case 40: {
                backBuffer.drawImage(cutsceneImages[0],
                        0,
                        10,
                        4 | 16);

                // Draw the ground strip tile by tile

                for (int i = 0; i < 22; i++) {
                    a(backBuffer,
                            i * 11,
                            215,
                            11,
                            105,
                            cutsceneImages[1],
                            i * 11 - 11,
                            215,
                            4 | 16);
                }

                a(backBuffer,
                        0,
                        215,
                        11,
                        105,
                        cutsceneImages[1],
                        0,
                        215,
                        4 | 16);

                a(backBuffer,
                        229,
                        215,
                        11,
                        105,
                        cutsceneImages[1],
                        207,
                        215,
                        4 | 16);

                break;
            }
            // These three states share the same background plus overlay.
            case 50:
            case 60:
            case 200: {

                backBuffer.drawImage(backgroundImage,
                        0,
                        0,
                        4 | 16);

                drawOverlay();

                break;
            }
            case 90: {

                // Clear the screen with white color

                backBuffer.setColor(255, 255, 255); // white
                backBuffer.fillRect(0, 0, 320, 320);

                // Top row

                a(backBuffer,
                        8,
                        0,
                        110,
                        110,
                        enemySprites[34],
                        -102,
                        0,
                        4 | 16);

                a(backBuffer,
                        122,
                        0,
                        110,
                        110,
                        enemySprites[34],
                        12,
                        0,
                        4 | 16);

                // Middle row

                a(backBuffer,
                        -55,
                        105,
                        110,
                        110,
                        enemySprites[34],
                        -385,
                        105,
                        4 | 16);

                a(backBuffer,
                        185,
                        105,
                        110,
                        110,
                        enemySprites[34],
                        -35,
                        105,
                        4 | 16);

                // Bottom row

                a(backBuffer,
                        8,
                        210,
                        110,
                        110,
                        enemySprites[34],
                        8,
                        210,
                        4 | 16);

                a(backBuffer,
                        122,
                        210,
                        110,
                        110,
                        enemySprites[34],
                        122,
                        210,
                        4 | 16);

                // Draw the center tile

                a(backBuffer,
                        59,
                        99,
                        123,
                        123,
                        enemySprites[40],
                        -310,
                        99,
                        4 | 16);

                // The clip is reset before the corner images so they can cover the full 320x320
                // buffer, whatever clip the preceding calls left.
                backBuffer.setClip(0, 0, 320, 320);

                backBuffer.drawImage(enemySprites[44],
                        4,
                        4,
                        4 | 16);

                // The anchor 8 | 16 is RIGHT | TOP, so the image's right edge is at x=240 whatever
                // its width.
                backBuffer.drawImage(enemySprites[35],
                        240,
                        0,
                        8 | 16);

                break;
            }
            // Unknown states keep the black clear from above.
            default:
                break;
        }
    }

    /**
     * Paints the canvas, including drawing the scene and handling initialization.
     * @param g The graphics context to use for drawing.
     */
    public void paint(Graphics g) {
    this.frames++;

    // Garbage collection is requested on every 100th paint only, e.g. at frames 100, 200, 300.
    if (this.frames % 100 == 0) {
        System.gc(); // Garbage collection
    }

    if (this.needsInit) {
        // The buffer must exist before drawScene below, which draws into backBuffer.
        this.backImage = Image.createImage(320, 320); // Create a double buffer
        this.backBuffer = this.backImage.getGraphics(); // Get its graphics context
        g.setColor(0, 0, 0); // Black background
        // This fills 16 pixels past the reported height, e.g. 336 rows for a 320-pixel-high
        // canvas.
        g.fillRect(0, 0, getWidth(), getHeight() + 16); // Fill the entire canvas
        this.needsInit = false; // Initialization complete
        // Font.getFont(0, 0, 8) is FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL.
        g.setFont(Font.getFont(0, 0, 8)); // Smaller font
        // busy stays true for the whole setup, from here until the first scene has been drawn.
        this.busy = true;
        // The state is set before drawScene so the first scene drawn is the plain white fill of
        // state 10.
        this.state = 10;
        initGame();
        loadResources();
        drawScene(); // Draw the scene
        this.busy = false;
    }

    // The font is set again on every paint because the graphics context passed in may differ
    // between calls.
    g.setFont(Font.getFont(0, 0, 8)); // Smaller font

    // Any exception while drawing is dropped, so paint never throws out to the platform and the
    // frame may be left partly drawn.
    try {
        drawScreen(g); // Draw the scene
    } catch (Exception ex) {
        // Drawing errors are ignored
    }
    }

    /**
     * Draws the back buffer to the given graphics context, translating it to the specified position.
     * @param g The graphics context to draw the back buffer to.
     */
    public void drawBackBuffer(Graphics g) {
    // The buffer is shifted by origin minus camera. For example, originX 0 and cameraX 40 draw it
    // at x=-40, showing content 40 pixels further right.
    g.drawImage(backImage, originX - cameraX, originY - offsetY, Graphics.TOP | Graphics.LEFT);
    }
}
