/*
 * Runs site snapshot jobs on a live host and checks their chat replies, boss bar, HUD warnings,
 * the files they leave on disk and the blocks they bring back. A job works over many ticks and
 * reads and writes its chunk files on a separate IO thread, so until and count poll with short
 * sleeps instead of ticking a fixed amount. say puts "abprotect" in front of every command and
 * lets a test choose how many ticks run after it, down to zero, so a job can be seen while it is
 * still running. Every test begins with start(), and the AfterEach stops the host.
 */
package com.pelnera.mmnmaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Game;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

/** Site snapshots (job 11 of the design): /abprotect snapshot ..., the site lock while a job runs, restarts, config. */
class SnapshotTest {
    @TempDir
    Path dir;
    /**
     * Set by start(); a restart within a test replaces it.
     */
    private Game game;

    @AfterEach
    void stop() {
        game.stop();
    }

    private ServerLevel start() {
        this.game = Game.start(this.dir.resolve("world"));
        return game.level();
    }

    /**
     * ticks is how many ticks the host runs after the command: 0 runs none, 1 lets a job take its
     * first step.
     */
    private String say(String command, int ticks) {
        return String.join("\n", game.command("abprotect " + command, ticks));
    }

    private String say(String command) {
        // Uses the host's default tick count after a command.
        return say(command, Game.TICKS_PER_COMMAND);
    }

    private String chat() {
        return String.join("\n", game.chat());
    }

    // Ticks until the chat holds text `times` times; a job's chunk files are read and written on the snapshot IO thread,
    // so a few milliseconds pass between ticks.
    private void until(String text, int times) throws InterruptedException {
        // Splitting on the quoted text with limit -1 gives one part more than the number of
        // matches, so the loop runs while there are fewer than times matches; with times 1 and one
        // match there are 2 parts and 2 > 1 ends the loop. The cap of 4000 passes bounds the wait
        // before the assertion below fails and shows the chat.
        for (int i = 0; i < 4000 && chat().split(Pattern.quote(text), -1).length <= times; i++) {
            game.tick(1);
            Thread.sleep(2);
        }
        assertTrue(chat().split(Pattern.quote(text), -1).length > times, chat());
    }

    // Files matching glob, once the IO thread's deletes have brought the count down to `settled`.
    private long count(String glob, long settled) throws Exception {
        long n = -1;
        // n starts at -1 so the first pass always runs; the loop repeats, 2 ms apart and at most
        // 500 times, while more files than settled are found.
        for (int i = 0; i < 500 && (n < 0 || n > settled); i++, Thread.sleep(2)) {
            try (Stream<Path> files = Files.walk(this.dir.resolve("world/solsmmnmaddon/area_snapshots"))) {
                n = files.filter(p -> p.getFileSystem().getPathMatcher("glob:" + glob).matches(p)).count();
            } catch (java.io.UncheckedIOException | java.nio.file.NoSuchFileException racedWithADelete) {
                // A file deleted while the walk is running makes the walk fail; setting -1 forces
                // another pass.
                n = -1;
            }
        }
        return n;
    }

    private boolean air(BlockPos pos) {
        return game.level().m_8055_(pos).m_60795_();
    }

    // A finished save of "arena" (size 3 around the player: 7 x 7 x 7 blocks in four chunk columns).
    private void savedArena() throws InterruptedException {
        say("site new arena 3");
        say("snapshot savearea arena");
        // Waits for the first finish message, so the snapshot exists before the test goes on.
        until("Finished saving protected site \"arena\"", 1);
    }

    @Test
    void saveAreaWritesChunkByChunkOverTicksWithABossBarAndStatus() throws Exception {
        start();
        say("site new arena 3");
        // Size 3 gives 7 blocks per side, so 7 x 7 x 7 = 343; x and z run from -3 to 3 and cross
        // the chunk border at 0, which gives 2 x 2 = 4 columns.
        assertTrue(say("snapshot savearea arena", 1).contains("Started saving \"arena\": 343 blocks across 4 chunk column(s)"));
        // Zero ticks read the status while the first save is running and no snapshot exists yet.
        assertTrue(say("snapshot status arena", 0).contains("Snapshot for \"arena\": none. Active saving: "));
        assertEquals("Saving arena", game.player().visibleBossEvents.iterator().next().m_18861_().getString());

        until("Finished saving protected site \"arena\". Generation ", 1);
        assertTrue(game.player().visibleBossEvents.isEmpty());
        // There is one chunk file per column; a settled count of 99 means count does not wait for
        // any deletes.
        assertEquals(4, count("**/generations/*/chunks/c.*.nbt", 99));
        String status = say("snapshot status arena");
        // The saved y range, 61 to 67, is 64 plus or minus 3.
        assertTrue(status.contains("[permanent; saved bounds: -3, 61, -3 -> 3, 67, 3]") && !status.contains("Active"), status);

        // Saving over an existing snapshot needs confirm, and with confirm a new save starts.
        assertTrue(say("snapshot savearea arena").contains("A snapshot already exists for \"arena\""));
        assertTrue(say("snapshot savearea arena confirm").contains("Started saving \"arena\""));
    }

    @Test
    void restoreAreaBringsBackChangedBlocksWithTheirDataAndClearsTheQueue() throws Exception {
        ServerLevel level = start();
        BlockPos chest = new BlockPos(1, 64, 1), door = new BlockPos(-1, 67, 1), torch = new BlockPos(2, 65, 2);
        level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        ((Container) level.m_7702_(chest)).m_6836_(0, new ItemStack(Items.f_42415_, 5));
        level.m_7731_(door.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(door, Blocks.f_50154_.m_49966_(), 3);
        level.m_7731_(door.m_7494_(), Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        level.m_7731_(torch.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(torch, Blocks.f_50081_.m_49966_(), 3);
        // The save records the blocks at chest, door and torch as they were set up above.
        savedArena();

        ((Container) level.m_7702_(chest)).m_6836_(0, ItemStack.f_41583_);
        assertTrue(game.breakBlock(door) && air(door.m_7494_()));
        assertTrue(game.breakBlock(torch) && game.breakBlock(torch.m_7495_()));
        assertTrue(game.placeBlock(new BlockPos(0, 64, -2), "dirt"));
        say("props block_destruction arena true");
        say("props block_restoration arena true");
        // With destruction and restoration both on, the explosion at -2, 64, -2 leaves entries in
        // the site's restoration queue.
        game.explode(-2, 64, -2, 2);
        var queue = ProtectedAreasData.get(level).getProtectedArea("arena").getRestorationMap();
        assertFalse(queue.isEmpty());

        // Without confirm, the restore only warns and gives the block count, 343.
        assertTrue(say("snapshot restorearea arena").contains("will replace blocks and block-entity data across 343 blocks"));
        assertTrue(say("snapshot restorearea arena confirm", 1).contains("Started restoring \"arena\""));
        // The queue is empty as soon as the restore has started, within a single tick.
        assertTrue(queue.isEmpty());
        until("Finished restoring protected site \"arena\".", 1);
        // The 5 items in slot 0 come back with the block, and both door halves are put back with
        // their halves in place.
        assertEquals(5, ((Container) level.m_7702_(chest)).m_8020_(0).m_41613_());
        assertEquals(DoubleBlockHalf.LOWER, level.m_8055_(door).m_61143_(DoorBlock.f_52730_));
        assertEquals(DoubleBlockHalf.UPPER, level.m_8055_(door.m_7494_()).m_61143_(DoorBlock.f_52730_));
        assertTrue(level.m_8055_(torch).m_60713_(Blocks.f_50081_) && level.m_8055_(torch.m_7495_()).m_60713_(Blocks.f_50069_));
        // The block placed after the save is gone again, and the block under the blast centre is
        // back.
        assertTrue(air(new BlockPos(0, 64, -2)));
        assertTrue(level.m_8055_(new BlockPos(-2, 63, -2)).m_60713_(Blocks.f_50440_));
    }

    @Test
    void cancelDropsTheNewGenerationAndFastModeNeedsConfirm() throws Exception {
        start();
        savedArena();
        String status = say("snapshot status arena");
        say("snapshot savearea arena confirm", 1);
        // The old and the new save each have a manifest, so two generations exist while the new
        // save runs.
        assertEquals(2, count("**/generations/*/manifest.nbt", 2));

        // Turning fast mode on needs confirm; the first try only shows the warning.
        assertTrue(say("snapshot fastmode arena enable", 0).contains("FAST MODE WARNING"));
        assertTrue(say("snapshot fastmode arena enable confirm", 0).contains("Fast mode enabled for \"arena\""));
        assertTrue(say("snapshot status arena", 0).contains("[FAST MODE]"));
        assertTrue(say("snapshot fastmode arena disable", 0).contains("Fast mode disabled"));
        assertFalse(say("snapshot status arena", 0).contains("[FAST MODE]"));

        assertTrue(say("snapshot cancel arena").contains("Canceled the incomplete snapshot save for \"arena\""));
        // Cancel deletes the new generation, leaving one manifest, and the status reads the same
        // as before the second save.
        assertEquals(1, count("**/generations/*/manifest.nbt", 1));
        assertEquals(status, say("snapshot status arena"));
        // A second cancel finds no running save.
        assertTrue(say("snapshot cancel arena").contains("No save job is running for \"arena\""));
    }

    @Test
    void retryResumesARestoreSuspendedByAnUnreadableChunk() throws Exception {
        ServerLevel level = start();
        savedArena();
        // Retry with nothing suspended is refused.
        assertTrue(say("snapshot retry arena").contains("No suspended snapshot operation exists"));
        Path chunk;
        try (Stream<Path> files = Files.walk(this.dir)) {
            // Finds the chunk file for column 0, 0 anywhere under the temp folder.
            chunk = files.filter(p -> p.getFileName().toString().equals("c.0.0.nbt")).findFirst().orElseThrow();
        }
        byte[] good = Files.readAllBytes(chunk);
        // The good bytes are kept so they can be put back later; three bytes make the chunk
        // unreadable.
        Files.write(chunk, new byte[] {1, 2, 3});
        BlockPos pos = new BlockPos(1, 64, 1);
        // This block is set after the save, so the restore has to remove it.
        level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);

        say("snapshot restorearea arena confirm");
        // The restore stops at the bad chunk and reports that it is suspended, not that it failed.
        until("Restoration for \"arena\" was safely suspended", 1);
        assertTrue(say("snapshot status arena").contains("[SUSPENDED: "));
        // Fast mode cannot be turned on while the job is suspended.
        assertTrue(say("snapshot fastmode arena enable confirm").contains("The job is suspended after an error"));
        // The site stays locked while the job is suspended, so breaking the block fails.
        assertFalse(game.breakBlock(pos));

        Files.write(chunk, good);
        // With the chunk readable again, retry resumes the same job.
        assertTrue(say("snapshot retry arena").contains("Resumed \"arena\" in normal mode"));
        until("Finished restoring protected site \"arena\".", 1);
        // The block set after the save is removed once the resumed restore finishes.
        assertTrue(air(pos));
    }

    @Test
    void aRunningJobLocksItsSiteAndPausesSimulationInAndNearIt() throws Exception {
        ServerLevel level = start();
        BlockPos hopper = new BlockPos(2, 65, 2), ground = new BlockPos(3, 63, 3);
        level.m_7731_(hopper.m_7495_(), Blocks.f_50087_.m_49966_(), 3);
        level.m_7731_(hopper, Blocks.f_50332_.m_49966_(), 3);
        // Size 60 reaches x 60, so 62, 70, 0 lies two blocks outside the site and 68, 70, 0 lies
        // eight blocks outside it.
        say("site new arena 60");
        say("props block_destruction arena true");
        // One tick starts the save; every check below runs while it is still going.
        say("snapshot savearea arena", 1);
        ((Container) level.m_7702_(hopper)).m_6836_(0, new ItemStack(Items.f_42415_, 3));
        BlockPos padded = new BlockPos(62, 70, 0), far = new BlockPos(68, 70, 0), high = new BlockPos(5, 140, 5);
        level.m_7731_(padded, Blocks.f_49992_.m_49966_(), 3);
        level.m_7731_(far, Blocks.f_49992_.m_49966_(), 3);
        level.m_7731_(high, Blocks.f_49992_.m_49966_(), 3);

        // Breaking or placing inside the locked site fails and leaves the blocks unchanged.
        assertFalse(game.breakBlock(ground) || air(ground));
        assertFalse(game.placeBlock(ground.m_7494_(), "stone") || !air(ground.m_7494_()));
        // The blast at x 61 leaves the block at x 60, inside the site, and removes the one at x
        // 62, outside it.
        game.explode(61, 64, 0, 3);
        assertFalse(air(new BlockPos(60, 63, 0)));
        assertTrue(air(new BlockPos(62, 63, 0)));
        // Resize, rename and remove are each refused while the save runs.
        for (String edit : List.of("resize arena 10", "rename arena other", "remove arena")) {
            assertTrue(say("site " + edit).contains("while its save job is running."), edit);
        }
        // Sand far from the site falls as usual, while sand just outside the edge is held in
        // place.
        assertTrue(air(far));
        assertTrue(level.m_8055_(padded).m_60713_(Blocks.f_49992_));
        // The container below the hopper stays empty, so the hopper does not move items during the
        // job.
        assertTrue(((Container) level.m_7702_(hopper.m_7495_())).m_7983_());
        game.tick(60);
        assertTrue(air(high) && air(new BlockPos(5, 64, 5)), "sand falling from above may not land in the locked site");
        assertTrue(say("snapshot status arena", 0).contains("Active saving"));

        // At level 0 the player is shown the warning that the site is being saved.
        game.player().setPermissionLevel(0);
        game.tick(10);
        assertTrue(String.join("\n", game.hud()).contains("WARNING: Protected site \"arena\" is being saved"));
        until("Finished saving protected site \"arena\"", 1);
        // Twenty ticks after the finish let the held sand fall and the hopper pass its items down.
        game.tick(20);
        assertTrue(air(padded), "the held back sand falls after the job");
        assertFalse(((Container) level.m_7702_(hopper.m_7495_())).m_7983_());
    }

    @Test
    void aJobRunningAtStopResumesAfterARestart() throws Exception {
        start();
        say("site new arena 40");
        say("snapshot savearea arena", 1);
        // Stopping the host mid-save leaves the job unfinished, with no finish message in chat.
        game.stop();
        assertFalse(chat().contains("Finished saving"));

        start();
        // The restarted host reports the save as still running, and after one tick the boss bar is
        // back.
        assertTrue(say("snapshot status arena", 0).contains("Active saving"));
        game.tick(1);
        assertEquals("Saving arena", game.player().visibleBossEvents.iterator().next().m_18861_().getString());
        until("Finished saving protected site \"arena\". Generation ", 1);
        // Size 40 runs from -40 to 40, which covers chunk indexes -3 to 2 on each axis: 6 x 6 = 36
        // chunk files.
        assertEquals(36, count("**/generations/*/chunks/c.*.nbt", 99));
    }

    @Test
    void retainGenerationsFromTheConfigFileLimitsTheGenerationsKept() throws Exception {
        start();
        game.stop();
        Path file = Game.configDir(this.dir.resolve("world")).resolve("solsmmnmaddon-common.toml");
        // Lowering retainGenerations from 2 to 1 takes effect only at the next start.
        Files.writeString(file, Files.readString(file).replace("retainGenerations = 2", "retainGenerations = 1"));
        start();
        savedArena();
        say("snapshot savearea arena confirm");
        // times 2 waits for the second finish message, after which only one generation is kept.
        until("Finished saving protected site \"arena\"", 2);
        assertEquals(1, count("**/generations/*/manifest.nbt", 1));
    }

    @Test
    void theHudWarningOfARestoreOutranksASmallerSaveInsideIt() throws Exception {
        start();
        say("site new outer 40");
        say("snapshot savearea outer");
        until("Finished saving protected site \"outer\"", 1);
        say("site new inner 30");
        // Zero ticks start the outer restore and then the inner save, so both run at the same
        // time.
        say("snapshot restorearea outer confirm", 0);
        say("snapshot savearea inner", 0);
        game.player().setPermissionLevel(0);
        game.tick(10);
        // At level 0 the HUD shows the restore of the larger site, not the save of the smaller
        // site inside it.
        assertTrue(String.join("\n", game.hud()).contains("DANGER: Protected site \"outer\" is being restored"));
        // Level 4 is set back so the status commands are allowed.
        game.player().setPermissionLevel(4);
        assertTrue(say("snapshot status inner", 0).contains("Active saving"));
        assertTrue(say("snapshot status outer", 0).contains("Active restoring"));
    }
}
