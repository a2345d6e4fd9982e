/*
 * Checks a site's per-ability rules end to end: ability no-grief and blacklist lists, the Gura
 * debris config switches, and the cartaddon abilities. Each test starts a Game in a fresh
 * temporary world, drives it with chat commands, and ticks it forward. It then asserts on block
 * states, the player's position, command output or chat. The tests that run abilities keep the
 * site at the origin and repeat the same action far outside it, so the only difference between the
 * two runs is membership of the site. Every test stops its own Game in a finally block.
 */
package com.pelnera.mmnmaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Game;

/**
 * Jobs 4, 15 and 17: ability no-grief and blacklist rules of a site, Gura debris switches, cartaddon abilities.
 */
class AbilityRulesTest {
    /**
     * JUnit gives each test a new directory, so every test's "world" starts from nothing.
     */
    @TempDir
    Path dir;

    /**
     * Set by each test, or by arena(), and stopped by that test.
     */
    private Game game;

    private String run(String command) {
        return run(command, Game.TICKS_PER_COMMAND);
    }

    /**
     * The output lines are joined with newlines, so contains() can match a message anywhere in the
     * reply.
     */
    private String run(String command, int ticks) {
        return String.join("\n", this.game.command(command, ticks));
    }

    /**
     * Returns the state's text form, so checks match a block name as a substring, such as
     * "grass_block" or "air".
     */
    private String block(int x, int y, int z) {
        return this.game.level().m_8055_(new BlockPos(x, y, z)).toString();
    }

    // A site "arena" (0 64 0, size 10) where abilities may be used, blocks destroyed and restored.
    private void arena(String noGrief) {
        // arena() starts the game itself, so tests that call it must not start another.
        this.game = Game.start(this.dir.resolve("world"));
        run("abprotect site new arena 10");
        run("abprotect props abilities_use arena true");
        run("abprotect props block_destruction arena true");
        run("abprotect props block_restoration arena true");
        run("abprotect props ability nogrief add " + noGrief + " arena");
    }

    @Test
    void abilityRuleCommandsKeepTheListsAndRejectUnknownIds() {
        this.game = Game.start(this.dir.resolve("world"));
        try {
            run("abprotect site new arena 10");
            // The short id "takt" is stored under the mineminenomi namespace, as the reply shows.
            // The next line therefore counts as a duplicate.
            assertTrue(run("abprotect props ability nogrief add takt arena").contains("Nogrief ability mineminenomi:takt added to \"arena\""));
            assertTrue(run("abprotect props ability nogrief add mineminenomi:takt arena").contains("was already listed on"));
            run("abprotect props ability nogrief add cartaddon:stella_split arena");
            assertTrue(run("abprotect props ability blacklist add cartaddon:torikago arena").contains("added to"));
            // The list shows stella_split before takt although takt was added first, so entries
            // print in name order rather than insertion order.
            assertTrue(run("abprotect props ability nogrief list arena").contains("cartaddon:stella_split, mineminenomi:takt"));
            assertTrue(run("abprotect props ability blacklist list arena").contains(": cartaddon:torikago"));

            String unknown = run("abprotect props ability blacklist add nosuch arena");
            assertTrue(unknown.contains("Unknown ability: nosuch"), unknown);
            // An unknown site label is reported before any change is made to a list.
            assertTrue(run("abprotect props ability nogrief add takt nowhere").contains("No protection zone found with label \"nowhere\""));

            // Removing or clearing a second time gives a different message from the first, so a
            // no-op can be told apart from a change.
            assertTrue(run("abprotect props ability nogrief remove takt arena").contains("removed from"));
            assertTrue(run("abprotect props ability nogrief remove takt arena").contains("was not listed on"));
            assertTrue(run("abprotect props ability blacklist clear arena").contains("cleared."));
            assertTrue(run("abprotect props ability blacklist clear arena").contains("was already empty."));
            String info = run("abprotect site info arena");
            // After takt is removed, only the cartaddon entry remains on the no-grief list, and
            // the cleared blacklist shows "none".
            assertTrue(info.contains("Nogrief: cartaddon:stella_split") && info.contains("Blacklist: none"), info);
        } finally {
            this.game.stop();
        }
    }

    @Test
    void noGriefAbilitiesLeaveTheSiteButStillChangeBlocksOutside() {
        this.game = Game.start(this.dir.resolve("world"));
        try {
            run("abprotect site new arena 10");
            run("abprotect props abilities_use arena true");
            run("abprotect props block_destruction arena true");
            for (String id : new String[] {"ice_age", "takt", "shambles", "gekishin"}) {
                run("abprotect props ability nogrief add " + id + " arena");
            }
            // Each ability runs once inside the site (x 0) and once outside (x 100). With site
            // true, each check expects the block or position unchanged; with site false, it
            // expects a change.
            for (int x : new int[] {0, 100}) {
                boolean site = x == 0;
                run("tp " + x + " 64 0");
                // Ice Age: a block queue under foot (placed after use() returns) and placers in a ring.
                run("ability use ice_age");
                // The 20 ticks let the queued blocks and the ring placers act before the checks.
                this.game.tick(20);
                assertEquals(site, block(x + 3, 63, 0).contains("grass_block"), "queue at " + x);
                assertEquals(site, block(x + 6, 64, 0).contains("air"), "placer at " + x);
                // Takt lifts the ground inside an open Room.
                run("ability use room");
                run("ability use takt");
                assertEquals(site, block(x + 2, 63, 1).contains("grass_block"), "takt at " + x);
                run("ability use room");
                // Gekishin at a wall ahead: its blast and its projectile's block hit.
                run("fill " + (x - 2) + " 64 4 " + (x + 2) + " 66 4 stone");
                // The 10 ticks give the projectile time to reach the wall.
                run("ability use gekishin", 10);
                assertEquals(site, block(x, 65, 4).contains("stone"), "gekishin at " + x);
                // Shambles swaps the user, at the site's edge, with a block looked at beyond it.
                run("tp " + x + " 64 8.5");
                this.game.player().m_146926_(20.0F);
                run("ability use shambles");
                assertEquals(site, this.game.player().m_20183_().equals(new BlockPos(x, 64, 8)), "shambles at " + x);
                // Resets the value set before Shambles, so the next pass starts from 0.
                this.game.player().m_146926_(0.0F);
            }
        } finally {
            this.game.stop();
        }
    }

    @Test
    void cartaddonAbilitiesCountForNoGriefAndOtherAbilityChangesAreRestored() {
        arena("cartaddon:torikago");
        try {
            // Restoration distance is set to 0 before any ability runs.
            run("abprotect props restoration_distance arena 0");
            run("abprotect props ability nogrief add cartaddon:stella_split arena");
            // Stella Split cuts 5 deep into a right-clicked block; listed, it cuts nothing in the site.
            run("ability use cartaddon:stella_split");
            // The placement click aims at the grass below. Grass at y 63 and dirt at y 61 both
            // surviving shows that the listed ability cut nothing in the site.
            this.game.placeBlock(new BlockPos(3, 64, 3), "stone");
            assertTrue(block(3, 63, 3).contains("grass_block") && block(3, 61, 3).contains("dirt"));
            // Birdcage cuts the blocks between a caught pig and its shrinking wall.
            run("fill 8 64 -1 8 64 1 stone");
            run("summon pig 9.5 64 0.5");
            run("ability use cartaddon:torikago", 160);
            assertTrue(block(8, 64, 0).contains("stone"));

            // Unlisted, Stella Split cuts a chest away; the site brings it back with its contents.
            run("abprotect props ability nogrief remove cartaddon:stella_split arena");
            run("setblock -5 63 -5 chest");
            ((ChestBlockEntity) this.game.level().m_7702_(new BlockPos(-5, 63, -5))).m_6836_(0, new ItemStack(Items.f_42415_));
            // Water above the grass at (6, 63, 6) sets up the under-water case below.
            run("setblock 6 64 6 water");
            run("ability use cartaddon:stella_split");
            this.game.placeBlock(new BlockPos(-5, 64, -5), "stone");
            // Both y 63 and y 61 are now air, so the unlisted cut reached at least three blocks
            // deep.
            assertTrue(block(-5, 63, -5).contains("air") && block(-5, 61, -5).contains("air"));
            // An ability may not clear a block under water in a restoring site.
            run("ability use cartaddon:stella_split");
            this.game.placeBlock(new BlockPos(6, 64, 6), "stone");
            // The block directly under the water stays, while the one below it is still cut away.
            assertTrue(block(6, 63, 6).contains("grass_block") && block(6, 62, 6).contains("air"));
            // Moving away and waiting 200 ticks gives the site time to restore what the ability
            // removed.
            run("tp 100 64 100", 200);
            assertTrue(block(-5, 63, -5).contains("chest") && block(-5, 61, -5).contains("dirt"));
            ItemStack kept = ((ChestBlockEntity) this.game.level().m_7702_(new BlockPos(-5, 63, -5))).m_8020_(0);
            assertEquals(Items.f_42415_, kept.m_41720_());

            // Outside the site the listed abilities cut as before.
            run("ability use cartaddon:stella_split");
            this.game.placeBlock(new BlockPos(103, 64, 103), "stone");
            assertTrue(block(103, 63, 103).contains("air"));
        } finally {
            this.game.stop();
        }
    }

    @Test
    void blacklistedAbilityFailsInTheSiteAndIsShownDisabledUntilLeaving() {
        arena("takt");
        try {
            run("abprotect props ability blacklist add shambles arena");
            // The 20 ticks let the blacklist notice reach chat after the ability is granted.
            run("ability give shambles", 20);
            assertTrue(String.join("\n", this.game.chat()).contains("Ability disabled in this protected site: Shambles"));
            assertTrue(run("ability list").contains("mineminenomi:shambles (disabled)"));
            this.game.player().m_146926_(60.0F);
            // The use is refused, and the unchanged position confirms that Shambles did not move
            // the player.
            assertTrue(run("ability use shambles").contains("This ability is disabled in this protected site."));
            assertEquals(new BlockPos(0, 64, 0), this.game.player().m_20183_());

            // After moving out of the site and waiting 20 ticks, the disabled marker is gone and
            // the same ability moves the player.
            run("tp 50 64 50", 20);
            assertFalse(run("ability list").contains("(disabled)"));
            run("ability use shambles");
            assertNotEquals(new BlockPos(50, 64, 50), this.game.player().m_20183_());
        } finally {
            this.game.stop();
        }
    }

    /**
     * Returns the largest number of falling block entities seen in a 60 by 120 by 60 box around
     * (x, z) over 35 ticks after the use. Taking the peak counts debris that has already landed
     * and vanished.
     */
    private int launched(String ability, int x, int z) {
        run("tp " + x + " 64 " + z);
        this.game.command("ability use " + ability, 1);
        int most = 0;
        for (int i = 0; i < 35; i++) {
            this.game.tick(1);
            most = Math.max(most, this.game.level().m_45976_(FallingBlockEntity.class, new AABB(x - 30, 0, z - 30, x + 30, 120, z + 30)).size());
        }
        return most;
    }

    @Test
    void guraDebrisFollowsTheConfigSwitchesAtTheNextStart() throws Exception {
        // The abilities run 100 blocks apart on X, so each one acts on untouched ground.
        String[] abilities = {"shima_yurashi", "gekishin", "cartaddon:new_shima_yurashi", "cartaddon:strongest_shima_yurashi", "cartaddon:multi_gekishin"};
        Path world = this.dir.resolve("world");
        this.game = Game.start(world);
        try {
            for (int i = 0; i < abilities.length; i++) {
                // On the first start both switches default to true, so no debris is launched.
                assertEquals(0, launched(abilities[i], 100 * i, 0), abilities[i]);
                // Blocks are still destroyed; either of two ground spots turning to air shows the
                // ability hit.
                assertTrue(block(100 * i, 63, 6).contains("air") || block(100 * i + 2, 63, 0).contains("air"), abilities[i]);
            }
        } finally {
            this.game.stop();
        }
        // The config file exists only after the first start has written its defaults.
        Path file = Game.configDir(world).resolve("solsmmnmaddon-common.toml");
        String toml = Files.readString(file);
        assertTrue(toml.contains("disableShimaYurashiLaunchedDestroyedBlocks = true") && toml.contains("disableGekishinLaunchedDestroyedBlocks = true"));
        // Both keys end in "LaunchedDestroyedBlocks = true", so one replace flips both switches.
        Files.writeString(file, toml.replace("LaunchedDestroyedBlocks = true", "LaunchedDestroyedBlocks = false"));
        // The new values take effect only on this restart of the same world. z 300 keeps the
        // second run off the ground the first run destroyed.
        this.game = Game.start(world);
        try {
            for (int i = 0; i < abilities.length; i++) {
                assertTrue(launched(abilities[i], 100 * i, 300) > 0, abilities[i]);
            }
        } finally {
            this.game.stop();
        }
    }
}
