// Stand-in for the few vanilla commands a console session needs (Minecraft's TeleportCommand, SetBlockCommand, FillCommand,
// SummonCommand, WeatherCommand) in their plain forms; coordinates are numbers or ~ / ~N (relative);
// a tp target is @s, @p (the nearest player) or a player's name.
package stubhost;

import java.util.Comparator;
import java.util.Locale;
import java.util.function.UnaryOperator;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

final class VanillaCommands {
    private static final SimpleCommandExceptionType BAD_COORDINATE = new SimpleCommandExceptionType(Component.m_237113_("Expected a coordinate"));
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK = new DynamicCommandExceptionType(id -> Component.m_237113_("Unknown block type '" + id + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_ENTITY = new DynamicCommandExceptionType(id -> Component.m_237113_("Unknown entity: " + id));
    private static final SimpleCommandExceptionType NO_TARGET = new SimpleCommandExceptionType(Component.m_237113_("No entity was found"));
    private static final int FILL_LIMIT = 32768;

    private VanillaCommands() {
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
                .then(xyz("x", "y", "z", z -> z.executes(ctx -> teleport(ctx, ctx.getSource().m_81374_()))))
                .then(Commands.m_82129_("target", new TargetArgument())
                        .then(xyz("x", "y", "z", z -> z.executes(ctx -> teleport(ctx, target(ctx)))))));
        dispatcher.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
                .then(xyz("x", "y", "z", z -> z.then(Commands.m_82129_("block", StringArgumentType.greedyString())
                        .executes(VanillaCommands::setBlock)))));
        dispatcher.register(Commands.m_82127_("fill").requires(s -> s.m_6761_(2))
                .then(xyz("x1", "y1", "z1", z1 -> z1.then(xyz("x2", "y2", "z2", z2 -> z2.then(
                        Commands.m_82129_("block", StringArgumentType.greedyString()).executes(VanillaCommands::fill)))))));
        dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("entity", new IdArgument())
                        .executes(ctx -> summon(ctx, ctx.getSource().m_81371_()))
                        .then(xyz("x", "y", "z", z -> z.executes(ctx -> summon(ctx, position(ctx, "x", "y", "z")))))));
        dispatcher.register(Commands.m_82127_("weather").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("clear").executes(ctx -> weather(ctx, false, false, "clear")))
                .then(Commands.m_82127_("rain").executes(ctx -> weather(ctx, true, false, "rain")))
                .then(Commands.m_82127_("thunder").executes(ctx -> weather(ctx, true, true, "rain & thunder"))));
    }

    // x, then y, then z; `leaf` adds what follows z (brigadier builds a child when it is added, so leaves come first)
    private static RequiredArgumentBuilder<CommandSourceStack, Coordinate> xyz(String x, String y, String z,
            UnaryOperator<RequiredArgumentBuilder<CommandSourceStack, Coordinate>> leaf) {
        return Commands.m_82129_(x, new CoordinateArgument())
                .then(Commands.m_82129_(y, new CoordinateArgument()).then(leaf.apply(Commands.m_82129_(z, new CoordinateArgument()))));
    }

    private static Entity target(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = ctx.getArgument("target", String.class);
        CommandSourceStack source = ctx.getSource();
        Entity entity = name.equals("@s") ? source.m_81374_() : name.equals("@p")
                ? source.m_81377_().m_6846_().m_11314_().stream()
                        .min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(source.m_81371_()))).orElse(null)
                : source.m_81377_().m_6846_().m_11255_(name);
        if (entity == null) {
            throw NO_TARGET.create();
        }
        return entity;
    }

    private static int teleport(CommandContext<CommandSourceStack> ctx, Entity entity) throws CommandSyntaxException {
        Vec3 to = position(ctx, "x", "y", "z");
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(ctx.getSource().m_81372_(), to.f_82479_, to.f_82480_, to.f_82481_, player.m_146908_(), player.m_146909_());
        } else {
            entity.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT, "Teleported %s to %.6f, %.6f, %.6f",
                entity.m_5446_().getString(), to.f_82479_, to.f_82480_, to.f_82481_)), true);
        return 1;
    }

    private static int setBlock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Unlike vanilla setblock, the position is not checked to be loaded or inside the world's
        // height before the block is set; vanilla refuses such a position with an error, and here
        // the level alone decides whether the set succeeds.
        BlockPos pos = blockPos(position(ctx, "x", "y", "z"));
        BlockState state = block(StringArgumentType.getString(ctx, "block"));
        ServerLevel level = ctx.getSource().m_81372_();
        if (level.m_8055_(pos) == state || !level.m_7731_(pos, state, 3)) {
            ctx.getSource().m_81352_(Component.m_237113_("Could not set the block"));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), true);
        return 1;
    }

    private static int fill(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // As with setblock, neither corner is checked to be loaded or inside the world's height,
        // as vanilla fill does before counting the volume.
        BlockPos a = blockPos(position(ctx, "x1", "y1", "z1"));
        BlockPos b = blockPos(position(ctx, "x2", "y2", "z2"));
        BlockState state = block(StringArgumentType.getString(ctx, "block"));
        int minX = Math.min(a.m_123341_(), b.m_123341_()), maxX = Math.max(a.m_123341_(), b.m_123341_());
        int minY = Math.min(a.m_123342_(), b.m_123342_()), maxY = Math.max(a.m_123342_(), b.m_123342_());
        int minZ = Math.min(a.m_123343_(), b.m_123343_()), maxZ = Math.max(a.m_123343_(), b.m_123343_());
        long volume = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        if (volume > FILL_LIMIT) {
            ctx.getSource().m_81352_(Component.m_237113_("Too many blocks in the specified area (maximum " + FILL_LIMIT + ", specified " + volume + ")"));
            return 0;
        }
        ServerLevel level = ctx.getSource().m_81372_();
        int changed = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.m_8055_(pos) != state && level.m_7731_(pos, state, 3)) {
                        changed++;
                    }
                }
            }
        }
        if (changed == 0) {
            ctx.getSource().m_81352_(Component.m_237113_("No blocks were filled"));
            return 0;
        }
        int count = changed;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Successfully filled " + count + " block(s)"), true);
        return count;
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, Vec3 at) throws CommandSyntaxException {
        String id = ctx.getArgument("entity", String.class);
        // Vanilla summon, when given no NBT, also finalizes a mob's spawn as a command spawn. Here
        // the entity is only created, positioned and added, so mobs skip that setup.
        EntityType<?> type = EntityType.m_20632_(id.contains(":") ? id : "minecraft:" + id).orElseThrow(() -> UNKNOWN_ENTITY.create(id));
        Entity entity = type.m_20615_(ctx.getSource().m_81372_());
        if (entity == null) {
            throw UNKNOWN_ENTITY.create(id);
        }
        entity.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (!ctx.getSource().m_81372_().m_7967_(entity)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unable to summon entity"));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("Summoned new " + entity.m_5446_().getString()), true);
        return 1;
    }

    private static int weather(CommandContext<CommandSourceStack> ctx, boolean rain, boolean thunder, String name) {
        ctx.getSource().m_81372_().m_8606_(rain ? 0 : 6000, rain ? 6000 : 0, rain, thunder);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Set the weather to " + name), true);
        return 1;
    }

    /**
     * Only a bare id such as stone or minecraft:stone is read, and its default state is placed.
     * Vanilla setblock and fill also take block-state properties in brackets and NBT in braces,
     * which are not parsed here.
     */
    static BlockState block(String id) throws CommandSyntaxException {
        String name = id.strip();
        ResourceLocation key = ResourceLocation.m_135820_(name.contains(":") ? name : "minecraft:" + name);
        Block block = key == null ? null : ForgeRegistries.BLOCKS.getValue(key);
        if (block == null) {
            throw UNKNOWN_BLOCK.create(name);
        }
        return block.m_49966_();
    }

    /**
     * Absolute coordinates are used exactly as typed: tp 10 64 10 lands at 10.0, 64.0, 10.0.
     * Vanilla tp and summon add 0.5 to a whole-number absolute x and z typed without a decimal
     * point, giving 10.5, 64, 10.5. For setblock and fill the result is floored either way, so
     * only tp and summon differ.
     */
    private static Vec3 position(CommandContext<CommandSourceStack> ctx, String x, String y, String z) {
        Vec3 base = ctx.getSource().m_81371_();
        return new Vec3(ctx.getArgument(x, Coordinate.class).resolve(base.f_82479_),
                ctx.getArgument(y, Coordinate.class).resolve(base.f_82480_),
                ctx.getArgument(z, Coordinate.class).resolve(base.f_82481_));
    }

    private static BlockPos blockPos(Vec3 at) {
        return BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    record Coordinate(boolean relative, double value) {
        double resolve(double base) {
            return relative ? base + value : value;
        }
    }

    private static final class CoordinateArgument implements ArgumentType<Coordinate> {
        @Override
        public Coordinate parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            // Only ~ marks a relative coordinate; vanilla's caret (^) local coordinates are not
            // read, so they fail as "Expected a coordinate".
            boolean relative = reader.canRead() && reader.peek() == '~';
            if (relative) {
                reader.skip();
            }
            StringBuilder number = new StringBuilder();
            while (reader.canRead() && (StringReader.isAllowedNumber(reader.peek()))) {
                number.append(reader.read());
            }
            try {
                return new Coordinate(relative, number.length() == 0 && relative ? 0.0D : Double.parseDouble(number.toString()));
            } catch (NumberFormatException e) {
                reader.setCursor(start);
                throw BAD_COORDINATE.createWithContext(reader);
            }
        }
    }

    // A target: a selector (@s, @p) or a player's name; anything starting like a coordinate is left to the coordinates.
    private static final class TargetArgument implements ArgumentType<String> {
        @Override
        public String parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            if (!reader.canRead() || !(reader.peek() == '@' || Character.isLetter(reader.peek()))) {
                throw NO_TARGET.createWithContext(reader);
            }
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            return reader.getString().substring(start, reader.getCursor());
        }
    }

    // A resource id such as zombie or minecraft:zombie.
    private static final class IdArgument implements ArgumentType<String> {
        @Override
        public String parse(StringReader reader) {
            StringBuilder id = new StringBuilder();
            while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) {
                id.append(reader.read());
            }
            return id.toString();
        }
    }
}
