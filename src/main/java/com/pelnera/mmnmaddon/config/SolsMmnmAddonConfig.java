/*
 * Declares the add-on's Forge config entries on one shared builder and exposes typed getters for
 * them. Entries are registered in declaration order, and SPEC is built after all of them. The
 * budget getters convert milliseconds to nanoseconds and scale between the base tick budget and a
 * configured maximum according to the server's average tick time. Block-per-tick limits then grow
 * in proportion to the chosen budget, bounded below by snapshots.blocksPerTick and above by a cap.
 */
package com.pelnera.mmnmaddon.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Add-on configuration.
 */
public final class SolsMmnmAddonConfig {
	/**
	 * Static fields initialize in source order, so only entries defined above SPEC take part in
	 * the built spec.
	 */
	private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

	private static final ForgeConfigSpec.BooleanValue DISABLE_GEKISHIN_LAUNCHED_DESTROYED_BLOCKS = BUILDER
			.comment("When enabled, Gura ability Gekishin will not launch/spread",
					"destroyed blocks as falling entities. Block destruction still happens normally.")
			.define("gura.disableGekishinLaunchedDestroyedBlocks", true);

	private static final ForgeConfigSpec.BooleanValue DISABLE_SHIMA_YURASHI_LAUNCHED_DESTROYED_BLOCKS = BUILDER
			.comment("When enabled, Gura ability Shima Yurashi will not launch/spread",
					"destroyed blocks as falling entities. Block destruction still happens normally.")
			.define("gura.disableShimaYurashiLaunchedDestroyedBlocks", true);

	private static final ForgeConfigSpec.IntValue SNAPSHOT_BLOCKS_PER_TICK = BUILDER
			.comment("Base ceiling for detailed block scans or restores in one server tick.",
					"Entire empty chunk sections can be saved in bulk without counting against this ceiling.",
					"Healthy snapshot saves can scale this ceiling with snapshots.adaptiveSaveBudgetMillis.",
					"The millisecond budget can stop work earlier.")
			.defineInRange("snapshots.blocksPerTick", 4096, 128, 65536);

	private static final ForgeConfigSpec.IntValue SNAPSHOT_TICK_BUDGET_MS = BUILDER
			.comment("Base main-thread time budget for snapshot work per server tick.",
					"Adaptive and explicitly confirmed fast-mode work may use more when the server has headroom.",
					"Persistent live-queue capture never exceeds this base budget.")
			.defineInRange("snapshots.tickBudgetMillis", 4, 1, 20);

	private static final ForgeConfigSpec.IntValue SNAPSHOT_ADAPTIVE_SAVE_BUDGET_MS = BUILDER
			.comment("Maximum main-thread budget used only while saving snapshots when the server has spare tick time.",
					"The saver automatically falls back toward snapshots.tickBudgetMillis as average tick time rises.")
			.defineInRange("snapshots.adaptiveSaveBudgetMillis", 12, 1, 40);

	private static final ForgeConfigSpec.IntValue SNAPSHOT_ADAPTIVE_RESTORE_BUDGET_MS = BUILDER
			.comment("Maximum main-thread budget used while restoring when the server has spare tick time.",
					"The worker automatically falls back toward snapshots.tickBudgetMillis as average tick time rises.")
			.defineInRange("snapshots.adaptiveRestoreBudgetMillis", 12, 1, 40);

	private static final ForgeConfigSpec.IntValue SNAPSHOT_FAST_MODE_BUDGET_MS = BUILDER
			.comment("Maximum main-thread budget for an explicitly confirmed snapshot fast-mode job.",
					"Fast mode still self-throttles and pauses under server load. Values above 40 are not recommended.")
			.defineInRange("snapshots.fastModeTickBudgetMillis", 30, 5, 45);

	private static final ForgeConfigSpec.IntValue SNAPSHOT_FAST_MODE_BLOCKS_PER_TICK = BUILDER
			.comment("Hard block-work ceiling per tick while snapshot fast mode is active.",
					"The millisecond deadline normally stops work before this limit.")
			.defineInRange("snapshots.fastModeBlocksPerTick", 131072, 4096, 1048576);

	private static final ForgeConfigSpec.IntValue SNAPSHOT_MIN_FREE_DISK_MB = BUILDER
			.comment("Refuse to start a new snapshot when the world disk has less free space than this.")
			.defineInRange("snapshots.minimumFreeDiskMb", 1024, 128, 1048576);

	private static final ForgeConfigSpec.IntValue SNAPSHOT_RETAIN_GENERATIONS = BUILDER
			.comment("Completed generations retained per protected site. The newest generation is active.")
			.defineInRange("snapshots.retainGenerations", 2, 1, 10);

	private static final ForgeConfigSpec.IntValue LIVE_QUEUE_FLUSH_TICKS = BUILDER
			.comment("Target interval between opportunities to journal changed MMNM restoration chunks.",
					"A multi-site or large-chunk backlog can take longer than this interval to drain.",
					"Queue changes are also flushed during a clean server stop.")
			.defineInRange("restorationPersistence.flushIntervalTicks", 10, 1, 200);

	/**
	 * Must stay below every define call; an entry declared after this line would not be part of
	 * SPEC.
	 */
	public static final ForgeConfigSpec SPEC = BUILDER.build();

	private SolsMmnmAddonConfig() {
	}

	public static boolean disableGekishinLaunchedDestroyedBlocks() {
		return DISABLE_GEKISHIN_LAUNCHED_DESTROYED_BLOCKS.get();
	}

	public static boolean disableShimaYurashiLaunchedDestroyedBlocks() {
		return DISABLE_SHIMA_YURASHI_LAUNCHED_DESTROYED_BLOCKS.get();
	}

	public static int snapshotBlocksPerTick() {
		return SNAPSHOT_BLOCKS_PER_TICK.get();
	}

	/**
	 * Default 4 ms gives 4,000,000 ns.
	 */
	public static long snapshotTickBudgetNanos() {
		return SNAPSHOT_TICK_BUDGET_MS.get() * 1_000_000L;
	}

	public static long snapshotSaveTickBudgetNanos(float averageTickMillis) {
		return adaptiveBudgetNanos(averageTickMillis, SNAPSHOT_ADAPTIVE_SAVE_BUDGET_MS.get());
	}

	public static long snapshotRestoreTickBudgetNanos(float averageTickMillis) {
		return adaptiveBudgetNanos(averageTickMillis, SNAPSHOT_ADAPTIVE_RESTORE_BUDGET_MS.get());
	}

	public static long snapshotFastModeTickBudgetNanos(float averageTickMillis) {
		return adaptiveBudgetNanos(averageTickMillis, SNAPSHOT_FAST_MODE_BUDGET_MS.get());
	}

	/**
	 * Full maximum at or below 20 ms average, base budget at or above 40 ms, linear between.
	 * Example with base 4 and maximum 12 at 30 ms: ratio (40-30)/20 = 0.5, 4 + 8 × 0.5 = 8 ms,
	 * 8,000,000 ns. Taking max(base, requested) keeps a requested maximum below base from ever
	 * shrinking the budget.
	 */
	private static long adaptiveBudgetNanos(float averageTickMillis, int requestedMaximum) {
		int base = SNAPSHOT_TICK_BUDGET_MS.get();
		int maximum = Math.max(base, requestedMaximum);
		if (averageTickMillis <= 20.0F) {
			return maximum * 1_000_000L;
		}
		if (averageTickMillis >= 40.0F) {
			return base * 1_000_000L;
		}
		double headroomRatio = (40.0D - averageTickMillis) / 20.0D;
		double milliseconds = base + (maximum - base) * headroomRatio;
		// The outer max keeps truncation of the double from landing below the base budget.
		return Math.max(base * 1_000_000L, (long) (milliseconds * 1_000_000D));
	}

	/**
	 * Save and restore share the 65536 hard cap regardless of how large the scaled budget gets.
	 */
	public static int snapshotSaveBlocksPerTick(float averageTickMillis) {
		return adaptiveBlocksPerTick(snapshotSaveTickBudgetNanos(averageTickMillis), 65536);
	}

	public static int snapshotRestoreBlocksPerTick(float averageTickMillis) {
		return adaptiveBlocksPerTick(snapshotRestoreTickBudgetNanos(averageTickMillis), 65536);
	}

	/**
	 * Example at 30 ms average with defaults: fast budget 4 + 26 × 0.5 = 17 ms, maximumBudget
	 * max(4, 30) = 30 ms, scaled 131072 × 17 / 30 = 74274 blocks. At or below 20 ms the full
	 * 131072 applies, and the result never drops below snapshots.blocksPerTick.
	 */
	public static int snapshotFastModeBlocksPerTick(float averageTickMillis) {
		int configuredMaximum = SNAPSHOT_FAST_MODE_BLOCKS_PER_TICK.get();
		long fastBudget = snapshotFastModeTickBudgetNanos(averageTickMillis);
		long maximumBudget = Math.max(snapshotTickBudgetNanos(), SNAPSHOT_FAST_MODE_BUDGET_MS.get() * 1_000_000L);
		long scaled = configuredMaximum * fastBudget / Math.max(1L, maximumBudget);
		return (int) Math.max(SNAPSHOT_BLOCKS_PER_TICK.get(), Math.min(configuredMaximum, scaled));
	}

	/**
	 * Blocks scale with budget relative to the base budget. Example: 4096 blocks, 4 ms base, 12 ms
	 * budget gives 12288. Math.max(1L, ...) guards the division, and the floor keeps the base
	 * ceiling even if scaling truncates lower.
	 */
	private static int adaptiveBlocksPerTick(long workBudget, int maximum) {
		long baseBudget = snapshotTickBudgetNanos();
		long scaled = SNAPSHOT_BLOCKS_PER_TICK.get() * workBudget / Math.max(1L, baseBudget);
		return (int) Math.max(SNAPSHOT_BLOCKS_PER_TICK.get(), Math.min(maximum, scaled));
	}

	public static int snapshotMinimumFreeDiskMb() {
		return SNAPSHOT_MIN_FREE_DISK_MB.get();
	}

	public static int snapshotRetainGenerations() {
		return SNAPSHOT_RETAIN_GENERATIONS.get();
	}

	/**
	 * Interval in server ticks, 1 to 200, default 10.
	 */
	public static int liveQueueFlushTicks() {
		return LIVE_QUEUE_FLUSH_TICKS.get();
	}
}
