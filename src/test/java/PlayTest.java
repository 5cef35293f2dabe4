/*
 * Checks play inside stage 1 by driving the game through Emu: pressing keys, waiting on
 * conditions, and reading or writing the game's fields by name. Most tests set positions, health
 * or ammo directly. That way a blow, a pick-up or a wave change comes within a short wait instead
 * of a real fight. Each test starts from play or the main menu, and tearDown calls Emu.stop after
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** A new game into stage 1, and playing a stage: moving, fighting, specials and waves. */
public class PlayTest {
    @After
    public void tearDown() {
        Emu.stop();
    }

    @Test
    public void newGameAsksOverASavedGameThenTellsTheStoriesAndPlaysStageOne() throws Exception {
        final GameCanvas game = Emu.toMainMenu();
        // With a stage saved, choosing a new game opens a confirmation dialog rather than starting
        // at once.
        Emu.set(game, "savedStage", 4); // a game saved at stage 4
        Emu.press(-5); // item 0, sub-item 0: new game
        Emu.waitFor("the new-game dialog is open", () -> game.gameMode == 8 && game.menuState[2] == 1);
        assertEquals("the dialog waits on the menu", 30, game.state);

        Emu.press(-5); // yes
        Emu.waitFor("the opening text", () -> game.state == 40);
        // Key 35, '#', skips the opening text on to the stage story.
        Emu.press(35);
        Emu.waitFor("the stage story", () -> game.state == 50);
        Emu.confirmIntoPlay();

        assertEquals(1, game.stage);
        // Indices count from zero: [1][5] is wave 2, row 6, and [0] is that row's first entry.
        assertEquals("the map fills every row of its waves: wave 2, row 6 places the bandit", 3,
                game.mapTiles[1][5][0]);
        Emu.waitFor("wave 2 is out", () -> game.mapData.activeCount == 4);
    }

    @Test
    public void aTapIsOneStepHoldingRightWalksAndTheCameraFollows() throws Exception {
        final GameCanvas game = play(1);
        final int startX = Player2.playerX;

        Emu.press(-4);
        Thread.sleep(200);
        int afterTap = Player2.playerX;
        // This waits well past ten ticks, so any repeat of the tap would have moved him.
        Thread.sleep(700); // ten ticks and more
        assertEquals("no delayed re-press walks him on after a tap", afterTap, Player2.playerX);

        // keyPressed alone holds the key down, so he walks until the camera scrolls; the release
        // then stops him.
        game.keyPressed(-4);
        Emu.waitFor("the camera follows the player", () -> game.cameraX > 0);
        game.keyReleased(-4);
        assertTrue(Player2.playerX > startX);
    }

    @Test
    public void anAttackHurtsTheSwordmanInFront() throws Exception {
        final GameCanvas game = play(1);
        Emu.waitFor("the swordman is out", () -> game.swordmen[0].active);
        final Enemy4 swordman = game.swordmen[0];
        final int full = (Integer) Emu.field(swordman, "health");

        // The hero is placed again on each poll, since the swordman moves; the 400 ms pause lets
        // the swing run before health is read.
        Emu.waitFor("a blow lands", () -> {
            // stand just left of him, facing him, and swing
            Player2.playerX = swordman.posX - 20;
            Player2.playerY = swordman.posY;
            Player2.facing = 0;
            Emu.press(-5);
            Thread.sleep(400);
            return (Integer) Emu.field(swordman, "health") < full;
        });
    }

    @Test
    public void starSpendsFortyAmmoOnAFrozenFrameAndPlayGoesOn() throws Exception {
        final GameCanvas game = play(1);

        game.board.ammo = 39;
        // Each press waits for board.changed, so the refusal below is down to the ammo and not to
        // a hero who isn't ready.
        Emu.waitFor("the hero is ready", () -> game.board.changed);
        Emu.press(42);
        assertEquals("below 40 ammo the key does nothing", 60, game.state);

        game.board.ammo = 100;
        Emu.waitFor("the hero is ready", () -> game.board.changed);
        Emu.press(42);
        // State 300 is the frozen frame; play is back at state 60 once board.state is 0.
        Emu.waitFor("the frozen frame", () -> game.state == 300);
        Emu.waitFor("play goes on", () -> game.state == 60 && game.board.state == 0);
        // 100 - 40 = 60, or 61 when one regeneration tick fell in between.
        assertTrue("40 spent (regen may give one back): " + game.board.ammo,
                game.board.ammo == 60 || game.board.ammo == 61);
        // This is the same scaling as the health bar: 60 of 100 gives 60*100/100*10/25 = 24.
        assertEquals("the MP bar follows", 24, game.board.ammoBarWidth);
    }

    @Test
    public void theNextWaveComesWhenEnoughOfTheLastHaveFallen() throws Exception {
        final GameCanvas game = play(1);
        Emu.waitFor("wave 2's four groups are out", () -> game.mapData.activeCount == 4);
        Thread.sleep(500);
        // lives counts the waves run here: it holds at 3 while wave 2's four groups live.
        assertEquals("wave 3 waits while four live", 3, game.lives);

        // With one health left, the bowman falls to the same strike as the swordman, which frees
        // two groups.
        game.bowmen[0].health = 1;
        strikeWithTheSwordmanAt(game, 1);
        Emu.waitFor("a knocked-down enemy raises dust", () -> game.effectActive);
        assertNotNull("the dust image", game.effectImage);
        Emu.waitFor("the dust settles", () -> !game.effectActive);
        Emu.waitFor("the swordman and the bowman fall", () -> game.mapData.activeCount <= 2);
        assertTrue("each freed row scores", game.score >= 2);
        Emu.waitFor("the next wave runs", () -> game.lives > 3);
    }

    @Test
    public void anEnemyBlowLowersThePlayersHealthAndItsBar() throws Exception {
        final GameCanvas game = play(1);
        final Player2 player = game.board;
        final int full = player.health;
        Emu.waitFor("the swordman is out", () -> game.swordmen[0].active);
        Player2.playerY = game.swordmen[0].posY; // on his line, and he comes

        // Polls every 200 ms, at most 300 times, which gives the swordman about a minute to come
        // and strike.
        for (int tries = 0; player.health == full; tries++) {
            assertTrue("no enemy blow in a minute", tries < 300);
            Thread.sleep(200);
        }
        // The bar is health as a percent, times 10, over 25, with each step truncating: 300 of 400
        // gives 75, then 750, then 30.
        assertEquals(player.health * 100 / player.maxHealth * 10 / 25, player.healthBarWidth);
    }

    @Test
    public void aFoePlacedWithADropLeavesAPickUpThatPowersUpTheHero() throws Exception {
        final GameCanvas game = play(1);
        final Player2 hero = game.board;
        final int maxHealth = hero.maxHealth, maxAmmo = hero.maxAmmo, size = hero.baseSize;
        strikeWithTheSwordmanAt(game, 1);
        // A slot holds its kind at [0], which is zero when the slot is empty, then x at [1] and y
        // at [2].
        final int[][] slots = (int[][]) Emu.field(game.pickups, "slots");
        Emu.waitFor("the felled swordman leaves a pick-up", () -> slots[0][0] != 0);
        Emu.waitFor("the hero walks onto it and picks it up", () -> {
            Player2.playerX = slots[0][1];
            Player2.playerY = slots[0][2] - 5;
            return slots[0][0] == 0;
        });
        final int kind = game.bonusFlags[0];
        assertTrue("the swordman's drop style gives kinds 1-3: " + kind, kind >= 1 && kind <= 3);
        assertEquals("kind 1 adds 40 to max health", kind == 1 ? maxHealth + 40 : maxHealth, hero.maxHealth);
        assertEquals("kind 2 adds 20 to max ammo", kind == 2 ? maxAmmo + 20 : maxAmmo, hero.maxAmmo);
        // This is an integer eighth: a size of 16 becomes 18.
        assertEquals("kind 3 adds an eighth to the size", kind == 3 ? size + size / 8 : size, hero.baseSize);
        Emu.waitFor("the bonus overlay shows", () -> hero.showingOverlay);
    }

    @Test
    public void aStrikeThatTakesTheSwordmanToExactlyZeroFellsHim() throws Exception {
        final GameCanvas game = play(1);
        // Health equal to tripleSize, the strike's damage, leaves exactly 0 after one hit.
        strikeWithTheSwordmanAt(game, game.board.tripleSize); // the strike's damage
        Emu.waitFor("he falls", () -> !game.swordmen[0].active);
    }

    @Test
    public void aBanditSwingHitsOnceAndTheBowmansShotsCarryTheirDamage() throws Exception {
        final GameCanvas game = play(1);
        Emu.waitFor("wave 2's four groups are out", () -> game.mapData.activeCount == 4);
        assertEquals("variant 1's shot damage", 20, Emu.field(game.bowmen[0], "hitRange"));

        // With the swordman, bowman and lancer held, only the bandit can lower the hero's health.
        game.swordmen[0].active = false; // hold the others, so that only the bandit strikes
        game.bowmen[0].visible = false;
        game.lancers.units[0].active = false;
        final GameState bandit = game.bandits.enemies[0];
        final int[] before = {-1};
        Emu.waitFor("the bandit's swing lands on the hero before him", () -> {
            int health = game.board.health;
            // Once the blow's tick comes, success needs dirty set and a health above 0 recorded
            // before the blow.
            if (bandit.timer == 2 && bandit.musicOn >= 4) { // his swing's blow has come
                return bandit.dirty && before[0] > 0;
            }
            before[0] = health;
            // Until the blow, each poll records health and zeroes the regeneration timer so that
            // no regen tick changes it.
            game.board.healthRegenTimer = 0;
            bandit.soundOn = 120; // mid-view, so that no view edge stops the blow's push
            // With tickCount at 1, the hero stands at 120 + 35 - 30 = 125.
            Player2.playerX = bandit.soundOn + 35 - 30 * bandit.tickCount; // in reach after his lunge
            Player2.playerY = bandit.stageIndex + 40;
            return false;
        });
        Emu.waitFor("the blow's tick is over", () -> bandit.musicOn != 4);
        // A drop of exactly volumeLevel, the blow's damage, means the swing hit once.
        assertEquals("one swing, one blow", before[0] - bandit.volumeLevel, game.board.health);
    }

    /** Once the swordman is out, sets his health and makes the '#' strike that visits every enemy. */
    private static void strikeWithTheSwordmanAt(final GameCanvas game, int health) throws Exception {
        Emu.waitFor("the swordman is out", () -> game.swordmen[0].active);
        Emu.set(game.swordmen[0], "health", health);
        game.board.ammo = 100;
        Emu.press(35);
    }

    /** From the main menu, continue (item 0, sub-item 1) into the given stage, past its start talk. */
    private static GameCanvas play(int stage) throws Exception {
        GameCanvas game = Emu.continueAt(stage);
        Emu.confirmIntoPlay();
        return game;
    }
}
