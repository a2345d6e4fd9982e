// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.commands.AbilityProtectionCommand: MMNM's own /abilityprotection tree
// (create, remove, list). The project's AbilityProtectionCommandMixin replaces create() with its own tree.
package xyz.pixelatedw.mineminenomi.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

public class AbilityProtectionCommand {
    public static LiteralArgumentBuilder<CommandSourceStack> create() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("abilityprotection").requires(source -> source.m_6761_(3));
        root.then(Commands.m_82127_("create")
                .then(Commands.m_82129_("label", StringArgumentType.string())
                        .then(Commands.m_82129_("size", IntegerArgumentType.integer(1, 1000))
                                .executes(ctx -> create(ctx, StringArgumentType.getString(ctx, "label"),
                                        IntegerArgumentType.getInteger(ctx, "size"))))));
        root.then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("label", StringArgumentType.string())
                        .executes(ctx -> remove(ctx, StringArgumentType.getString(ctx, "label")))));
        root.then(Commands.m_82127_("list").executes(AbilityProtectionCommand::list));
        return root;
    }

    private static int create(CommandContext<CommandSourceStack> ctx, String label, int size) {
        CommandSourceStack source = ctx.getSource();
        ProtectedAreasData data = ProtectedAreasData.get(source.m_81372_());
        Vec3 pos = source.m_81371_();
        ProtectedArea area = new ProtectedArea(BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_), size, label);
        if (data.getProtectedArea(area.getLabel()) != null) {
            source.m_81352_(Component.m_237113_("An area named " + area.getLabel() + " already exists"));
            return 0;
        }
        data.addRestrictedArea(area);
        source.m_288197_(() -> Component.m_237113_("Created protected area " + area.getLabel()), true);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> ctx, String label) {
        CommandSourceStack source = ctx.getSource();
        ProtectedAreasData data = ProtectedAreasData.get(source.m_81372_());
        if (data.getProtectedArea(label) == null) {
            source.m_81352_(Component.m_237113_("No protected area named " + label));
            return 0;
        }
        data.removeRestrictedArea(label);
        source.m_288197_(() -> Component.m_237113_("Removed protected area " + label), true);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        StringBuilder text = new StringBuilder("Protected areas:");
        for (ProtectedArea area : ProtectedAreasData.get(source.m_81372_()).getAllRestrictions().values()) {
            text.append("\n- ").append(area.getLabel()).append(" at ").append(area.getCenter().m_123344_()).append(" size ").append(area.getSize());
        }
        source.m_288197_(() -> Component.m_237113_(text.toString()), false);
        return 1;
    }
}
