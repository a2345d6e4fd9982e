/*
 * Builds the operator command tree for protected zones and handles every subcommand in it. The
 * tree covers creating round or cuboid sites, resizing, renaming, removing, listing and toggling
 * them, and editing their flags, numeric settings, ability and entity rules, spawn rules, entering
 * messages, music, weather and area snapshots. Handlers that act on an existing zone resolve it
 * through getAreaOrFail, which takes a label or a 1-based index into the order that site list
 * prints, and return 0 after an error when nothing matches. Zone settings live in two stores:
 * fields on the ProtectedArea in ProtectedAreasData, and label-keyed entries in
 * AbilityProtectionAreaPropsData, so rename and remove update both. Two static maps keyed by
 * player UUID carry state between commands: the pending first corner of a two-step cuboid, and
 * client-reported sound ids merged into music suggestions.
 */
package com.pelnera.mmnmaddon.commands;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pelnera.mmnmaddon.compat.MmnmCompatibility;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaProps;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaShape;
import com.pelnera.mmnmaddon.handler.ProtectedSiteHudHandler;
import com.pelnera.mmnmaddon.handler.ProtectionViewStateHandler;
import com.pelnera.mmnmaddon.snapshot.ProtectedSiteSnapshotManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.commands.AbilityArgument;
import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.packets.server.SViewProtectionPacket;

/**
 * Holds no instance state. Its entry points from outside are create, sendAreaInfo,
 * setClientSoundSuggestions and clearClientSoundSuggestions; every other method is reached only
 * through the command tree that create builds.
 */
public class ImprovedAbilityProtectionCommand {
	/**
	 * Upper bound for the size argument of site new and site resize. Brigadier rejects anything
	 * outside 1 to this bound while parsing, so createProtection and resizeProtection never see
	 * such a value.
	 */
	private static final int MAX_SIZE = 59_999_999;
	/**
	 * One pending first corner per player UUID. startCuboidCreation overwrites any earlier entry,
	 * and finishCuboidCreation removes it only on success, so a failed pos2 keeps pos1 for another
	 * try. Entries live only in this static map and are not written with any world data.
	 */
	private static final Map<UUID, PendingCuboidCreation> PENDING_CUBOID_CREATIONS = new HashMap<>();
	/**
	 * Sound ids each player reported through setClientSoundSuggestions. soundSuggestions merges
	 * them with the registry keys, so the music argument can suggest ids that the server registry
	 * does not list.
	 */
	private static final Map<UUID, Set<String>> CLIENT_SOUND_SUGGESTIONS = new HashMap<>();

	/**
	 * Returns the root literal under whatever name the caller passes; the caller registers it. The
	 * requires predicate sits on this root, so it guards every branch added below, including the
	 * profile subtree.
	 */
	public static LiteralArgumentBuilder<CommandSourceStack> create(String rootCommand) {
		LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_(rootCommand)
				.requires((source) -> source.m_6761_(3));

		// Zone lifecycle branch. Its label arguments are built directly instead of through
		// labelArg, so they offer no zone suggestions. StringArgumentType.string() means a label
		// with spaces must be quoted.
		LiteralArgumentBuilder<CommandSourceStack> site = Commands.m_82127_("site");
		site.then(Commands.m_82127_("new").then(
				Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("size", IntegerArgumentType.integer(1, MAX_SIZE))
								.executes(ctx -> createProtection(ctx,
										StringArgumentType.getString(ctx, "label"),
										IntegerArgumentType.getInteger(ctx, "size"))))));
		// Two-step cuboid creation: pos1 stores the player's block position under a label, and
		// pos2 closes the site at the player's current block. Bare pos2 and pos2 exact both pass
		// true for a Y range bounded by the two corners. Only full_height passes false and spans
		// the whole level height.
		site.then(Commands.m_82127_("new_cuboid")
						.then(Commands.m_82127_("pos1")
								.then(Commands.m_82129_("label", StringArgumentType.string())
										.executes(ctx -> startCuboidCreation(ctx,
												StringArgumentType.getString(ctx, "label")))))
				.then(Commands.m_82127_("pos2")
						.executes(ctx -> finishCuboidCreation(ctx, true))
						.then(Commands.m_82127_("exact")
								.executes(ctx -> finishCuboidCreation(ctx, true)))
						.then(Commands.m_82127_("full_height")
								.executes(ctx -> finishCuboidCreation(ctx, false)))));
		site.then(Commands.m_82127_("resize")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("size", IntegerArgumentType.integer(1, MAX_SIZE))
								.executes(ctx -> resizeProtection(ctx,
										StringArgumentType.getString(ctx, "label"),
										IntegerArgumentType.getInteger(ctx, "size"))))));
		site.then(Commands.m_82127_("rename")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("new_label", StringArgumentType.string())
								.executes(ctx -> renameProtection(ctx,
										StringArgumentType.getString(ctx, "label"),
										StringArgumentType.getString(ctx, "new_label"))))));
		site.then(Commands.m_82127_("info")
				.then(Commands.m_82129_("label", StringArgumentType.string()).executes(ctx -> printAreaInfo(ctx,
								StringArgumentType.getString(ctx, "label")))));
		// The same toggleProtection handler is registered again as props toggle, so both paths
		// flip the same state.
		site.then(Commands.m_82127_("toggle")
				.then(Commands.m_82129_("label", StringArgumentType.string()).executes(ctx -> toggleProtection(ctx,
								StringArgumentType.getString(ctx, "label")))));
		site.then(Commands.m_82127_("remove")
				.then(Commands.m_82129_("label", StringArgumentType.string()).executes(ctx -> deleteProtection(ctx,
								StringArgumentType.getString(ctx, "label")))));
		// Takes no label. It lists the zones of the source's level with the numbers that
		// getAreaOrFail accepts in place of a label.
		site.then(Commands.m_82127_("list").executes(ImprovedAbilityProtectionCommand::listProtections));
		builder.then(site);
		builder.then(createSnapshotRoot());

		// The view switches act on the calling player, not on a zone, so they take no label. Both
		// handlers need a player source.
		builder.then(Commands.m_82127_("view")
				.then(Commands.m_82127_("protection")
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> viewProtection(ctx,
										BoolArgumentType.getBool(ctx, "state")))))
				.then(Commands.m_82127_("hud_text")
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> viewHudText(ctx,
										BoolArgumentType.getBool(ctx, "state"))))));

		// Boolean flag subcommands all take a label and then a state, and each routes to its own
		// change*Prop handler. The integer settings further down carry their own bounds.
		LiteralArgumentBuilder<CommandSourceStack> propsBuilder = Commands.m_82127_("props");
		propsBuilder.then(Commands.m_82127_("toggle")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.executes(ctx -> toggleProtection(ctx,
								StringArgumentType.getString(ctx, "label")))));
		propsBuilder.then(Commands.m_82127_("block_destruction")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> changeBlockDestructionProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										BoolArgumentType.getBool(ctx, "state"))))));
		propsBuilder.then(Commands.m_82127_("entity_damage")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> changeEntityDamageProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										BoolArgumentType.getBool(ctx, "state"))))));
		propsBuilder.then(Commands.m_82127_("player_damage")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> changePlayerDamageProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										BoolArgumentType.getBool(ctx, "state"))))));
		propsBuilder.then(Commands.m_82127_("block_restoration")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> changeBlockRestorationProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										BoolArgumentType.getBool(ctx, "state"))))));
		propsBuilder.then(Commands.m_82127_("mined_block_drops")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> changeMinedBlockDropsProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										BoolArgumentType.getBool(ctx, "state"))))));
		propsBuilder.then(Commands.m_82127_("player_build")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> changePlayerBuildProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										BoolArgumentType.getBool(ctx, "state"))))));
		propsBuilder.then(Commands.m_82127_("abilities_use")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> changeAbilitiesUsageProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										BoolArgumentType.getBool(ctx, "state"))))));
		propsBuilder.then(Commands.m_82127_("stat_loss")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> changeStatLossProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										BoolArgumentType.getBool(ctx, "state"))))));
		propsBuilder.then(Commands.m_82127_("death")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> changeDeathProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										BoolArgumentType.getBool(ctx, "state"))))));
		propsBuilder.then(Commands.m_82127_("mob_spawns")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> changeMobSpawnsProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										BoolArgumentType.getBool(ctx, "state"))))));
		// Bounds: unconscious_time and restoration_interval accept 0 to 1200, restoration_amount 1
		// to 500 and restoration_distance 0 to 1000. Out-of-range input fails as a parse error,
		// and no handler runs.
		propsBuilder.then(Commands.m_82127_("unconscious_time")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("time", IntegerArgumentType.integer(0, 1200))
								.executes(ctx -> changeUnconsciousTimeProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										IntegerArgumentType.getInteger(ctx, "time"))))));
		propsBuilder.then(Commands.m_82127_("restoration_interval")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("interval", IntegerArgumentType.integer(0, 1200))
								.executes(ctx -> changeRestorationIntervalProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										IntegerArgumentType.getInteger(ctx, "interval"))))));
		propsBuilder.then(Commands.m_82127_("restoration_amount")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 500))
								.executes(ctx -> changeRestorationAmountProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										IntegerArgumentType.getInteger(ctx, "amount"))))));
		propsBuilder.then(Commands.m_82127_("restoration_distance")
				.then(Commands.m_82129_("label", StringArgumentType.string())
						.then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 1000))
								.executes(ctx -> changeRestorationDistanceProp(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										IntegerArgumentType.getInteger(ctx, "amount"))))));
		// nogrief and blacklist come from one builder. The boolean picks which ability list each
		// add, remove, list and clear command edits in AbilityProtectionAreaPropsData.
		LiteralArgumentBuilder<CommandSourceStack> ability = Commands.m_82127_("ability");
		ability.then(createAbilityRuleRoot("nogrief", true));
		ability.then(createAbilityRuleRoot("blacklist", false));
		propsBuilder.then(ability);
		// The entity subtree has a blacklist (true), a whitelist (false) and the spawnrules
		// branch. Only the blacklist gets the extra all form.
		LiteralArgumentBuilder<CommandSourceStack> entity = Commands.m_82127_("entity");
		entity.then(createEntityRuleRoot("blacklist", true));
		entity.then(createEntityRuleRoot("whitelist", false));
		entity.then(createEntitySpawnRoot());
		propsBuilder.then(entity);
		propsBuilder.then(createTransitionMessageRoot());
		propsBuilder.then(createMusicRoot());
		// Suggestions come from WeatherMode.commandValues, but a word argument accepts any word.
		// changeWeatherCycle therefore still validates the text through fromCommand.
		propsBuilder.then(Commands.m_82127_("weather_cycle")
				.then(labelArg()
						.then(Commands.m_82129_("mode", StringArgumentType.word())
								.suggests((ctx, suggestions) -> SharedSuggestionProvider.m_82967_(
										AbilityProtectionAreaPropsData.WeatherMode.commandValues(),
										suggestions))
								.executes(ctx -> changeWeatherCycle(ctx,
										StringArgumentType.getString(ctx, "label"),
										StringArgumentType.getString(ctx, "mode"))))));
		builder.then(propsBuilder);
		// The profile subtree hangs under the same root, so the requires check on the root applies
		// to it too.
		builder.then(AbilityProtectionProfileCommand.create());

		return builder;
	}

	/**
	 * Every snapshot command hands off to ProtectedSiteSnapshotManager and reports the returned
	 * OperationResult through sendSnapshotResult. savearea, restorearea and fastmode enable have a
	 * bare form that passes confirmed false and a confirm form that passes true. fastmode disable
	 * always passes true.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> createSnapshotRoot() {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("snapshot");
		root.then(Commands.m_82127_("savearea")
				.then(labelArg()
						.executes(ctx -> saveArea(ctx, false))
						.then(Commands.m_82127_("confirm")
								.executes(ctx -> saveArea(ctx, true)))));
		root.then(Commands.m_82127_("restorearea")
				.then(labelArg()
						.executes(ctx -> restoreArea(ctx, false))
						.then(Commands.m_82127_("confirm")
								.executes(ctx -> restoreArea(ctx, true)))));
		root.then(Commands.m_82127_("status")
				.then(labelArg().executes(ImprovedAbilityProtectionCommand::snapshotStatus)));
		root.then(Commands.m_82127_("cancel")
				.then(labelArg().executes(ImprovedAbilityProtectionCommand::cancelSnapshotSave)));
		root.then(Commands.m_82127_("fastmode")
				.then(labelArg()
						.then(Commands.m_82127_("enable")
								.executes(ctx -> snapshotFastMode(ctx, true, false))
								.then(Commands.m_82127_("confirm")
										.executes(ctx -> snapshotFastMode(ctx, true, true))))
						.then(Commands.m_82127_("disable")
								.executes(ctx -> snapshotFastMode(ctx, false, true)))));
		root.then(Commands.m_82127_("retry")
				.then(labelArg().executes(ImprovedAbilityProtectionCommand::retrySnapshotOperation)));
		return root;
	}

	/**
	 * add and remove take the ability first and then the label, while list and clear take only a
	 * label. The noGrief flag is captured in each lambda, so one method serves both rule lists.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> createAbilityRuleRoot(String name, boolean noGrief) {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(name);
		root.then(Commands.m_82127_("add").then(abilityThenLabel(ctx -> addAbilityRule(ctx, noGrief))));
		root.then(Commands.m_82127_("remove").then(abilityThenLabel(ctx -> removeAbilityRule(ctx, noGrief))));
		root.then(Commands.m_82127_("list")
				.then(labelArg().executes(ctx -> listAbilityRules(ctx, noGrief))));
		root.then(Commands.m_82127_("clear")
				.then(labelArg().executes(ctx -> clearAbilityRules(ctx, noGrief))));
		return root;
	}

	/**
	 * Puts the suggested label argument under the ability argument and attaches the command to the
	 * label node, so the command runs only when both arguments are present.
	 */
	private static RequiredArgumentBuilder<CommandSourceStack, AbilityCore<?>> abilityThenLabel(
			Command<CommandSourceStack> command) {
		return Commands.m_82129_("ability", AbilityArgument.ability()).then(labelArg().executes(command));
	}

	/**
	 * Suggestions are recomputed on each request from the source's level. They list every zone
	 * label, then the index numbers 1 to n that getAreaOrFail also resolves.
	 */
	private static RequiredArgumentBuilder<CommandSourceStack, String> labelArg() {
		return Commands.m_82129_("label", StringArgumentType.string())
				.suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(areaSuggestions(ctx.getSource()), builder));
	}

	/**
	 * The message, title and subtitle arguments are greedy, so each takes the rest of the input
	 * and has to come last. set parses title and subtitle in one string. title and subtitle each
	 * replace one half. preview passes the literal word entering or leaving on to
	 * previewTransitionMessage.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> createTransitionMessageRoot() {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("entering_message");
		root.then(Commands.m_82127_("set")
				.then(labelArg()
						.then(Commands.m_82129_("message", StringArgumentType.greedyString())
								.executes(ctx -> setTransitionMessage(ctx,
										StringArgumentType.getString(ctx, "label"),
										StringArgumentType.getString(ctx, "message"))))));
		root.then(Commands.m_82127_("title")
				.then(labelArg()
						.then(Commands.m_82129_("title", StringArgumentType.greedyString())
								.executes(ctx -> setTransitionTitle(ctx,
										StringArgumentType.getString(ctx, "label"),
										StringArgumentType.getString(ctx, "title"))))));
		root.then(Commands.m_82127_("subtitle")
				.then(labelArg()
						.then(Commands.m_82129_("subtitle", StringArgumentType.greedyString())
								.executes(ctx -> setTransitionSubtitle(ctx,
										StringArgumentType.getString(ctx, "label"),
										StringArgumentType.getString(ctx, "subtitle"))))));
		root.then(Commands.m_82127_("clear")
				.then(labelArg().executes(ctx -> clearTransitionMessage(ctx,
								StringArgumentType.getString(ctx, "label")))));
		root.then(Commands.m_82127_("info")
				.then(labelArg().executes(ctx -> infoTransitionMessage(ctx,
								StringArgumentType.getString(ctx, "label")))));
		root.then(Commands.m_82127_("preview")
				.then(labelArg()
						.then(Commands.m_82127_("entering")
								.executes(ctx -> previewTransitionMessage(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										"entering")))
						.then(Commands.m_82127_("leaving")
								.executes(ctx -> previewTransitionMessage(
										ctx,
										StringArgumentType.getString(ctx, "label"),
										"leaving")))));
		return root;
	}

	/**
	 * For the blacklist only, an extra all literal is registered under add and remove. Brigadier
	 * merges children that share a name, so the two add chains end up as one add node whose label
	 * child holds both the all literal and the entity argument; remove works the same way.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> createEntityRuleRoot(String name, boolean blacklist) {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(name);
		if (blacklist) {
			root.then(Commands.m_82127_("add")
					.then(labelArg().then(Commands.m_82127_("all")
							.executes(ctx -> addEntityRule(ctx, true, "all")))));
			root.then(Commands.m_82127_("remove")
					.then(labelArg().then(Commands.m_82127_("all")
							.executes(ctx -> removeEntityRule(ctx, true, "all")))));
		}
		// Every list gets the entity-id form. entityArg(false) suggests only registry entity ids,
		// with no all entry.
		root.then(Commands.m_82127_("add")
				.then(labelArg().then(entityArg(false)
						.executes(ctx -> addEntityRule(ctx, blacklist)))));
		root.then(Commands.m_82127_("remove")
				.then(labelArg().then(entityArg(false)
						.executes(ctx -> removeEntityRule(ctx, blacklist)))));
		root.then(Commands.m_82127_("list")
				.then(labelArg().executes(ctx -> listEntityRules(ctx, blacklist))));
		root.then(Commands.m_82127_("clear")
				.then(labelArg().executes(ctx -> clearEntityRules(ctx, blacklist))));
		return root;
	}

	/**
	 * Every spawnrules subcommand takes a label and then an entity id. The setters carry Brigadier
	 * bounds: interval 20 to 72000 ticks, chance 0 to 100 percent, pack min and max each 1 to 64,
	 * cap 0 to 512, despawn_after 0 to 1728000 ticks.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> createEntitySpawnRoot() {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("spawnrules");
		root.then(Commands.m_82127_("defaults")
				.then(labelArg().then(entityArg(false)
						.executes(ctx -> spawnDefaults(ctx, StringArgumentType.getString(ctx, "label"), entity(ctx))))));
		root.then(Commands.m_82127_("enabled")
				.then(labelArg().then(entityArg(false)
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> spawnEnabled(ctx, StringArgumentType.getString(ctx, "label"), entity(ctx), BoolArgumentType.getBool(ctx, "state")))))));
		root.then(Commands.m_82127_("interval")
				.then(labelArg().then(entityArg(false)
						.then(Commands.m_82129_("ticks", IntegerArgumentType.integer(20, 72_000))
								.executes(ctx -> spawnInterval(ctx, StringArgumentType.getString(ctx, "label"), entity(ctx), IntegerArgumentType.getInteger(ctx, "ticks")))))));
		root.then(Commands.m_82127_("chance")
				.then(labelArg().then(entityArg(false)
						.then(Commands.m_82129_("percent", IntegerArgumentType.integer(0, 100))
								.executes(ctx -> spawnChance(ctx, StringArgumentType.getString(ctx, "label"), entity(ctx), IntegerArgumentType.getInteger(ctx, "percent")))))));
		root.then(Commands.m_82127_("pack")
				.then(labelArg().then(entityArg(false)
						.then(Commands.m_82129_("min", IntegerArgumentType.integer(1, 64))
								.then(Commands.m_82129_("max", IntegerArgumentType.integer(1, 64))
										.executes(ctx -> spawnPack(ctx, StringArgumentType.getString(ctx, "label"), entity(ctx), IntegerArgumentType.getInteger(ctx, "min"), IntegerArgumentType.getInteger(ctx, "max"))))))));
		root.then(Commands.m_82127_("cap")
				.then(labelArg().then(entityArg(false)
						.then(Commands.m_82129_("count", IntegerArgumentType.integer(0, 512))
								.executes(ctx -> spawnCap(ctx, StringArgumentType.getString(ctx, "label"), entity(ctx), IntegerArgumentType.getInteger(ctx, "count")))))));
		// The four placement words are only suggestions. SpawnRule.setPlacement decides what is
		// accepted, and spawnPlacement reports a false return as an error.
		root.then(Commands.m_82127_("placement")
				.then(labelArg().then(entityArg(false)
						.then(Commands.m_82129_("mode", StringArgumentType.word())
								.suggests((ctx, builder) -> SharedSuggestionProvider.m_82967_(new String[] { "natural", "surface", "water", "air" }, builder))
								.executes(ctx -> spawnPlacement(ctx, StringArgumentType.getString(ctx, "label"), entity(ctx), StringArgumentType.getString(ctx, "mode")))))));
		root.then(Commands.m_82127_("persistent")
				.then(labelArg().then(entityArg(false)
						.then(Commands.m_82129_("state", BoolArgumentType.bool())
								.executes(ctx -> spawnPersistent(ctx, StringArgumentType.getString(ctx, "label"), entity(ctx), BoolArgumentType.getBool(ctx, "state")))))));
		root.then(Commands.m_82127_("despawn_after")
				.then(labelArg().then(entityArg(false)
						.then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0, 1_728_000))
								.executes(ctx -> spawnDespawnAfter(ctx, StringArgumentType.getString(ctx, "label"), entity(ctx), IntegerArgumentType.getInteger(ctx, "ticks")))))));
		root.then(Commands.m_82127_("remove")
				.then(labelArg().then(entityArg(false)
						.executes(ctx -> spawnRemove(ctx, StringArgumentType.getString(ctx, "label"), entity(ctx))))));
		root.then(Commands.m_82127_("list")
				.then(labelArg().executes(ctx -> spawnList(ctx, StringArgumentType.getString(ctx, "label")))));
		root.then(Commands.m_82127_("clear")
				.then(labelArg().executes(ctx -> spawnClear(ctx, StringArgumentType.getString(ctx, "label")))));
		return root;
	}

	/**
	 * Sound arguments accept any well-formed resource location. Their suggestions merge server
	 * registry keys with the ids the calling player's client reported.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> createMusicRoot() {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("music");
		root.then(Commands.m_82127_("add")
				.then(labelArg().then(soundArg().executes(ctx -> addMusic(ctx, StringArgumentType.getString(ctx, "label"), sound(ctx))))));
		root.then(Commands.m_82127_("remove")
				.then(labelArg().then(soundArg().executes(ctx -> removeMusic(ctx, StringArgumentType.getString(ctx, "label"), sound(ctx))))));
		root.then(Commands.m_82127_("clear")
				.then(labelArg().executes(ctx -> clearMusic(ctx, StringArgumentType.getString(ctx, "label")))));
		root.then(Commands.m_82127_("list")
				.then(labelArg().executes(ctx -> listMusic(ctx, StringArgumentType.getString(ctx, "label")))));
		root.then(Commands.m_82127_("shuffle")
				.then(labelArg().then(Commands.m_82129_("state", BoolArgumentType.bool())
						.executes(ctx -> setMusicShuffle(ctx, StringArgumentType.getString(ctx, "label"), BoolArgumentType.getBool(ctx, "state"))))));
		return root;
	}

	/**
	 * When allowAll is true, all is placed first in the suggestions. The argument type still
	 * parses any resource location, so the handlers check the registry through
	 * normalizeEntityInput.
	 */
	private static RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> entityArg(boolean allowAll) {
		return Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
				.suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(entitySuggestions(allowAll), builder));
	}

	private static RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> soundArg() {
		return Commands.m_82129_("sound", ResourceLocationArgument.m_106984_())
				.suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(soundSuggestions(ctx.getSource()), builder));
	}

	/**
	 * Resolves a label argument to a zone in the source's level, or returns null after sending an
	 * [Error] message that points at site list. A string that parses as an int is only ever used
	 * as an index. With three zones, 2 returns the second zone in getOrderedAreas order, while 0,
	 * 4 or -1 fail and report the count. Only text that does not parse as an int is looked up as a
	 * label.
	 */
	private static ProtectedArea getAreaOrFail(CommandSourceStack source, String areaRef) {
		ProtectedAreasData worldData = ProtectedAreasData.get(source.m_81372_());
		List<ProtectedArea> sortedAreas = getSortedAreas(source.m_81372_(), worldData);

		// A numeric reference selects a zone by its 1-based position in the ordered list
		try {
			int areaNumber = Integer.parseInt(areaRef);
			if (areaNumber < 1 || areaNumber > sortedAreas.size()) {
				source.m_81352_(Component.m_237113_("")
						.m_7220_(Component.m_237113_("No protection zone at index ")
								.m_130940_(ChatFormatting.RED))
						.m_7220_(Component.m_237113_("#" + areaNumber).m_130940_(ChatFormatting.YELLOW))
						.m_7220_(Component.m_237113_(". There are ").m_130940_(ChatFormatting.RED))
						.m_7220_(Component.m_237113_(String.valueOf(sortedAreas.size()))
								.m_130940_(ChatFormatting.YELLOW))
						.m_7220_(Component.m_237113_(" zone(s). Use ").m_130940_(ChatFormatting.RED))
						.m_7220_(Component.m_237113_("/abilityprotection site list")
								.m_130940_(ChatFormatting.AQUA))
						.m_7220_(Component.m_237113_(" to see them.").m_130940_(ChatFormatting.RED))
					);
				return null;
			}
			// Turns the 1-based index into the list's 0-based position. The range check above
			// keeps it in bounds.
			return sortedAreas.get(areaNumber - 1);
		} catch (NumberFormatException e) {
			ProtectedArea area = worldData.getProtectedArea(areaRef);
			if (area == null) {
				source.m_81352_(Component.m_237113_("")
						.m_7220_(Component.m_237113_("No protection zone found with label ")
								.m_130940_(ChatFormatting.RED))
						.m_7220_(Component.m_237113_("\"" + areaRef + "\"").m_130940_(ChatFormatting.YELLOW))
						.m_7220_(Component.m_237113_(". Use ").m_130940_(ChatFormatting.RED))
						.m_7220_(Component.m_237113_("/abilityprotection site list")
								.m_130940_(ChatFormatting.AQUA))
						.m_7220_(Component.m_237113_(" to see available zones.").m_130940_(ChatFormatting.RED))
					);
			}
			return area;
		}
	}

	/**
	 * Defines the one zone order used by getAreaOrFail, areaSuggestions and listProtections.
	 * Because all three call it, the numbers printed by site list, the numbers suggested by
	 * labelArg and the numbers accepted as labels line up.
	 */
	private static List<ProtectedArea> getSortedAreas(ServerLevel level, ProtectedAreasData worldData) {
		return AbilityProtectionAreaPropsData.get(level).getOrderedAreas(worldData);
	}

	/**
	 * Lists all labels first, then the strings 1 to n. With zones named a and b, this yields a, b,
	 * 1, 2.
	 */
	private static Iterable<String> areaSuggestions(CommandSourceStack source) {
		List<ProtectedArea> areas = getSortedAreas(source.m_81372_(), ProtectedAreasData.get(source.m_81372_()));
		List<String> suggestions = areas.stream().map(ProtectedArea::getLabel).collect(Collectors.toList());
		for (int i = 0; i < areas.size(); i++) {
			suggestions.add(String.valueOf(i + 1));
		}
		return suggestions;
	}

	/**
	 * Reads the entity argument back as a resource-location string. A bare zombie therefore
	 * arrives as minecraft:zombie, with the default namespace filled in.
	 */
	private static String entity(CommandContext<CommandSourceStack> ctx) {
		return ResourceLocationArgument.m_107011_(ctx, "entity").toString();
	}

	private static String sound(CommandContext<CommandSourceStack> ctx) {
		return ResourceLocationArgument.m_107011_(ctx, "sound").toString();
	}

	/**
	 * Entity ids are sorted alphabetically by their full namespaced string. With allowAll, all is
	 * inserted at index 0 so it shows first.
	 */
	private static Iterable<String> entitySuggestions(boolean allowAll) {
		List<String> suggestions = ForgeRegistries.ENTITY_TYPES.getKeys().stream()
				.map(ResourceLocation::toString)
				.sorted()
				.collect(Collectors.toList());
		if (allowAll) {
			suggestions.add(0, "all");
		}
		return suggestions;
	}

	/**
	 * A TreeSet merges the registry sound keys with the calling player's reported ids, drops
	 * duplicates and keeps the result sorted. Sources that are not players get only the registry
	 * keys.
	 */
	private static Iterable<String> soundSuggestions(CommandSourceStack source) {
		Set<String> suggestions = ForgeRegistries.SOUND_EVENTS.getKeys().stream()
				.map(ResourceLocation::toString)
				.collect(Collectors.toCollection(TreeSet::new));
		if (source.m_81373_() instanceof ServerPlayer player) {
			suggestions.addAll(CLIENT_SOUND_SUGGESTIONS.getOrDefault(player.m_20148_(), Set.of()));
		}
		return suggestions;
	}

	/**
	 * Replaces the player's whole set instead of adding to it. Each entry is parsed as a
	 * ResourceLocation and stored in its re-serialized form; entries that throw are dropped
	 * without notice. A null list stores an empty set.
	 */
	public static void setClientSoundSuggestions(ServerPlayer player, List<String> soundIds) {
		Set<String> valid = new TreeSet<>();
		if (soundIds != null) {
			for (String value : soundIds) {
				try {
					valid.add(new ResourceLocation(value).toString());
				} catch (RuntimeException ignored) {
				}
			}
		}
		CLIENT_SOUND_SUGGESTIONS.put(player.m_20148_(), valid);
	}

	/**
	 * After removal, soundSuggestions falls back to an empty set for that UUID, so only registry
	 * keys are suggested.
	 */
	public static void clearClientSoundSuggestions(UUID playerId) {
		CLIENT_SOUND_SUGGESTIONS.remove(playerId);
	}

	/**
	 * Builds the whole zone card as one component and sends it as a single message. Protection
	 * flags and restoration settings come from getters on the ProtectedArea. Ability, entity,
	 * spawn, music, weather, message, building and mined-drop settings come from
	 * AbilityProtectionAreaPropsData, keyed by the zone's label. A handler must therefore write to
	 * the right store before calling this for the card to show the change.
	 */
	static void sendAreaInfo(CommandSourceStack source, ProtectedArea area) {
		MutableComponent comp = Component.m_237113_("");
		AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
		boolean minedBlockDrops = props.isMinedBlockDropsEnabled(area.getLabel());
		boolean playerBuildingAllowed = props.isPlayerBuildingAllowed(area.getLabel());
		AbilityProtectionAreaPropsData.TransitionMessage transition = props.getTransitionMessage(area.getLabel());

		comp.m_7220_(Component.m_237113_("---------- ").m_130940_(ChatFormatting.DARK_GRAY));
		comp.m_7220_(Component.m_237113_("Protection Zone: ").m_130940_(ChatFormatting.GOLD));
		comp.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.YELLOW));
		comp.m_7220_(Component.m_237113_(" ----------\n").m_130940_(ChatFormatting.DARK_GRAY));

		comp.m_7220_(Component.m_237113_("  Size: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(Component.m_237113_(AbilityProtectionAreaShape.describe(area)).m_130940_(ChatFormatting.WHITE));
		comp.m_7220_(Component.m_237113_(" | Status: ").m_130940_(ChatFormatting.GRAY));
		// Status comes from MmnmCompatibility.isProtectionDisabled, the same flag that
		// toggleProtection flips.
		boolean enabled = !MmnmCompatibility.isProtectionDisabled(area);
		comp.m_7220_(Component.m_237113_(enabled ? "Enabled" : "Disabled")
				.m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
		comp.m_7220_(Component.m_237113_(" | Center: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(Component.m_237113_(area.getCenter().m_123341_() + ", "
				+ area.getCenter().m_123342_() + ", "
				+ area.getCenter().m_123343_()).m_130940_(ChatFormatting.WHITE));
		// The Bounds line appears only for zones that carry cuboid bounds. resizeProtection clears
		// those bounds, so a resized cuboid no longer shows this line.
		if (AbilityProtectionAreaShape.hasCuboidBounds(area)) {
			comp.m_7220_(Component.m_237113_("\n  Bounds: ").m_130940_(ChatFormatting.GRAY));
			comp.m_7220_(Component.m_237113_(AbilityProtectionAreaShape.describeBounds(area)).m_130940_(ChatFormatting.AQUA));
		}
		comp.m_7220_(Component.m_237113_("\n\n"));

		comp.m_7220_(Component.m_237113_("  Ability Rules\n").m_130940_(ChatFormatting.YELLOW));
		comp.m_7220_(Component.m_237113_("    Nogrief: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(formatAbilitySet(props.getNoGriefAbilities(area.getLabel())).m_130940_(ChatFormatting.AQUA));
		comp.m_7220_(Component.m_237113_("\n"));
		comp.m_7220_(Component.m_237113_("    Blacklist: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(formatAbilitySet(props.getBlacklistedAbilities(area.getLabel())).m_130940_(ChatFormatting.RED));

		comp.m_7220_(Component.m_237113_("\n\n  Site Message\n").m_130940_(ChatFormatting.YELLOW));
		comp.m_7220_(Component.m_237113_("    Title: ").m_130940_(ChatFormatting.GRAY));
		// Title and subtitle print none unless the message is configured. The subtitle also prints
		// none when it is an empty string, which setTransitionSubtitle stores for a blank input.
		comp.m_7220_(Component.m_237113_(transition.isConfigured() ? transition.getTitle() : "none")
				.m_130940_(transition.isConfigured() ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY));
		comp.m_7220_(Component.m_237113_("\n    Subtitle: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(Component.m_237113_(transition.isConfigured() && !transition.getSubtitle().isEmpty() ? transition.getSubtitle() : "none").m_130940_(ChatFormatting.GOLD));
		comp.m_7220_(Component.m_237113_("\n    Music: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(formatMusic(props.getMusic(area.getLabel())));
		comp.m_7220_(Component.m_237113_("\n    Music Shuffle: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(Component.m_237113_(props.isMusicShuffle(area.getLabel()) ? "Enabled" : "Disabled")
				.m_130940_(props.isMusicShuffle(area.getLabel()) ? ChatFormatting.GREEN : ChatFormatting.RED));
		comp.m_7220_(Component.m_237113_("\n    Weather Cycle: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(Component.m_237113_(props.getWeatherMode(area.getLabel()).commandValue()).m_130940_(ChatFormatting.AQUA));

		comp.m_7220_(Component.m_237113_("\n\n  Entity Rules\n").m_130940_(ChatFormatting.YELLOW));
		comp.m_7220_(Component.m_237113_("    Blacklist: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(formatEntityBlacklist(props, area.getLabel()));
		comp.m_7220_(Component.m_237113_("\n    Whitelist: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(formatStringSet(props.getEntityWhitelist(area.getLabel())).m_130940_(ChatFormatting.GREEN));
		comp.m_7220_(Component.m_237113_("\n    Managed Spawns: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(formatSpawnRules(props.getSpawnRules(area.getLabel())));

		comp.m_7220_(Component.m_237113_("\n\n  Protection Rules\n").m_130940_(ChatFormatting.YELLOW));
		// Player Building and Mined Block Drops in the restoration section come from the props
		// store read at the top, while the rest of these lines read the area directly.
		appendBoolProp(comp, "    Block Destruction", area.canDestroyBlocks());
		appendBoolProp(comp, "    Player Building", playerBuildingAllowed);
		appendBoolProp(comp, "    Entity Damage", area.canHurtEntities());
		appendBoolProp(comp, "    Player Damage", area.canHurtPlayers());
		appendBoolProp(comp, "    Abilities Use", area.canAbilitiesBeUsed());
		appendBoolProp(comp, "    Stat Loss", area.canLoseStats());
		appendBoolProp(comp, "    Death", area.canDie());
		appendBoolProp(comp, "    Mob Spawns", area.canMobsSpawn());
		comp.m_7220_(Component.m_237113_("    Unconscious Time: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(Component.m_237113_(area.getUnconsciousTime() + " ticks").m_130940_(ChatFormatting.WHITE));

		comp.m_7220_(Component.m_237113_("\n\n  Restoration\n").m_130940_(ChatFormatting.YELLOW));
		appendBoolProp(comp, "    Block Restoration", area.canRestoreBlocks());
		appendBoolProp(comp, "    Mined Block Drops", minedBlockDrops);
		comp.m_7220_(Component.m_237113_("    Restoration Amount: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(Component.m_237113_(String.valueOf(area.getRestoreAmount())).m_130940_(ChatFormatting.WHITE));
		comp.m_7220_(Component.m_237113_("\n"));
		comp.m_7220_(Component.m_237113_("    Restoration Interval: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(Component.m_237113_(area.getRestoreInterval() + " ticks").m_130940_(ChatFormatting.WHITE));
		comp.m_7220_(Component.m_237113_("\n"));
		comp.m_7220_(Component.m_237113_("    Restoration Distance: ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(Component.m_237113_(area.getRestoreDistance() + " blocks").m_130940_(ChatFormatting.WHITE));
		comp.m_7220_(Component.m_237113_("\n"));
		comp.m_7220_(Component.m_237113_("    Restoration Queue: ").m_130940_(ChatFormatting.GRAY));
		// Counts the entries in the area's restoration map at the moment the card is built.
		comp.m_7220_(Component.m_237113_(area.getRestorationMap().size() + " blocks").m_130940_(ChatFormatting.YELLOW));

		source.m_288197_(() -> comp, false);
	}

	/**
	 * Sends the zone-view update packet for the source's level to the calling player. If getting
	 * the player throws CommandSyntaxException, the exception is swallowed, so a source that is
	 * not a player still finishes with its normal result and simply gets no refresh.
	 */
	private static void refreshViewForSource(CommandSourceStack source) {
		try {
			ServerPlayer player = source.m_81375_();
			ModNetwork.sendTo(SViewProtectionPacket.update(source.m_81372_()), player);
		} catch (CommandSyntaxException ignored) {
		}
	}

	/**
	 * Appends one line of the form name: Enabled or name: Disabled, ending in a newline, coloured
	 * green for true and red for false through infoColorForBool.
	 */
	private static void appendBoolProp(MutableComponent comp, String name, boolean value) {
		comp.m_7220_(Component.m_237113_(name + ": ").m_130940_(ChatFormatting.GRAY));
		comp.m_7220_(Component.m_237113_(value ? "Enabled" : "Disabled").m_130940_(infoColorForBool(value)));
		comp.m_7220_(Component.m_237113_("\n"));
	}

	private static ChatFormatting infoColorForBool(boolean value) {
		return value ? ChatFormatting.GREEN : ChatFormatting.RED;
	}

	private static ChatFormatting changedValueColor() {
		return ChatFormatting.GOLD;
	}

	/**
	 * Echoes the raw key and the requested value, for example block_destruction: false (zone:
	 * spawn). The value is the argument, not one read back from the area.
	 */
	private static void sendBoolPropChangeSuccess(CommandSourceStack source, ProtectedArea area, String propKey,
			boolean newValue) {
		source.m_288197_(() -> Component.m_237113_("")
				.m_7220_(Component.m_237113_(propKey + ": ").m_130940_(ChatFormatting.AQUA))
				.m_7220_(Component.m_237113_(String.valueOf(newValue)).m_130940_(changedValueColor()))
				.m_7220_(Component.m_237113_(" (zone: ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(area.getLabel()).m_130940_(ChatFormatting.GOLD))
				.m_7220_(Component.m_237113_(")").m_130940_(ChatFormatting.GRAY)), false);
	}

	/**
	 * The caller must read oldValue before it runs the setter. With Unconscious Time going from
	 * 100 to 200 and the suffix " ticks", the line reads: Updated Unconscious Time for zone
	 * "spawn": 100 ticks -> 200 ticks. The restoration amount passes an empty suffix.
	 */
	private static void sendIntPropChangeSuccess(CommandSourceStack source, ProtectedArea area, String propName,
			int oldValue, int newValue, String unitSuffix) {
		String oldText = oldValue + unitSuffix;
		String newText = newValue + unitSuffix;
		source.m_288197_(() -> Component.m_237113_("")
				.m_7220_(Component.m_237113_("Updated ").m_130940_(ChatFormatting.GREEN))
				.m_7220_(Component.m_237113_(propName).m_130940_(ChatFormatting.AQUA))
				.m_7220_(Component.m_237113_(" for zone ").m_130940_(ChatFormatting.GREEN))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD))
				.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(oldText).m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(" -> ").m_130940_(ChatFormatting.DARK_GRAY))
				.m_7220_(Component.m_237113_(newText).m_130940_(ChatFormatting.YELLOW)), false);
	}

	/**
	 * Creates a size-based zone around the source's position and refuses a label that already
	 * exists in this level's ProtectedAreasData. On success it adds the area, records the creation
	 * in the props store and turns mined block drops on. It then prints a summary and the full
	 * card and refreshes the caller's view.
	 */
	private static int createProtection(CommandContext<CommandSourceStack> ctx, String label, int size)
			throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ServerLevel world = source.m_81372_();
		ProtectedAreasData worldData = ProtectedAreasData.get(world);
		Vec3 vec = source.m_81371_();
		// Rounded down to the block the source stands in, so x = -3.7 gives -4.
		BlockPos pos = BlockPos.m_274561_(vec.f_82479_, vec.f_82480_, vec.f_82481_);

		// The area is built before the duplicate check because the label is read back from it. The
		// check and everything stored afterwards use that returned label, not the raw argument.
		ProtectedArea area = new ProtectedArea(pos, size, label);
		String normalizedLabel = area.getLabel();
		if (worldData.getProtectedArea(normalizedLabel) != null) {
			source.m_81352_(
					Component.m_237113_("")
							.m_7220_(Component.m_237113_("A protection zone with the label ")
									.m_130940_(ChatFormatting.RED))
							.m_7220_(Component.m_237113_("\"" + normalizedLabel + "\"")
									.m_130940_(ChatFormatting.YELLOW))
							.m_7220_(Component.m_237113_(" already exists!").m_130940_(ChatFormatting.RED)));
			return 0;
		}

		worldData.addRestrictedArea(area);
		AbilityProtectionAreaPropsData propsData = AbilityProtectionAreaPropsData.get(world);
		// New zones start with mined block drops enabled in the props store. In this class only
		// changeMinedBlockDropsProp sets the value afterwards.
		propsData.trackZoneCreation(normalizedLabel);
		propsData.setMinedBlockDropsEnabled(normalizedLabel, true);

		source.m_288197_(
				() -> Component.m_237113_("")
						.m_7220_(Component.m_237113_("Successfully created protection zone ")
								.m_130940_(ChatFormatting.GREEN))
						.m_7220_(Component.m_237113_("\"" + normalizedLabel + "\"")
								.m_130940_(ChatFormatting.GOLD))
						.m_7220_(Component.m_237113_("\n  Location: ").m_130940_(ChatFormatting.GRAY))
						.m_7220_(Component.m_237113_(
										pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_())
								.m_130940_(ChatFormatting.WHITE))
						.m_7220_(Component.m_237113_(" | Size: ").m_130940_(ChatFormatting.GRAY))
						.m_7220_(Component.m_237113_(String.valueOf(size))
								.m_130940_(ChatFormatting.WHITE))
						.m_7220_(Component.m_237113_(" | Dimension: ").m_130940_(ChatFormatting.GRAY))
						.m_7220_(Component.m_237113_(world.m_46472_().m_135782_().toString())
								.m_130940_(ChatFormatting.WHITE)),
				false);
		// The card comes after the creation line, so the player sees the stored state, including
		// the defaults just written.
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * Records the first corner at the player's block position and needs a player source. A
	 * throwaway ProtectedArea of size 1 is built only to read back the label. That label is
	 * checked against existing zones and stored together with the dimension id string and pos1.
	 */
	private static int startCuboidCreation(CommandContext<CommandSourceStack> ctx, String label)
			throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ServerPlayer player = source.m_81375_();
		BlockPos pos1 = player.m_20183_();
		ProtectedArea probe = new ProtectedArea(pos1, 1, label);
		String normalizedLabel = probe.getLabel();
		if (ProtectedAreasData.get(source.m_81372_()).getProtectedArea(normalizedLabel) != null) {
			source.m_81352_(error("A protection zone with the label \"" + normalizedLabel + "\" already exists."));
			return 0;
		}

		// Any earlier pending site of this player is replaced without a warning, so only the last
		// pos1 counts.
		PENDING_CUBOID_CREATIONS.put(player.m_20148_(),
				new PendingCuboidCreation(normalizedLabel, source.m_81372_().m_46472_().m_135782_().toString(), pos1));
		source.m_288197_(
				() -> Component.m_237113_("")
						.m_7220_(Component.m_237113_("Started cuboid protection site ")
								.m_130940_(ChatFormatting.GREEN))
						.m_7220_(Component.m_237113_("\"" + normalizedLabel + "\"")
								.m_130940_(ChatFormatting.GOLD))
						.m_7220_(Component.m_237113_(". Pos1 set to ").m_130940_(ChatFormatting.GREEN))
						.m_7220_(Component.m_237113_(formatBlockPos(pos1))
								.m_130940_(ChatFormatting.AQUA))
						.m_7220_(Component.m_237113_(". Move to the opposite corner and run ")
								.m_130940_(ChatFormatting.GREEN))
						.m_7220_(Component.m_237113_("/abprotect site new_cuboid pos2")
								.m_130940_(ChatFormatting.AQUA))
						.m_7220_(Component.m_237113_(" for an exact 3D cuboid. Use ")
								.m_130940_(ChatFormatting.GREEN))
						.m_7220_(Component.m_237113_("/abprotect site new_cuboid pos2 full_height")
								.m_130940_(ChatFormatting.AQUA))
						.m_7220_(Component.m_237113_(" only when you intentionally want all Y levels.")
								.m_130940_(ChatFormatting.GREEN)),
				false);
		return 1;
	}

	/**
	 * Completes the pending site at the player's current block. The pending entry is removed only
	 * after the dimension and label checks pass, so either failure keeps pos1 for a retry. The
	 * label is checked again because another zone may have taken it since pos1.
	 */
	private static int finishCuboidCreation(CommandContext<CommandSourceStack> ctx, boolean exactY)
			throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ServerPlayer player = source.m_81375_();
		PendingCuboidCreation pending = PENDING_CUBOID_CREATIONS.get(player.m_20148_());
		if (pending == null) {
			source.m_81352_(error("No pending cuboid site. Start one with /abprotect site new_cuboid pos1 <label>."));
			return 0;
		}

		String currentDimension = source.m_81372_().m_46472_().m_135782_().toString();
		// Dimensions are compared as id strings taken the same way as at pos1, so corners from two
		// dimensions can never form one site.
		if (!pending.dimension.equals(currentDimension)) {
			source.m_81352_(error("Pos2 must be in the same dimension as pos1. Start again with /abprotect site new_cuboid pos1 <label>."));
			return 0;
		}

		BlockPos pos2 = player.m_20183_();
		// Corners are sorted per axis, so the two positions may come in any order. With exactY
		// false, both corners' Y values are ignored, and the range runs from the value of
		// m_141937_ up to one below the value of m_151558_.
		int minX = Math.min(pending.pos1.m_123341_(), pos2.m_123341_());
		int minY = exactY ? Math.min(pending.pos1.m_123342_(), pos2.m_123342_()) : source.m_81372_().m_141937_();
		int minZ = Math.min(pending.pos1.m_123343_(), pos2.m_123343_());
		int maxX = Math.max(pending.pos1.m_123341_(), pos2.m_123341_());
		int maxY = exactY ? Math.max(pending.pos1.m_123342_(), pos2.m_123342_()) : source.m_81372_().m_151558_() - 1;
		int maxZ = Math.max(pending.pos1.m_123343_(), pos2.m_123343_());
		// Integer division truncates toward zero, so an X range from -5 to 2 gives a center X of
		// -3 / 2 = -1.
		BlockPos center = new BlockPos((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
		// The constructor's size comes from the widest span and is passed alongside the cuboid
		// bounds set next. Example: exact corners 10,64,20 and 30,70,25 give spans 20, 6 and 5, so
		// the span is 20 and the size is (20 + 1) / 2 + 1 = 11. Full height ignores Y and uses
		// only the X and Z spans.
		int fallbackSpan = exactY
				? Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ))
				: Math.max(maxX - minX, maxZ - minZ);
		int fallbackSize = Math.max(1, (fallbackSpan + 1) / 2 + 1);

		ProtectedAreasData worldData = ProtectedAreasData.get(source.m_81372_());
		if (worldData.getProtectedArea(pending.label) != null) {
			source.m_81352_(error("A protection zone with the label \"" + pending.label + "\" already exists."));
			return 0;
		}

		PENDING_CUBOID_CREATIONS.remove(player.m_20148_());

		ProtectedArea area = new ProtectedArea(center, fallbackSize, pending.label);
		// Bounds are attached before addRestrictedArea, so the area is stored with them already in
		// place.
		AbilityProtectionAreaShape.setCuboidBounds(area, minX, minY, minZ, maxX, maxY, maxZ);
		worldData.addRestrictedArea(area);
		AbilityProtectionAreaPropsData propsData = AbilityProtectionAreaPropsData.get(source.m_81372_());
		propsData.trackZoneCreation(area.getLabel());
		propsData.setMinedBlockDropsEnabled(area.getLabel(), true);

		String shapeName = exactY ? "exact cuboid" : "full-height cuboid";
		source.m_288197_(() -> success("Created " + shapeName + " protection zone \""
				+ area.getLabel() + "\" from " + formatBlockPos(new BlockPos(minX, minY, minZ))
				+ " to " + formatBlockPos(new BlockPos(maxX, maxY, maxZ)) + "."), false);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * Stores the mode by label, then calls syncWeatherNow with the level and the area before
	 * printing the card. An unknown word returns 0 with the list of accepted modes, and nothing is
	 * stored.
	 */
	private static int changeWeatherCycle(CommandContext<CommandSourceStack> ctx, String label, String modeText) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}

		AbilityProtectionAreaPropsData.WeatherMode mode = AbilityProtectionAreaPropsData.WeatherMode.fromCommand(modeText);
		if (mode == null) {
			source.m_81352_(error("Unknown weather mode \"" + modeText
					+ "\". Use default, rain, thunderstorm, or no_weather."));
			return 0;
		}

		AbilityProtectionAreaPropsData.get(source.m_81372_()).setWeatherMode(area.getLabel(), mode);
		source.m_288197_(() -> success("Weather cycle for \"" + area.getLabel()
				+ "\" set to " + mode.commandValue() + "."), false);
		ProtectedSiteHudHandler.syncWeatherNow(source.m_81372_(), area);
		sendAreaInfo(source, area);
		return 1;
	}

	/**
	 * Refused while the snapshot manager reports an active operation for this zone; the error
	 * names that job. Setting a new size also clears any cuboid bounds from new_cuboid. The
	 * m_77762_ call on ProtectedAreasData follows the change, as in every handler here that edits
	 * area fields.
	 */
	private static int resizeProtection(CommandContext<CommandSourceStack> ctx, String label, int size)
			throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		ProtectedSiteSnapshotManager snapshots = ProtectedSiteSnapshotManager.get(source.m_81377_());
		if (snapshots.hasActiveOperation(source.m_81372_(), area.getLabel())) {
			source.m_81352_(error("Cannot resize \"" + area.getLabel() + "\" while its "
					+ snapshots.activeOperation(source.m_81372_(), area.getLabel()) + " job is running."));
			return 0;
		}

		int oldSize = area.getSize();
		area.setSize(size);
		AbilityProtectionAreaShape.clearCuboidBounds(area);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();

		source.m_288197_(
				() -> Component.m_237113_("")
						.m_7220_(Component.m_237113_("Successfully resized protection zone ")
								.m_130940_(ChatFormatting.GREEN))
						.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"")
								.m_130940_(ChatFormatting.GOLD))
						.m_7220_(Component.m_237113_(" (").m_130940_(ChatFormatting.GRAY))
						.m_7220_(Component.m_237113_(String.valueOf(oldSize))
								.m_130940_(ChatFormatting.RED))
						.m_7220_(Component.m_237113_(" → ").m_130940_(ChatFormatting.GRAY))
						.m_7220_(Component.m_237113_(String.valueOf(size))
								.m_130940_(ChatFormatting.GREEN))
						.m_7220_(Component.m_237113_(")").m_130940_(ChatFormatting.GRAY)),
				false);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * Moves a zone to a new label in all three places that key on it: ProtectedAreasData, the
	 * props store through renameZone, and the snapshot manager through onAreaRenamed. Refused
	 * while a snapshot job is running on the zone.
	 */
	private static int renameProtection(CommandContext<CommandSourceStack> ctx, String label, String newLabel)
			throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ProtectedAreasData worldData = ProtectedAreasData.get(source.m_81372_());
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		ProtectedSiteSnapshotManager snapshots = ProtectedSiteSnapshotManager.get(source.m_81377_());
		if (snapshots.hasActiveOperation(source.m_81372_(), area.getLabel())) {
			source.m_81352_(error("Cannot rename \"" + area.getLabel() + "\" while its "
					+ snapshots.activeOperation(source.m_81372_(), area.getLabel()) + " job is running."));
			return 0;
		}

		String oldLabel = area.getLabel();

		// The area is removed before the clash check so it cannot collide with itself. A new label
		// that comes back from setLabel equal to the old one therefore succeeds instead of
		// reporting an existing zone.
		worldData.removeRestrictedArea(oldLabel);
		area.setLabel(newLabel);
		String normalizedNewLabel = area.getLabel();

		// On a clash the old label is restored and the area is added back, leaving
		// ProtectedAreasData as before. The props and snapshot stores are touched only after this
		// check passes.
		if (worldData.getProtectedArea(normalizedNewLabel) != null) {
			area.setLabel(oldLabel);
			worldData.addRestrictedArea(area);
			source.m_81352_(
					Component.m_237113_("")
							.m_7220_(Component.m_237113_("A protection zone with the label ")
									.m_130940_(ChatFormatting.RED))
							.m_7220_(Component.m_237113_("\"" + normalizedNewLabel + "\"")
									.m_130940_(ChatFormatting.YELLOW))
							.m_7220_(Component.m_237113_(" already exists! Rename cancelled.")
									.m_130940_(ChatFormatting.RED)));
			return 0;
		}

		worldData.addRestrictedArea(area);
		AbilityProtectionAreaPropsData.get(source.m_81372_()).renameZone(oldLabel, normalizedNewLabel);
		snapshots.onAreaRenamed(source.m_81372_(), oldLabel, normalizedNewLabel);

		source.m_288197_(() -> Component.m_237113_("")
				.m_7220_(Component.m_237113_("Successfully renamed protection zone ")
						.m_130940_(ChatFormatting.GREEN))
				.m_7220_(Component.m_237113_("\"" + oldLabel + "\"")
						.m_130940_(ChatFormatting.GOLD))
				.m_7220_(Component.m_237113_(" → ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + normalizedNewLabel + "\"")
						.m_130940_(ChatFormatting.GOLD)),
			false);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * Refused while a snapshot job is running on the zone. Label, center, size and queue length
	 * are captured first because the area is then dropped from every store. The snapshot manager
	 * is told first, then ProtectedAreasData, then the props store.
	 */
	private static int deleteProtection(CommandContext<CommandSourceStack> ctx, String label)
			throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ProtectedAreasData worldData = ProtectedAreasData.get(source.m_81372_());
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		ProtectedSiteSnapshotManager snapshots = ProtectedSiteSnapshotManager.get(source.m_81377_());
		if (snapshots.hasActiveOperation(source.m_81372_(), area.getLabel())) {
			source.m_81352_(error("Cannot remove \"" + area.getLabel() + "\" while its "
					+ snapshots.activeOperation(source.m_81372_(), area.getLabel()) + " job is running."));
			return 0;
		}

		String areaLabel = area.getLabel();
		BlockPos center = area.getCenter();
		int size = area.getSize();
		int queuedBlocks = area.getRestorationMap().size();

		snapshots.onAreaRemoved(source.m_81372_(), areaLabel);
		worldData.removeRestrictedArea(areaLabel);
		AbilityProtectionAreaPropsData.get(source.m_81372_()).removeZone(areaLabel);
		MutableComponent msg = Component.m_237113_("")
				.m_7220_(Component.m_237113_("Successfully removed protection zone ")
						.m_130940_(ChatFormatting.GREEN))
				.m_7220_(Component.m_237113_("\"" + areaLabel + "\"").m_130940_(ChatFormatting.GOLD))
				.m_7220_(Component.m_237113_("\n  Was at: ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(
						center.m_123341_() + ", " + center.m_123342_() + ", " + center.m_123343_())
					.m_130940_(ChatFormatting.WHITE))
				.m_7220_(Component.m_237113_(" | Size: ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(String.valueOf(size)).m_130940_(ChatFormatting.WHITE));

		// A warning is added when the removed area's restoration map still held entries.
		if (queuedBlocks > 0) {
			msg.m_7220_(Component.m_237113_("\n  Warning: ").m_130940_(ChatFormatting.RED));
			msg.m_7220_(Component.m_237113_(queuedBlocks + " blocks were still queued for restoration.")
					.m_130940_(ChatFormatting.YELLOW));
		}

		source.m_288197_(() -> msg, false);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * The bare form passes confirmed false and the confirm form true. ProtectedSiteSnapshotManager
	 * decides whether confirmation is needed and says so in its result. Requires a player source,
	 * which is passed to the manager.
	 */
	private static int saveArea(CommandContext<CommandSourceStack> ctx, boolean confirmed) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		ServerPlayer player = source.m_81375_();
		return sendSnapshotResult(source, ProtectedSiteSnapshotManager.get(source.m_81377_())
				.startSave(source.m_81372_(), area, player, confirmed));
	}

	private static int restoreArea(CommandContext<CommandSourceStack> ctx, boolean confirmed) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		ServerPlayer player = source.m_81375_();
		return sendSnapshotResult(source, ProtectedSiteSnapshotManager.get(source.m_81377_())
				.startRestore(source.m_81372_(), area, player, confirmed));
	}

	/**
	 * Read-only query: the manager's status message comes back as an OperationResult and goes
	 * through the same reporting as the actions.
	 */
	private static int snapshotStatus(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		return sendSnapshotResult(source, ProtectedSiteSnapshotManager.get(source.m_81377_())
				.status(source.m_81372_(), area));
	}

	private static int cancelSnapshotSave(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		return sendSnapshotResult(source, ProtectedSiteSnapshotManager.get(source.m_81377_())
				.cancelSave(source.m_81372_(), area));
	}

	/**
	 * Only the enable path can pass confirmed false; disable is wired with true.
	 */
	private static int snapshotFastMode(CommandContext<CommandSourceStack> ctx, boolean enabled, boolean confirmed) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		return sendSnapshotResult(source, ProtectedSiteSnapshotManager.get(source.m_81377_())
				.setFastMode(source.m_81372_(), area, enabled, confirmed));
	}

	private static int retrySnapshotOperation(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		return sendSnapshotResult(source, ProtectedSiteSnapshotManager.get(source.m_81377_())
				.retrySuspendedOperation(source.m_81372_(), area));
	}

	/**
	 * Maps a manager result onto the command result. Success prints [Success] and returns 1.
	 * Failure returns 0 and prints [Warning] when confirmationRequired is set, so a request for
	 * confirmation reads as a prompt; any other failure prints [Error].
	 */
	private static int sendSnapshotResult(CommandSourceStack source, ProtectedSiteSnapshotManager.OperationResult result) {
		if (result.success) {
			source.m_288197_(() -> success(result.message), false);
			return 1;
		}
		source.m_81352_(result.confirmationRequired ? warning(result.message) : error(result.message));
		return 0;
	}

	private static int printAreaInfo(CommandContext<CommandSourceStack> ctx, String label)
			throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		sendAreaInfo(source, area);
		return 1;
	}

	/**
	 * Lists zones in getSortedAreas order and numbers them from 1, so each number is an index that
	 * getAreaOrFail accepts. An empty level still returns 1 after a notice.
	 */
	private static int listProtections(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ProtectedAreasData worldData = ProtectedAreasData.get(source.m_81372_());
		List<ProtectedArea> sortedAreas = getSortedAreas(source.m_81372_(), worldData);

		if (sortedAreas.isEmpty()) {
			source.m_288197_(
					() -> Component.m_237113_("No protection zones found in this dimension.")
							.m_130940_(ChatFormatting.YELLOW),
					false);
			return 1;
		}

		MutableComponent list = Component.m_237113_("");

		list.m_7220_(Component.m_237113_("---------- ").m_130940_(ChatFormatting.DARK_GRAY));
		list.m_7220_(Component.m_237113_("Protection Zones").m_130940_(ChatFormatting.GOLD));
		list.m_7220_(Component.m_237113_(" ----------\n\n").m_130940_(ChatFormatting.DARK_GRAY));

		int i = 1;
		for (ProtectedArea area : sortedAreas) {
			int midX = area.getCenter().m_123341_();
			int midY = area.getCenter().m_123342_();
			int midZ = area.getCenter().m_123343_();

			String areaLabel = area.getLabel();
			// A null or empty label is left out of the line instead of printing as empty quotes.
			String labelDisplay = (areaLabel != null && !areaLabel.isEmpty())
					? "\"" + areaLabel + "\" "
					: "";

			// Clicking a line runs /tp @p to the zone center. Lines alternate colour: odd lines
			// dark green, even lines green.
			Style tpStyle = Style.f_131099_.m_131142_(
							new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tp @p " + midX + " " + midY + " " + midZ))
					.m_131140_(i % 2 == 0 ? ChatFormatting.GREEN : ChatFormatting.DARK_GREEN);

			list.m_7220_(
					Component.m_237113_(i + ". " + labelDisplay
									+ midX + ", " + midY + ", " + midZ
									+ " [Size: " + AbilityProtectionAreaShape.describe(area) + "]\n")
							.m_130948_(tpStyle)
				);

			i++;
		}

		list.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.GRAY));
		// i starts at 1 and goes up once per zone, so i - 1 is the zone count.
		list.m_7220_(Component.m_237113_("Total: " + (i - 1) + " zone(s)").m_130940_(ChatFormatting.GRAY));
		list.m_7220_(Component.m_237113_(" | Click to teleport | Use #number as label")
				.m_130940_(ChatFormatting.DARK_GRAY));

		source.m_288197_(() -> list, false);
		return 1;
	}

	/**
	 * Stores the player's choice in ProtectionViewStateHandler and sends a packet built directly
	 * from the level and the state; refreshViewForSource uses SViewProtectionPacket.update
	 * instead. Requires a player source.
	 */
	private static int viewProtection(CommandContext<CommandSourceStack> ctx, boolean state)
			throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ServerPlayer player = source.m_81375_();

		ProtectionViewStateHandler.setViewProtectionEnabled(player, state);
		ModNetwork.sendTo(new SViewProtectionPacket(source.m_81372_(), state), player);

		source.m_288197_(
				() -> Component.m_237113_("")
						.m_7220_(Component.m_237113_("Protection zone visualization: ")
								.m_130940_(ChatFormatting.GREEN))
						.m_7220_(Component.m_237113_(state ? "Enabled" : "Disabled")
								.m_130940_(state ? ChatFormatting.GREEN : ChatFormatting.RED)),
				false);
		return 1;
	}

	/**
	 * Flips the disabled flag. If the zone is currently disabled, disabled becomes false and the
	 * message says enabled. Returns 0 without changing anything when MmnmCompatibility reports no
	 * toggle support.
	 */
	private static int toggleProtection(CommandContext<CommandSourceStack> ctx, String label) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		if (!MmnmCompatibility.supportsProtectionToggle()) {
			source.m_81352_(Component.m_237113_("Protection toggles require MMNM 0.11.5 or newer."));
			return 0;
		}
		boolean disabled = !MmnmCompatibility.isProtectionDisabled(area);
		MmnmCompatibility.setProtectionDisabled(area, disabled);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		source.m_288197_(
				() -> Component.m_237113_("Protection zone ")
						.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"")
								.m_130940_(ChatFormatting.GOLD))
						.m_7220_(Component.m_237113_(disabled ? " disabled." : " enabled.")
								.m_130940_(disabled ? ChatFormatting.RED : ChatFormatting.GREEN)),
				false);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * Stores the player's HUD text switch, then calls syncNow for that player before confirming.
	 * Requires a player source.
	 */
	private static int viewHudText(CommandContext<CommandSourceStack> ctx, boolean state)
			throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ServerPlayer player = source.m_81375_();
		ProtectedSiteHudHandler.setHudTextEnabled(player, state);
		ProtectedSiteHudHandler.syncNow(player);
		source.m_288197_(
				() -> Component.m_237113_("")
						.m_7220_(Component.m_237113_("Protected site HUD text: ")
								.m_130940_(ChatFormatting.GREEN))
						.m_7220_(Component.m_237113_(state ? "Enabled" : "Disabled")
								.m_130940_(state ? ChatFormatting.GREEN : ChatFormatting.RED)),
				false);
		return 1;
	}

	/**
	 * Every boolean flag handler follows one pattern: resolve the zone, write through
	 * MmnmCompatibility, call m_77762_ on ProtectedAreasData, echo the key and value, print the
	 * card and refresh the caller's view. Once the zone resolves they return 1, even when the
	 * value did not change.
	 */
	private static int changeBlockDestructionProp(CommandContext<CommandSourceStack> ctx, String label, boolean state) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		MmnmCompatibility.setBlockDestruction(area, state);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendBoolPropChangeSuccess(source, area, "block_destruction", state);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	private static int changeEntityDamageProp(CommandContext<CommandSourceStack> ctx, String label, boolean state) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		MmnmCompatibility.setEntityDamage(area, state);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendBoolPropChangeSuccess(source, area, "entity_damage", state);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	private static int changePlayerDamageProp(CommandContext<CommandSourceStack> ctx, String label, boolean state) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		MmnmCompatibility.setPlayerDamage(area, state);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendBoolPropChangeSuccess(source, area, "player_damage", state);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	private static int changeBlockRestorationProp(CommandContext<CommandSourceStack> ctx, String label, boolean state) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		MmnmCompatibility.setBlockRestoration(area, state);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendBoolPropChangeSuccess(source, area, "block_restoration", state);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * Writes the flag twice: into the label-keyed props store that sendAreaInfo reads, and onto
	 * the area through AbilityProtectionAreaProps, so both places hold the same value after the
	 * command.
	 */
	private static int changeMinedBlockDropsProp(CommandContext<CommandSourceStack> ctx, String label, boolean state) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		AbilityProtectionAreaPropsData.get(source.m_81372_()).setMinedBlockDropsEnabled(area.getLabel(), state);
		AbilityProtectionAreaProps.setMinedBlockDropsEnabled(area, state);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendBoolPropChangeSuccess(source, area, "mined_block_drops", state);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * Player building is stored only in the props store, keyed by label. Nothing is written onto
	 * the area here, even though the handler still calls m_77762_ on ProtectedAreasData.
	 */
	private static int changePlayerBuildProp(CommandContext<CommandSourceStack> ctx, String label, boolean allowed) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		AbilityProtectionAreaPropsData.get(source.m_81372_()).setPlayerBuildingAllowed(area.getLabel(), allowed);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendBoolPropChangeSuccess(source, area, "player_build", allowed);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * Stores the ability's registry key string in the nogrief or the blacklist set. Returns 1 only
	 * when the set changed; an id that is already present sends a [Warning] line and returns 0.
	 * The card is printed in both cases.
	 */
	private static int addAbilityRule(CommandContext<CommandSourceStack> ctx, boolean noGrief) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		AbilityCore<?> ability = AbilityArgument.getAbility(ctx, "ability");
		String id = ability.getRegistryKey().toString();
		AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
		boolean changed = noGrief ? props.addNoGriefAbility(area.getLabel(), id)
				: props.addBlacklistedAbility(area.getLabel(), id);
		sendAbilityRuleChange(source, area, noGrief, id, changed, changed ? " added to " : " was already listed on ");
		sendAreaInfo(source, area);
		return changed ? 1 : 0;
	}

	/**
	 * Mirrors addAbilityRule: removing an id that is not present returns 0 with a warning.
	 */
	private static int removeAbilityRule(CommandContext<CommandSourceStack> ctx, boolean noGrief) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		AbilityCore<?> ability = AbilityArgument.getAbility(ctx, "ability");
		String id = ability.getRegistryKey().toString();
		AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
		boolean changed = noGrief ? props.removeNoGriefAbility(area.getLabel(), id)
				: props.removeBlacklistedAbility(area.getLabel(), id);
		sendAbilityRuleChange(source, area, noGrief, id, changed, changed ? " removed from " : " was not listed on ");
		sendAreaInfo(source, area);
		return changed ? 1 : 0;
	}

	/**
	 * Ids print sorted through formatAbilitySet, or none for an empty list.
	 */
	private static int listAbilityRules(CommandContext<CommandSourceStack> ctx, boolean noGrief) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		Set<String> ids = noGrief ? AbilityProtectionAreaPropsData.get(source.m_81372_()).getNoGriefAbilities(area.getLabel())
				: AbilityProtectionAreaPropsData.get(source.m_81372_()).getBlacklistedAbilities(area.getLabel());
		source.m_288197_(() -> Component.m_237113_("")
				.m_7220_(Component.m_237113_(ruleName(noGrief) + " abilities for ").m_130940_(ChatFormatting.GOLD))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\": ").m_130940_(ChatFormatting.YELLOW))
				.m_7220_(formatAbilitySet(ids)), false);
		return 1;
	}

	/**
	 * Returns 0 with a [Warning] line when the list was already empty.
	 */
	private static int clearAbilityRules(CommandContext<CommandSourceStack> ctx, boolean noGrief) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		boolean changed = noGrief ? AbilityProtectionAreaPropsData.get(source.m_81372_()).clearNoGriefAbilities(area.getLabel())
				: AbilityProtectionAreaPropsData.get(source.m_81372_()).clearBlacklistedAbilities(area.getLabel());
		source.m_288197_(() -> Component.m_237113_("")
				.m_7220_(Component.m_237113_(changed ? "[Success] " : "[Warning] ").m_130940_(changed ? ChatFormatting.GREEN : ChatFormatting.YELLOW))
				.m_7220_(Component.m_237113_(ruleName(noGrief) + " ability list for ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD))
				.m_7220_(Component.m_237113_(changed ? " cleared." : " was already empty.").m_130940_(ChatFormatting.GRAY)), false);
		sendAreaInfo(source, area);
		return changed ? 1 : 0;
	}

	/**
	 * Splits the greedy text with parseMessageParts and rejects an empty title before any zone
	 * lookup. For example, Spawn | Safe zone gives the title Spawn and the subtitle Safe zone.
	 */
	private static int setTransitionMessage(CommandContext<CommandSourceStack> ctx, String label, String message) {
		MessageParts parts = parseMessageParts(message);
		if (parts.title.isEmpty()) {
			ctx.getSource().m_81352_(error("Message title cannot be empty. Use: title | subtitle"));
			return 0;
		}
		return setTransitionMessage(ctx, label, parts.title, parts.subtitle);
	}

	/**
	 * Replaces only the title and keeps the stored subtitle. A null or blank title is refused.
	 * Ends by calling infoTransitionMessage, whose return value becomes the command result.
	 */
	private static int setTransitionTitle(CommandContext<CommandSourceStack> ctx, String label, String title) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
		AbilityProtectionAreaPropsData.TransitionMessage current = props.getTransitionMessage(area.getLabel());
		String cleanTitle = title == null ? "" : title.trim();
		if (cleanTitle.isEmpty()) {
			source.m_81352_(error("Message title cannot be empty."));
			return 0;
		}
		props.setTransitionMessage(area.getLabel(), cleanTitle, current.getSubtitle());
		source.m_288197_(() -> success("Updated message title for \"" + area.getLabel() + "\"."), false);
		return infoTransitionMessage(ctx, area.getLabel());
	}

	/**
	 * A subtitle can be set only on a configured message, so a title must come first. A null or
	 * blank subtitle is stored as an empty string, which clears it and keeps the title.
	 */
	private static int setTransitionSubtitle(CommandContext<CommandSourceStack> ctx, String label, String subtitle) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
		AbilityProtectionAreaPropsData.TransitionMessage current = props.getTransitionMessage(area.getLabel());
		if (!current.isConfigured()) {
			source.m_81352_(error("Set a title first with /abilityprotection props entering_message title <site> <title>."));
			return 0;
		}
		props.setTransitionMessage(area.getLabel(), current.getTitle(), subtitle == null ? "" : subtitle.trim());
		source.m_288197_(() -> success("Updated message subtitle for \"" + area.getLabel() + "\"."), false);
		return infoTransitionMessage(ctx, area.getLabel());
	}

	/**
	 * Writes both halves without checking them. The three-argument overload above does the title
	 * check before calling this.
	 */
	private static int setTransitionMessage(CommandContext<CommandSourceStack> ctx, String label,
			String title, String subtitle) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		AbilityProtectionAreaPropsData.get(source.m_81372_()).setTransitionMessage(area.getLabel(), title, subtitle);
		source.m_288197_(() -> success("Entering/leaving message set for \"" + area.getLabel() + "\"."), false);
		return infoTransitionMessage(ctx, area.getLabel());
	}

	/**
	 * Returns 0 with a [Warning] line when no message was set, so clearing twice does not count as
	 * a success.
	 */
	private static int clearTransitionMessage(CommandContext<CommandSourceStack> ctx, String label) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		boolean changed = AbilityProtectionAreaPropsData.get(source.m_81372_()).clearTransitionMessage(area.getLabel());
		source.m_288197_(() -> statusPrefix(changed)
				.m_7220_(Component.m_237113_(changed ? "Cleared message for " : "No message was set for ")
						.m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD)), false);
		return changed ? 1 : 0;
	}

	/**
	 * Prints none when no message is configured. Otherwise it prints the title, and the subtitle
	 * or none when the subtitle is empty. Always returns 1 once the zone resolves.
	 */
	private static int infoTransitionMessage(CommandContext<CommandSourceStack> ctx, String label) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		AbilityProtectionAreaPropsData.TransitionMessage msg = AbilityProtectionAreaPropsData.get(source.m_81372_())
				.getTransitionMessage(area.getLabel());
		MutableComponent output = Component.m_237113_("Protected Site Message\n").m_130940_(ChatFormatting.GOLD)
				.m_7220_(Component.m_237113_("Site: ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"\n").m_130940_(ChatFormatting.YELLOW));
		if (!msg.isConfigured()) {
			output.m_7220_(Component.m_237113_("none").m_130940_(ChatFormatting.DARK_GRAY));
		} else {
			output.m_7220_(Component.m_237113_("Title: ").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237113_(msg.getTitle() + "\n").m_130940_(ChatFormatting.AQUA))
					.m_7220_(Component.m_237113_("Subtitle: ").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237113_(msg.getSubtitle().isEmpty() ? "none" : msg.getSubtitle()).m_130940_(ChatFormatting.GOLD));
		}
		source.m_288197_(() -> output, false);
		return 1;
	}

	/**
	 * Sends the stored message to the calling player through previewTransition with the action
	 * word entering or leaving; nothing is stored. Requires a player source and a configured
	 * message.
	 */
	private static int previewTransitionMessage(CommandContext<CommandSourceStack> ctx, String label, String action)
			throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		AbilityProtectionAreaPropsData.TransitionMessage msg = AbilityProtectionAreaPropsData.get(source.m_81372_())
				.getTransitionMessage(area.getLabel());
		if (!msg.isConfigured()) {
			source.m_81352_(error("No entering_message is set for \"" + area.getLabel() + "\"."));
			return 0;
		}
		ProtectedSiteHudHandler.previewTransition(source.m_81375_(), action,
				msg.getTitle(), msg.getSubtitle());
		source.m_288197_(() -> success("Previewing " + action + " message for \"" + area.getLabel() + "\"."), false);
		return 1;
	}

	/**
	 * Overload used by the entity-argument nodes. The all literal nodes call the three-argument
	 * form with the word all.
	 */
	private static int addEntityRule(CommandContext<CommandSourceStack> ctx, boolean blacklist) {
		return addEntityRule(ctx, blacklist, entity(ctx));
	}

	private static int addEntityRule(CommandContext<CommandSourceStack> ctx, boolean blacklist, String entity) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		// Only the blacklist treats all specially: it matches case-insensitively and stores the
		// lowercase word without a registry check. Any other value must pass normalizeEntityInput,
		// which has already sent the error when it returns an empty string.
		if (blacklist && "all".equalsIgnoreCase(entity)) {
			entity = "all";
		} else {
			entity = normalizeEntityInput(source, entity);
			if (entity.isEmpty()) {
				return 0;
			}
		}
		AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
		boolean changed = blacklist ? props.addEntityBlacklist(area.getLabel(), entity)
				: props.addEntityWhitelist(area.getLabel(), entity);
		sendEntityRuleChange(source, area, blacklist, entity, changed, changed ? " added to " : " was already listed on ");
		sendAreaInfo(source, area);
		return changed ? 1 : 0;
	}

	private static int removeEntityRule(CommandContext<CommandSourceStack> ctx, boolean blacklist) {
		return removeEntityRule(ctx, blacklist, entity(ctx));
	}

	/**
	 * Mirrors addEntityRule, with the same handling of all; an id that is not listed returns 0
	 * with a warning.
	 */
	private static int removeEntityRule(CommandContext<CommandSourceStack> ctx, boolean blacklist, String entity) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		if (blacklist && "all".equalsIgnoreCase(entity)) {
			entity = "all";
		} else {
			entity = normalizeEntityInput(source, entity);
			if (entity.isEmpty()) {
				return 0;
			}
		}
		AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
		boolean changed = blacklist ? props.removeEntityBlacklist(area.getLabel(), entity)
				: props.removeEntityWhitelist(area.getLabel(), entity);
		sendEntityRuleChange(source, area, blacklist, entity, changed, changed ? " removed from " : " was not listed on ");
		sendAreaInfo(source, area);
		return changed ? 1 : 0;
	}

	/**
	 * When the blacklist's all flag is set, all is printed first in red, followed by any specific
	 * ids. The whitelist always prints its sorted set.
	 */
	private static int listEntityRules(CommandContext<CommandSourceStack> ctx, boolean blacklist) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
		MutableComponent output = Component.m_237113_(blacklist ? "Entity Blacklist\n" : "Entity Whitelist\n")
				.m_130940_(ChatFormatting.GOLD)
				.m_7220_(Component.m_237113_("Site: ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"\n").m_130940_(ChatFormatting.YELLOW));
		if (blacklist && props.isEntityBlacklistAll(area.getLabel())) {
			output.m_7220_(Component.m_237113_("all").m_130940_(ChatFormatting.RED));
			Set<String> ids = props.getEntityBlacklist(area.getLabel());
			if (!ids.isEmpty()) {
				output.m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.DARK_GRAY))
						.m_7220_(formatStringSet(ids));
			}
		} else {
			output.m_7220_(formatStringSet(blacklist ? props.getEntityBlacklist(area.getLabel())
					: props.getEntityWhitelist(area.getLabel())));
		}
		source.m_288197_(() -> output, false);
		return 1;
	}

	/**
	 * Returns 0 with a [Warning] line when the chosen list was already empty.
	 */
	private static int clearEntityRules(CommandContext<CommandSourceStack> ctx, boolean blacklist) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, StringArgumentType.getString(ctx, "label"));
		if (area == null) {
			return 0;
		}
		AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
		boolean changed = blacklist ? props.clearEntityBlacklist(area.getLabel())
				: props.clearEntityWhitelist(area.getLabel());
		source.m_288197_(() -> statusPrefix(changed)
				.m_7220_(Component.m_237113_((blacklist ? "Entity blacklist" : "Entity whitelist") + " for ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD))
				.m_7220_(Component.m_237113_(changed ? " cleared." : " was already empty.").m_130940_(ChatFormatting.GRAY)), false);
		sendAreaInfo(source, area);
		return changed ? 1 : 0;
	}

	/**
	 * The zone lookup and the entity normalization both run before the null check, so a bad label
	 * and a bad id can each send an error in the same call. The rule comes from ensureSpawnRule.
	 */
	private static int spawnDefaults(CommandContext<CommandSourceStack> ctx, String label, String entity) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		String entityId = normalizeEntityInput(source, entity);
		if (area == null || entityId.isEmpty()) {
			return 0;
		}
		AbilityProtectionAreaPropsData.SpawnRule rule = AbilityProtectionAreaPropsData.get(source.m_81372_())
				.ensureSpawnRule(area.getLabel(), entityId);
		return sendSpawnRule(source, area, entityId, rule, "Created default spawn rule");
	}

	/**
	 * Setter pattern: ruleOrFail gets the rule, the field is set on the returned SpawnRule object,
	 * and spawnChanged calls markChanged on the props store and prints the result.
	 */
	private static int spawnEnabled(CommandContext<CommandSourceStack> ctx, String label, String entity,
			boolean enabled) {
		AbilityProtectionAreaPropsData.SpawnRule rule = ruleOrFail(ctx.getSource(), label, entity);
		if (rule == null) {
			return 0;
		}
		rule.setEnabled(enabled);
		return spawnChanged(ctx.getSource(), label, entity, rule, "Updated spawn enabled");
	}

	private static int spawnInterval(CommandContext<CommandSourceStack> ctx, String label, String entity, int ticks) {
		AbilityProtectionAreaPropsData.SpawnRule rule = ruleOrFail(ctx.getSource(), label, entity);
		if (rule == null) {
			return 0;
		}
		rule.setIntervalTicks(ticks);
		return spawnChanged(ctx.getSource(), label, entity, rule, "Updated spawn interval");
	}

	private static int spawnChance(CommandContext<CommandSourceStack> ctx, String label, String entity, int percent) {
		AbilityProtectionAreaPropsData.SpawnRule rule = ruleOrFail(ctx.getSource(), label, entity);
		if (rule == null) {
			return 0;
		}
		rule.setChancePercent(percent);
		return spawnChanged(ctx.getSource(), label, entity, rule, "Updated spawn chance");
	}

	/**
	 * min and max go to setPack as given. The argument definitions bound each to 1 to 64.
	 */
	private static int spawnPack(CommandContext<CommandSourceStack> ctx, String label, String entity,
			int min, int max) {
		AbilityProtectionAreaPropsData.SpawnRule rule = ruleOrFail(ctx.getSource(), label, entity);
		if (rule == null) {
			return 0;
		}
		rule.setPack(min, max);
		return spawnChanged(ctx.getSource(), label, entity, rule, "Updated spawn pack");
	}

	private static int spawnCap(CommandContext<CommandSourceStack> ctx, String label, String entity, int cap) {
		AbilityProtectionAreaPropsData.SpawnRule rule = ruleOrFail(ctx.getSource(), label, entity);
		if (rule == null) {
			return 0;
		}
		rule.setCap(cap);
		return spawnChanged(ctx.getSource(), label, entity, rule, "Updated spawn cap");
	}

	private static int spawnPlacement(CommandContext<CommandSourceStack> ctx, String label, String entity,
			String placement) {
		AbilityProtectionAreaPropsData.SpawnRule rule = ruleOrFail(ctx.getSource(), label, entity);
		if (rule == null) {
			return 0;
		}
		// setPlacement returns whether it accepted the word. On false the command returns 0 before
		// spawnChanged, so markChanged is not called.
		if (!rule.setPlacement(placement)) {
			ctx.getSource().m_81352_(error("Placement must be natural, surface, water, or air."));
			return 0;
		}
		return spawnChanged(ctx.getSource(), label, entity, rule, "Updated spawn placement");
	}

	private static int spawnPersistent(CommandContext<CommandSourceStack> ctx, String label, String entity,
			boolean persistent) {
		AbilityProtectionAreaPropsData.SpawnRule rule = ruleOrFail(ctx.getSource(), label, entity);
		if (rule == null) {
			return 0;
		}
		rule.setPersistent(persistent);
		return spawnChanged(ctx.getSource(), label, entity, rule, "Updated spawn persistence");
	}

	private static int spawnDespawnAfter(CommandContext<CommandSourceStack> ctx, String label, String entity,
			int ticks) {
		AbilityProtectionAreaPropsData.SpawnRule rule = ruleOrFail(ctx.getSource(), label, entity);
		if (rule == null) {
			return 0;
		}
		rule.setDespawnTicks(ticks);
		return spawnChanged(ctx.getSource(), label, entity, rule, "Updated spawn despawn timer");
	}

	/**
	 * Returns 1 only when a rule existed for that entity on the zone; otherwise a [Warning] line
	 * and 0.
	 */
	private static int spawnRemove(CommandContext<CommandSourceStack> ctx, String label, String entity) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		String entityId = normalizeEntityInput(source, entity);
		if (area == null || entityId.isEmpty()) {
			return 0;
		}
		boolean changed = AbilityProtectionAreaPropsData.get(source.m_81372_()).removeSpawnRule(area.getLabel(), entityId);
		source.m_288197_(() -> statusPrefix(changed)
				.m_7220_(Component.m_237113_("Spawn rule for ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(entityId).m_130940_(ChatFormatting.AQUA))
				.m_7220_(Component.m_237113_(changed ? " removed from " : " was not set on ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD)), false);
		return changed ? 1 : 0;
	}

	/**
	 * Rules print sorted by entity id, or none, through formatSpawnRules.
	 */
	private static int spawnList(CommandContext<CommandSourceStack> ctx, String label) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		source.m_288197_(() -> Component.m_237113_("Entity Spawn Rules\n").m_130940_(ChatFormatting.GOLD)
				.m_7220_(formatSpawnRules(AbilityProtectionAreaPropsData.get(source.m_81372_()).getSpawnRules(area.getLabel()))), false);
		return 1;
	}

	/**
	 * Returns 0 with a [Warning] line when the zone had no spawn rules.
	 */
	private static int spawnClear(CommandContext<CommandSourceStack> ctx, String label) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		boolean changed = AbilityProtectionAreaPropsData.get(source.m_81372_()).clearSpawnRules(area.getLabel());
		source.m_288197_(() -> statusPrefix(changed)
				.m_7220_(Component.m_237113_(changed ? "Cleared spawn rules for " : "No spawn rules were set for ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD)), false);
		return changed ? 1 : 0;
	}

	/**
	 * Returns null after an error when the zone or the entity id fails. Otherwise it returns the
	 * rule from ensureSpawnRule for the zone's label and the normalized id, the same call that
	 * spawnDefaults uses.
	 */
	private static AbilityProtectionAreaPropsData.SpawnRule ruleOrFail(CommandSourceStack source,
			String label, String entity) {
		ProtectedArea area = getAreaOrFail(source, label);
		String entityId = normalizeEntityInput(source, entity);
		if (area == null || entityId.isEmpty()) {
			return null;
		}
		return AbilityProtectionAreaPropsData.get(source.m_81372_()).ensureSpawnRule(area.getLabel(), entityId);
	}

	/**
	 * Looks up the zone and normalizes the id again instead of reusing ruleOrFail's work.
	 * markChanged is called here because the setter ran on the SpawnRule object, not through a
	 * method of the props store.
	 */
	private static int spawnChanged(CommandSourceStack source, String label, String entity,
			AbilityProtectionAreaPropsData.SpawnRule rule, String action) {
		ProtectedArea area = getAreaOrFail(source, label);
		String entityId = normalizeEntityInput(source, entity);
		if (area == null || entityId.isEmpty()) {
			return 0;
		}
		AbilityProtectionAreaPropsData.get(source.m_81372_()).markChanged();
		return sendSpawnRule(source, area, entityId, rule, action);
	}

	/**
	 * Prints the action and rule.describe() after a [Success] prefix from success(""), then the
	 * card. Always returns 1.
	 */
	private static int sendSpawnRule(CommandSourceStack source, ProtectedArea area, String entityId,
			AbilityProtectionAreaPropsData.SpawnRule rule, String action) {
		source.m_288197_(() -> success("")
				.m_7220_(Component.m_237113_(action + " for ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(entityId).m_130940_(ChatFormatting.AQUA))
				.m_7220_(Component.m_237113_(" on ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD))
				.m_7220_(Component.m_237113_(": " + rule.describe()).m_130940_(ChatFormatting.WHITE)), false);
		sendAreaInfo(source, area);
		return 1;
	}

	/**
	 * The track limit is checked only for a new id, so re-adding an existing track to a full
	 * playlist still reaches addMusic and reports it as already present. Returns 1 only when the
	 * list changed.
	 */
	private static int addMusic(CommandContext<CommandSourceStack> ctx, String label, String sound) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		String soundId = normalizeSoundInput(source, sound);
		if (area == null || soundId.isEmpty()) {
			return 0;
		}
		AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(source.m_81372_());
		List<String> currentMusic = props.getMusic(area.getLabel());
		if (!currentMusic.contains(soundId) && currentMusic.size() >= AbilityProtectionAreaPropsData.MAX_MUSIC_TRACKS) {
			source.m_81352_(error("A protected-site playlist can contain at most 64 tracks."));
			return 0;
		}
		boolean changed = props.addMusic(area.getLabel(), soundId);
		source.m_288197_(() -> statusPrefix(changed)
				.m_7220_(Component.m_237113_(changed ? "Added music " : "Music already exists: ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(soundId).m_130940_(ChatFormatting.AQUA))
				.m_7220_(Component.m_237113_(" on ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD)), false);
		sendAreaInfo(source, area);
		return changed ? 1 : 0;
	}

	/**
	 * Returns 0 with a [Warning] line when the id was not in the playlist. The card is printed
	 * either way.
	 */
	private static int removeMusic(CommandContext<CommandSourceStack> ctx, String label, String sound) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		String soundId = normalizeSoundInput(source, sound);
		if (area == null || soundId.isEmpty()) {
			return 0;
		}
		boolean changed = AbilityProtectionAreaPropsData.get(source.m_81372_()).removeMusic(area.getLabel(), soundId);
		source.m_288197_(() -> statusPrefix(changed)
				.m_7220_(Component.m_237113_(changed ? "Removed music " : "Music was not configured: ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(soundId).m_130940_(ChatFormatting.AQUA))
				.m_7220_(Component.m_237113_(" on ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD)), false);
		sendAreaInfo(source, area);
		return changed ? 1 : 0;
	}

	/**
	 * Returns 0 with a [Warning] line when the playlist was already empty.
	 */
	private static int clearMusic(CommandContext<CommandSourceStack> ctx, String label) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		boolean changed = AbilityProtectionAreaPropsData.get(source.m_81372_()).clearMusic(area.getLabel());
		source.m_288197_(() -> statusPrefix(changed)
				.m_7220_(Component.m_237113_(changed ? "Cleared music for " : "No music was configured for ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD)), false);
		sendAreaInfo(source, area);
		return changed ? 1 : 0;
	}

	/**
	 * Prints the playlist in stored order, then the shuffle state. The props store is fetched
	 * again for each value.
	 */
	private static int listMusic(CommandContext<CommandSourceStack> ctx, String label) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		source.m_288197_(() -> Component.m_237113_("Site Music\n").m_130940_(ChatFormatting.GOLD)
				.m_7220_(formatMusic(AbilityProtectionAreaPropsData.get(source.m_81372_()).getMusic(area.getLabel())))
				.m_7220_(Component.m_237113_("\nShuffle: ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(AbilityProtectionAreaPropsData.get(source.m_81372_()).isMusicShuffle(area.getLabel()) ? "Enabled" : "Disabled")
						.m_130940_(AbilityProtectionAreaPropsData.get(source.m_81372_()).isMusicShuffle(area.getLabel()) ? ChatFormatting.GREEN : ChatFormatting.RED)), false);
		return 1;
	}

	/**
	 * Always returns 1 once the zone resolves, even when shuffle already had that value.
	 */
	private static int setMusicShuffle(CommandContext<CommandSourceStack> ctx, String label, boolean shuffle) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		AbilityProtectionAreaPropsData.get(source.m_81372_()).setMusicShuffle(area.getLabel(), shuffle);
		source.m_288197_(() -> success("")
				.m_7220_(Component.m_237113_("Set music shuffle for ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD))
				.m_7220_(Component.m_237113_(" to ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(String.valueOf(shuffle)).m_130940_(shuffle ? ChatFormatting.GREEN : ChatFormatting.RED)), false);
		sendAreaInfo(source, area);
		return 1;
	}

	/**
	 * Shared by add and remove. The caller supplies the verb, and changed picks between the
	 * [Success] and [Warning] prefix.
	 */
	private static void sendAbilityRuleChange(CommandSourceStack source, ProtectedArea area, boolean nogrief,
			String abilityId, boolean changed, String verb) {
		source.m_288197_(() -> Component.m_237113_("")
				.m_7220_(Component.m_237113_(changed ? "[Success] " : "[Warning] ").m_130940_(changed ? ChatFormatting.GREEN : ChatFormatting.YELLOW))
				.m_7220_(Component.m_237113_(ruleName(nogrief) + " ability ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(abilityId).m_130940_(ChatFormatting.AQUA))
				.m_7220_(Component.m_237113_(verb).m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD)), false);
	}

	private static String ruleName(boolean nogrief) {
		return nogrief ? "Nogrief" : "Blacklisted";
	}

	/**
	 * Copies the ids into a TreeSet so they print sorted whatever order the stored set has. An
	 * empty set prints none in dark gray.
	 */
	private static MutableComponent formatAbilitySet(Set<String> ids) {
		if (ids.isEmpty()) {
			return Component.m_237113_("none").m_130940_(ChatFormatting.DARK_GRAY);
		}
		return Component.m_237113_(String.join(", ", new TreeSet<>(ids))).m_130940_(ChatFormatting.WHITE);
	}

	private static MutableComponent formatStringSet(Set<String> values) {
		if (values.isEmpty()) {
			return Component.m_237113_("none").m_130940_(ChatFormatting.DARK_GRAY);
		}
		return Component.m_237113_(String.join(", ", new TreeSet<>(values))).m_130940_(ChatFormatting.WHITE);
	}

	/**
	 * Without the all flag this is a plain sorted set. With it, all comes first in red, then the
	 * specific ids when there are any.
	 */
	private static MutableComponent formatEntityBlacklist(AbilityProtectionAreaPropsData props, String label) {
		Set<String> values = props.getEntityBlacklist(label);
		if (!props.isEntityBlacklistAll(label)) {
			return formatStringSet(values);
		}
		MutableComponent output = Component.m_237113_("all").m_130940_(ChatFormatting.RED);
		if (!values.isEmpty()) {
			output.m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.DARK_GRAY))
					.m_7220_(formatStringSet(values));
		}
		return output;
	}

	/**
	 * Keeps the list order and joins with arrows, so a, b, c prints as a -> b -> c. Null and empty
	 * lists both print none.
	 */
	private static MutableComponent formatMusic(List<String> music) {
		if (music == null || music.isEmpty()) {
			return Component.m_237113_("none").m_130940_(ChatFormatting.DARK_GRAY);
		}
		return Component.m_237113_(String.join(" -> ", music)).m_130940_(ChatFormatting.LIGHT_PURPLE);
	}

	/**
	 * Goes through entity ids in sorted order. first suppresses the separator before the first
	 * entry, so two rules print as id [rule]; id [rule].
	 */
	private static MutableComponent formatSpawnRules(Map<String, AbilityProtectionAreaPropsData.SpawnRule> rules) {
		if (rules.isEmpty()) {
			return Component.m_237113_("none").m_130940_(ChatFormatting.DARK_GRAY);
		}
		MutableComponent output = Component.m_237113_("");
		boolean first = true;
		for (String entity : new TreeSet<>(rules.keySet())) {
			if (!first) {
				output.m_7220_(Component.m_237113_("; ").m_130940_(ChatFormatting.DARK_GRAY));
			}
			first = false;
			output.m_7220_(Component.m_237113_(entity).m_130940_(ChatFormatting.AQUA))
					.m_7220_(Component.m_237113_(" [" + rules.get(entity).describe() + "]").m_130940_(ChatFormatting.GRAY));
		}
		return output;
	}

	/**
	 * Returns the lowercase id string, or an empty string after sending an [Error] when the text
	 * is not a valid resource location or names no registered entity type. Callers treat the empty
	 * string as failure.
	 */
	private static String normalizeEntityInput(CommandSourceStack source, String raw) {
		ResourceLocation id;
		try {
			id = new ResourceLocation(raw);
		} catch (Exception e) {
			source.m_81352_(error("Invalid entity id \"" + raw + "\". Use namespace:path, like minecraft:zombie."));
			return "";
		}
		if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
			source.m_81352_(error("Unknown entity id \"" + id + "\"."));
			return "";
		}
		return id.toString().toLowerCase(Locale.ROOT);
	}

	/**
	 * Unlike entity ids, sound ids are not checked against a registry, so ids that only the client
	 * knows are accepted. An empty return means the parse failed and the error has already been
	 * sent.
	 */
	private static String normalizeSoundInput(CommandSourceStack source, String raw) {
		ResourceLocation id;
		try {
			id = new ResourceLocation(raw);
		} catch (Exception e) {
			source.m_81352_(error("Invalid sound id \"" + raw
					+ "\". Use namespace:path, like minecraft:music_disc_11."));
			return "";
		}
		return id.toString().toLowerCase(Locale.ROOT);
	}

	/**
	 * Same prefix logic as sendAbilityRuleChange, through statusPrefix; the word blacklisted or
	 * whitelisted depends on the list.
	 */
	private static void sendEntityRuleChange(CommandSourceStack source, ProtectedArea area, boolean blacklist,
			String entity, boolean changed, String verb) {
		source.m_288197_(() -> statusPrefix(changed)
				.m_7220_(Component.m_237113_(blacklist ? "Blacklisted entity " : "Whitelisted entity ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(entity).m_130940_(ChatFormatting.AQUA))
				.m_7220_(Component.m_237113_(verb).m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\"" + area.getLabel() + "\"").m_130940_(ChatFormatting.GOLD)), false);
	}

	/**
	 * Green [Success] prefix followed by the message in white. error and warning below build the
	 * same shape in red and yellow.
	 */
	private static MutableComponent success(String message) {
		return Component.m_237113_("[Success] ").m_130940_(ChatFormatting.GREEN)
				.m_7220_(Component.m_237113_(message).m_130940_(ChatFormatting.WHITE));
	}

	private static MutableComponent error(String message) {
		return Component.m_237113_("[Error] ").m_130940_(ChatFormatting.RED)
				.m_7220_(Component.m_237113_(message).m_130940_(ChatFormatting.WHITE));
	}

	private static MutableComponent warning(String message) {
		return Component.m_237113_("[Warning] ").m_130940_(ChatFormatting.YELLOW)
				.m_7220_(Component.m_237113_(message).m_130940_(ChatFormatting.WHITE));
	}

	/**
	 * A prefix alone, with no message, for handlers that append their own parts. true gives
	 * [Success] in green and false gives [Warning] in yellow.
	 */
	private static MutableComponent statusPrefix(boolean success) {
		return Component.m_237113_(success ? "[Success] " : "[Warning] ")
				.m_130940_(success ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
	}

	/**
	 * Accepts two input forms. If the text starts with a double quote, the characters up to the
	 * next unescaped quote form the title, a backslash makes the next character literal, and the
	 * rest becomes the subtitle: "Old Town" Welcome gives the title Old Town and the subtitle
	 * Welcome. Otherwise the text splits at the first pipe, so Old Town | Welcome gives the same
	 * result; with no pipe it is all title.
	 */
	private static MessageParts parseMessageParts(String raw) {
		String input = raw == null ? "" : raw.trim();
		if (input.startsWith("\"")) {
			StringBuilder title = new StringBuilder();
			boolean escaped = false;
			for (int i = 1; i < input.length(); i++) {
				char c = input.charAt(i);
				if (escaped) {
					title.append(c);
					escaped = false;
					continue;
				}
				if (c == '\\') {
					escaped = true;
					continue;
				}
				if (c == '"') {
					// Both halves are trimmed. A quoted title followed by nothing gives an empty
					// subtitle, and an empty pair of quotes gives an empty title, which the caller
					// rejects.
					return new MessageParts(title.toString().trim(), input.substring(i + 1).trim());
				}
				title.append(c);
			}
		}

		// Reached for unquoted input and for a quote that never closes. In the second case the
		// leading quote stays part of the text that is split.
		int separator = input.indexOf('|');
		if (separator >= 0) {
			return new MessageParts(input.substring(0, separator).trim(),
					input.substring(separator + 1).trim());
		}
		return new MessageParts(input, "");
	}

	/**
	 * Null halves become empty strings, so callers can use isEmpty without a null check.
	 */
	private static final class MessageParts {
		private final String title;
		private final String subtitle;

		private MessageParts(String title, String subtitle) {
			this.title = title == null ? "" : title;
			this.subtitle = subtitle == null ? "" : subtitle;
		}
	}

	private static String formatBlockPos(BlockPos pos) {
		return pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_();
	}

	/**
	 * Holds the label read back from the probe area, the dimension id string that is compared at
	 * pos2, and the first corner.
	 */
	private static final class PendingCuboidCreation {
		private final String label;
		private final String dimension;
		private final BlockPos pos1;

		private PendingCuboidCreation(String label, String dimension, BlockPos pos1) {
			this.label = label;
			this.dimension = dimension;
			this.pos1 = pos1;
		}
	}

	/**
	 * Same pattern as the other boolean flag handlers, writing through
	 * MmnmCompatibility.setAbilitiesUsage.
	 */
	private static int changeAbilitiesUsageProp(CommandContext<CommandSourceStack> ctx, String label, boolean state) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		MmnmCompatibility.setAbilitiesUsage(area, state);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendBoolPropChangeSuccess(source, area, "abilities_use", state);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	private static int changeStatLossProp(CommandContext<CommandSourceStack> ctx, String label, boolean state) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		MmnmCompatibility.setStatLoss(area, state);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendBoolPropChangeSuccess(source, area, "stat_loss", state);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	private static int changeDeathProp(CommandContext<CommandSourceStack> ctx, String label, boolean state) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		MmnmCompatibility.setDeath(area, state);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendBoolPropChangeSuccess(source, area, "death", state);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	private static int changeMobSpawnsProp(CommandContext<CommandSourceStack> ctx, String label, boolean state) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		MmnmCompatibility.setMobSpawns(area, state);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendBoolPropChangeSuccess(source, area, "mob_spawns", state);
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * Integer handlers read the old value from the area before writing through MmnmCompatibility,
	 * so the echo shows old -> new. The range, 0 to 1200 here, is already enforced by the
	 * argument.
	 */
	private static int changeUnconsciousTimeProp(CommandContext<CommandSourceStack> ctx, String label, int time) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		int oldTime = area.getUnconsciousTime();
		MmnmCompatibility.setUnconsciousTime(area, time);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendIntPropChangeSuccess(source, area, "Unconscious Time", oldTime, time, " ticks");
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	private static int changeRestorationIntervalProp(CommandContext<CommandSourceStack> ctx, String label, int interval) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		int oldInterval = area.getRestoreInterval();
		MmnmCompatibility.setRestoreInterval(area, interval);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendIntPropChangeSuccess(source, area, "Restoration Interval", oldInterval, interval, " ticks");
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * Restoration amount has no unit, so the suffix is empty and the echo reads, for example, 12
	 * -> 40.
	 */
	private static int changeRestorationAmountProp(CommandContext<CommandSourceStack> ctx, String label, int amount) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		int oldAmount = area.getRestoreAmount();
		MmnmCompatibility.setRestoreAmount(area, amount);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendIntPropChangeSuccess(source, area, "Restoration Amount", oldAmount, amount, "");
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}

	/**
	 * Restoration distance is echoed in blocks; the argument allows 0 to 1000.
	 */
	private static int changeRestorationDistanceProp(CommandContext<CommandSourceStack> ctx, String label, int distance) {
		CommandSourceStack source = ctx.getSource();
		ProtectedArea area = getAreaOrFail(source, label);
		if (area == null) {
			return 0;
		}
		int oldDistance = area.getRestoreDistance();
		MmnmCompatibility.setRestoreDistance(area, distance);
		ProtectedAreasData.get(source.m_81372_()).m_77762_();
		sendIntPropChangeSuccess(source, area, "Restoration Distance", oldDistance, distance, " blocks");
		sendAreaInfo(source, area);
		refreshViewForSource(source);
		return 1;
	}
}
