// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.commands.AbilityArgument: a command argument naming a registered
// ability by id ("mineminenomi:takt", or "takt" for MMNM's own); unknown ids are a syntax error.
package xyz.pixelatedw.mineminenomi.api.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

public class AbilityArgument implements ArgumentType<AbilityCore<?>> {
    private static final DynamicCommandExceptionType UNKNOWN_ABILITY =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown ability: " + id));

    public static AbilityArgument ability() {
        return new AbilityArgument();
    }

    public static AbilityCore<?> getAbility(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, AbilityCore.class);
    }

    @Override
    public AbilityCore<?> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor()).toLowerCase(Locale.ROOT);
        String id = text.contains(":") ? text : "mineminenomi:" + text;
        AbilityCore<?> core = text.isEmpty() ? null : ModAbilities.get(new ResourceLocation(id));
        if (core == null) {
            reader.setCursor(start);
            throw UNKNOWN_ABILITY.createWithContext(reader, text);
        }
        return core;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (AbilityCore<?> core : ModAbilities.getAll()) {
            String id = core.getRegistryKey().toString();
            if (id.startsWith(typed) || core.getRegistryKey().m_135815_().startsWith(typed)) {
                builder.suggest(id);
            }
        }
        return builder.buildFuture();
    }

    private static boolean isIdChar(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == ':' || c == '/';
    }
}
