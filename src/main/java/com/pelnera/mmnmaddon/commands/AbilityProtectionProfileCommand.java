/*
 * Builds the "profile" branch of a protection command tree and the handlers behind it, which
 * manage named, reusable bundles of zone settings. Profiles are kept in the per-level
 * AbilityProtectionProfilesData store. Zones come from ProtectedAreasData, and per-label extras
 * (mined block drops, player building, music, shuffle) live in AbilityProtectionAreaPropsData.
 * Each handler first resolves its profile or zone reference through getProfileOrFail or
 * getAreaOrFail, which accept either a title or label or a 1-based list number, and returns 0 on
 * failure. A handler that changes a profile then writes it back with upsertProfile, and handlers
 * return 1 on success or 0 when nothing changed.
 */
package com.pelnera.mmnmaddon.commands;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;
import com.pelnera.mmnmaddon.data.AbilityProtectionProfilesData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.packets.server.SViewProtectionPacket;

/**
 * Static-only holder. The tree returned by create must sit under a parent node, since the messages
 * refer users to "/abilityprotection profile ...".
 */
public class AbilityProtectionProfileCommand {
    /**
     * Returns a fresh "profile" node each call, with subcommands create, list, info, remove,
     * apply, copy and modify. The handler for each path reads its arguments by the names given
     * here, so renaming an argument node means changing every getString call that uses that name.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> create() {
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_("profile");

        // A string argument accepts a quoted title, so titles with spaces work when quoted. The
        // title goes straight to createDefault, and addProfile decides whether it is a duplicate.
        builder.then(Commands.m_82127_("create")
                .then(Commands.m_82129_("title", StringArgumentType.string())
                        .executes(ctx -> createProfile(ctx, StringArgumentType.getString(ctx, "title")))));

        // This takes no arguments. The numbering it prints is the same numbering getProfileOrFail
        // accepts.
        builder.then(Commands.m_82127_("list").executes(AbilityProtectionProfileCommand::listProfiles));

        // Both this branch and the one below call infoProfile, so "info 2" and "2 info" behave the
        // same.
        builder.then(Commands.m_82127_("info")
                .then(Commands.m_82129_("profile", StringArgumentType.string())
                        .suggests(AbilityProtectionProfileCommand::suggestProfiles)
                        .executes(ctx -> infoProfile(ctx, StringArgumentType.getString(ctx, "profile")))));

        // This is an argument child of the root node, next to the fixed words. Input such as
        // "list" or "create" can also match the fixed word at this position.
        builder.then(Commands.m_82129_("profile", StringArgumentType.string())
                .suggests(AbilityProtectionProfileCommand::suggestProfiles)
                .then(Commands.m_82127_("info")
                        .executes(ctx -> infoProfile(ctx, StringArgumentType.getString(ctx, "profile")))));

        // Profiles are removed by title or by list number. Removing one shifts the numbers of
        // every profile listed after it.
        builder.then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("profile", StringArgumentType.string())
                        .suggests(AbilityProtectionProfileCommand::suggestProfiles)
                        .executes(ctx -> removeProfile(ctx, StringArgumentType.getString(ctx, "profile")))));

        // The profile comes before the zone here, while copy below takes the zone first. The
        // handlers' parameter order follows each path, so keep the two in step when editing.
        builder.then(Commands.m_82127_("apply")
                .then(Commands.m_82129_("profile", StringArgumentType.string())
                        .suggests(AbilityProtectionProfileCommand::suggestProfiles)
                        .then(Commands.m_82129_("zone", StringArgumentType.string())
                                .suggests(AbilityProtectionProfileCommand::suggestAreas)
                                .executes(ctx -> applyProfileToZone(
                                        ctx,
                                        StringArgumentType.getString(ctx, "profile"),
                                        StringArgumentType.getString(ctx, "zone"))))));

        // This overwrites an existing profile with a zone's settings. It does not create a
        // profile, because the handler resolves the profile through getProfileOrFail, which fails
        // on an unknown title.
        builder.then(Commands.m_82127_("copy")
                .then(Commands.m_82129_("zone", StringArgumentType.string())
                        .suggests(AbilityProtectionProfileCommand::suggestAreas)
                        .then(Commands.m_82129_("profile", StringArgumentType.string())
                                .suggests(AbilityProtectionProfileCommand::suggestProfiles)
                                .executes(ctx -> copyZoneToProfile(
                                        ctx,
                                        StringArgumentType.getString(ctx, "zone"),
                                        StringArgumentType.getString(ctx, "profile"))))));

        // Every modify leaf routes through modifyProfileBool, modifyProfileInt or a music handler,
        // passing a display name and a setter method reference. Adding a setting means adding one
        // branch with a new display name and setter. Brigadier rejects integers outside each
        // declared range before the handler runs. For example, "unconscious_time 1500" fails at
        // parse time because the range is 0..1200, and "restoration_amount 0" fails because its
        // minimum is 1.
        LiteralArgumentBuilder<CommandSourceStack> modify = Commands.m_82127_("modify")
                .then(Commands.m_82129_("profile", StringArgumentType.string())
                        .suggests(AbilityProtectionProfileCommand::suggestProfiles)
                        .then(Commands.m_82127_("size")
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, MAX_SIZE))
                                        .executes(ctx -> modifyProfileInt(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Size",
                                                IntegerArgumentType.getInteger(ctx, "value"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setSize))))
                        .then(Commands.m_82127_("block_destruction")
                                .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                        .executes(ctx -> modifyProfileBool(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Block Destruction",
                                                BoolArgumentType.getBool(ctx, "state"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setBlockDestruction))))
                        .then(Commands.m_82127_("block_restoration")
                                .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                        .executes(ctx -> modifyProfileBool(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Block Restoration",
                                                BoolArgumentType.getBool(ctx, "state"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setBlockRestoration))))
                        .then(Commands.m_82127_("mined_block_drops")
                                .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                        .executes(ctx -> modifyProfileBool(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Mined Block Drops",
                                                BoolArgumentType.getBool(ctx, "state"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setMinedBlockDrops))))
                        .then(Commands.m_82127_("player_build")
                                .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                        .executes(ctx -> modifyProfileBool(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Player Build",
                                                BoolArgumentType.getBool(ctx, "state"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setPlayerBuild))))
                        .then(Commands.m_82127_("entity_damage")
                                .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                        .executes(ctx -> modifyProfileBool(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Entity Damage",
                                                BoolArgumentType.getBool(ctx, "state"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setEntityDamage))))
                        .then(Commands.m_82127_("player_damage")
                                .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                        .executes(ctx -> modifyProfileBool(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Player Damage",
                                                BoolArgumentType.getBool(ctx, "state"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setPlayerDamage))))
                        .then(Commands.m_82127_("abilities_use")
                                .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                        .executes(ctx -> modifyProfileBool(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Abilities Use",
                                                BoolArgumentType.getBool(ctx, "state"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setAbilitiesUse))))
                        .then(Commands.m_82127_("stat_loss")
                                .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                        .executes(ctx -> modifyProfileBool(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Stat Loss",
                                                BoolArgumentType.getBool(ctx, "state"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setStatLoss))))
                        .then(Commands.m_82127_("death")
                                .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                        .executes(ctx -> modifyProfileBool(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Death",
                                                BoolArgumentType.getBool(ctx, "state"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setDeath))))
                        .then(Commands.m_82127_("mob_spawns")
                                .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                        .executes(ctx -> modifyProfileBool(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Mob Spawns",
                                                BoolArgumentType.getBool(ctx, "state"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setMobSpawns))))
                        .then(Commands.m_82127_("unconscious_time")
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 1200))
                                        .executes(ctx -> modifyProfileInt(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Unconscious Time",
                                                IntegerArgumentType.getInteger(ctx, "value"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setUnconsciousTime))))
                        .then(Commands.m_82127_("restoration_interval")
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 1200))
                                        .executes(ctx -> modifyProfileInt(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Restoration Interval",
                                                IntegerArgumentType.getInteger(ctx, "value"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setRestorationInterval))))
                        .then(Commands.m_82127_("restoration_amount")
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 500))
                                        .executes(ctx -> modifyProfileInt(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Restoration Amount",
                                                IntegerArgumentType.getInteger(ctx, "value"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setRestorationAmount))))
                        .then(Commands.m_82127_("restoration_distance")
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 1000))
                                        .executes(ctx -> modifyProfileInt(
                                                ctx,
                                                StringArgumentType.getString(ctx, "profile"),
                                                "Restoration Distance",
                                                IntegerArgumentType.getInteger(ctx, "value"),
                                                AbilityProtectionProfilesData.AbilityProtectionProfile::setRestorationDistance))))
                        .then(createProfileMusicRoot()));
        // The modify subtree is built in full before being attached, so all its leaves share the
        // one "profile" argument node.
        builder.then(modify);

        return builder;
    }

    /**
     * The music handlers read the "profile" argument from the context, yet this subtree declares
     * none. It works only because it is attached beneath the "modify <profile>" node. Attached
     * anywhere else, getString(ctx, "profile") would throw at run time.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createProfileMusicRoot() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("music");
        // The sound id arrives already parsed as a ResourceLocation and is turned back into a
        // string. normalizeSoundInput then re-parses and lowercases it.
        root.then(Commands.m_82127_("add")
                .then(Commands.m_82129_("sound", ResourceLocationArgument.m_106984_())
                        .suggests((ctx, suggestionsBuilder) ->
                                SharedSuggestionProvider.m_82970_(soundSuggestions(), suggestionsBuilder))
                        .executes(ctx -> modifyProfileMusicAdd(
                                ctx,
                                StringArgumentType.getString(ctx, "profile"),
                                ResourceLocationArgument.m_107011_(ctx, "sound").toString()))));
        // Removal suggests every registered sound, not only the tracks in the profile. Removing a
        // sound that is not configured returns 0 with a yellow notice.
        root.then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("sound", ResourceLocationArgument.m_106984_())
                        .suggests((ctx, suggestionsBuilder) ->
                                SharedSuggestionProvider.m_82970_(soundSuggestions(), suggestionsBuilder))
                        .executes(ctx -> modifyProfileMusicRemove(
                                ctx,
                                StringArgumentType.getString(ctx, "profile"),
                                ResourceLocationArgument.m_107011_(ctx, "sound").toString()))));
        // The clear, list and shuffle leaves take no sound argument. They only need the profile
        // resolved from the parent node.
        root.then(Commands.m_82127_("clear")
                .executes(ctx -> modifyProfileMusicClear(ctx, StringArgumentType.getString(ctx, "profile"))));
        root.then(Commands.m_82127_("list")
                .executes(ctx -> modifyProfileMusicList(ctx, StringArgumentType.getString(ctx, "profile"))));
        // This only sets the shuffle flag on the stored profile. No zone is touched until the
        // profile is applied.
        root.then(Commands.m_82127_("shuffle")
                .then(Commands.m_82129_("state", BoolArgumentType.bool())
                        .executes(ctx -> modifyProfileMusicShuffle(
                                ctx,
                                StringArgumentType.getString(ctx, "profile"),
                                BoolArgumentType.getBool(ctx, "state")))));
        return root;
    }

    /**
     * Returns 1 when the profile was added and 0 when addProfile refuses it. The check for an
     * existing title is delegated entirely to addProfile.
     */
    private static int createProfile(CommandContext<CommandSourceStack> ctx, String title) {
        CommandSourceStack source = ctx.getSource();
        // The store is fetched from the source's level, so profiles are per level. A profile
        // created in one dimension is not visible to commands run from another.
        AbilityProtectionProfilesData data = AbilityProtectionProfilesData.get(source.m_81372_());
        AbilityProtectionProfilesData.AbilityProtectionProfile profile =
                AbilityProtectionProfilesData.AbilityProtectionProfile.createDefault(title);

        // The error message shows the title as returned by the profile. If createDefault alters
        // the title, users see the stored form rather than what they typed.
        if (!data.addProfile(profile)) {
            source.m_81352_(Component.m_237113_("")
                    .m_7220_(Component.m_237113_("A profile named ").m_130940_(ChatFormatting.RED))
                    .m_7220_(Component.m_237113_("\"" + profile.getTitle() + "\"").m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(" already exists.").m_130940_(ChatFormatting.RED)));
            return 0;
        }

        // The success text names a default size and a follow-up modify command. It is assembled
        // from text pieces and does not read the profile's size.
        source.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Created profile ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("\"" + profile.getTitle() + "\"").m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(" with default size ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("10").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(". Use ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("/abilityprotection profile modify " + profile.getTitle() + " ...")
                        .m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" to customize it.").m_130940_(ChatFormatting.GREEN)), false);
        return 1;
    }

    /**
     * Prints profiles in the iteration order of getAllProfiles().values(). That order defines the
     * numbers users pass to other subcommands, so it must stay the same between a list call and a
     * later lookup.
     */
    private static int listProfiles(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        AbilityProtectionProfilesData data = AbilityProtectionProfilesData.get(source.m_81372_());
        Map<String, AbilityProtectionProfilesData.AbilityProtectionProfile> profiles = data.getAllProfiles();

        // An empty store still counts as success (returns 1) and only prints a hint.
        if (profiles.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No profiles found. Use /abilityprotection profile create <title>")
                    .m_130940_(ChatFormatting.YELLOW), false);
            return 1;
        }

        // Builds one message with embedded newlines, so the whole listing is sent as a single chat
        // entry.
        MutableComponent list = Component.m_237113_("");
        list.m_7220_(Component.m_237113_("---------- ").m_130940_(ChatFormatting.DARK_GRAY));
        list.m_7220_(Component.m_237113_("Ability Profiles").m_130940_(ChatFormatting.GOLD));
        list.m_7220_(Component.m_237113_(" ----------\n\n").m_130940_(ChatFormatting.DARK_GRAY));

        // Numbering starts at 1 to match getProfileOrFail. For example, with profiles A, B and C,
        // "info 2" resolves to B.
        int i = 1;
        for (AbilityProtectionProfilesData.AbilityProtectionProfile profile : profiles.values()) {
            list.m_7220_(Component.m_237113_(i + ". " + "\"" + profile.getTitle() + "\"" + "\n").m_130940_(ChatFormatting.YELLOW));
            i++;
        }

        list.m_7220_(Component.m_237113_("\nUse /abilityprotection profile info <title|number> for full settings.")
                .m_130940_(ChatFormatting.DARK_GRAY));
        source.m_288197_(() -> list, false);
        return 1;
    }

    /**
     * Read-only. It resolves the reference, then builds a single multi-line message listing every
     * stored setting. It returns 0 only when the profile cannot be found.
     */
    private static int infoProfile(CommandContext<CommandSourceStack> ctx, String profileRef) {
        CommandSourceStack source = ctx.getSource();
        // A null result means getProfileOrFail has already sent the error, so this method adds no
        // message of its own.
        AbilityProtectionProfilesData.AbilityProtectionProfile profile = getProfileOrFail(source, profileRef);
        if (profile == null) {
            return 0;
        }

        MutableComponent info = Component.m_237113_("");
        info.m_7220_(Component.m_237113_("---------- ").m_130940_(ChatFormatting.DARK_GRAY));
        info.m_7220_(Component.m_237113_("Profile: ").m_130940_(ChatFormatting.GOLD));
        info.m_7220_(Component.m_237113_("\"" + profile.getTitle() + "\"").m_130940_(ChatFormatting.YELLOW));
        info.m_7220_(Component.m_237113_(" ----------\n\n").m_130940_(ChatFormatting.DARK_GRAY));

        // The size is shown first and set apart by a blank line from the true/false flags that
        // follow.
        info.m_7220_(Component.m_237113_("  Size: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.getSize())).m_130940_(ChatFormatting.WHITE));
        info.m_7220_(Component.m_237113_("\n\n").m_130940_(ChatFormatting.GRAY));

        // Each flag line prints the raw boolean, green for true and red for false. The keys match
        // the modify subcommand words, so users can copy them directly.
        info.m_7220_(Component.m_237113_("  block_destruction: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.isBlockDestruction()))
                .m_130940_(profile.isBlockDestruction() ? ChatFormatting.GREEN : ChatFormatting.RED));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  entity_damage: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.isEntityDamage()))
                .m_130940_(profile.isEntityDamage() ? ChatFormatting.GREEN : ChatFormatting.RED));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  player_damage: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.isPlayerDamage()))
                .m_130940_(profile.isPlayerDamage() ? ChatFormatting.GREEN : ChatFormatting.RED));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  block_restoration: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.isBlockRestoration()))
                .m_130940_(profile.isBlockRestoration() ? ChatFormatting.GREEN : ChatFormatting.RED));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  mined_block_drops: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.isMinedBlockDrops()))
                .m_130940_(profile.isMinedBlockDrops() ? ChatFormatting.GREEN : ChatFormatting.RED));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  player_build: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.isPlayerBuild()))
                .m_130940_(profile.isPlayerBuild() ? ChatFormatting.GREEN : ChatFormatting.RED));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  abilities_use: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.isAbilitiesUse()))
                .m_130940_(profile.isAbilitiesUse() ? ChatFormatting.GREEN : ChatFormatting.RED));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  stat_loss: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.isStatLoss()))
                .m_130940_(profile.isStatLoss() ? ChatFormatting.GREEN : ChatFormatting.RED));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  death: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.isDeath()))
                .m_130940_(profile.isDeath() ? ChatFormatting.GREEN : ChatFormatting.RED));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  mob_spawns: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.isMobSpawns()))
                .m_130940_(profile.isMobSpawns() ? ChatFormatting.GREEN : ChatFormatting.RED));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        // Unconscious time and restoration interval are labelled in ticks, and restoration
        // distance in blocks. The integer ranges in create use the same units.
        info.m_7220_(Component.m_237113_("  unconscious_time: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(profile.getUnconsciousTime() + " ticks").m_130940_(ChatFormatting.WHITE));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  restoration_amount: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.getRestorationAmount())).m_130940_(ChatFormatting.WHITE));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  restoration_interval: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(profile.getRestorationInterval() + " ticks").m_130940_(ChatFormatting.WHITE));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        info.m_7220_(Component.m_237113_("  restoration_distance: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(profile.getRestorationDistance() + " blocks").m_130940_(ChatFormatting.WHITE));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        // formatMusic prints "none" for an empty or null list. Otherwise it prints the tracks in
        // stored order joined by arrows.
        info.m_7220_(Component.m_237113_("  music: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(formatMusic(profile.getMusic()));
        info.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));

        // The shuffle line is the last one and gets no trailing newline, so the message ends
        // without a blank line.
        info.m_7220_(Component.m_237113_("  music_shuffle: ").m_130940_(ChatFormatting.GRAY));
        info.m_7220_(Component.m_237113_(String.valueOf(profile.isMusicShuffle()))
                .m_130940_(profile.isMusicShuffle() ? ChatFormatting.GREEN : ChatFormatting.RED));

        // info is effectively final and finished before this call, so the supplier always returns
        // the fully built component.
        source.m_288197_(() -> info, false);
        return 1;
    }

    /**
     * The store is fetched before the lookup, and the profile is removed by its stored title
     * rather than the raw reference. A numeric reference such as "3" therefore deletes the profile
     * that list shows as number 3.
     */
    private static int removeProfile(CommandContext<CommandSourceStack> ctx, String profileRef) {
        CommandSourceStack source = ctx.getSource();
        AbilityProtectionProfilesData data = AbilityProtectionProfilesData.get(source.m_81372_());
        AbilityProtectionProfilesData.AbilityProtectionProfile profile = getProfileOrFail(source, profileRef);
        if (profile == null) {
            return 0;
        }

        // Only the profile entry is removed. Zones that had this profile applied keep the settings
        // already written to them.
        data.removeProfile(profile.getTitle());
        source.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Removed profile ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("\"" + profile.getTitle() + "\"").m_130940_(ChatFormatting.GOLD)), false);
        return 1;
    }

    /**
     * Copies a profile's settings onto a zone. Part of the work goes through applyTo on the area,
     * and part goes to the per-label props store. The view packet is then refreshed and the
     * updated zone details are printed.
     */
    private static int applyProfileToZone(CommandContext<CommandSourceStack> ctx, String profileRef, String zoneRef) {
        CommandSourceStack source = ctx.getSource();
        // The profile is resolved before the zone. With two bad references, only the profile error
        // appears, because the method returns before looking up the zone.
        AbilityProtectionProfilesData.AbilityProtectionProfile profile = getProfileOrFail(source, profileRef);
        if (profile == null) {
            return 0;
        }

        // The zone can be a label or a 1-based number in the order from getOrderedAreas.
        ProtectedArea area = getAreaOrFail(source, zoneRef);
        if (area == null) {
            return 0;
        }

        // The area object is mutated in place, so no replacement area is stored.
        profile.applyTo(area);

        // These four settings are written into the props store keyed by area label. If a zone is
        // later renamed, its entries stay under the old label string.
        AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
        props.setMinedBlockDropsEnabled(area.getLabel(), profile.isMinedBlockDrops());
        props.setPlayerBuildingAllowed(area.getLabel(), profile.isPlayerBuild());
        props.setMusic(area.getLabel(), profile.getMusic());
        props.setMusicShuffle(area.getLabel(), profile.isMusicShuffle());

        // This is called on the area store after the area was changed in place, so the change
        // belongs to that store's saved state.
        ProtectedAreasData.get(source.m_81372_()).m_77762_();
        // Runs after all writes, so a player running the command gets a view packet built from the
        // updated areas.
        refreshViewForSource(source);

        source.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Applied profile ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("\"" + profile.getTitle() + "\"").m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(" to protection zone ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD)), false);

        // The area summary is printed after the success line, using the same area object that was
        // just changed.
        ImprovedAbilityProtectionCommand.sendAreaInfo(source, area);
        return 1;
    }

    /**
     * The reverse of applyProfileToZone. It reads the zone through copyFromArea plus the four
     * props-store values, then saves the existing profile with upsertProfile. The profile keeps
     * its title.
     */
    private static int copyZoneToProfile(CommandContext<CommandSourceStack> ctx, String zoneRef, String profileRef) {
        CommandSourceStack source = ctx.getSource();
        // The zone is resolved first here, which is the opposite order from apply. An unknown zone
        // stops the command before any profile lookup.
        ProtectedArea area = getAreaOrFail(source, zoneRef);
        if (area == null) {
            return 0;
        }

        AbilityProtectionProfilesData data = AbilityProtectionProfilesData.get(source.m_81372_());
        AbilityProtectionProfilesData.AbilityProtectionProfile profile = getProfileOrFail(source, profileRef);
        if (profile == null) {
            return 0;
        }

        // copyFromArea runs first, and the four setters below then override whatever it set for
        // drops, building, music and shuffle. This keeps the props store as the source for those
        // fields.
        profile.copyFromArea(area);
        // Values for a label that was never configured come from whatever defaults the props store
        // returns for that label.
        AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
        profile.setMinedBlockDrops(props.isMinedBlockDropsEnabled(area.getLabel()));
        profile.setPlayerBuild(props.isPlayerBuildingAllowed(area.getLabel()));
        profile.setMusic(props.getMusic(area.getLabel()));
        profile.setMusicShuffle(props.isMusicShuffle(area.getLabel()));
        // Without this call the changed profile object would not be written back to the store.
        data.upsertProfile(profile);

        source.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Copied settings from zone ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(" into profile ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("\"" + profile.getTitle() + "\"").m_130940_(ChatFormatting.GOLD)), false);
        return 1;
    }

    /**
     * Adds one sound to the profile playlist. It returns 1 only when the track was newly added and
     * 0 for a duplicate, an invalid id, an unknown profile or a full playlist.
     */
    private static int modifyProfileMusicAdd(CommandContext<CommandSourceStack> ctx, String profileRef, String sound) {
        CommandSourceStack source = ctx.getSource();
        AbilityProtectionProfilesData data = AbilityProtectionProfilesData.get(source.m_81372_());
        AbilityProtectionProfilesData.AbilityProtectionProfile profile = getProfileOrFail(source, profileRef);
        // normalizeSoundInput runs even when the profile lookup failed. If both inputs are bad,
        // the user sees both error messages.
        String soundId = normalizeSoundInput(source, sound);
        // An empty string is normalizeSoundInput's failure signal, and that method has already
        // sent the error.
        if (profile == null || soundId.isEmpty()) {
            return 0;
        }

        // The cap applies only to new tracks. A duplicate skips this check even when the playlist
        // is full, reaches addMusic, and gets the "already exists" notice. For example, with the
        // list at the cap, adding a sound already in it returns 0 without the cap error.
        if (!profile.getMusic().contains(soundId) && profile.getMusic().size() >= AbilityProtectionAreaPropsData.MAX_MUSIC_TRACKS) {
            source.m_81352_(Component.m_237113_("A profile playlist can contain at most 64 tracks.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // addMusic reports whether the list changed. That result chooses both the message colour
        // and the return code.
        boolean changed = profile.addMusic(soundId);
        // The profile is saved even when nothing changed.
        data.upsertProfile(profile);
        source.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_(changed ? "Added profile music " : "Profile music already exists: ")
                        .m_130940_(changed ? ChatFormatting.GREEN : ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(soundId).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" for ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("\"" + profile.getTitle() + "\"").m_130940_(ChatFormatting.GOLD)), false);
        // A duplicate add returns 0, so callers that check the command result see it as not
        // performed.
        return changed ? 1 : 0;
    }

    /**
     * Mirrors modifyProfileMusicAdd without a cap check. The sound id is normalized the same way,
     * so the string passed to removeMusic is lowercased first.
     */
    private static int modifyProfileMusicRemove(CommandContext<CommandSourceStack> ctx, String profileRef, String sound) {
        CommandSourceStack source = ctx.getSource();
        AbilityProtectionProfilesData data = AbilityProtectionProfilesData.get(source.m_81372_());
        AbilityProtectionProfilesData.AbilityProtectionProfile profile = getProfileOrFail(source, profileRef);
        String soundId = normalizeSoundInput(source, sound);
        if (profile == null || soundId.isEmpty()) {
            return 0;
        }

        // removeMusic returns false when the id is not in the list. The command then prints a
        // yellow notice and returns 0.
        boolean changed = profile.removeMusic(soundId);
        data.upsertProfile(profile);
        source.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_(changed ? "Removed profile music " : "Profile music was not configured: ")
                        .m_130940_(changed ? ChatFormatting.GREEN : ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(soundId).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" for ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("\"" + profile.getTitle() + "\"").m_130940_(ChatFormatting.GOLD)), false);
        // Returns 1 only if a track was actually removed.
        return changed ? 1 : 0;
    }

    /**
     * Empties the profile playlist. It returns 0 with a yellow notice when the list was already
     * empty, as reported by clearMusic.
     */
    private static int modifyProfileMusicClear(CommandContext<CommandSourceStack> ctx, String profileRef) {
        CommandSourceStack source = ctx.getSource();
        AbilityProtectionProfilesData data = AbilityProtectionProfilesData.get(source.m_81372_());
        AbilityProtectionProfilesData.AbilityProtectionProfile profile = getProfileOrFail(source, profileRef);
        if (profile == null) {
            return 0;
        }

        // The shuffle flag is left as it is. Only the track list is cleared.
        boolean changed = profile.clearMusic();
        data.upsertProfile(profile);
        source.m_288197_(() -> Component.m_237113_(changed ? "Cleared profile music." : "Profile music was already empty.")
                .m_130940_(changed ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        // Like add and remove, a no-op returns 0 even though the profile was saved.
        return changed ? 1 : 0;
    }

    /**
     * Read-only. It prints the track order and the shuffle state, and does not touch the store.
     */
    private static int modifyProfileMusicList(CommandContext<CommandSourceStack> ctx, String profileRef) {
        CommandSourceStack source = ctx.getSource();
        AbilityProtectionProfilesData.AbilityProtectionProfile profile = getProfileOrFail(source, profileRef);
        if (profile == null) {
            return 0;
        }

        // Unlike infoProfile, this prints the shuffle state as Enabled or Disabled instead of true
        // or false.
        source.m_288197_(() -> Component.m_237113_("Profile Music\n").m_130940_(ChatFormatting.GOLD)
                .m_7220_(formatMusic(profile.getMusic()))
                .m_7220_(Component.m_237113_("\nShuffle: ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(profile.isMusicShuffle() ? "Enabled" : "Disabled")
                        .m_130940_(profile.isMusicShuffle() ? ChatFormatting.GREEN : ChatFormatting.RED)), false);
        return 1;
    }

    /**
     * Sets the flag unconditionally and always returns 1 on a valid profile, even when the value
     * is unchanged.
     */
    private static int modifyProfileMusicShuffle(CommandContext<CommandSourceStack> ctx, String profileRef, boolean shuffle) {
        CommandSourceStack source = ctx.getSource();
        AbilityProtectionProfilesData data = AbilityProtectionProfilesData.get(source.m_81372_());
        AbilityProtectionProfilesData.AbilityProtectionProfile profile = getProfileOrFail(source, profileRef);
        if (profile == null) {
            return 0;
        }

        // This changes only the stored profile. Zones receive the new value only the next time the
        // profile is applied.
        profile.setMusicShuffle(shuffle);
        data.upsertProfile(profile);
        source.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Set profile music shuffle to ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(String.valueOf(shuffle)).m_130940_(shuffle ? ChatFormatting.GREEN : ChatFormatting.RED))
                .m_7220_(Component.m_237113_(" for ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("\"" + profile.getTitle() + "\"").m_130940_(ChatFormatting.GOLD)), false);
        return 1;
    }

    /**
     * Shared handler for every true/false modify leaf. It resolves the profile, runs the setter
     * passed in, saves, and echoes the value with propertyName as the label.
     */
    private static int modifyProfileBool(CommandContext<CommandSourceStack> ctx,
                                         String profileRef,
                                         String propertyName,
                                         boolean value,
                                         ProfileBoolSetter setter) {
        CommandSourceStack source = ctx.getSource();
        AbilityProtectionProfilesData data = AbilityProtectionProfilesData.get(source.m_81372_());
        AbilityProtectionProfilesData.AbilityProtectionProfile profile = getProfileOrFail(source, profileRef);
        if (profile == null) {
            return 0;
        }
        // The setter writes to the profile object returned by the lookup. upsertProfile below is
        // what stores it.
        setter.set(profile, value);

        // The profile is saved after the setter runs, so the stored copy always includes the new
        // value.
        data.upsertProfile(profile);
        source.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Set ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(propertyName).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" to ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(String.valueOf(value)).m_130940_(value ? ChatFormatting.GREEN : ChatFormatting.RED))
                .m_7220_(Component.m_237113_(" for profile ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("\"" + profile.getTitle() + "\"").m_130940_(ChatFormatting.GOLD)), false);
        return 1;
    }

    /**
     * Integer counterpart of modifyProfileBool. Range checks already happened in the argument
     * types, so the value is passed to the setter as received, and the echoed number is that same
     * input.
     */
    private static int modifyProfileInt(CommandContext<CommandSourceStack> ctx,
                                        String profileRef,
                                        String propertyName,
                                        int value,
                                        ProfileIntSetter setter) {
        CommandSourceStack source = ctx.getSource();
        AbilityProtectionProfilesData data = AbilityProtectionProfilesData.get(source.m_81372_());
        AbilityProtectionProfilesData.AbilityProtectionProfile profile = getProfileOrFail(source, profileRef);
        if (profile == null) {
            return 0;
        }
        // The message prints the requested value and does not read it back from the profile.
        setter.set(profile, value);

        data.upsertProfile(profile);
        source.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Set ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(propertyName).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" to ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(String.valueOf(value)).m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(" for profile ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("\"" + profile.getTitle() + "\"").m_130940_(ChatFormatting.GOLD)), false);
        return 1;
    }

    /**
     * Resolves a user reference into a profile, or sends an error and returns null. Text that
     * parses as an int is always treated as a 1-based index, so a profile titled "3" can never be
     * reached by title here, only by number.
     */
    private static AbilityProtectionProfilesData.AbilityProtectionProfile getProfileOrFail(CommandSourceStack source, String profileRef) {
        AbilityProtectionProfilesData data = AbilityProtectionProfilesData.get(source.m_81372_());
        // The values view is iterated in the same order listProfiles uses, which keeps printed
        // numbers and accepted indices aligned.
        Collection<AbilityProtectionProfilesData.AbilityProtectionProfile> profiles = data.getAllProfiles().values();

        // Integer.parseInt decides the branch. Any text that is not an int, including "", goes to
        // the title lookup in the catch block.
        try {
            int index = Integer.parseInt(profileRef);
            // 0, negative numbers and numbers past the count skip the loop. For example, "0" with
            // three profiles produces "No profile at index #0".
            if (index >= 1 && index <= profiles.size()) {
                int i = 1;
                for (AbilityProtectionProfilesData.AbilityProtectionProfile profile : profiles) {
                    if (i == index) {
                        return profile;
                    }
                    i++;
                }
            }

            // This point is reached only when the index was out of range. Inside the range, the
            // loop always returns before it finishes.
            source.m_81352_(Component.m_237113_("")
                    .m_7220_(Component.m_237113_("No profile at index ").m_130940_(ChatFormatting.RED))
                    .m_7220_(Component.m_237113_("#" + index).m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(". Use ").m_130940_(ChatFormatting.RED))
                    .m_7220_(Component.m_237113_("/abilityprotection profile list").m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" to view profiles.").m_130940_(ChatFormatting.RED)));
            return null;
        } catch (NumberFormatException ignored) {
            // The title lookup is delegated to getProfile, so any case rules are whatever that
            // method applies.
            AbilityProtectionProfilesData.AbilityProtectionProfile profile = data.getProfile(profileRef);
            if (profile == null) {
                source.m_81352_(Component.m_237113_("")
                        .m_7220_(Component.m_237113_("No profile found with title ").m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_("\"" + profileRef + "\"").m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(". Use ").m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_("/abilityprotection profile list").m_130940_(ChatFormatting.AQUA))
                        .m_7220_(Component.m_237113_(" to view profiles.").m_130940_(ChatFormatting.RED)));
            }
            // Returns null after the error is sent, which every caller treats as its signal to
            // return 0.
            return profile;
        }
    }

    /**
     * Builds all registered sound event keys as strings, sorted alphabetically. The list is
     * rebuilt on every suggestion request.
     */
    private static Iterable<String> soundSuggestions() {
        return ForgeRegistries.SOUND_EVENTS.getKeys().stream()
                .map(ResourceLocation::toString)
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * Returns the sound id in lowercase "namespace:path" form, or "" after sending an error when
     * ResourceLocation rejects the input.
     */
    private static String normalizeSoundInput(CommandSourceStack source, String input) {
        ResourceLocation id;
        try {
            // Any exception from the constructor is caught, not only a particular subtype, so
            // every invalid id ends in the same message.
            id = new ResourceLocation(input);
        } catch (Exception ex) {
            source.m_81352_(Component.m_237113_("Invalid sound id \"" + input + "\". Use namespace:path.")
                    .m_130940_(ChatFormatting.RED));
            // "" is the failure sentinel, and callers check isEmpty() instead of null.
            return "";
        }

        // toString yields the full "namespace:path" form, and Locale.ROOT keeps lowercasing the
        // same on every system locale.
        return id.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Null and empty lists both print "none". Otherwise the tracks are joined in order, so ["a:x",
     * "b:y"] prints as "a:x -> b:y".
     */
    private static MutableComponent formatMusic(List<String> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return Component.m_237113_("none").m_130940_(ChatFormatting.DARK_GRAY);
        }
        return Component.m_237113_(String.join(" -> ", tracks)).m_130940_(ChatFormatting.LIGHT_PURPLE);
    }

    /**
     * Zone version of getProfileOrFail, with the same rules. An int is always an index into the
     * ordered list, and anything else is a label lookup in ProtectedAreasData.
     */
    private static ProtectedArea getAreaOrFail(CommandSourceStack source, String label) {
        ProtectedAreasData worldData = ProtectedAreasData.get(source.m_81372_());
        // The same ordering feeds suggestAreas, so a suggested number picks the zone it was shown
        // next to.
        List<ProtectedArea> sortedAreas = getSortedAreas(source.m_81372_(), worldData);

        try {
            int index = Integer.parseInt(label);
            // The 1-based input maps to list position index - 1. For example, "1" returns
            // sortedAreas.get(0).
            if (index >= 1 && index <= sortedAreas.size()) {
                return sortedAreas.get(index - 1);
            }
            source.m_81352_(Component.m_237113_("")
                    .m_7220_(Component.m_237113_("No protection zone at index ").m_130940_(ChatFormatting.RED))
                    .m_7220_(Component.m_237113_("#" + index).m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(". Use ").m_130940_(ChatFormatting.RED))
                    .m_7220_(Component.m_237113_("/abilityprotection site list").m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" to see zones.").m_130940_(ChatFormatting.RED)));
            return null;
        } catch (NumberFormatException ignored) {
            // Label lookup goes to getProtectedArea. A null result means the label is unknown, and
            // the error goes out before null is returned.
            ProtectedArea area = worldData.getProtectedArea(label);
            if (area == null) {
                source.m_81352_(Component.m_237113_("")
                        .m_7220_(Component.m_237113_("No protection zone found with label ").m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_("\"" + label + "\"").m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(". Use ").m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_("/abilityprotection site list").m_130940_(ChatFormatting.AQUA))
                        .m_7220_(Component.m_237113_(" to see zones.").m_130940_(ChatFormatting.RED)));
            }
            return area;
        }
    }

    /**
     * The single place that fixes zone order. Both number lookup and suggestions call it, so
     * changing the ordering here changes which zone each number refers to.
     */
    private static List<ProtectedArea> getSortedAreas(ServerLevel level, ProtectedAreasData worldData) {
        return AbilityProtectionAreaPropsData.get(level).getOrderedAreas(worldData);
    }

    /**
     * Suggests every title followed by the numbers 1..n. For example, titles "a" and "b" give
     * ["a", "b", "1", "2"].
     */
    private static CompletableFuture<Suggestions> suggestProfiles(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        List<String> suggestions = new ArrayList<>(AbilityProtectionProfilesData.get(ctx.getSource().m_81372_()).getAllProfiles().keySet());
        // The count is taken before the loop, so the numbers added to the list do not extend the
        // loop.
        int profileCount = suggestions.size();
        for (int i = 0; i < profileCount; i++) {
            suggestions.add(String.valueOf(i + 1));
        }
        return SharedSuggestionProvider.m_82970_(suggestions, builder);
    }

    /**
     * Suggests each zone label paired with its number, interleaved as label, number, label, number
     * in getOrderedAreas order.
     */
    private static CompletableFuture<Suggestions> suggestAreas(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        List<ProtectedArea> areas = getSortedAreas(ctx.getSource().m_81372_(), ProtectedAreasData.get(ctx.getSource().m_81372_()));
        List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < areas.size(); i++) {
            suggestions.add(areas.get(i).getLabel());
            suggestions.add(String.valueOf(i + 1));
        }
        return SharedSuggestionProvider.m_82970_(suggestions, builder);
    }

    /**
     * Sends an updated protection view packet to the player who ran the command.
     */
    private static void refreshViewForSource(CommandSourceStack source) {
        try {
            // If getting a player or sending the packet throws CommandSyntaxException, the
            // exception is swallowed. No packet is sent and the calling command still succeeds.
            ServerPlayer player = source.m_81375_();
            ModNetwork.sendTo(SViewProtectionPacket.update(source.m_81372_()), player);
        } catch (CommandSyntaxException ignored) {
        }
    }

    /**
     * Lets a setter method reference such as setDeath be passed to modifyProfileBool, so one
     * handler serves every boolean leaf.
     */
    private interface ProfileBoolSetter {
        void set(AbilityProtectionProfilesData.AbilityProtectionProfile profile, boolean value);
    }

    /**
     * Integer counterpart used by modifyProfileInt for size, timing, amount and distance setters.
     */
    private interface ProfileIntSetter {
        void set(AbilityProtectionProfilesData.AbilityProtectionProfile profile, int value);
    }

    /**
     * The upper bound of the size argument. Brigadier enforces 1..MAX_SIZE before modifyProfileInt
     * sees the value.
     */
    private static final int MAX_SIZE = 59_999_999;
}
