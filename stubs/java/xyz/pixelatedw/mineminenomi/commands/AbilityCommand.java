// Stand-in for MMNM's ability command, kept to what a run needs: /ability give <ability> equips an ability on the
// player, /ability use <ability> equips it if needed and uses it, /ability list shows the equipped ones (and which
// are shown disabled).
package xyz.pixelatedw.mineminenomi.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.commands.AbilityArgument;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

public class AbilityCommand {
    public static LiteralArgumentBuilder<CommandSourceStack> create() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("ability").requires(source -> source.m_6761_(2));
        root.then(Commands.m_82127_("give").then(Commands.m_82129_("ability", AbilityArgument.ability()).executes(ctx -> give(ctx, false))));
        root.then(Commands.m_82127_("use").then(Commands.m_82129_("ability", AbilityArgument.ability()).executes(ctx -> give(ctx, true))));
        root.then(Commands.m_82127_("list").executes(AbilityCommand::list));
        return root;
    }

    private static int give(CommandContext<CommandSourceStack> ctx, boolean use) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        AbilityCore<?> core = AbilityArgument.getAbility(ctx, "ability");
        IAbilityData data = AbilityCapability.get(player).orElseThrow();
        IAbility ability = data.equipAbility(core);
        if (use) {
            ability.use(player);
        } else {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Equipped ").m_7220_(ability.getDisplayName()), false);
        }
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        StringBuilder text = new StringBuilder("Equipped abilities:");
        for (IAbility ability : AbilityCapability.get(player).orElseThrow().getEquippedAbilities()) {
            text.append("\n- ").append(ability.getCore().getRegistryKey());
            if (ability instanceof Ability base && base.isDisabled()) {
                text.append(" (disabled)");
            }
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_(text.toString()), false);
        return 1;
    }
}
