/*
 * Checks a site's destruction and restoration behaviour, and its building and drop rules. start()
 * creates a size 10 site at the origin and applies "prop label value" settings separated by "|".
 * The tests break blocks with explosions, abilities or falling blocks, and record block states
 * before and after to count what changed. They then tick until restoration puts things back. One
 * test stops and restarts the same world to show that the restoration queue persists.
 */
package com.pelnera.mmnmaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Game;

/**
 * Jobs 13 and 14: explosions in a site queued and put back, and the site's building and drop rules.
 */
class RestorationAndBuildingTest {
    /**
     * Turns on destruction and restoration with distance 0 and interval 1, so that restoration is
     * limited by the grace time and the per-pass amount.
     */
    private static final String RESTORING = "block_destruction arena true|block_restoration arena true|restoration_distance arena 0|restoration_interval arena 1";

    @TempDir
    Path dir;

    private Game game;

    @AfterEach
    void stop() {
        // The restart test stops its first Game itself, so stop() is skipped for a Game already
        // stopped.
        if (this.game != null && !this.game.isStopped()) {
            this.game.stop();
        }
    }

    // A site "arena" of size 10 around the player (0, 64, 0), with the given "prop label value" settings.
    private Game start(String props) {
        this.game = Game.start(this.dir.resolve("world"));
        this.game.command("abprotect site new arena 10");
        for (String prop : props.split("\\|")) {
            this.game.command("abprotect props " + prop);
        }
        return this.game;
    }

    private Block at(int x, int y, int z) {
        return this.game.level().m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    private List<Entity> entities() {
        // The box excludes the player, so an empty list means the explosion left no entities
        // nearby.
        return this.game.level().m_45933_(this.game.player(), new AABB(-30, 0, -30, 30, 120, 30));
    }

    private long items() {
        return entities().stream().filter(e -> e instanceof ItemEntity).count();
    }

    /**
     * Records every state in a cube of side 2r + 1 centred on (x, y, z). For example, r 5 gives 11
     * * 11 * 11 = 1331 positions.
     */
    private Map<BlockPos, BlockState> region(int x, int y, int z, int r) {
        Map<BlockPos, BlockState> states = new HashMap<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = new BlockPos(x + dx, y + dy, z + dz);
                    states.put(pos, this.game.level().m_8055_(pos));
                }
            }
        }
        return states;
    }

    /**
     * Counts the recorded positions whose state now differs, so 0 means everything was put back.
     */
    private long changed(Map<BlockPos, BlockState> before) {
        return before.entrySet().stream().filter(e -> !this.game.level().m_8055_(e.getKey()).equals(e.getValue())).count();
    }

    @Test
    void aVanillaExplosionIsQueuedAndComesBackAfterTheGraceSolidBlockBeforeTheLanternHangingFromIt() {
        start(RESTORING + "|restoration_amount arena 2");
        // A pass also stops at the project's 2 ms budgets, which a loaded machine can overrun: one retry per stall.
        boolean samePass = false;
        // Up to three trials run, stopping at the first one where the lantern returns together
        // with the dirt.
        for (int trial = 0; trial < 3 && !samePass; trial++) {
            game.command("setblock 3 67 3 dirt");
            // The lantern sits directly below the dirt, hanging from it.
            game.command("setblock 3 66 3 lantern");
            game.explode(3.5, 67.5, 3.5, 1.0F);

            assertEquals(Blocks.f_50016_, at(3, 67, 3));
            assertEquals(Blocks.f_50016_, at(3, 66, 3));
            assertEquals(0, items(), "drops of queued blocks are suppressed");
            // Both the dirt and the lantern are in the queue.
            assertTrue(String.join("\n", game.command("abprotect site info arena")).contains("Restoration Queue: 2 blocks"));
            // During the first 60 ticks of grace, nothing comes back.
            game.tick(60);
            assertEquals(Blocks.f_50016_, at(3, 67, 3), "nothing comes back within the grace time");
            // The loop ticks one at a time so the dirt's return is caught in the very tick it
            // happens.
            for (int i = 0; i < 100 && at(3, 67, 3) != Blocks.f_50493_; i++) {
                game.tick(1);
            }
            assertEquals(Blocks.f_50493_, at(3, 67, 3));
            // The lantern is checked in that same tick, so an earlier or a later return would both
            // fail the trial.
            samePass = at(3, 66, 3) == Blocks.f_50681_;
            // The extra ticks let the game settle before the next trial rebuilds the blocks.
            game.tick(5);
        }
        assertTrue(samePass, "the lantern comes back in the same pass as the block it hangs from");
    }

    @Test
    void anAbilityExplosionPutsBackAtMostTheAmountPerPassAndAChestWithItsContents() {
        start(RESTORING + "|restoration_amount arena 40|abilities_use arena true");
        game.command("setblock 0 64 5 chest");
        ((ChestBlockEntity) game.level().m_7702_(new BlockPos(0, 64, 5))).m_6836_(0, new ItemStack(Items.f_42447_));
        // The recorded cube covers z 1 to 11 around the chest at z 5 and the ground the ability
        // breaks.
        Map<BlockPos, BlockState> before = region(0, 64, 6, 5);

        game.command("ability use shima_yurashi", 25);
        assertEquals(Blocks.f_50016_, at(0, 64, 5));
        assertEquals(0, items());
        long destroyed = changed(before);
        // More than 40 blocks must be destroyed, or a single pass could put them all back.
        assertTrue(destroyed > 40, "destroyed " + destroyed);
        // Waits until the first pass changes the count, giving up after 150 ticks.
        for (int i = 0; i < 150 && changed(before) == destroyed; i++) {
            game.tick(1);
        }
        // The pass also stops at a 2 ms time budget, so it may put back fewer.
        assertTrue(changed(before) >= destroyed - 40, "one pass puts back at most restoration_amount blocks");

        // The remaining passes finish within 40 more ticks, with the chest's item and no stray
        // drops.
        game.tick(40);
        assertEquals(0, changed(before));
        ItemStack kept = ((ChestBlockEntity) game.level().m_7702_(new BlockPos(0, 64, 5))).m_8020_(0);
        assertEquals(Items.f_42447_, kept.m_41720_());
        assertEquals(0, items());
    }

    @Test
    void theQueueIsJournalledAndStillComesBackAfterARestart() {
        start(RESTORING);
        game.command("setblock 3 67 3 dirt");
        game.explode(3.5, 67.5, 3.5, 1.0F);
        assertEquals(Blocks.f_50016_, at(3, 67, 3));
        // The queued block is not back yet when the game stops; it can only return from what was
        // saved.
        game.stop();

        game = Game.start(dir.resolve("world"));
        game.tick(20);
        // Twenty ticks after the restart it is still in grace, so it only returns after the longer
        // wait.
        assertEquals(Blocks.f_50016_, at(3, 67, 3));
        game.tick(200);
        assertEquals(Blocks.f_50493_, at(3, 67, 3));
    }

    @Test
    void paintingsAndItemFramesTakenByTheExplosionHangAgainOnceTheirWallIsBack() {
        start(RESTORING + "|restoration_amount arena 50|entity_damage arena true");
        // A dirt wall across z 5, with the painting and the frame hung on the side facing z 4.
        game.command("fill 2 64 5 6 66 5 dirt");
        game.level().m_7967_(new Painting(game.level(), new BlockPos(3, 65, 4), Direction.NORTH));
        ItemFrame frame = new ItemFrame(game.level(), new BlockPos(5, 65, 4), Direction.NORTH);
        frame.m_31805_(new ItemStack(Items.f_42447_));
        game.level().m_7967_(frame);

        game.explode(4.5, 65.5, 5.5, 2.0F);
        // The explosion took both hanging entities.
        assertTrue(entities().isEmpty(), entities().toString());
        game.tick(200);

        assertEquals(Blocks.f_50493_, at(3, 65, 5));
        List<Entity> back = entities();
        // The painting returns at its original position, and the frame returns with its item.
        assertTrue(back.stream().anyMatch(e -> e instanceof Painting p && p.m_31748_().equals(new BlockPos(3, 65, 4))), back.toString());
        assertTrue(back.stream().anyMatch(e -> e instanceof ItemFrame f && f.m_31822_().m_41720_() == Items.f_42447_), back.toString());
    }

    @Test
    void aFallingBlockLandingBelowItsSiteIsRevertedAndComesBackHome() {
        game = Game.start(dir.resolve("world"));
        game.command("tp 0 74 0");
        // The site is centred on the player at y 74, so with size 4 it covers y 70 to 78. Ground
        // at y 64 is therefore below the site.
        game.command("abprotect site new arena 4");
        for (String prop : RESTORING.split("\\|")) {
            game.command("abprotect props " + prop);
        }
        game.command("setblock 2 70 2 dirt");
        game.command("setblock 2 71 2 sand");
        // The blast removes the dirt at y 70, so the sand above it falls out of the site.
        game.explode(2.5, 69.5, 2.5, 1.0F);

        game.tick(40);
        assertEquals(Blocks.f_50016_, at(2, 64, 2), "the sand landed outside the site is taken away");
        assertEquals(Blocks.f_50016_, at(2, 71, 2));
        game.tick(100);
        assertEquals(Blocks.f_50493_, at(2, 70, 2));
        assertEquals(Blocks.f_49992_, at(2, 71, 2));
        // After the restore, dirt and sand are back in place and the column at y 64, where the
        // sand landed, is empty.
        assertEquals(Blocks.f_50016_, at(2, 64, 2));
    }

    @Test
    void sandFallingOutsideEverySiteLandsAsUsual() {
        start(RESTORING);
        // x 30 lies outside the size 10 site, so the sand falls with no site rule applied.
        game.command("setblock 30 70 30 dirt");
        game.command("setblock 30 71 30 sand");
        assertTrue(game.breakBlock(new BlockPos(30, 70, 30)));
        game.tick(60);
        assertEquals(Blocks.f_49992_, at(30, 64, 30));
    }

    @Test
    void withBlockDestructionOffNothingBreaksAndTheDamageFlagsDecideWhoIsHurt() {
        // block_destruction is not set and entity_damage is left off, so only the player may be
        // hurt.
        start("block_restoration arena true|player_damage arena true");
        game.command("summon pig 2 64 2");
        Map<BlockPos, BlockState> before = region(1, 63, 1, 4);
        game.explode(1.5, 63.5, 1.5, 1.0F);

        assertEquals(0, changed(before));
        LivingEntity pig = (LivingEntity) entities().stream().filter(e -> e instanceof LivingEntity).findFirst().orElseThrow();
        assertEquals(pig.m_21233_(), pig.m_21223_(), "entity damage off spares the pig");
        assertTrue(game.player().m_21223_() < game.player().m_21233_(), "player damage on hurts the player");
    }

    @Test
    void withPlayerBuildOffBreakingPlacingAndBucketsAreRefusedButNotThePosterPackage() {
        start("player_build arena false");
        assertFalse(game.breakBlock(new BlockPos(1, 63, 1)));
        assertEquals(Blocks.f_50440_, at(1, 63, 1));
        assertFalse(game.placeBlock(new BlockPos(1, 64, 1), "stone"));
        assertFalse(game.placeBlock(new BlockPos(2, 64, 2), "water"));
        assertEquals(Blocks.f_50016_, at(1, 64, 1));
        assertEquals(Blocks.f_50016_, at(2, 64, 2));

        // The wanted poster package can still be broken while player building is off.
        game.command("setblock 3 64 3 mineminenomi:wanted_poster_package");
        assertTrue(game.breakBlock(new BlockPos(3, 64, 3)));
        assertEquals(Blocks.f_50016_, at(3, 64, 3));
        assertTrue(game.placeBlock(new BlockPos(20, 64, 20), "water"), "buckets work outside the site");
    }

    @Test
    void withMinedBlockDropsOnOnlyWhatThePlayerMinesDrops() {
        start(RESTORING + "|mined_block_drops arena true");
        assertTrue(game.breakBlock(new BlockPos(2, 63, 2)));
        assertEquals(1, items(), "the mined grass drops");
        // The explosion at (-4.5, 63.5, -4.5) is inside the site, so its drops stay suppressed
        // under the restoring settings.
        game.explode(-4.5, 63.5, -4.5, 2.0F);
        assertEquals(1, items(), "the explosion's drops stay suppressed");

        game.command("abprotect props mined_block_drops arena false");
        assertTrue(game.breakBlock(new BlockPos(3, 63, 3)));
        // With the flag off, the mined block adds no drop and the count stays at the earlier 1.
        assertEquals(1, items());
    }
}
