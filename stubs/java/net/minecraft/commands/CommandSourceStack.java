// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command (a player or the console), where, with which
// permission level; success/failure messages go to the player's receivedMessages, or for the console to the server's
// sendSystemMessage (kept in consoleMessages and logged).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType f_81288_ = new SimpleCommandExceptionType(Component.m_237113_("A player is required to run this command here"));
    public static final SimpleCommandExceptionType f_81289_ = new SimpleCommandExceptionType(Component.m_237113_("An entity is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final Entity entity;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, int permissionLevel, Entity entity) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
    }

    // a player's source: its level and position, the highest permission level it has (0-4)
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        int permission = 0;
        while (permission < 4 && player.m_20310_(permission + 1)) permission++;
        return new CommandSourceStack(player.m_20194_(), player.m_284548_(), player.m_20182_(), permission, player);
    }

    // the server console: overworld at 0,0,0, permission level 4, no entity
    public static CommandSourceStack forConsole(MinecraftServer server) {
        return new CommandSourceStack(server, server.m_129783_(), new Vec3(0.0D, 0.0D, 0.0D), 4, null);
    }

    // getServer
    public MinecraftServer m_81377_() { return server; }

    // getLevel
    public ServerLevel m_81372_() { return level; }

    // getPosition
    public Vec3 m_81371_() { return position; }

    // getEntity
    public Entity m_81373_() { return entity; }

    // hasPermission
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    // getEntityOrException
    public Entity m_81374_() throws CommandSyntaxException {
        if (entity == null) throw f_81289_.create();
        return entity;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw f_81288_.create();
    }

    // sendSuccess
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        deliver(message.get());
    }

    // sendFailure: the message in red
    public void m_81352_(Component message) {
        deliver(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    private void deliver(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.receivedMessages.add(message);
        } else if (entity == null) {
            server.m_213846_(message);
        }
    }
}
