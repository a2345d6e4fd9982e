// Stand-in host: the running game behind Game (kept apart so that loading Game loads nothing of Minecraft before the mixins
// are set up): the integrated server on a world folder with its overworld, one local op player, and the client (Minecraft)
// showing that player. Each tick runs the server, then the client (client tick events, sounds, one frame of HUD overlays);
// the frame reports what the player sees change: HUD text, protection outlines, rain and thunder from the vanilla
// packets the client got, and the player's health.
package stubhost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

final class GameSession {
    private static final String PLAYER_NAME = Game.PLAYER_NAME;
    private static final int OP_LEVEL = Game.OP_LEVEL;
    private static final int TICKS_PER_COMMAND = Game.TICKS_PER_COMMAND;
    // The GUI-scaled screen of an 854x480 window at GUI scale 2.
    private static final int SCREEN_WIDTH = 427;
    private static final int SCREEN_HEIGHT = 240;
    // Sound events known to the game (id, length in ticks), and sounds only a resource pack on this client knows.
    private static final Map<String, Integer> GAME_SOUNDS = new TreeMap<>(Map.of(
            "minecraft:music.game", 3600, "minecraft:music.creative", 3600, "minecraft:music_disc.cat", 3700,
            "minecraft:music_disc.pigstep", 2960, "minecraft:music_disc.otherside", 3900));
    private static final Map<String, Integer> CLIENT_ONLY_SOUNDS = new TreeMap<>(Map.of(
            "sitepack:music.harbor_theme", 2400, "sitepack:music.arena_theme", 1800));

    // Once per process, as in the real game: the client and its HUD overlays.
    private static Minecraft client;
    private static final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    private static GameSession current;

    private final Path worldDir;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Consumer<String> sink;
    private final List<String> output = new ArrayList<>();
    private final List<String> chat = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();
    private List<String> hud = List.of();
    private String outline;
    // The client's rain and thunder levels, as the game event packets set them.
    private float rainLevel;
    private float thunderLevel;
    private String weather = "clear";
    private float health;
    private List<String> chatSinceMark = new ArrayList<>();
    private boolean stopped;
    private boolean realTime;
    private long nextTickNanos;

    private GameSession(Path worldDir, Consumer<String> sink) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        this.sink = sink;
        ModLoader.load(configDir(this.worldDir));
        initClient();

        this.server = new MinecraftServer(this.worldDir);
        ServerLifecycleHooks.setCurrentServer(this.server);
        VanillaCommands.register(this.server.m_129892_().m_82094_());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(this.server.m_129892_().m_82094_()));

        ServerLevel overworld = this.server.m_129783_();
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
        this.player = new ServerPlayer(this.server, overworld, PLAYER_NAME, uuid, OP_LEVEL);
        // The client shows the server's own player and level (one process); it connects before the server places the
        // player so that packets sent on login reach it.
        client.f_91074_ = this.player;
        client.f_91073_ = overworld;
        this.health = this.player.m_21223_();
        this.player.f_8906_.clientSink = this::receive;
        LocalConnection.connect(this.player);
        this.server.m_6846_().placeNewPlayer(this.player);
        client.f_91073_ = this.player.m_9236_();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        collect();
    }

    // One game at a time, as in the real client: a game still running is stopped (and saved) first.
    static synchronized GameSession start(Path worldDir, Consumer<String> sink) {
        if (current != null && !current.stopped) {
            current.stop();
        }
        current = new GameSession(worldDir, sink);
        return current;
    }

    static Path configDir(Path worldDir) {
        Path parent = worldDir.toAbsolutePath().normalize().getParent();
        return (parent != null ? parent : worldDir).resolve("config");
    }

    private static void initClient() {
        if (client != null) {
            return;
        }
        client = new Minecraft();
        GAME_SOUNDS.forEach((id, ticks) -> {
            ResourceLocation key = new ResourceLocation(id);
            if (!ForgeRegistries.SOUND_EVENTS.containsKey(key)) {
                ForgeRegistries.SOUND_EVENTS.register(key, new SoundEvent(key));
            }
            client.m_91106_().registerSound(key, ticks);
        });
        CLIENT_ONLY_SOUNDS.forEach((id, ticks) -> client.m_91106_().registerSound(new ResourceLocation(id), ticks));
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterGuiOverlaysEvent(overlays));
    }

    List<String> command(String line) {
        return command(line, TICKS_PER_COMMAND);
    }

    List<String> command(String line, int ticks) {
        checkRunning();
        chatSinceMark = new ArrayList<>();
        String command = line.strip();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        CommandSourceStack source = this.player.m_20203_();
        this.server.m_129892_().performPrefixedCommand(source, command);
        collect();
        tick(ticks);
        return List.copyOf(chatSinceMark);
    }

    void realTime(boolean on) {
        this.realTime = on;
    }

    void tick(int n) {
        checkRunning();
        for (int i = 0; i < n; i++) {
            if (this.realTime) {
                long now = System.nanoTime();
                if (this.nextTickNanos > now) {
                    sleepNanos(this.nextTickNanos - now);
                }
                this.nextTickNanos = Math.max(now, this.nextTickNanos) + 50_000_000L;
            }
            // Server and client run one after the other on this thread, whereas the real
            // integrated server ticks on a thread of its own; so each step here sees the other's
            // changes at once.
            this.server.tickServer();
            collect();
            Tesselator.m_85913_().m_85915_().resetRecord();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            client.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            render();
            collect();
        }
    }

    boolean breakBlock(BlockPos pos) {
        checkRunning();
        // The block is broken on the server directly. In the real game a break goes through the
        // player-action packet handling, which checks the player's reach first; that step is
        // skipped here.
        boolean done = this.player.f_8941_.m_9280_(pos);
        collect();
        emit("[game] " + (done ? "broke " : "could not break ") + text(pos));
        tick(TICKS_PER_COMMAND);
        return done;
    }

    boolean placeBlock(BlockPos pos, String blockId) {
        checkRunning();
        BlockState state;
        try {
            state = VanillaCommands.block(blockId);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        boolean done = this.player.f_8941_.placeBlock(pos, state, Direction.UP);
        collect();
        emit("[game] " + (done ? "placed " : "could not place ") + blockId + " at " + text(pos));
        tick(TICKS_PER_COMMAND);
        return done;
    }

    void explode(double x, double y, double z, float power) {
        checkRunning();
        level().m_254849_(null, x, y, z, power, Level.ExplosionInteraction.TNT);
        collect();
        emit("[game] explosion at " + x + " " + y + " " + z + " (power " + power + ")");
        tick(TICKS_PER_COMMAND);
    }

    void stop() {
        if (this.stopped) {
            return;
        }
        this.stopped = true;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        this.server.m_6846_().m_11286_(this.player);
        LocalConnection.disconnect();
        client.f_91074_ = null;
        client.f_91073_ = null;
        collect();
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this.server));
        this.server.m_7041_();
        ServerLifecycleHooks.setCurrentServer(null);
        client.m_91106_().m_120407_();
        collect();
    }

    // One frame: every overlay draws into a fresh GuiGraphics; the HUD text is reported when it changes.
    private void render() {
        GuiGraphics graphics = new GuiGraphics(SCREEN_WIDTH, SCREEN_HEIGHT);
        ForgeGui gui = new ForgeGui(client);
        for (IGuiOverlay overlay : overlays.values()) {
            // Each overlay gets partial tick 0 and the fixed scaled size every frame, whereas the
            // real game passes the frame's partial tick and the window's scaled size.
            overlay.render(gui, graphics, 0.0F, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        List<String> texts = graphics.texts.stream().map(GuiGraphics.DrawnText::text).toList();
        if (!texts.equals(this.hud)) {
            this.hud = texts;
            if (texts.isEmpty()) {
                emit("[hud] (none)");
            }
            for (String text : texts) {
                emit("[hud] " + text);
            }
        }
        BufferBuilder drawn = Tesselator.m_85913_().m_85915_();
        String lines = drawn.vertexCount == 0 ? null : drawn.toString();
        if (!Objects.equals(lines, this.outline)) {
            this.outline = lines;
            emit("[outline] " + (lines == null ? "(none)" : lines));
        }
        // As the client reads them: rain above level 0.2, thunder where rain times thunder is above 0.9.
        String seen = this.rainLevel <= 0.2F ? "clear" : this.rainLevel * this.thunderLevel > 0.9F ? "thunder" : "rain";
        if (!seen.equals(this.weather)) {
            this.weather = seen;
            emit("[weather] " + seen);
        }
        if (this.player.m_21223_() != this.health) {
            this.health = this.player.m_21223_();
            emit("[health] " + this.health);
        }
    }

    // The client side of the player's connection: the rain and thunder levels from the game event packets.
    private void receive(Packet<?> packet) {
        // Any other packet is dropped here, whereas the real client applies each packet it
        // receives; only the two weather levels reach this client.
        if (!(packet instanceof ClientboundGameEventPacket event)) {
            return;
        }
        if (event.m_132178_() == ClientboundGameEventPacket.f_132160_) {
            this.rainLevel = event.m_132181_();
        } else if (event.m_132178_() == ClientboundGameEventPacket.f_132161_) {
            this.thunderLevel = event.m_132181_();
        }
    }

    // Drains what the player was sent and the sounds the client played.
    private void collect() {
        if (!this.player.receivedMessages.isEmpty()) {
            List<Component> messages = new ArrayList<>(this.player.receivedMessages);
            this.player.receivedMessages.clear();
            for (Component message : messages) {
                String text = message.getString();
                this.chat.add(text);
                this.chatSinceMark.add(text);
                for (String line : text.split("\n", -1)) {
                    emit("[chat] " + line);
                }
            }
        }
        List<String> played = client.m_91106_().events;
        if (!played.isEmpty()) {
            List<String> copy = new ArrayList<>(played);
            played.clear();
            for (String event : copy) {
                this.sounds.add(event);
                emit("[sound] " + event);
            }
        }
    }

    private static String text(BlockPos pos) {
        return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
    }

    private static void sleepNanos(long nanos) {
        try {
            Thread.sleep(nanos / 1_000_000L, (int) (nanos % 1_000_000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void emit(String line) {
        this.output.add(line);
        if (this.sink != null) {
            this.sink.accept(line);
        }
    }

    private void checkRunning() {
        if (this.stopped) {
            throw new IllegalStateException("the game has stopped");
        }
    }

    List<String> takeOutput() {
        List<String> lines = List.copyOf(this.output);
        this.output.clear();
        return lines;
    }

    List<String> chat() {
        return List.copyOf(this.chat);
    }

    List<String> sounds() {
        return List.copyOf(this.sounds);
    }

    List<String> hud() {
        return this.hud;
    }

    boolean isStopped() {
        return this.stopped;
    }

    Path worldDir() {
        return this.worldDir;
    }

    MinecraftServer server() {
        return this.server;
    }

    ServerLevel level() {
        return this.player.m_284548_();
    }

    ServerPlayer player() {
        return this.player;
    }

    Minecraft client() {
        return client;
    }
}
