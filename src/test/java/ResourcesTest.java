/*
 * Loads the listed image packs, pictures, texts, maps and MIDI sounds by name, mostly through the
 * game's own loaders. This checks their parsing as well as that the files are there. Texts and
 * maps are read one after another into the fields of a single started game, so each load
 * overwrites the last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/** Every resource the code names, read through the game's own loaders. */
public class ResourcesTest {
    @After
    public void tearDown() {
        Emu.stop();
    }

    @Test
    public void everyPackTextMapAndSoundLoads() throws Exception {
        GameCanvas game = Emu.start();
        Emu.waitFor("the first screen is set up", () -> game.introCounters != null);
        // This is set once the first screen exists, so the loads below do not race the game's tick
        // for the same fields.
        game.busy = true; // the game's own tick stays out of the way

        Object[][] packs = {{"Skill", 11}, {"bandit", 3}, {"bgsub", 25}, {"boss3", 3}, {"boss4", 5},
            {"boss5", 5}, {"boss6", 4}, {"boss7", 5}, {"boss8", 5}, {"boss9", 4}, {"boss10", 2},
            {"bowman", 7}, {"ending", 2}, {"gameover", 6}, {"inmenu", 10}, {"interface", 8},
            {"jumong", 16}, {"lanser", 5}, {"logo", 3}, {"mainmenu", 8}, {"menu", 14}, {"num", 11},
            {"ok", 2}, {"opening", 9}, {"option", 31}, {"pic", 13}, {"rank", 7}, {"s", 10},
            {"swordman", 6}};
        for (Object[] p : packs) {
            int n = (Integer) p[1];
            Image[] images = new Image[n];
            // Each pack name is loaded as entries 0 to n-1, and a null entry fails the test.
            game.loadImages(images, (String) p[0], 0, n - 1, 0);
            for (int i = 0; i < n; i++) {
                assertNotNull(p[0] + " entry " + i, images[i]);
            }
        }
        assertNotNull(Image.createImage("/img/dust.png"));
        for (int i = 1; i <= 5; i++) {
            assertNotNull(Image.createImage("/img/impact_" + i + ".png"));
        }

        game.loadText();
        assertNotNull("text.txt has an entry for every index drawn", game.strings[85]);

        int id = 100;
        String[] story = {"opening", "ending"};
        for (String name : story) {
            // Mode 1 is used for the story texts and mode 0 for talks, which begin with a portrait
            // index.
            loadText(game, id++, "/txt/" + name + ".txt", 1);
        }
        for (int n = 1; n <= 10; n++) {
            loadText(game, id++, "/txt/" + n + "stage_story.txt", 1);
            loadText(game, id++, "/txt/" + n + "stage_clear_talking.txt", 0);
            // Stage 10 has no plain start or boss talk; its four numbered talks are loaded after
            // the loop.
            if (n <= 9) {
                loadText(game, id++, "/txt/" + n + "stage_start_talking.txt", 0);
            }
            if (n >= 3 && n <= 9) {
                loadText(game, id++, "/txt/" + n + "stage_boss_talking.txt", 0);
            }
        }
        String[] last = {"10stage_boss_talking1", "10stage_boss_talking2", "10stage_start_talking3",
            "10stage_boss_talking4"};
        for (String name : last) {
            loadText(game, id++, "/txt/" + name + ".txt", 0);
        }

        // waves x rows per wave, as enterScreen sizes them
        int[][] stages = {{6, 7}, {7, 9}, {8, 8}, {8, 9}, {8, 9}, {8, 8}, {8, 9}, {9, 9}, {10, 10}, {11, 10}};
        for (int n = 1; n <= 10; n++) {
            loadMap(game, "/txt/" + n + "stage.txt", stages[n - 1][0], stages[n - 1][1]);
        }
        // The four challenge maps all have 11 waves; only their rows differ.
        int[] challengeRows = {13, 12, 11, 13};
        for (int n = 1; n <= 4; n++) {
            loadMap(game, "/txt/m" + n + ".txt", 11, challengeRows[n - 1]);
        }

        int[] sounds = {1, 2, 3, 5, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
            26, 27, 28, 29, 30, 31, 32, 33, 34, 36, 37, 38};
        for (int s : sounds) {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/sound/" + s + ".mid"));
            // readInt reads the first four bytes big-endian, and they must be the header tag that
            // every Standard MIDI File starts with.
            assertEquals("/sound/" + s + ".mid is a MIDI file", 0x4d546864, in.readInt());
            in.close();
        }
    }

    private static void loadText(GameCanvas game, int id, String path, int mode) throws Exception {
        game.state = 100; // a talk loaded here stays on this screen
        game.loadText(id, path, mode, 220, false);
        // Labels and frame indexes are read back by reflection right after each load.
        assertTrue(path, ((String[]) Emu.field(game, "labels"))[0].length() > 0);
        if (mode == 0) {
            int portrait = ((int[]) Emu.field(game, "frameIndexes"))[0];
            // A talk's first frame index must fall in 0 to 13 to count as a portrait.
            assertTrue(path + " starts with a portrait", portrait >= 0 && portrait < 14);
        }
    }

    private static void loadMap(GameCanvas game, String path, int waves, int rows) {
        game.mapRows = waves;
        game.mapCols = rows;
        game.mapDepth = 7;
        // The array is sized to the expected waves and rows, each row 7 entries deep, before
        // loadMap fills it.
        game.mapTiles = new int[waves][rows][7];
        for (int[][] wave : game.mapTiles) {
            for (int[] row : wave) {
                // Filling with -1 makes any entry the loader did not write fail the >= 0 checks
                // below.
                java.util.Arrays.fill(row, -1);
            }
        }
        game.loadMap(path);
        // Only the first entry of waves 1 and 2 is checked, which shows the file parsed past its
        // first wave.
        assertTrue(path + " starts with an event", game.mapTiles[0][0][0] >= 0);
        assertTrue(path + " has its second wave", game.mapTiles[1][0][0] >= 0);
    }
}
