/*
 * A background thread watches a GameCanvas and loads or frees groups of images so they match a set
 * of request flags. Every 50 ms it checks the canvas state, and only in state 60 or 300 does it
 * run one pass of updateImages. Each pass handles the interface, four unit groups and eight boss
 * groups in a fixed order. A requested group whose array is null gets a new array filled by
 * game.loadImages, and its loaded flag is then set. A group that is not requested has its array
 * nulled and its release method on game called. The loader and the canvas share game.state,
 * game.background and the per-group image arrays, and System.gc is called around most loads and
 * releases.
 */
import javax.microedition.lcdui.Image;

class ImageLoader implements Runnable
{
    /**
     * Shared canvas: the loader thread reads its state and unit lists and writes its image arrays.
     */
    GameCanvas game;
    Thread thread;
    boolean running;
    boolean loadRequested;
    /**
     * Each ...Wanted flag is read on every pass of updateImages. True asks for that group's images
     * to be present, and false asks for them to be freed.
     */
    boolean interfaceWanted;
    boolean reloadPending;
    boolean bowmanWanted;
    boolean swordmanWanted;
    boolean lanserWanted;
    boolean banditWanted;
    boolean boss3Wanted;
    boolean boss4Wanted;
    boolean boss5Wanted;
    boolean boss6Wanted;
    boolean boss7Wanted;
    boolean boss8Wanted;
    boolean boss9Wanted;
    boolean boss10Wanted;
    /**
     * Each ...Loaded flag is cleared while its group is absent or being loaded. It becomes true
     * only after all of that group's loadImages calls have returned.
     */
    boolean interfaceLoaded;
    boolean bowmanLoaded;
    boolean swordmanLoaded;
    boolean lanserLoaded;
    boolean banditLoaded;
    boolean boss3Loaded;
    boolean boss4Loaded;
    boolean boss5Loaded;
    boolean boss6Loaded;
    boolean boss7Loaded;
    boolean boss8Loaded;
    boolean boss9Loaded;
    boolean boss10Loaded;
    boolean cleanupPending;
    
    /**
     * The polling thread starts before the constructor returns, so game must already be non-null.
     * run reads game.state straight away.
     */
    public ImageLoader(final GameCanvas game) {
        super();
        this.game = game;
        this.thread = new Thread(this);
        this.running = true;
        this.loadRequested = false;
        // All flags are cleared before the thread starts, so its first pass sees no group as
        // requested.
        this.resetFlags();
        this.thread.start();
    }
    
    /**
     * Clears every wanted and loaded flag and also reloadPending. loadRequested and cleanupPending
     * are left as they are. This frees nothing by itself: the next pass in state 60 or 300 finds
     * each group unwanted and releases any array still held.
     */
    public void resetFlags() {
        this.interfaceWanted = false;
        this.reloadPending = false;
        this.bowmanWanted = false;
        this.swordmanWanted = false;
        this.lanserWanted = false;
        this.banditWanted = false;
        this.boss3Wanted = false;
        this.boss4Wanted = false;
        this.boss5Wanted = false;
        this.boss6Wanted = false;
        this.boss7Wanted = false;
        this.boss8Wanted = false;
        this.boss9Wanted = false;
        this.boss10Wanted = false;
        this.interfaceLoaded = false;
        this.bowmanLoaded = false;
        this.swordmanLoaded = false;
        this.lanserLoaded = false;
        this.banditLoaded = false;
        this.boss3Loaded = false;
        this.boss4Loaded = false;
        this.boss5Loaded = false;
        this.boss6Loaded = false;
        this.boss7Loaded = false;
        this.boss8Loaded = false;
        this.boss9Loaded = false;
        this.boss10Loaded = false;
    }
    
    @Override
    public void run() {
        // Polls the game state forever; images are only managed in states 60 and 300
        while (true) {
            if (this.game.state == 60 || this.game.state == 300) {
                // In state 300 the four unit groups are forced unwanted on every pass, so they are
                // freed even if another thread has just requested them. The interface and boss
                // groups still follow their own flags there.
                if (this.game.state == 300) {
                    this.bowmanWanted = false;
                    this.swordmanWanted = false;
                    this.lanserWanted = false;
                    this.banditWanted = false;
                }
                this.updateImages();
            }
            // The 50 ms sleep sets the polling rate. An interrupt is swallowed and polling carries
            // on.
            try {
                Thread.sleep(50L);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Runs one pass over every group in a fixed order: interface, bowman, swordman, lancer,
     * bandit, then bosses 3 to 10. The whole pass shares one try block, so an exception from any
     * load silently ends the pass. Groups later in the order are then not touched until the next
     * pass.
     */
    public void updateImages() {
        try {
            // The interface is loaded only while background is null, so a background that is
            // already set is kept and no reload happens.
            if (this.interfaceWanted) {
                if (this.game.background == null) {
                    this.interfaceLoaded = false;
                    // background is taken from slot 0 of a fresh one-element uiImages, replacing
                    // whatever uiImages held before.
                    this.game.uiImages = new Image[1];
                    this.game.loadImages(this.game.uiImages, "interface", 0, 0, 7);
                    this.game.background = this.game.uiImages[0];
                    System.gc();
                    this.interfaceLoaded = true;
                }
            }
            else {
                this.interfaceLoaded = false;
                if (this.game.background != null) {
                    this.game.background = null;
                    System.gc();
                }
            }
            // With bowmen null this group counts as unwanted, and its images are released even if
            // bowmanWanted is true.
            if (this.bowmanWanted && this.game.bowmen != null) {
                // bowmanImages is a static field of GameCanvas, unlike the other groups' arrays,
                // which are instance fields of game.
                if (GameCanvas.bowmanImages == null) {
                    this.bowmanLoaded = false;
                    System.gc();
                    // There are four slots: slot 0 comes from the level switch below, and slots 1
                    // to 3 come from the single call after it.
                    GameCanvas.bowmanImages = new Image[4];
                    // Only the first load depends on the level of bowmen[0]. Levels 1 to 3 share
                    // variant 0, while 4, 5 and 6 pick 1, 2 and 3. Any other level skips that
                    // call, so slot 0 stays null.
                    switch (this.game.bowmen[0].variant) {
                        case 1:
                        case 2:
                        case 3: {
                            this.game.loadImages(GameCanvas.bowmanImages, "bowman", 0, 0, 0);
                            break;
                        }
                        case 4: {
                            this.game.loadImages(GameCanvas.bowmanImages, "bowman", 0, 0, 1);
                            break;
                        }
                        case 5: {
                            this.game.loadImages(GameCanvas.bowmanImages, "bowman", 0, 0, 2);
                            break;
                        }
                        case 6: {
                            this.game.loadImages(GameCanvas.bowmanImages, "bowman", 0, 0, 3);
                            break;
                        }
                    }
                    // Slots 1 to 3 use selector 4 whatever the level. For example, a level of 5
                    // loads slot 0 with selector 2, then slots 1 to 3 with selector 4. A level of
                    // 7 loads only slots 1 to 3.
                    this.game.loadImages(GameCanvas.bowmanImages, "bowman", 1, 3, 4);
                    System.gc();
                    this.bowmanLoaded = true;
                }
            }
            else {
                this.bowmanLoaded = false;
                // The release runs only while the array is non-null, and the array is nulled
                // first. So releaseBowmen is called once per loaded group, not on every pass.
                if (GameCanvas.bowmanImages != null) {
                    GameCanvas.bowmanImages = null;
                    this.game.releaseBowmen();
                    System.gc();
                }
            }
            // With swordmen null the group counts as unwanted and is released.
            if (this.swordmanWanted && this.game.swordmen != null) {
                // Unlike bowmen, this group's level is read from the field type of swordmen[0].
                if (this.game.swordmanImages == null) {
                    this.swordmanLoaded = false;
                    this.game.swordmanImages = new Image[3];
                    // Same scheme keyed on swordmen[0]: levels 0 to 2 use variant 0, and 3, 4
                    // and 5 use 1, 2 and 3. Other levels leave slot 0 null.
                    switch (this.game.swordmen[0].type) {
                        case 0:
                        case 1:
                        case 2: {
                            this.game.loadImages(this.game.swordmanImages, "swordman", 0, 0, 0);
                            break;
                        }
                        case 3: {
                            this.game.loadImages(this.game.swordmanImages, "swordman", 0, 0, 1);
                            break;
                        }
                        case 4: {
                            this.game.loadImages(this.game.swordmanImages, "swordman", 0, 0, 2);
                            break;
                        }
                        case 5: {
                            this.game.loadImages(this.game.swordmanImages, "swordman", 0, 0, 3);
                            break;
                        }
                    }
                    // Slots 1 and 2 use selector 4 for every level, after slot 0 was chosen by the
                    // switch.
                    this.game.loadImages(this.game.swordmanImages, "swordman", 1, 2, 4);
                    System.gc();
                    this.swordmanLoaded = true;
                }
            }
            else {
                this.swordmanLoaded = false;
                if (this.game.swordmanImages != null) {
                    this.game.swordmanImages = null;
                    // Same release-once pattern as bowmen: null the array, then call
                    // releaseSwordmen.
                    this.game.releaseSwordmen();
                    System.gc();
                }
            }
            // With lancers null the group counts as unwanted and is released.
            if (this.lanserWanted && this.game.lancers != null) {
                if (this.game.lancerImages == null) {
                    this.lanserLoaded = false;
                    this.game.lancerImages = new Image[3];
                    // Levels 1 to 3 of lancers.units[0] use variant 0, and 4 and 5 use 1 and 2.
                    // Other levels leave slot 0 null.
                    switch (this.game.lancers.units[0].level) {
                        case 1:
                        case 2:
                        case 3: {
                            this.game.loadImages(this.game.lancerImages, "lanser", 0, 0, 0);
                            break;
                        }
                        case 4: {
                            this.game.loadImages(this.game.lancerImages, "lanser", 0, 0, 1);
                            break;
                        }
                        case 5: {
                            this.game.loadImages(this.game.lancerImages, "lanser", 0, 0, 2);
                            break;
                        }
                    }
                    // Slots 1 and 2 use selector 3 for every level.
                    this.game.loadImages(this.game.lancerImages, "lanser", 1, 2, 3);
                    System.gc();
                    this.lanserLoaded = true;
                }
            }
            else {
                this.lanserLoaded = false;
                if (this.game.lancerImages != null) {
                    this.game.lancerImages = null;
                    this.game.releaseLancers();
                    System.gc();
                }
            }
            // Bandits have no unit-list guard and no level switch: one call fills slots 0 to 2.
            if (this.banditWanted) {
                if (this.game.banditImages == null) {
                    this.banditLoaded = false;
                    this.game.banditImages = new Image[3];
                    this.game.loadImages(this.game.banditImages, "bandit", 0, 2, 0);
                    System.gc();
                    this.banditLoaded = true;
                }
            }
            else {
                this.banditLoaded = false;
                if (this.game.banditImages != null) {
                    this.game.banditImages = null;
                    // releaseBandits runs once, when a held array is dropped.
                    this.game.releaseBandits();
                    System.gc();
                }
            }
            // boss3Images has five slots, and the calls below fill slots 0 to 2 from "boss3" and
            // slot 3 from "pic" with selector 1.
            if (this.boss3Wanted) {
                if (this.game.boss3Images == null) {
                    this.boss3Loaded = false;
                    this.game.boss3Images = new Image[5];
                    this.game.loadImages(this.game.boss3Images, "boss3", 0, 2, 0);
                    this.game.loadImages(this.game.boss3Images, "pic", 3, 3, 1);
                    System.gc();
                    this.boss3Loaded = true;
                }
            }
            else {
                this.boss3Loaded = false;
                if (this.game.boss3Images != null) {
                    this.game.boss3Images = null;
                    this.game.releaseBoss3();
                    System.gc();
                }
            }
            // From boss 4 on, the arrays are named by letter: boss4 uses itemImagesB, boss5 uses
            // C, boss6 D, boss7 E, boss8 F, boss9 G and boss10 H. Editing the wrong array here
            // frees or fills another boss's images.
            if (this.boss4Wanted) {
                if (this.game.itemImagesB == null) {
                    this.boss4Loaded = false;
                    // The groups from boss 4 on call System.gc before allocating as well as after
                    // loading.
                    System.gc();
                    this.game.itemImagesB = new Image[6];
                    // Slots 0 to 4 come from "boss4" and slot 5 from "pic" with selector 2.
                    this.game.loadImages(this.game.itemImagesB, "boss4", 0, 4, 0);
                    this.game.loadImages(this.game.itemImagesB, "pic", 5, 5, 2);
                    System.gc();
                    this.boss4Loaded = true;
                }
            }
            else {
                this.boss4Loaded = false;
                if (this.game.itemImagesB != null) {
                    this.game.itemImagesB = null;
                    this.game.releaseBoss4();
                    System.gc();
                }
            }
            if (this.boss5Wanted) {
                if (this.game.itemImagesC == null) {
                    this.boss5Loaded = false;
                    System.gc();
                    this.game.itemImagesC = new Image[6];
                    // Slots 0 to 4 come from "boss5" and slot 5 from "pic" with selector 3.
                    this.game.loadImages(this.game.itemImagesC, "boss5", 0, 4, 0);
                    this.game.loadImages(this.game.itemImagesC, "pic", 5, 5, 3);
                    System.gc();
                    this.boss5Loaded = true;
                }
            }
            else {
                this.boss5Loaded = false;
                if (this.game.itemImagesC != null) {
                    this.game.itemImagesC = null;
                    this.game.releaseBoss5();
                    System.gc();
                }
            }
            if (this.boss6Wanted) {
                if (this.game.itemImagesD == null) {
                    this.boss6Loaded = false;
                    System.gc();
                    this.game.itemImagesD = new Image[5];
                    // The order of slots is "boss6" in 0 to 2, "pic" with selector 4 in 3, then
                    // "boss6" with selector 3 in slot 4.
                    this.game.loadImages(this.game.itemImagesD, "boss6", 0, 2, 0);
                    this.game.loadImages(this.game.itemImagesD, "pic", 3, 3, 4);
                    this.game.loadImages(this.game.itemImagesD, "boss6", 4, 4, 3);
                    System.gc();
                    this.boss6Loaded = true;
                }
            }
            else {
                this.boss6Loaded = false;
                if (this.game.itemImagesD != null) {
                    this.game.itemImagesD = null;
                    this.game.releaseBoss6();
                    System.gc();
                }
            }
            if (this.boss7Wanted) {
                if (this.game.itemImagesE == null) {
                    this.boss7Loaded = false;
                    System.gc();
                    this.game.itemImagesE = new Image[6];
                    // "boss7" fills 0 to 2, "pic" with selector 5 fills 3, and "boss7" with
                    // selector 3 fills slots 4 and 5.
                    this.game.loadImages(this.game.itemImagesE, "boss7", 0, 2, 0);
                    this.game.loadImages(this.game.itemImagesE, "pic", 3, 3, 5);
                    this.game.loadImages(this.game.itemImagesE, "boss7", 4, 5, 3);
                    System.gc();
                    this.boss7Loaded = true;
                }
            }
            else {
                this.boss7Loaded = false;
                if (this.game.itemImagesE != null) {
                    this.game.itemImagesE = null;
                    this.game.releaseBoss7();
                    System.gc();
                }
            }
            if (this.boss8Wanted) {
                if (this.game.itemImagesF == null) {
                    this.boss8Loaded = false;
                    System.gc();
                    this.game.itemImagesF = new Image[7];
                    // Slot 6 takes "boss7" with selector 4. Since every group owns its own array,
                    // that image is loaded again here rather than taken from itemImagesE.
                    this.game.loadImages(this.game.itemImagesF, "boss8", 0, 4, 0);
                    this.game.loadImages(this.game.itemImagesF, "pic", 5, 5, 6);
                    this.game.loadImages(this.game.itemImagesF, "boss7", 6, 6, 4);
                    System.gc();
                    this.boss8Loaded = true;
                }
            }
            else {
                this.boss8Loaded = false;
                if (this.game.itemImagesF != null) {
                    this.game.itemImagesF = null;
                    this.game.releaseBoss8();
                    System.gc();
                }
            }
            if (this.boss9Wanted) {
                if (this.game.itemImagesG == null) {
                    this.boss9Loaded = false;
                    System.gc();
                    this.game.itemImagesG = new Image[6];
                    // Slots 0 to 3 come from "boss9", slot 4 from "boss7" with selector 4, and
                    // slot 5 from "pic" with selector 7.
                    this.game.loadImages(this.game.itemImagesG, "boss9", 0, 3, 0);
                    this.game.loadImages(this.game.itemImagesG, "boss7", 4, 4, 4);
                    this.game.loadImages(this.game.itemImagesG, "pic", 5, 5, 7);
                    System.gc();
                    this.boss9Loaded = true;
                }
            }
            else {
                this.boss9Loaded = false;
                if (this.game.itemImagesG != null) {
                    this.game.itemImagesG = null;
                    // releaseBoss9 is called once, when itemImagesG is dropped.
                    this.game.releaseBoss9();
                    System.gc();
                }
            }
            if (this.boss10Wanted) {
                if (this.game.itemImagesH == null) {
                    this.boss10Loaded = false;
                    System.gc();
                    this.game.itemImagesH = new Image[4];
                    // The four slots are "boss10" in 0 and 1, "boss7" with selector 4 in 2, and
                    // "pic" with selector 8 in 3.
                    this.game.loadImages(this.game.itemImagesH, "boss10", 0, 1, 0);
                    this.game.loadImages(this.game.itemImagesH, "boss7", 2, 2, 4);
                    this.game.loadImages(this.game.itemImagesH, "pic", 3, 3, 8);
                    System.gc();
                    this.boss10Loaded = true;
                }
            }
            else {
                this.boss10Loaded = false;
                if (this.game.itemImagesH != null) {
                    // This is the last group in the pass, and it is freed the same way as the
                    // others: null the array, then call releaseBoss10 once.
                    this.game.itemImagesH = null;
                    this.game.releaseBoss10();
                    System.gc();
                }
            }
        }
        catch (Exception ex) {}
    }
}
