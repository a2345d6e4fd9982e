// Stand-in host: a singleplayer game in one process, for the console (Main) and for tests: the integrated server on a world
// folder with its overworld, one local op player ("Dev", op level 4) and the client showing that player. Commands run as the
// player's chat commands, each followed by a few ticks; chat, HUD text (when it changes) and sounds come out as text lines.
// Loading this class loads nothing of Minecraft, so start() can still set up the mixins (when no test listener did).
package stubhost;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class Game {
    public static final String PLAYER_NAME = "Dev";
    public static final int OP_LEVEL = 4;
    public static final int TICKS_PER_COMMAND = 5;

    private final GameSession session;

    private Game(GameSession session) {
        this.session = session;
    }

    /** Starts a game on the world folder (created when missing, loaded when present); config folder {@code <world>/../config}. */
    public static Game start(Path worldDir) {
        return start(worldDir, null);
    }

    /** As {@link #start(Path)}, also handing each output line to {@code sink} as it comes. One game runs at a time: one
     *  still running is stopped (and saved) first. */
    public static Game start(Path worldDir, Consumer<String> sink) {
        MixinLauncher.boot();
        return new Game(GameSession.start(worldDir, sink));
    }

    public static Path configDir(Path worldDir) {
        return GameSession.configDir(worldDir);
    }

    /** Runs a line as the player's chat command (leading '/' optional), then ticks a few times; returns the chat it produced. */
    public List<String> command(String line) {
        return this.session.command(line);
    }

    public List<String> command(String line, int ticks) {
        return this.session.command(line, ticks);
    }

    /** n game ticks: the server's tick, then the client's tick and one frame. */
    public Game tick(int n) {
        this.session.tick(n);
        return this;
    }

    /** With real time on, ticks keep the game's pace of 20 per second (as the HUD's timings expect); off by default. */
    public Game realTime(boolean on) {
        this.session.realTime(on);
        return this;
    }

    /** The player breaks the block at pos (as with the mouse); false when refused or nothing is there. Then a few ticks. */
    public boolean breakBlock(BlockPos pos) {
        return this.session.breakBlock(pos);
    }

    /** The player places a block (stone, minecraft:stone, ...) at pos against the block below; false when refused. Then a few ticks. */
    public boolean placeBlock(BlockPos pos, String blockId) {
        return this.session.placeBlock(pos, blockId);
    }

    /** A TNT-like explosion at x, y, z with the given power. Then a few ticks. */
    public void explode(double x, double y, double z, float power) {
        this.session.explode(x, y, z, power);
    }

    /** Logs the player out on both sides, posts ServerStoppingEvent, stops the server and saves the world into its folder. */
    public void stop() {
        this.session.stop();
    }

    /** The output lines ([chat], [hud], [sound], [game] for player actions) since the last call. */
    public List<String> takeOutput() {
        return this.session.takeOutput();
    }

    /** Every chat message the player got since the start. */
    public List<String> chat() {
        return this.session.chat();
    }

    /** Every sound event (play/stop/end/unknown id) since the start. */
    public List<String> sounds() {
        return this.session.sounds();
    }

    /** The HUD text drawn in the last frame. */
    public List<String> hud() {
        return this.session.hud();
    }

    public boolean isStopped() {
        return this.session.isStopped();
    }

    public Path worldDir() {
        return this.session.worldDir();
    }

    public MinecraftServer server() {
        return this.session.server();
    }

    public ServerLevel level() {
        return this.session.level();
    }

    public ServerPlayer player() {
        return this.session.player();
    }

    public Minecraft client() {
        return this.session.client();
    }
}
