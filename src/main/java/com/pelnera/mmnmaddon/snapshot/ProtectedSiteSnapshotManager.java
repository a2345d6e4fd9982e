/*
 * Keeps durable snapshots of protected sites for one server. Save jobs copy an area into a new
 * on-disk generation one chunk column at a time, and restore jobs write the active generation back
 * into the world. A live queue mirrors each area's restoration map into per-chunk files. Level end
 * ticks drive all of it: each tick advances at most one job per dimension under time and block
 * budgets, while one daemon thread does the file IO and later ticks poll its futures. Callers
 * obtain the instance through get and must call stop at shutdown so state is persisted and the IO
 * thread drained.
 */
package com.pelnera.mmnmaddon.snapshot;

import com.pelnera.mmnmaddon.SolsMmnmAddon;
import com.pelnera.mmnmaddon.compat.MmnmCompatibility;
import com.pelnera.mmnmaddon.config.SolsMmnmAddonConfig;
import com.pelnera.mmnmaddon.protection.AbilityRestorationSnapshot;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.BlockEventData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

/**
 * Durable protected-site snapshots stored independently of protection regions.
 * Each completed snapshot is written to a new generation before it replaces the
 * active generation, so a failed or canceled save never damages the last good copy.
 */
public final class ProtectedSiteSnapshotManager {
    /**
     * Stamped into jobs.nbt, manifests, site records, snapshot chunk files and live-queue files.
     * loadJobs, readManifest and RestoreChunkData.load reject any other value, so changing it
     * makes existing jobs, manifests and chunks unreadable.
     */
    private static final int FORMAT_VERSION = 1;
    // 82 = 2 | 16 | 64: client update only, no neighbor or shape updates.
    private static final int BLOCK_UPDATE_FLAGS = 2 | 16 | 64;
    /**
     * Padding passed to containsExpanded by isRestoreSimulationLocked. The same check decides when
     * releaseReadyBlockEvents may fire a deferred block event, so a larger value holds events near
     * a job's edge for longer.
     */
    private static final int RESTORE_SIMULATION_PADDING = 4;
    /**
     * 250,000,000 ns is 0.25 s. updateBossBar changes a bar's name, progress or colour at most
     * this often per job. Its audience sync still runs on every call.
     */
    private static final long BOSS_BAR_UPDATE_INTERVAL_NANOS = 250_000_000L;
    /**
     * Ticket type that addTicket and releaseTicket use for the chunk a job is working on. The
     * chunk position itself is both the ticket position and its value.
     */
    private static final TicketType<ChunkPos> SNAPSHOT_TICKET = TicketType.m_9462_("solsmmnmaddon_snapshot", Comparator.comparingLong(ChunkPos::m_45588_));
    /**
     * One manager per server object. Weak keys let a discarded server be collected, and get and
     * stop also lock the map explicitly, so construction and removal do not interleave.
     */
    private static final Map<MinecraftServer, ProtectedSiteSnapshotManager> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Contains a server whenever that server's manager has any job, saves included.
     * refreshRestoreActivity keeps it current, and hasActiveRestore reads it without needing the
     * manager instance.
     */
    private static final Set<MinecraftServer> SERVERS_WITH_ACTIVE_RESTORES = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private final MinecraftServer server;
    /**
     * Disk layout: root/jobs.nbt; root/sites/<site id>/site.nbt;
     * generations/<generation>/manifest.nbt plus chunks/c.X.Z.nbt below that; and
     * live_queue/c.X.Z.nbt for the persisted restoration queue.
     */
    private final Path root;
    private final Path sitesRoot;
    private final Path jobsFile;
    /**
     * A single thread runs file tasks one at a time in submission order. That lets a delete
     * submitted after a write always run after it, and lets shutdown drain everything with one
     * awaitTermination.
     */
    private final ExecutorService ioWorker;

    /**
     * Every loaded or created site, orphaned ones included, keyed by random id. Jobs, live-queue
     * maps and disk paths all refer to sites by this id rather than by label.
     */
    private final Map<UUID, SiteRecord> sites = new LinkedHashMap<>();
    /**
     * Maps siteKey(dimension, lower-cased label) to a site id for non-orphaned sites only. That
     * makes label lookups case-insensitive and lets a removed site's label be reused by a new
     * record.
     */
    private final Map<String, UUID> siteLookup = new HashMap<>();
    /**
     * At most one job per site, which enforces one operation per area. Insertion order is the
     * order tick collects eligible jobs and the order saveJobs writes them.
     */
    private final Map<UUID, AreaJob> jobs = new LinkedHashMap<>();
    private final Map<UUID, ServerBossEvent> bossBars = new HashMap<>();
    /**
     * Per site, chunks whose live-queue file must be rewritten. tickLiveQueuePersistence consumes
     * one chunk per capture, and shutdown flushes whatever remains.
     */
    private final Map<UUID, Set<Long>> dirtyLiveChunks = new HashMap<>();
    /**
     * Per site, chunks believed to have a live-queue file on disk. It is seeded from file names in
     * loadSites and updated whenever a write or delete is submitted. clearLiveQueue uses it so
     * that files with no in-memory positions still get emptied.
     */
    private final Map<UUID, Set<Long>> knownLiveChunks = new HashMap<>();
    /**
     * Per site, a chunk index of packed positions that may have a restoration-map entry, so one
     * chunk's file can be rebuilt without scanning the whole map. Entries can go stale; captures
     * drop positions whose entry has disappeared.
     */
    private final Map<UUID, Map<Long, Set<Long>>> liveQueuePositions = new HashMap<>();
    /**
     * Block events held per dimension while their position is simulation-locked. The LinkedHashSet
     * keeps arrival order and stores an equal event only once.
     */
    private final Map<String, Set<BlockEventData>> deferredBlockEvents = new HashMap<>();
    /**
     * Written by the IO thread when a live-queue write fails and drained on the server thread, so
     * only thread-safe structures cross between the two.
     */
    private final Queue<LiveQueueFailure> failedLiveQueueWrites = new ConcurrentLinkedQueue<>();
    /**
     * Count of submitted live-queue writes that have not finished. No new capture starts while it
     * is above zero, so two writes for the same chunk file never overlap.
     */
    private final AtomicInteger pendingLiveQueueWrites = new AtomicInteger();
    /**
     * Dimensions that have already had their live queues loaded and boss bars resumed on their
     * first tick.
     */
    private final Set<String> loadedDimensions = new HashSet<>();
    /**
     * Round-robin position per dimension for picking which job advances on the next tick.
     */
    private final Map<String, Integer> schedulerCursor = new HashMap<>();
    /**
     * Round-robin position per dimension for picking which site's dirty live-queue chunk is
     * captured next.
     */
    private final Map<String, Integer> liveQueueSchedulerCursor = new HashMap<>();
    /**
     * The single capture in progress, which can span several ticks. Null while idle; only one
     * capture runs across all dimensions at a time.
     */
    private LiveQueueCapture liveQueueCapture;
    /**
     * Non-empty once initialization or site creation has failed. Save and restore requests and
     * tick all refuse to run. It is volatile because it is written from command and tick paths and
     * read on every tick.
     */
    private volatile String initializationError = "";
    /**
     * Set by shutdown. tick and markLiveQueueChunkDirty then do nothing, so no work is started
     * after the final flush.
     */
    private boolean stopped;

    private ProtectedSiteSnapshotManager(MinecraftServer server) {
        this.server = server;
        // Paths hang off the world folder resolved through LevelResource, so every world keeps its
        // own snapshots.
        this.root = server.m_129843_(new LevelResource("solsmmnmaddon")).resolve("area_snapshots");
        this.sitesRoot = root.resolve("sites");
        this.jobsFile = root.resolve("jobs.nbt");
        this.ioWorker = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "SolsMmnmAddon-Snapshot-IO");
            thread.setDaemon(true);
            return thread;
        });
        // Failures are recorded rather than thrown, so get still returns a manager and every later
        // request reports the stored error. An unsupported jobs.nbt format ends up here too.
        try {
            Files.createDirectories(this.sitesRoot);
            // Sites must load before jobs, because loadJobs checks each job against the loaded
            // site records and their manifests.
            this.loadSites();
            this.loadJobs();
            // Flags the server as busy straight away when checkpointed jobs were reloaded, before
            // any tick runs.
            this.refreshRestoreActivity();
        } catch (Exception exception) {
            this.initializationError = exception.getClass().getSimpleName() + ": " + exception.getMessage();
            SolsMmnmAddon.LOGGER.error("Protected-site snapshot storage could not be initialized at {}", this.root, exception);
        }
    }

    /**
     * Creates the manager lazily, including its disk loading, under the INSTANCES lock. Level
     * ticks and player logins can therefore trigger creation as well as commands.
     */
    public static ProtectedSiteSnapshotManager get(MinecraftServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(server, ProtectedSiteSnapshotManager::new);
        }
    }

    /**
     * The instance is removed under the lock before it shuts down, so a later get builds a fresh
     * manager instead of returning the stopped one. The active-job flag is cleared even when no
     * manager existed.
     */
    public static void stop(MinecraftServer server) {
        ProtectedSiteSnapshotManager manager;
        synchronized (INSTANCES) {
            manager = INSTANCES.remove(server);
        }
        if (manager != null) {
            manager.shutdown();
        }
        SERVERS_WITH_ACTIVE_RESTORES.remove(server);
    }

    public static boolean hasActiveRestore(MinecraftServer server) {
        return server != null && SERVERS_WITH_ACTIVE_RESTORES.contains(server);
    }

    public Path getRoot() { return this.root; }

    /**
     * Checks run in this order: storage available, site record found or created, no running job,
     * confirmation when a snapshot would be replaced, valid bounds, then free disk space. A
     * confirm result has success false and confirmationRequired true.
     */
    public OperationResult startSave(ServerLevel level, ProtectedArea area, ServerPlayer owner, boolean replaceConfirmed) {
        if (!this.initializationError.isEmpty()) return OperationResult.error("Snapshot storage is unavailable: " + this.initializationError);
        SiteRecord site;
        try {
            site = this.ensureSite(level, area.getLabel());
        } catch (RuntimeException exception) {
            return OperationResult.error("Could not create snapshot metadata: " + exception.getMessage());
        }
        if (this.jobs.containsKey(site.id)) return OperationResult.error("An area operation is already running for \"" + area.getLabel() + "\".");
        if (!site.activeGeneration.isEmpty() && !replaceConfirmed) {
            return OperationResult.confirm("A snapshot already exists for \"" + area.getLabel() + "\". Run /abprotect snapshot savearea \"" + area.getLabel() + "\" confirm to replace it safely.");
        }
        SnapshotBounds bounds = SnapshotBounds.from(level, area);
        // Rejects empty bounds and chunk counts that do not fit in an int, because AreaJob stores
        // totalChunks and chunkIndex as ints.
        OperationResult limits = this.validateBounds(bounds);
        if (!limits.success) return limits;
        try {
            Files.createDirectories(this.root);
            // Integer division by 1,048,576 rounds down; for example 1,572,863,999 usable bytes
            // reports 1499 MB.
            long freeMb = Files.getFileStore(this.root).getUsableSpace() / (1024L * 1024L);
            if (freeMb < SolsMmnmAddonConfig.snapshotMinimumFreeDiskMb()) {
                return OperationResult.error("Only " + freeMb + " MB is free on the world disk; at least "
                    + SolsMmnmAddonConfig.snapshotMinimumFreeDiskMb() + " MB is required.");
            }
        } catch (IOException exception) {
            return OperationResult.error("Could not check snapshot disk space: " + exception.getMessage());
        }

        // Creation time in milliseconds plus the first 8 characters of a random UUID, giving a
        // name like 12345-ab12cd34. cleanupGenerations relies on sorting these names to tell newer
        // generations from older ones.
        String generation = Long.toString(System.currentTimeMillis()) + "-" + UUID.randomUUID().toString().substring(0, 8);
        AreaJob job = AreaJob.save(site, generation, bounds, owner.m_20148_());
        // The chunks folder and an incomplete manifest are on disk before the job reaches
        // jobs.nbt, so a restart can always read the manifest of a persisted job. On failure the
        // job is dropped and the partial generation deleted on the IO thread; the active
        // generation is untouched.
        try {
            Files.createDirectories(this.generationChunks(site, generation));
            this.writeManifest(site, job, false);
            this.jobs.put(site.id, job);
            this.refreshRestoreActivity();
            this.saveJobs();
            this.attachBossBar(job);
        } catch (IOException exception) {
            this.jobs.remove(site.id);
            this.refreshRestoreActivity();
            this.submitDelete(this.generationDir(site, generation));
            return OperationResult.error("Could not create snapshot generation: " + exception.getMessage());
        }
        return OperationResult.success("Started saving \"" + area.getLabel() + "\": " + bounds.volume()
            + " blocks across " + bounds.chunkCount() + " chunk column(s). The saved footprint is interaction- and simulation-locked until this finishes. "
            + "The previous snapshot remains active until then.");
    }

    /**
     * A restore always uses the bounds stored in the active manifest, not the area's current
     * bounds. A resized area therefore gets its old footprint back, and the warning and confirm
     * text say so.
     */
    public OperationResult startRestore(ServerLevel level, ProtectedArea area, ServerPlayer owner, boolean confirmed) {
        if (!this.initializationError.isEmpty()) return OperationResult.error("Snapshot storage is unavailable: " + this.initializationError);
        SiteRecord site = this.findSite(level, area.getLabel());
        if (site == null || site.activeGeneration.isEmpty()) return OperationResult.error("No completed snapshot exists for \"" + area.getLabel() + "\".");
        if (this.jobs.containsKey(site.id)) return OperationResult.error("An area operation is already running for \"" + area.getLabel() + "\".");
        Manifest manifest;
        try {
            manifest = this.readManifest(site, site.activeGeneration);
        } catch (IOException exception) {
            return OperationResult.error("The active snapshot manifest could not be read: " + exception.getMessage());
        }
        SnapshotBounds current = SnapshotBounds.from(level, area);
        if (!manifest.complete) return OperationResult.error("The active snapshot is incomplete and cannot be restored.");
        // A difference is only logged and reported here; it never blocks a restore and never
        // rewrites the manifest.
        boolean boundsChanged = !manifest.bounds.equals(current);
        if (boundsChanged) {
            SolsMmnmAddon.LOGGER.warn("Protected site {} currently reports bounds {}, but active snapshot generation {} permanently retains saved bounds {}",
                area.getLabel(), current, site.activeGeneration, manifest.bounds);
        }
        if (!confirmed) {
            String boundsWarning = boundsChanged
                ? " The site's current bounds differ from this snapshot. This restore will use the snapshot's original saved footprint ("
                + manifest.bounds + "), and it will not overwrite or resize the snapshot." : "";
            return OperationResult.confirm("Restoring \"" + area.getLabel() + "\" will replace blocks and block-entity data across "
                + manifest.bounds.volume() + " blocks. It can also restore saved container contents."
                + boundsWarning
                + " Run /abprotect snapshot restorearea \"" + area.getLabel() + "\" confirm to proceed.");
        }

        AreaJob job = AreaJob.restore(site, site.activeGeneration, manifest.bounds, owner.m_20148_());
        // The job is registered before saveJobs so the written list contains it, and it is removed
        // again if the write fails. Nothing in the world is touched until the checkpoint exists.
        this.jobs.put(site.id, job);
        this.refreshRestoreActivity();
        try {
            this.saveJobs();
        } catch (IOException exception) {
            this.jobs.remove(site.id);
            this.refreshRestoreActivity();
            return OperationResult.error("Could not persist the restoration job: " + exception.getMessage());
        }
        // Runs only once the job is durable. It empties the area's restoration map and marks every
        // known queue chunk dirty, so those files are later rewritten empty and loadLiveQueues
        // skips this site while the restore runs.
        this.clearLiveQueue(area, site);
        this.attachBossBar(job);
        return OperationResult.success("Started restoring \"" + area.getLabel() + "\" from permanent generation "
            + site.activeGeneration + (boundsChanged ? " using its original saved bounds" : "")
            + ". The site is locked while restoration runs.");
    }

    /**
     * Builds one status line: active generation, saved bounds, any difference from current bounds,
     * job stage with truncated percent and flags, and the storage folder. Progress 0.996 shows as
     * 99%. An unreadable manifest is reported inline instead of failing.
     */
    public OperationResult status(ServerLevel level, ProtectedArea area) {
        SiteRecord site = this.findSite(level, area.getLabel());
        if (site == null) return OperationResult.success("No snapshot metadata exists for \"" + area.getLabel() + "\".");
        AreaJob job = this.jobs.get(site.id);
        String snapshot = site.activeGeneration.isEmpty() ? "none" : site.activeGeneration;
        StringBuilder message = new StringBuilder("Snapshot for \"").append(area.getLabel()).append("\": ").append(snapshot);
        if (!site.activeGeneration.isEmpty()) {
            try {
                Manifest manifest = this.readManifest(site, site.activeGeneration);
                SnapshotBounds current = SnapshotBounds.from(level, area);
                message.append(" [permanent; saved bounds: ").append(manifest.bounds).append(']');
                if (!manifest.bounds.equals(current)) {
                    message.append(" [current site bounds differ: ").append(current).append("; restore uses saved bounds]");
                }
            } catch (IOException exception) {
                message.append(" [manifest unreadable: ").append(exception.getMessage()).append(']');
            }
        }
        if (job != null) {
            message.append(". Active ").append(job.stageName().toLowerCase(Locale.ROOT)).append(": ")
                .append((int) (job.progress() * 100.0F)).append("%")
                .append(job.fastMode ? " [FAST MODE]" : "")
                .append(job.pausedForLoad ? " [PAUSED: server load]" : "")
                .append(job.suspended ? " [SUSPENDED: " + job.error + "]" : "");
        }
        message.append(". Storage: ").append(this.siteDir(site).toAbsolutePath());
        return OperationResult.success(message.toString());
    }

    /**
     * Only save jobs can be cancelled here; restores have no cancel path. The chunk ticket is
     * released and the job dropped before the generation is deleted. Because the IO thread runs
     * tasks in order, a chunk write already queued for this generation finishes before the delete
     * removes it.
     */
    public OperationResult cancelSave(ServerLevel level, ProtectedArea area) {
        SiteRecord site = this.findSite(level, area.getLabel());
        AreaJob job = site == null ? null : this.jobs.get(site.id);
        if (job == null || job.type != JobType.SAVE) return OperationResult.error("No save job is running for \"" + area.getLabel() + "\".");
        this.releaseTicket(job);
        this.jobs.remove(site.id);
        this.refreshRestoreActivity();
        this.removeBossBar(site.id);
        try { this.saveJobs(); } catch (IOException exception) {
            SolsMmnmAddon.LOGGER.error("Could not persist cancellation of snapshot save {}", site.id, exception);
        }
        this.submitDelete(this.generationDir(site, job.generation));
        return OperationResult.success("Canceled the incomplete snapshot save for \"" + area.getLabel() + "\". The previous completed snapshot was not changed.");
    }

    /**
     * Disabling always succeeds. Enabling is refused for suspended jobs, for restores at phase 3
     * or later, and while another job holds fast mode, and it needs confirmation. fastMode is not
     * written by AreaJob.save, so it is lost on restart.
     */
    public OperationResult setFastMode(ServerLevel level, ProtectedArea area, boolean enabled, boolean confirmed) {
        SiteRecord site = this.findSite(level, area.getLabel());
        AreaJob job = site == null ? null : this.jobs.get(site.id);
        if (job == null) {
            return OperationResult.error("No snapshot save or restore is running for \"" + area.getLabel() + "\".");
        }
        if (!enabled) {
            job.fastMode = false;
            this.updateBossBar(job);
            return OperationResult.success("Fast mode disabled for \"" + area.getLabel()
                + "\". The job continues with the normal self-throttled budget.");
        }
        if (job.suspended) {
            return OperationResult.error("The job is suspended after an error. Resolve the cause and run /abprotect snapshot retry \""
                + area.getLabel() + "\" first.");
        }
        if (job.type == JobType.RESTORE && job.phase >= 3) {
            return OperationResult.error("The restore is already finalizing its durable disk state; fast mode cannot safely accelerate this step.");
        }
        for (AreaJob other : this.jobs.values()) {
            if (other != job && other.fastMode) {
                return OperationResult.error("Fast mode is already prioritizing \"" + other.label + "\". Disable it there before enabling another job.");
            }
        }
        if (!confirmed) {
            return OperationResult.confirm("FAST MODE WARNING: this prioritizes \"" + area.getLabel()
                + "\" and can cause high CPU, RAM, chunk loading, disk activity, and visible server lag. "
                + "Using it during maintenance with no regular players online is strongly recommended. "
                + "It self-throttles under load and can be stopped with /abprotect snapshot fastmode \""
                + area.getLabel() + "\" disable. Add 'confirm' to enable it.");
        }
        job.fastMode = true;
        // Cleared so the bar stops showing a pause at once. tick recomputes the flag every tick
        // anyway.
        job.pausedForLoad = false;
        this.updateBossBar(job);
        return OperationResult.success("Fast mode enabled for \"" + area.getLabel()
            + "\". Keeping regular players offline is recommended; monitor TPS, CPU, RAM, and disk activity. "
            + "Fast mode returns to normal mode after any restart.");
    }

    /**
     * Clears the job's in-memory progress within the current chunk, so the chunk is re-read and
     * replayed from offset 0 of its checkpoint. Replaying is harmless because restoreStateAt skips
     * positions that already match.
     */
    public OperationResult retrySuspendedOperation(ServerLevel level, ProtectedArea area) {
        SiteRecord site = this.findSite(level, area.getLabel());
        AreaJob job = site == null ? null : this.jobs.get(site.id);
        if (job == null || !job.suspended) return OperationResult.error("No suspended snapshot operation exists for \"" + area.getLabel() + "\".");
        String suspendedError = job.error;
        job.suspended = false;
        job.error = "";
        job.blockOffset = 0;
        job.pendingRead = null;
        job.restoreChunk = null;
        job.pendingIo = null;
        job.pendingFinalization = null;
        job.fastMode = false;
        // A restore suspended at phase 2 jumps straight to finalization, with progress treated as
        // complete, as AreaJob.load also does.
        if (job.type == JobType.RESTORE && job.phase == 2) {
            job.phase = 3;
            job.chunkIndex = job.totalChunks;
            job.phaseProcessedBlocks = job.totalBlocks;
        }
        try {
            this.saveJobs();
        } catch (IOException exception) {
            // Only the suspension is reinstated on a failed checkpoint. The cleared in-memory
            // fields stay cleared, which is harmless because they are rebuilt from disk on the
            // next run.
            job.suspended = true;
            job.error = suspendedError;
            return OperationResult.error("Could not persist the retry checkpoint: " + exception.getMessage());
        }
        return OperationResult.success("Resumed \"" + area.getLabel() + "\" in normal mode. The current chunk is safely replayed from its checkpoint.");
    }

    /**
     * Returns a HUD warning for a position inside any active snapshot save or
     * restore, or an empty string when no operation covers it. Restores take
     * precedence over saves, then the smaller operation wins.
     */
    public String operationWarningAt(ServerLevel level, BlockPos pos) {
        // Selection rules, with examples. A 5,000-block restore beats a 1,000-block save covering
        // the same spot. Between two saves of 1,000 and 500 blocks, the 500-block save wins. A
        // save never displaces an already chosen restore.
        String dimension = dimension(level);
        AreaJob selected = null;
        for (AreaJob job : this.jobs.values()) {
            if (!job.dimension.equals(dimension) || !job.bounds.contains(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) continue;
            if (selected == null || job.type == JobType.RESTORE && selected.type != JobType.RESTORE
                || job.type == selected.type && job.totalBlocks < selected.totalBlocks) {
                selected = job;
            }
        }
        if (selected == null) return "";
        if (selected.type == JobType.SAVE) {
            return limitHudText("WARNING: Protected site \"" + selected.label + "\" is being saved and is temporarily locked. "
                + "Building, containers, abilities, and block changes are disabled until it finishes.");
        }
        // Phase 2 and above is finalization, where only the live-queue files remain to be deleted.
        String action = selected.phase >= 2 ? "finalizing its restoration" : "being restored";
        return limitHudText("DANGER: Protected site \"" + selected.label + "\" is " + action
            + ". Leave the site and avoid all block activity until admins finish.");
    }

    /**
     * Keeps HUD text to 240 characters; a 300-character warning becomes its first 237 characters
     * plus "...".
     */
    private static String limitHudText(String text) {
        return text.length() <= 240 ? text : text.substring(0, 237) + "...";
    }

    /**
     * Re-keys the lookup under the new label and persists the record. The in-memory rename stands
     * even if writing site.nbt fails, which is only logged.
     */
    public void onAreaRenamed(ServerLevel level, String oldLabel, String newLabel) {
        SiteRecord site = this.findSite(level, oldLabel);
        if (site == null) return;
        this.siteLookup.remove(siteKey(site.dimension, site.label));
        site.label = newLabel;
        this.siteLookup.put(siteKey(site.dimension, site.label), site.id);
        try {
            this.writeSite(site);
        } catch (IOException exception) {
            SolsMmnmAddon.LOGGER.error("Could not persist snapshot site rename {} -> {}", oldLabel, newLabel, exception);
        }
    }

    /**
     * Stops any running job without deleting snapshot generations on disk. The site is marked
     * orphaned, so a later area with the same label gets a new site record and id through
     * ensureSite, and loadJobs ignores jobs that point at it.
     */
    public void onAreaRemoved(ServerLevel level, String label) {
        SiteRecord site = this.findSite(level, label);
        if (site == null) return;
        AreaJob job = this.jobs.remove(site.id);
        if (job != null) {
            this.releaseTicket(job);
            this.removeBossBar(site.id);
            this.refreshRestoreActivity();
        }
        this.siteLookup.remove(siteKey(site.dimension, site.label));
        // Keep the generations on disk but detach the site from label lookups.
        site.orphaned = true;
        try {
            this.writeSite(site);
            this.saveJobs();
        } catch (IOException exception) {
            SolsMmnmAddon.LOGGER.error("Could not archive removed snapshot site {}", label, exception);
        }
    }

    /**
     * Any job, save or restore, locks its bounds here with a vertical padding of 1 passed to
     * containsWithVerticalPadding. Saves are included so blocks cannot change while they are being
     * read.
     */
    public boolean isRestoreLocked(ServerLevel level, BlockPos pos) {
        String dimension = dimension(level);
        for (AreaJob job : this.jobs.values()) {
            if (job.dimension.equals(dimension) && job.bounds.containsWithVerticalPadding(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the wider RESTORE_SIMULATION_PADDING around the bounds. It also decides when deferred
     * block events are released.
     */
    public boolean isRestoreSimulationLocked(ServerLevel level, BlockPos pos) {
        String dimension = dimension(level);
        for (AreaJob job : this.jobs.values()) {
            if (job.dimension.equals(dimension)
                && job.bounds.containsExpanded(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), RESTORE_SIMULATION_PADDING)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRestoreLocked(ServerLevel level, ProtectedArea area) {
        // Locks by site identity only; isRestoreLocked(BlockPos) covers positions.
        SiteRecord site = this.findSite(level, area.getLabel());
        return site != null && this.jobs.containsKey(site.id);
    }

    /**
     * Events are held until releaseReadyBlockEvents finds their position unlocked, which is
     * checked at the end of each tick for that dimension. Null arguments are ignored.
     */
    public void deferBlockEvent(ServerLevel level, BlockEventData event) {
        if (level == null || event == null) return;
        this.deferredBlockEvents.computeIfAbsent(dimension(level), ignored -> new LinkedHashSet<>()).add(event);
    }

    public boolean hasActiveOperation(ServerLevel level, String label) {
        SiteRecord site = this.findSite(level, label);
        return site != null && this.jobs.containsKey(site.id);
    }

    /**
     * Returns "save", "restore", or an empty string when the site has no job.
     */
    public String activeOperation(ServerLevel level, String label) {
        SiteRecord site = this.findSite(level, label);
        AreaJob job = site == null ? null : this.jobs.get(site.id);
        return job == null ? "" : job.type.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Indexes the position under its chunk column and marks that chunk dirty for later
     * persistence. It creates the site record if needed. floorDiv keeps negative coordinates
     * right: x = -1 lands in chunk -1, not 0. If site creation fails, initializationError is set,
     * which stops all later work for this manager.
     */
    public void markLiveQueueChunkDirty(ServerLevel level, ProtectedArea area, BlockPos pos) {
        if (this.stopped || area == null || pos == null) return;
        SiteRecord site;
        try {
            site = this.ensureSite(level, area.getLabel());
        } catch (RuntimeException exception) {
            this.initializationError = exception.getClass().getSimpleName() + ": " + exception.getMessage();
            SolsMmnmAddon.LOGGER.error("Live restoration persistence was disabled because site metadata could not be created for {}", area.getLabel(), exception);
            return;
        }
        long chunk = ChunkPos.m_45589_(Math.floorDiv(pos.m_123341_(), 16), Math.floorDiv(pos.m_123343_(), 16));
        this.liveQueuePositions.computeIfAbsent(site.id, ignored -> new HashMap<>())
            .computeIfAbsent(chunk, ignored -> new HashSet<>()).add(pos.m_121878_());
        this.dirtyLiveChunks.computeIfAbsent(site.id, ignored -> new HashSet<>()).add(chunk);
    }

    public void markLiveQueueChunksDirty(ServerLevel level, ProtectedArea area, Collection<? extends BlockPos> positions) {
        for (BlockPos pos : positions) {
            this.markLiveQueueChunkDirty(level, area, pos);
        }
    }

    /**
     * Runs once per level tick at the END phase on server levels only; getting the manager here
     * may create it.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_() || !(event.level instanceof ServerLevel level)) return;
        get(level.m_7654_()).tick(level);
    }

    /**
     * Shows already active boss bars to a joining player who has the required permission.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        get(player.m_20194_()).reattachBossBars(player);
    }

    /**
     * Step order per level tick: first-time load for the dimension, requeue failed queue writes,
     * live-queue persistence, then job scheduling. Deferred block events are released on every
     * path, including overload.
     */
    private void tick(ServerLevel level) {
        if (this.stopped || !this.initializationError.isEmpty()) return;
        String dimension = dimension(level);
        if (this.loadedDimensions.add(dimension)) {
            this.loadLiveQueues(level);
            this.resumeBossBars(level);
        }
        this.retryFailedLiveQueueWrites();
        this.tickLiveQueuePersistence(level);

        List<AreaJob> eligible = new ArrayList<>();
        AreaJob fast = null;
        for (AreaJob job : this.jobs.values()) {
            if (!job.dimension.equals(dimension)) continue;
            eligible.add(job);
            if (job.fastMode) fast = job;
        }

        // Above 45 for the average tick time (as tickSave names it), every job in this dimension
        // is flagged paused and none advances this tick.
        boolean overloaded = this.server.m_129903_() > 45.0F;
        for (AreaJob job : eligible) {
            job.pausedForLoad = overloaded;
            // When a fast job exists, every other job here is marked waiting and only the fast one
            // runs. If more than one were fast, the last in map order would win.
            job.waitingForFastMode = fast != null && job != fast;
            if (overloaded || job.waitingForFastMode) this.updateBossBar(job);
        }
        if (overloaded) {
            this.releaseReadyBlockEvents(level);
            return;
        }

        AreaJob active = fast;
        if (active == null && !eligible.isEmpty()) {
            // Round robin: with 3 eligible jobs and a stored cursor of 4, index 1 runs and 2 is
            // stored for next time. floorMod keeps a stale cursor valid after jobs finish.
            int cursor = Math.floorMod(this.schedulerCursor.getOrDefault(dimension, 0), eligible.size());
            active = eligible.get(cursor);
            this.schedulerCursor.put(dimension, (cursor + 1) % eligible.size());
        }
        if (active != null) this.tickJob(level, active);
        this.releaseReadyBlockEvents(level);
    }

    /**
     * Fires each deferred event whose position is no longer simulation-locked and removes it.
     * Events still inside a locked area keep their order, and the dimension's entry is dropped
     * once empty.
     */
    private void releaseReadyBlockEvents(ServerLevel level) {
        Set<BlockEventData> deferred = this.deferredBlockEvents.get(dimension(level));
        if (deferred == null || deferred.isEmpty()) return;
        Iterator<BlockEventData> iterator = deferred.iterator();
        while (iterator.hasNext()) {
            BlockEventData event = iterator.next();
            if (!this.isRestoreSimulationLocked(level, event.f_45529_())) {
                level.m_7696_(event.f_45529_(), event.f_45530_(), event.f_45531_(), event.f_45532_());
                iterator.remove();
            }
        }
        if (deferred.isEmpty()) this.deferredBlockEvents.remove(dimension(level));
    }

    /**
     * Failures are handled by type. A restore has already changed the world, so it is suspended
     * with its checkpoint and lock kept. A save is removed and its incomplete generation deleted.
     * Throwable is caught so even errors cannot leave a job half-advanced without a decision.
     */
    private void tickJob(ServerLevel level, AreaJob job) {
        if (job.suspended) {
            this.updateBossBar(job);
            return;
        }
        job.pausedForLoad = this.server.m_129903_() > 45.0F;
        if (job.pausedForLoad) {
            this.updateBossBar(job);
            return;
        }
        try {
            if (job.type == JobType.SAVE) this.tickSave(level, job);
            else this.tickRestore(level, job);
            this.updateBossBar(job);
        } catch (Throwable throwable) {
            job.error = throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
            SolsMmnmAddon.LOGGER.error("Protected-site {} job failed for {}", job.type, job.label, throwable);
            if (job.type == JobType.RESTORE) this.suspendRestoreJob(job);
            else this.failJob(job, "Area operation failed for \"" + job.label + "\": " + job.error);
        }
    }

    /**
     * The job stays in jobs, keeping the site locked. Its ticket, pending read and partly applied
     * chunk are dropped, so a retry re-reads the checkpointed chunk from disk. The suspended flag
     * and error are persisted so the state survives a restart.
     */
    private void suspendRestoreJob(AreaJob job) {
        this.releaseTicket(job);
        job.pendingRead = null;
        job.restoreChunk = null;
        job.blockOffset = 0;
        job.fastMode = false;
        job.suspended = true;
        try {
            this.saveJobs();
        } catch (IOException exception) {
            SolsMmnmAddon.LOGGER.error("Could not persist suspended restore job {}", job.label, exception);
        }
        this.updateBossBar(job);
        this.notifyAdmins(ChatFormatting.RED, "Restoration for \"" + job.label + "\" was safely suspended: " + job.error
            + ". The site remains locked. Fix the cause, then run /abprotect snapshot retry \"" + job.label + "\".");
    }

    /**
     * A per-tick state machine. First it waits for the previous chunk's write, then credits its
     * blocks, advances chunkIndex and checkpoints. After the last chunk it completes the manifest
     * and switches the site. Otherwise it reads the current chunk within budget and, once
     * finished, hands the file write to the IO thread.
     */
    private void tickSave(ServerLevel level, AreaJob job) throws Exception {
        SiteRecord site = this.sites.get(job.siteId);
        if (site == null) throw new IOException("Site metadata is missing");
        if (job.pendingIo != null) {
            if (!job.pendingIo.isDone()) return;
            // get rethrows a failed write as an ExecutionException, which sends the save to
            // failJob. chunkIndex only advances after the chunk file is on disk, so a restart
            // redoes at most the current chunk.
            job.pendingIo.get();
            job.pendingIo = null;
            job.committedBlocks += job.pendingChunkBlocks;
            job.pendingChunkBlocks = 0;
            job.chunkIndex++;
            this.saveJobs();
        }

        if (job.chunkIndex >= job.totalChunks) {
            // The manifest is marked complete before site.nbt points at it, so an active
            // generation is never an incomplete one.
            this.writeManifest(site, job, true);
            // Skipped when the site already points at this generation. That happens when an
            // earlier completion tick activated it but could not remove the job record.
            if (!job.generation.equals(site.activeGeneration)) {
                String oldActive = site.activeGeneration;
                String oldPrevious = site.previousGeneration;
                boolean oldOrphaned = site.orphaned;
                // The old active generation becomes previous only when more than one generation is
                // retained; with a retain count of 1, previous is cleared.
                site.previousGeneration = SolsMmnmAddonConfig.snapshotRetainGenerations() > 1 ? oldActive : "";
                site.activeGeneration = job.generation;
                site.orphaned = false;
                try {
                    this.writeSite(site);
                } catch (IOException exception) {
                    site.activeGeneration = oldActive;
                    site.previousGeneration = oldPrevious;
                    site.orphaned = oldOrphaned;
                    throw exception;
                }
            }
            // Once the site record points at the new generation, dropping the job record
            // and cleaning up old generations can be retried safely.
            this.jobs.remove(site.id);
            this.refreshRestoreActivity();
            try {
                this.saveJobs();
            } catch (IOException exception) {
                // Putting the job back makes the next tick enter this completion branch again.
                // Since the site already points at the generation, that tick only retries
                // saveJobs.
                this.jobs.put(site.id, job);
                this.refreshRestoreActivity();
                SolsMmnmAddon.LOGGER.error("Snapshot generation {} was activated for {}, but its completed job record could not be removed yet; retrying",
                    job.generation, job.label, exception);
                return;
            }
            this.removeBossBar(site.id);
            this.cleanupGenerations(site);
            this.notifyOwner(job, ChatFormatting.GREEN, "Finished saving protected site \"" + job.label + "\". Generation " + job.generation + " is now active.");
            return;
        }

        // One builder per chunk. The ticket keeps the chunk loaded while the builder holds its
        // LevelChunk across ticks.
        if (job.saveBuilder == null) {
            ChunkPos chunkPos = job.chunkPos();
            this.addTicket(level, job, chunkPos);
            LevelChunk chunk = level.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
            job.saveBuilder = new SaveChunkBuilder(job.bounds, chunkPos, chunk);
        }
        float averageTickTime = this.server.m_129903_();
        // Both a time deadline and a block cap apply, and the config derives each from the current
        // average tick time; fast mode swaps in its own pair.
        long deadline = System.nanoTime() + (job.fastMode
            ? SolsMmnmAddonConfig.snapshotFastModeTickBudgetNanos(averageTickTime)
            : SolsMmnmAddonConfig.snapshotSaveTickBudgetNanos(averageTickTime));
        int maxBlocks = job.fastMode
            ? SolsMmnmAddonConfig.snapshotFastModeBlocksPerTick(averageTickTime)
            : SolsMmnmAddonConfig.snapshotSaveBlocksPerTick(averageTickTime);
        job.saveBuilder.process(maxBlocks, deadline);
        if (!job.saveBuilder.isComplete()) return;

        // The tag is built on the server thread and only the file write goes to the IO thread. The
        // ticket is released right away because the world is no longer read for this chunk.
        // pendingChunkBlocks holds the count until the write is confirmed.
        CompoundTag chunkTag = job.saveBuilder.finish();
        int blockCount = job.saveBuilder.totalBlocks;
        Path target = this.snapshotChunkFile(site, job.generation, job.chunkPos());
        this.releaseTicket(job);
        job.saveBuilder = null;
        job.pendingChunkBlocks = blockCount;
        job.pendingIo = this.ioWorker.submit(() -> {
            atomicWriteCompressed(target, chunkTag);
            return null;
        });
    }

    /**
     * Phases: 0 is the main pass, which for combined jobs also places supported blocks; 1 is the
     * separate supported-block pass of older non-combined jobs; 2 moves straight to 3; 3 deletes
     * the live queue and finishes. New restores are always combined, so they go from 0 to 3.
     */
    private void tickRestore(ServerLevel level, AreaJob job) throws Exception {
        SiteRecord site = this.sites.get(job.siteId);
        if (site == null) throw new IOException("Site metadata is missing");
        // A checkpoint at phase 2 is moved to finalization with progress set complete and
        // persisted; finalization starts on the next tick.
        if (job.phase == 2) {
            job.phase = 3;
            job.chunkIndex = job.totalChunks;
            job.blockOffset = 0;
            job.phaseProcessedBlocks = job.totalBlocks;
            this.saveJobs();
            return;
        }
        if (job.phase >= 3) {
            this.tickRestoreFinalization(level, job, site);
            return;
        }
        // With all chunks done, a combined job goes to finalization. A non-combined job at phase 0
        // restarts from chunk 0 in phase 1, with its progress counter reset so the bar starts
        // again.
        if (job.chunkIndex >= job.totalChunks) {
            if (job.phase == 0) {
                if (job.combinedRestorePass) {
                    job.phase = 3;
                    job.blockOffset = 0;
                    job.phaseProcessedBlocks = job.totalBlocks;
                    this.saveJobs();
                    return;
                }
                job.phase = 1;
                job.chunkIndex = 0;
                job.blockOffset = 0;
                job.phaseProcessedBlocks = 0L;
                this.saveJobs();
                return;
            }
            // The supported-block pass is done; continue straight to finalization.
            job.phase = 3;
            job.blockOffset = 0;
            job.phaseProcessedBlocks = job.totalBlocks;
            this.saveJobs();
            return;
        }

        // Reading is asynchronous. The first tick submits the file read and returns, and later
        // ticks poll it. A missing or corrupt chunk file makes get or load throw, which suspends
        // the restore.
        if (job.restoreChunk == null) {
            if (job.pendingRead == null) {
                Path source = this.snapshotChunkFile(site, job.generation, job.chunkPos());
                job.pendingRead = this.ioWorker.submit(() -> NbtIo.m_128937_(source.toFile()));
                return;
            }
            if (!job.pendingRead.isDone()) return;
            CompoundTag tag = job.pendingRead.get();
            job.pendingRead = null;
            job.restoreChunk = RestoreChunkData.load(tag);
            this.addTicket(level, job, job.chunkPos());
            // Load the chunk before any block in it is written.
            level.m_6325_(job.chunkPos().f_45578_, job.chunkPos().f_45579_);
        }

        float averageTickTime = this.server.m_129903_();
        long budget = job.fastMode
            ? SolsMmnmAddonConfig.snapshotFastModeTickBudgetNanos(averageTickTime)
            : SolsMmnmAddonConfig.snapshotRestoreTickBudgetNanos(averageTickTime);
        int maxBlocks = job.fastMode
            ? SolsMmnmAddonConfig.snapshotFastModeBlocksPerTick(averageTickTime)
            : SolsMmnmAddonConfig.snapshotRestoreBlocksPerTick(averageTickTime);
        long deadline = System.nanoTime() + budget;
        // blockOffset counts work units, not blocks. Example: a combined chunk of 4,096 blocks
        // with 10 supported blocks has a work size of 4,106. Offsets 0 to 4,095 place the
        // non-supported blocks in order, and 4,096 to 4,105 place the 10 supported ones.
        int workSize = job.restoreChunk.workSize(job.phase, job.combinedRestorePass);
        for (int handled = 0; job.blockOffset < workSize && handled < maxBlocks && System.nanoTime() < deadline; handled++) {
            job.restoreChunk.restoreWorkAt(level, job.blockOffset, job.phase, job.combinedRestorePass);
            job.blockOffset++;
        }
        // A finished chunk adds its full block count to both counters and is checkpointed with
        // blockOffset 0. blockOffset is not restored by AreaJob.load, so an interrupted chunk is
        // replayed from its start.
        if (job.blockOffset >= workSize) {
            if (job.phase < 2) {
                job.committedBlocks += job.restoreChunk.totalBlocks;
            }
            job.phaseProcessedBlocks += job.restoreChunk.totalBlocks;
            job.blockOffset = 0;
            job.restoreChunk = null;
            this.releaseTicket(job);
            job.chunkIndex++;
            this.saveJobs();
        }
    }

    /**
     * Runs over several ticks. Each call clears the in-memory queue again, so entries added in the
     * meantime are discarded too. The first call submits deletion of the live_queue folder; later
     * calls wait for it.
     */
    private void tickRestoreFinalization(ServerLevel level, AreaJob job, SiteRecord site) {
        // Drop the live restoration queue in memory, then delete its files.
        ProtectedArea area = ProtectedAreasData.get(level).getProtectedArea(job.label);
        if (area != null) area.getRestorationMap().clear();
        this.liveQueuePositions.remove(site.id);
        this.dirtyLiveChunks.remove(site.id);
        this.knownLiveChunks.remove(site.id);
        if (this.liveQueueCapture != null && this.liveQueueCapture.siteId.equals(site.id)) this.liveQueueCapture = null;

        if (job.pendingFinalization == null) {
            Path queueDir = liveQueueDir(site);
            job.pendingFinalization = this.ioWorker.submit(() -> {
                deleteRecursively(queueDir);
                return null;
            });
            return;
        }
        if (!job.pendingFinalization.isDone()) return;
        try {
            job.pendingFinalization.get();
        } catch (Exception exception) {
            // Never declare a restoration complete while its durable live queue still exists.
            SolsMmnmAddon.LOGGER.error("Could not durably finalize restored site {}; retrying", job.label, exception);
            job.pendingFinalization = null;
            return;
        }
        // The job is removed only after the queue folder is gone. If saveJobs fails, the job
        // returns and the whole finalization, deletion included, repeats on the next tick.
        job.pendingFinalization = null;
        this.jobs.remove(site.id);
        this.refreshRestoreActivity();
        try {
            this.saveJobs();
        } catch (IOException exception) {
            this.jobs.put(site.id, job);
            this.refreshRestoreActivity();
            SolsMmnmAddon.LOGGER.error("Could not persist restore finalization for {}; retrying", job.label, exception);
            return;
        }
        this.removeBossBar(site.id);
        this.notifyOwner(job, ChatFormatting.GREEN, "Finished restoring protected site \"" + job.label + "\".");
    }

    /**
     * Called by tickJob for save failures. After the job is dropped and persisted, the incomplete
     * generation is deleted; the site's active generation is unaffected. The owner is told only if
     * online.
     */
    private void failJob(AreaJob job, String message) {
        this.releaseTicket(job);
        this.jobs.remove(job.siteId);
        this.refreshRestoreActivity();
        this.removeBossBar(job.siteId);
        try { this.saveJobs(); } catch (IOException exception) {
            SolsMmnmAddon.LOGGER.error("Could not persist failed job removal", exception);
        }
        if (job.type == JobType.SAVE) {
            SiteRecord site = this.sites.get(job.siteId);
            if (site != null) this.submitDelete(this.generationDir(site, job.generation));
        }
        this.notifyOwner(job, ChatFormatting.RED, message);
    }

    private OperationResult validateBounds(SnapshotBounds bounds) {
        long volume = bounds.volume();
        if (volume <= 0) return OperationResult.error("The protected site has invalid or empty bounds.");
        long chunks = bounds.chunkCount();
        // The upper limit matches AreaJob, whose constructor stores the chunk count in an int and
        // throws above Integer.MAX_VALUE.
        if (chunks <= 0 || chunks > Integer.MAX_VALUE) return OperationResult.error("The protected site has an unsupported number of chunk columns.");
        return OperationResult.success("ok");
    }

    private void refreshRestoreActivity() {
        if (!this.jobs.isEmpty()) SERVERS_WITH_ACTIVE_RESTORES.add(this.server);
        else SERVERS_WITH_ACTIVE_RESTORES.remove(this.server);
    }

    /**
     * Returns the existing non-orphaned record for this dimension and label, or creates one with a
     * random id and writes site.nbt at once. Write failures become IllegalStateException, which
     * callers catch as RuntimeException.
     */
    private SiteRecord ensureSite(ServerLevel level, String label) {
        SiteRecord existing = this.findSite(level, label);
        if (existing != null) return existing;
        SiteRecord site = new SiteRecord(UUID.randomUUID(), dimension(level), label);
        this.sites.put(site.id, site);
        this.siteLookup.put(siteKey(site.dimension, site.label), site.id);
        try {
            this.writeSite(site);
        } catch (IOException exception) {
            throw new IllegalStateException("Could not persist site metadata", exception);
        }
        return site;
    }

    private SiteRecord findSite(ServerLevel level, String label) {
        // Lookup is by dimension plus lower-cased label, so "Spawn" and "spawn" in the same
        // dimension resolve to the same site.
        UUID id = this.siteLookup.get(siteKey(dimension(level), label));
        return id == null ? null : this.sites.get(id);
    }

    /**
     * Every subfolder of sites with a site.nbt is loaded; an unreadable one is logged and skipped
     * without stopping the others. Orphaned sites are kept in sites but left out of label lookup.
     */
    private void loadSites() throws IOException {
        if (!Files.isDirectory(this.sitesRoot)) return;
        try (Stream<Path> stream = Files.list(this.sitesRoot)) {
            Iterator<Path> iterator = stream.iterator();
            while (iterator.hasNext()) {
                Path directory = iterator.next();
                Path metadata = directory.resolve("site.nbt");
                if (!Files.isRegularFile(metadata)) continue;
                try {
                    SiteRecord site = SiteRecord.load(NbtIo.m_128937_(metadata.toFile()));
                    this.sites.put(site.id, site);
                    if (!site.orphaned) this.siteLookup.put(siteKey(site.dimension, site.label), site.id);
                    // Only the queue file names are scanned here; their contents load per dimension.
                    this.knownLiveChunks.put(site.id, scanChunkFiles(liveQueueDir(site)));
                } catch (Exception exception) {
                    SolsMmnmAddon.LOGGER.error("Ignoring unreadable snapshot site metadata {}", metadata, exception);
                }
            }
        }
    }

    private void loadJobs() throws IOException {
        if (!Files.isRegularFile(this.jobsFile)) return;
        CompoundTag root = NbtIo.m_128937_(this.jobsFile.toFile());
        // An unsupported format throws out of the constructor's try, so the whole manager records
        // an initialization error instead of dropping every job.
        if (root.m_128451_("format") != FORMAT_VERSION) {
            throw new IOException("Unsupported snapshot jobs format " + root.m_128451_("format"));
        }
        // Type 10 in the NBT format is a compound, so only compound entries of the list are
        // returned.
        ListTag list = root.m_128437_("jobs", 10);
        for (int index = 0; index < list.size(); index++) {
            try {
                AreaJob job = AreaJob.load(list.m_128728_(index));
                SiteRecord site = this.sites.get(job.siteId);
                // A job is dropped when its site is missing, orphaned or in another dimension. The
                // drop is only logged, and the remaining jobs still load.
                if (site == null || site.orphaned || !site.dimension.equals(job.dimension)) {
                    throw new IOException("Job references missing or mismatched site metadata");
                }
                // chunkIndex may equal totalChunks, which is how a job that has finished its
                // chunks but not its completion step is checkpointed.
                if (job.chunkIndex < 0 || job.chunkIndex > job.totalChunks
                    || job.phase < 0
                    || job.type == JobType.SAVE && job.phase != 0
                    || job.type == JobType.RESTORE && job.phase > 3) {
                    throw new IOException("Job checkpoint contains invalid phase or chunk position");
                }
                Manifest manifest = this.readManifest(site, job.generation);
                // A checkpoint must match the bounds of the manifest it was started from.
                if (!manifest.bounds.equals(job.bounds)) {
                    throw new IOException("Job checkpoint does not match its snapshot manifest");
                }
                if (job.type == JobType.RESTORE && !manifest.complete) {
                    throw new IOException("Job checkpoint does not match its snapshot manifest");
                }
                this.jobs.put(job.siteId, job);
            } catch (Exception exception) {
                SolsMmnmAddon.LOGGER.error("Ignoring invalid protected-site snapshot job at index {}", index, exception);
            }
        }
    }

    /**
     * Runs on a dimension's first tick. For each site here that is not being restored, the area's
     * current restoration-map entries are indexed, then every .nbt file in its live_queue folder
     * is merged in. A failure in any file stops that site's load, but entries merged so far stay.
     */
    private void loadLiveQueues(ServerLevel level) {
        String dimension = dimension(level);
        ProtectedAreasData data = ProtectedAreasData.get(level);
        for (SiteRecord site : this.sites.values()) {
            if (site.orphaned || !site.dimension.equals(dimension)) continue;
            AreaJob activeJob = this.jobs.get(site.id);
            // A running restore replaces the live queue, so it is not reloaded.
            if (activeJob != null && activeJob.type == JobType.RESTORE) continue;

            ProtectedArea area = data.getProtectedArea(site.label);
            if (area == null) continue;
            // Index entries already present in the area's restoration map.
            for (BlockPos pos : area.getRestorationMap().keySet()) this.trackLiveQueuePosition(site.id, pos);
            Path queueDir = liveQueueDir(site);
            if (!Files.isDirectory(queueDir)) continue;
            int loaded = 0;
            try (Stream<Path> files = Files.list(queueDir)) {
                Iterator<Path> iterator = files.iterator();
                while (iterator.hasNext()) {
                    Path path = iterator.next();
                    if (!path.getFileName().toString().endsWith(".nbt")) continue;
                    CompoundTag tag = NbtIo.m_128937_(path.toFile());
                    ListTag entries = tag.m_128437_("entries", 10);
                    for (int i = 0; i < entries.size(); i++) {
                        CompoundTag entryTag = entries.m_128728_(i);
                        BlockPos pos = new BlockPos(entryTag.m_128451_("x"), entryTag.m_128451_("y"), entryTag.m_128451_("z"));
                        BlockState state = readRequiredBlockState(entryTag.m_128469_("state"));
                        CompoundTag blockEntity = entryTag.m_128425_("blockEntity", 10)
                            ? entryTag.m_128469_("blockEntity") : null;
                        // Absent flags default to 2. The snapshot is created from the world at
                        // this position, then given the persisted replacement state and block
                        // entity through the AbilityRestorationSnapshot cast.
                        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos,
                            entryTag.m_128441_("flags") ? entryTag.m_128451_("flags") : 2);
                        ((AbilityRestorationSnapshot) snapshot).solsmmnmaddon$setPersistentReplacement(state, blockEntity);
                        ProtectedArea.RestorationEntry entry = new ProtectedArea.RestorationEntry(
                            entryTag.m_128454_("timestamp"), snapshot);
                        BlockPos key = pos.m_7949_();
                        ProtectedArea.RestorationEntry existing = area.getRestorationMap().get(key);
                        // Keep the earliest recorded entry for each position.
                        if (existing == null || entry.getTimestamp() <= existing.getTimestamp()) {
                            area.getRestorationMap().put(key, entry);
                            this.trackLiveQueuePosition(site.id, key);
                            loaded++;
                        }
                    }
                }
            } catch (Exception exception) {
                SolsMmnmAddon.LOGGER.error("Could not load persistent restoration queue for site {}", site.label, exception);
            }
            if (loaded > 0) {
                SolsMmnmAddon.LOGGER.info("Reloaded {} pending restoration entries for protected site {} in {}", loaded, site.label, dimension);
            }
        }
    }

    private void tickLiveQueuePersistence(ServerLevel level) {
        // Wait for outstanding queue writes and skip while the server is overloaded.
        if (this.pendingLiveQueueWrites.get() > 0 || this.server.m_129903_() > 45.0F) return;
        if (this.liveQueueCapture != null) {
            // A capture belonging to another dimension blocks new captures here until that
            // dimension finishes it.
            if (this.liveQueueCapture.dimension.equals(dimension(level))) this.continueLiveQueueCapture(level);
            return;
        }
        // New captures start only on ticks where the level's m_46467_ value is a multiple of
        // liveQueueFlushTicks; with 20, at most one every 20 ticks per dimension. A capture
        // already running continues on every tick.
        if (level.m_46467_() % SolsMmnmAddonConfig.liveQueueFlushTicks() != 0L) return;

        String dimension = dimension(level);
        List<UUID> eligibleSites = new ArrayList<>();
        for (Map.Entry<UUID, Set<Long>> entry : this.dirtyLiveChunks.entrySet()) {
            SiteRecord site = this.sites.get(entry.getKey());
            if (site != null && site.dimension.equals(dimension) && !entry.getValue().isEmpty()) eligibleSites.add(entry.getKey());
        }
        if (eligibleSites.isEmpty()) return;

        // Pick sites round-robin in a deterministic order, then capture one dirty
        // chunk under the per-tick work budget so every site gets regular turns.
        eligibleSites.sort(Comparator.comparing(UUID::toString));
        int cursor = Math.floorMod(this.liveQueueSchedulerCursor.getOrDefault(dimension, 0), eligibleSites.size());
        UUID selected = eligibleSites.get(cursor);
        this.liveQueueSchedulerCursor.put(dimension, (cursor + 1) % eligibleSites.size());
        // Which dirty chunk of the site goes first follows HashSet iteration order, not position.
        long selectedChunk = this.dirtyLiveChunks.get(selected).iterator().next();
        SiteRecord site = this.sites.get(selected);
        ProtectedArea area = ProtectedAreasData.get(level).getProtectedArea(site.label);
        // Consume the dirty mark before capture; later changes mark the chunk dirty again.
        Set<Long> dirty = this.dirtyLiveChunks.get(selected);
        if (dirty != null) {
            dirty.remove(selectedChunk);
            if (dirty.isEmpty()) this.dirtyLiveChunks.remove(selected);
        }
        // If the area no longer exists, the dirty mark is still consumed and nothing is written.
        if (area == null) return;
        Set<Long> tracked = this.liveQueuePositions.computeIfAbsent(site.id, ignored -> new HashMap<>())
            .getOrDefault(selectedChunk, Collections.emptySet());
        // The positions are copied into a list so the capture walks a fixed set across ticks while
        // the live index may change.
        this.liveQueueCapture = new LiveQueueCapture(site.id, site.dimension, selectedChunk, new ArrayList<>(tracked));
        this.continueLiveQueueCapture(level);
    }

    /**
     * Visits up to snapshotBlocksPerTick positions per tick within the snapshot tick budget,
     * serialising those that still have a restoration entry and pruning those that do not. After
     * the last position it writes the chunk file, or deletes it when nothing remains, then frees
     * the capture.
     */
    private void continueLiveQueueCapture(ServerLevel level) {
        LiveQueueCapture capture = this.liveQueueCapture;
        if (capture == null) return;
        SiteRecord site = this.sites.get(capture.siteId);
        ProtectedArea area = site == null ? null : ProtectedAreasData.get(level).getProtectedArea(site.label);
        if (site == null || area == null) {
            this.liveQueueCapture = null;
            return;
        }

        long deadline = System.nanoTime() + SolsMmnmAddonConfig.snapshotTickBudgetNanos();
        Set<Long> tracked = this.liveQueuePositions.computeIfAbsent(site.id, ignored -> new HashMap<>())
            .computeIfAbsent(capture.chunk, ignored -> new HashSet<>());
        for (int handled = 0; capture.cursor < capture.positions.size()
            && handled < SolsMmnmAddonConfig.snapshotBlocksPerTick()
            && System.nanoTime() < deadline; handled++) {
            long packedPos = capture.positions.get(capture.cursor++);
            BlockPos pos = BlockPos.m_122022_(packedPos);
            ProtectedArea.RestorationEntry restoration = area.getRestorationMap().get(pos.m_7949_());
            if (restoration == null) {
                // The entry was consumed; drop it from the index.
                tracked.remove(packedPos);
                continue;
            }
            capture.entries.add(serializeLiveEntry(pos, restoration));
        }
        // Changes to already visited positions during a multi-tick capture are not in this file. A
        // change reported through markLiveQueueChunkDirty re-marks the chunk, so it is captured
        // again later.
        if (capture.cursor < capture.positions.size()) return;
        if (tracked.isEmpty()) {
            Map<Long, Set<Long>> sitePositions = this.liveQueuePositions.get(site.id);
            if (sitePositions != null) sitePositions.remove(capture.chunk);
        }

        Path target = liveQueueChunkFile(site, new ChunkPos(capture.chunk));
        // An empty capture deletes the chunk file and forgets it in knownLiveChunks, so a later
        // clearLiveQueue does not mark it again.
        if (capture.entries.isEmpty()) {
            this.knownLiveChunks.computeIfAbsent(site.id, ignored -> new HashSet<>()).remove(capture.chunk);
            this.submitLiveQueueIo(site.id, capture.chunk, target, null);
        } else {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("format", FORMAT_VERSION);
            tag.m_128365_("entries", capture.entries);
            this.knownLiveChunks.computeIfAbsent(site.id, ignored -> new HashSet<>()).add(capture.chunk);
            this.submitLiveQueueIo(site.id, capture.chunk, target, tag);
        }
        this.liveQueueCapture = null;
    }

    /**
     * Writes the fields loadLiveQueues reads back: coordinates, timestamp, flags, the replacement
     * state, and the block entity tag only when one exists.
     */
    private CompoundTag serializeLiveEntry(BlockPos pos, ProtectedArea.RestorationEntry restoration) {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("x", pos.m_123341_());
            tag.m_128405_("y", pos.m_123342_());
            tag.m_128405_("z", pos.m_123343_());
            tag.m_128356_("timestamp", restoration.getTimestamp());
            tag.m_128405_("flags", MmnmCompatibility.getRestorationFlag(restoration));
            tag.m_128365_("state", NbtUtils.m_129202_(MmnmCompatibility.getRestorationBlock(restoration)));
            CompoundTag blockEntity = MmnmCompatibility.getRestorationTag(restoration);
            if (blockEntity != null) tag.m_128365_("blockEntity", blockEntity.m_6426_());
            return tag;
    }

    private void clearLiveQueue(ProtectedArea area, SiteRecord site) {
        // Collect the known chunk files before clearing memory so they are rewritten as empty.
        Set<Long> affected = new HashSet<>(this.knownLiveChunks.getOrDefault(site.id, Collections.emptySet()));
        affected.addAll(this.liveQueuePositions.getOrDefault(site.id, Collections.emptyMap()).keySet());
        area.getRestorationMap().clear();
        this.liveQueuePositions.remove(site.id);
        if (!affected.isEmpty()) this.dirtyLiveChunks.computeIfAbsent(site.id, ignored -> new HashSet<>()).addAll(affected);
    }

    private void trackLiveQueuePosition(UUID siteId, BlockPos pos) {
        long chunk = ChunkPos.m_45589_(Math.floorDiv(pos.m_123341_(), 16), Math.floorDiv(pos.m_123343_(), 16));
        this.liveQueuePositions.computeIfAbsent(siteId, ignored -> new HashMap<>())
            .computeIfAbsent(chunk, ignored -> new HashSet<>()).add(pos.m_121878_());
    }

    /**
     * The counter rises before submission and falls in finally on the IO thread, so
     * tickLiveQueuePersistence waits for every write, failed or not. A null tag deletes both the
     * chunk file and any leftover temp file.
     */
    private void submitLiveQueueIo(UUID siteId, long chunk, Path target, CompoundTag tag) {
        this.pendingLiveQueueWrites.incrementAndGet();
        this.ioWorker.submit(() -> {
            try {
                if (tag == null) {
                    Files.deleteIfExists(target);
                    Files.deleteIfExists(tempPath(target));
                } else {
                    atomicWriteCompressed(target, tag);
                }
            } catch (Exception exception) {
                SolsMmnmAddon.LOGGER.error("Could not persist live restoration queue chunk {} for site {}", new ChunkPos(chunk), siteId, exception);
                // The chunk is marked dirty again on the server thread and rewritten later.
                this.failedLiveQueueWrites.add(new LiveQueueFailure(siteId, chunk));
            } finally {
                this.pendingLiveQueueWrites.decrementAndGet();
            }
            return null;
        });
    }

    /**
     * Failed chunks are marked dirty again, so the next capture rebuilds them from the current
     * in-memory state, not from the tag that failed.
     */
    private void retryFailedLiveQueueWrites() {
        LiveQueueFailure failure;
        while ((failure = this.failedLiveQueueWrites.poll()) != null) {
            this.dirtyLiveChunks.computeIfAbsent(failure.siteId, ignored -> new HashSet<>()).add(failure.chunk);
        }
    }

    /**
     * Written twice per save, incomplete at the start and complete at the end. readManifest reads
     * back only the complete flag and the bounds; the other fields are informational.
     */
    private void writeManifest(SiteRecord site, AreaJob job, boolean complete) throws IOException {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("format", FORMAT_VERSION);
        tag.m_128359_("siteId", site.id.toString());
        tag.m_128359_("dimension", site.dimension);
        tag.m_128359_("label", site.label);
        tag.m_128359_("generation", job.generation);
        tag.m_128379_("complete", complete);
        tag.m_128356_("createdAt", job.startedAt);
        tag.m_128356_("blocks", job.bounds.volume());
        tag.m_128356_("chunks", job.bounds.chunkCount());
        tag.m_128365_("bounds", job.bounds.save());
        atomicWriteCompressed(this.generationDir(site, job.generation).resolve("manifest.nbt"), tag);
    }

    private Manifest readManifest(SiteRecord site, String generation) throws IOException {
        CompoundTag tag = NbtIo.m_128937_(this.generationDir(site, generation).resolve("manifest.nbt").toFile());
        if (tag.m_128451_("format") != FORMAT_VERSION) {
            throw new IOException("Unsupported snapshot format " + tag.m_128451_("format"));
        }
        return new Manifest(tag.m_128471_("complete"), SnapshotBounds.load(tag.m_128469_("bounds")));
    }

    private void writeSite(SiteRecord site) throws IOException {
        Files.createDirectories(this.siteDir(site));
        atomicWriteCompressed(this.siteDir(site).resolve("site.nbt"), site.save());
    }

    /**
     * Rewrites the whole job list on every call, so each checkpoint is one atomic file
     * replacement. Fields marked transient in AreaJob, fastMode among them, are not written.
     */
    private void saveJobs() throws IOException {
        CompoundTag root = new CompoundTag();
        root.m_128405_("format", FORMAT_VERSION);
        ListTag list = new ListTag();
        for (AreaJob job : this.jobs.values()) list.add(job.save());
        root.m_128365_("jobs", list);
        atomicWriteCompressed(this.jobsFile, root);
    }

    /**
     * Runs on the IO thread after the site switches generations. The active and previous
     * generations are always kept, then the newest names fill the set up to the retain count, and
     * the rest are deleted.
     */
    private void cleanupGenerations(SiteRecord site) {
        int retain = SolsMmnmAddonConfig.snapshotRetainGenerations();
        Path generations = this.siteDir(site).resolve("generations");
        this.ioWorker.submit(() -> {
            if (!Files.isDirectory(generations)) return null;
            List<Path> directories = new ArrayList<>();
            try (Stream<Path> stream = Files.list(generations)) {
                stream.filter(Files::isDirectory).forEach(directories::add);
            }
            // Generation names start with a millisecond time, so while those numbers have the same
            // digit count this descending string sort puts newer generations first.
            directories.sort((left, right) -> right.getFileName().toString().compareTo(left.getFileName().toString()));
            Set<String> keep = new HashSet<>();
            keep.add(site.activeGeneration);
            if (!site.previousGeneration.isEmpty()) keep.add(site.previousGeneration);
            // Example with retain 3, active G5, previous G4 and folders G5, G4, G3, G2: G3 is
            // added to reach three and G2 is deleted. With retain 1 only the active generation
            // survives.
            for (Path directory : directories) {
                if (keep.size() >= retain) break;
                keep.add(directory.getFileName().toString());
            }
            for (Path directory : directories) {
                if (!keep.contains(directory.getFileName().toString())) deleteRecursively(directory);
            }
            return null;
        });
    }

    /**
     * Queued behind every task already on the IO thread, so earlier writes to the same folder
     * finish before it is removed.
     */
    private void submitDelete(Path path) {
        this.ioWorker.submit(() -> {
            deleteRecursively(path);
            return null;
        });
    }

    /**
     * Saves use a blue bar and restores a yellow one. The shown name, progress and time are
     * recorded so updateBossBar measures its throttle from this moment.
     */
    private void attachBossBar(AreaJob job) {
        String displayName = job.displayName();
        float progress = job.progress();
        ServerBossEvent bar = new ServerBossEvent(Component.m_237113_(displayName),
            job.type == JobType.SAVE ? BossEvent.BossBarColor.BLUE : BossEvent.BossBarColor.YELLOW,
            BossEvent.BossBarOverlay.PROGRESS);
        bar.m_142711_(progress);
        this.bossBars.put(job.siteId, bar);
        job.lastBossBarName = displayName;
        job.lastBossBarProgress = progress;
        job.lastBossBarUpdateNanos = System.nanoTime();
        this.syncBossBarAudience(bar);
    }

    /**
     * Jobs reloaded from jobs.nbt get their bars on the first tick of their dimension, once
     * players can be attached.
     */
    private void resumeBossBars(ServerLevel level) {
        for (AreaJob job : this.jobs.values()) {
            if (job.dimension.equals(dimension(level)) && !this.bossBars.containsKey(job.siteId)) this.attachBossBar(job);
        }
    }

    private void reattachBossBars(ServerPlayer player) {
        for (ServerBossEvent bar : this.bossBars.values()) {
            // Only players with permission level 3 see the bars.
            if (player.m_20310_(3)) bar.m_6543_(player);
            else bar.m_6539_(player);
        }
    }

    /**
     * The audience is synced on every call, but name, progress and colour change at most every 250
     * ms. A progress change under 0.001 is skipped unless the name changed. Red marks suspended or
     * load-paused jobs; green marks restore finalization.
     */
    private void updateBossBar(AreaJob job) {
        ServerBossEvent bar = this.bossBars.get(job.siteId);
        if (bar == null) return;
        this.syncBossBarAudience(bar);
        long now = System.nanoTime();
        if (now - job.lastBossBarUpdateNanos < BOSS_BAR_UPDATE_INTERVAL_NANOS) return;

        String displayName = job.displayName();
        float progress = job.progress();
        boolean stateChanged = !displayName.equals(job.lastBossBarName);
        if (stateChanged) bar.m_6456_(Component.m_237113_(displayName));
        boolean progressChanged = stateChanged || Math.abs(progress - job.lastBossBarProgress) >= 0.001f;
        if (progressChanged) {
            bar.m_142711_(progress);
            job.lastBossBarProgress = progress;
        }
        if (!job.suspended && !job.pausedForLoad) {
            if (job.type == JobType.SAVE) bar.m_6451_(BossEvent.BossBarColor.BLUE);
            else if (job.phase >= 3) bar.m_6451_(BossEvent.BossBarColor.GREEN);
            else bar.m_6451_(BossEvent.BossBarColor.YELLOW);
        } else {
            bar.m_6451_(BossEvent.BossBarColor.RED);
        }
        job.lastBossBarName = displayName;
        job.lastBossBarUpdateNanos = now;
    }

    private void syncBossBarAudience(ServerBossEvent bar) {
        // Iterates a copy because players are removed from the bar inside the loop. Players who
        // lost the required permission are dropped, then every permitted online player is added.
        for (ServerPlayer attached : new ArrayList<>(bar.m_8324_())) {
            if (!attached.m_20310_(3)) bar.m_6539_(attached);
        }
        for (ServerPlayer online : this.server.m_6846_().m_11314_()) {
            if (online.m_20310_(3)) bar.m_6543_(online);
        }
    }

    private void removeBossBar(UUID siteId) {
        ServerBossEvent bar = this.bossBars.remove(siteId);
        if (bar != null) bar.m_7706_();
    }

    /**
     * Sent only if the owner is online; otherwise the message is lost. Completion and failure are
     * still visible in the logs and the bar.
     */
    private void notifyOwner(AreaJob job, ChatFormatting color, String message) {
        ServerPlayer player = this.server.m_6846_().m_11259_(job.ownerId);
        if (player != null) player.m_213846_(Component.m_237113_(message).m_130940_(color));
    }

    private void notifyAdmins(ChatFormatting color, String message) {
        for (ServerPlayer player : this.server.m_6846_().m_11314_()) {
            if (player.m_20310_(3)) player.m_213846_(Component.m_237113_(message).m_130940_(color));
        }
    }

    /**
     * Each job holds at most one ticket. Moving to a new chunk releases the old ticket first, and
     * asking again for the same chunk does nothing.
     */
    private void addTicket(ServerLevel level, AreaJob job, ChunkPos pos) {
        if (job.ticketPos != null && job.ticketPos.equals(pos)) return;
        this.releaseTicket(job);
        // Keep the chunk loaded while the job works on it.
        level.m_7726_().m_8387_(SNAPSHOT_TICKET, pos, 2, pos);
        job.ticketLevel = level;
        job.ticketPos = pos;
    }

    private void releaseTicket(AreaJob job) {
        if (job.ticketLevel != null && job.ticketPos != null) {
            job.ticketLevel.m_7726_().m_8438_(SNAPSHOT_TICKET, job.ticketPos, 2, job.ticketPos);
        }
        job.ticketLevel = null;
        job.ticketPos = null;
    }

    /**
     * Order matters. stopped halts ticks and new dirty marks, an unfinished capture is re-marked
     * dirty, and tickets are released. Then jobs are saved and every dimension's dirty queue
     * chunks submitted, all before the IO thread stops taking work. Queued tasks get up to 10
     * seconds to finish.
     */
    private void shutdown() {
        this.stopped = true;
        if (this.liveQueueCapture != null) {
            // The unfinished capture was never written; keep its chunk dirty.
            this.dirtyLiveChunks.computeIfAbsent(this.liveQueueCapture.siteId, ignored -> new HashSet<>()).add(this.liveQueueCapture.chunk);
            this.liveQueueCapture = null;
        }
        for (AreaJob job : this.jobs.values()) this.releaseTicket(job);
        try {
            this.saveJobs();
            // Write every dirty live queue chunk before the IO worker stops.
            for (ServerLevel level : this.server.m_129785_()) this.flushAllDirtyLiveSites(level);
        } catch (Exception exception) {
            SolsMmnmAddon.LOGGER.error("Could not persist protected-site jobs during shutdown", exception);
        }
        this.ioWorker.shutdown();
        try {
            if (!this.ioWorker.awaitTermination(10, TimeUnit.SECONDS)) {
                SolsMmnmAddon.LOGGER.warn("Snapshot IO did not fully flush within 10 seconds; jobs will replay safely.");
                // Checkpoints only advance after their files are written, so tasks cut off here
                // are redone after restart from the last saved chunk.
                this.ioWorker.shutdownNow();
            }
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            this.ioWorker.shutdownNow();
        }
        for (ServerBossEvent bar : this.bossBars.values()) bar.m_7706_();
        this.bossBars.clear();
    }

    /**
     * Each pass persists one dirty site of this level's dimension and removes its entry. The loop
     * stops when a pass changes nothing or the guard runs out. Example: 3 dirty sites, 2 here: the
     * guard is 4, two passes persist them, and the third changes nothing.
     */
    private void flushAllDirtyLiveSites(ServerLevel level) {
        int guard = this.dirtyLiveChunks.size() + 1;
        while (guard-- > 0) {
            int before = this.dirtyLiveChunks.size();
            this.flushOneDirtyLiveSiteForced(level);
            if (this.dirtyLiveChunks.size() == before) break;
        }
    }

    private void flushOneDirtyLiveSiteForced(ServerLevel level) {
        UUID selected = null;
        String dimension = dimension(level);
        for (Map.Entry<UUID, Set<Long>> entry : this.dirtyLiveChunks.entrySet()) {
            SiteRecord site = this.sites.get(entry.getKey());
            if (site != null && site.dimension.equals(dimension) && !entry.getValue().isEmpty()) {
                selected = entry.getKey();
                break;
            }
        }
        if (selected == null) return;
        this.persistDirtySiteNow(level, selected);
    }

    /**
     * Like a capture but with no budget: every dirty chunk of the site is rebuilt and submitted at
     * once. The dirty set is removed even when the area is gone, in which case nothing is written.
     */
    private void persistDirtySiteNow(ServerLevel level, UUID siteId) {
            SiteRecord site = this.sites.get(siteId);
            ProtectedArea area = ProtectedAreasData.get(level).getProtectedArea(site.label);
            Set<Long> dirty = this.dirtyLiveChunks.remove(siteId);
            if (area == null || dirty == null) return;
            for (Long chunk : dirty) {
                Path target = liveQueueChunkFile(site, new ChunkPos(chunk));
                Set<Long> tracked = this.liveQueuePositions.getOrDefault(site.id, Collections.emptyMap())
                    .getOrDefault(chunk, Collections.emptySet());
                ListTag entries = new ListTag();
                for (Long packedPos : new ArrayList<>(tracked)) {
                    BlockPos pos = BlockPos.m_122022_(packedPos);
                    ProtectedArea.RestorationEntry restoration = area.getRestorationMap().get(pos.m_7949_());
                    if (restoration == null) continue;
                    entries.add(serializeLiveEntry(pos, restoration));
                }
                if (entries.isEmpty()) {
                    this.knownLiveChunks.computeIfAbsent(site.id, ignored -> new HashSet<>()).remove(chunk);
                    this.submitLiveQueueIo(site.id, chunk, target, null);
                    continue;
                }
                CompoundTag tag = new CompoundTag();
                tag.m_128405_("format", FORMAT_VERSION);
                tag.m_128365_("entries", entries);
                this.knownLiveChunks.computeIfAbsent(site.id, ignored -> new HashSet<>()).add(chunk);
                this.submitLiveQueueIo(site.id, chunk, target, tag);
            }
    }

    private Path siteDir(SiteRecord site) { return this.sitesRoot.resolve(site.id.toString()); }
    private Path generationDir(SiteRecord site, String generation) { return this.siteDir(site).resolve("generations").resolve(generation); }
    private Path generationChunks(SiteRecord site, String generation) { return this.generationDir(site, generation).resolve("chunks"); }
    /**
     * Chunk (3, -2) maps to c.3.-2.nbt. scanChunkFiles parses the same pattern back.
     */
    private Path snapshotChunkFile(SiteRecord site, String generation, ChunkPos pos) {
        return this.generationChunks(site, generation).resolve("c." + pos.f_45578_ + "." + pos.f_45579_ + ".nbt");
    }
    private Path liveQueueDir(SiteRecord site) { return this.siteDir(site).resolve("live_queue"); }
    private Path liveQueueChunkFile(SiteRecord site, ChunkPos pos) {
        return this.liveQueueDir(site).resolve("c." + pos.f_45578_ + "." + pos.f_45579_ + ".nbt");
    }

    /**
     * Turns file names back into packed chunk keys. "c.3.-2.nbt" splits into c, 3, -2 and nbt.
     * Temp files such as "c.3.-2.nbt.tmp" have five parts and are skipped, as are names with bad
     * numbers.
     */
    private static Set<Long> scanChunkFiles(Path directory) throws IOException {
        Set<Long> chunks = new HashSet<>();
        if (!Files.isDirectory(directory)) return chunks;
        try (Stream<Path> stream = Files.list(directory)) {
            stream.forEach(path -> {
                String[] parts = path.getFileName().toString().split("\\.");
                if (parts.length == 4 && "c".equals(parts[0]) && "nbt".equals(parts[3])) {
                    try { chunks.add(ChunkPos.m_45589_(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))); }
                    catch (NumberFormatException ignored) {}
                }
            });
        }
        return chunks;
    }

    /**
     * The tag goes to a .tmp sibling first and is then moved over the target. A crash mid-write
     * leaves the old file intact. Where the file system cannot move atomically, a plain replacing
     * move is used instead.
     */
    private static void atomicWriteCompressed(Path target, CompoundTag tag) throws IOException {
        Files.createDirectories(target.getParent());
        Path temp = tempPath(target);
        NbtIo.m_128944_(tag, temp.toFile());
        try {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Path tempPath(Path target) {
        return target.resolveSibling(target.getFileName().toString() + ".tmp");
    }

    /**
     * A missing root is not an error. Files are deleted as visited and each folder after its
     * contents; a folder listing error is rethrown.
     */
    private static void deleteRecursively(Path root) throws IOException {
        if (!Files.exists(root)) return;
        Files.walkFileTree(root, new SimpleFileVisitor<>() {
            // deleteIfExists tolerates files that vanished during the walk.
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.deleteIfExists(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path directory, IOException exception) throws IOException {
                if (exception != null) throw exception;
                Files.deleteIfExists(directory);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private static String dimension(ServerLevel level) { return level.m_46472_().m_135782_().toString(); }
    /**
     * Example: label "Spawn" becomes "<dimension>|spawn", which makes lookups case-insensitive.
     */
    private static String siteKey(String dimension, String label) { return dimension + "|" + label.toLowerCase(Locale.ROOT); }

    /**
     * Three outcomes: success, confirm (success false with confirmationRequired true), and error
     * (both false).
     */
    public static final class OperationResult {
        public final boolean success;
        public final boolean confirmationRequired;
        public final String message;
        private OperationResult(boolean success, boolean confirmationRequired, String message) {
            this.success = success;
            this.confirmationRequired = confirmationRequired;
            this.message = message;
        }
        public static OperationResult success(String message) { return new OperationResult(true, false, message); }
        public static OperationResult confirm(String message) { return new OperationResult(false, true, message); }
        public static OperationResult error(String message) { return new OperationResult(false, false, message); }
    }

    private enum JobType { SAVE, RESTORE }

    /**
     * Positions are fixed when the capture starts; cursor marks the next to visit, and entries
     * collects serialised tags until the file is written.
     */
    private static final class LiveQueueCapture {
        private final UUID siteId;
        private final String dimension;
        private final long chunk;
        private final List<Long> positions;
        private final ListTag entries = new ListTag();
        private int cursor;

        private LiveQueueCapture(UUID siteId, String dimension, long chunk, List<Long> positions) {
            this.siteId = siteId;
            this.dimension = dimension;
            this.chunk = chunk;
            this.positions = positions;
        }
    }

    private static final class LiveQueueFailure {
        private final UUID siteId;
        private final long chunk;

        private LiveQueueFailure(UUID siteId, long chunk) {
            this.siteId = siteId;
            this.chunk = chunk;
        }
    }

    private static final class Manifest {
        private final boolean complete;
        private final SnapshotBounds bounds;
        private Manifest(boolean complete, SnapshotBounds bounds) {
            this.complete = complete;
            this.bounds = bounds;
        }
    }

    /**
     * The dimension and id never change. The label changes on rename, and an empty generation
     * string means none exists.
     */
    private static final class SiteRecord {
        private final UUID id;
        private final String dimension;
        private String label;
        private String activeGeneration = "";
        private String previousGeneration = "";
        private boolean orphaned;

        private SiteRecord(UUID id, String dimension, String label) {
            this.id = id;
            this.dimension = dimension;
            this.label = label;
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("format", FORMAT_VERSION);
            tag.m_128359_("id", this.id.toString());
            tag.m_128359_("dimension", this.dimension);
            tag.m_128359_("label", this.label);
            tag.m_128359_("activeGeneration", this.activeGeneration);
            tag.m_128359_("previousGeneration", this.previousGeneration);
            tag.m_128379_("orphaned", this.orphaned);
            return tag;
        }

        /**
         * The format field is not checked here; missing string fields read back as empty.
         */
        private static SiteRecord load(CompoundTag tag) {
            SiteRecord site = new SiteRecord(UUID.fromString(tag.m_128461_("id")), tag.m_128461_("dimension"), tag.m_128461_("label"));
            site.activeGeneration = tag.m_128461_("activeGeneration");
            site.previousGeneration = tag.m_128461_("previousGeneration");
            site.orphaned = tag.m_128471_("orphaned");
            return site;
        }
    }

    /**
     * Per-site job state. Fields saved by save() form the checkpoint, while fields marked
     * transient hold in-flight futures, the current chunk, ticket and bar throttle data, and start
     * fresh after load.
     */
    private static final class AreaJob {
        private final JobType type;
        private final UUID siteId;
        private final String generation;
        private final String dimension;
        private final String label;
        private final SnapshotBounds bounds;
        private final UUID ownerId;
        private final long totalBlocks;
        private final int totalChunks;
        private final long startedAt;
        /**
         * 0 to 3 for restores as described in tickRestore; always 0 for saves, which loadJobs
         * enforces.
         */
        private int phase;
        private int chunkIndex;
        private int blockOffset;
        /**
         * Blocks of fully finished chunks; drives save progress together with the builder cursor.
         */
        private long committedBlocks;
        // Blocks processed in the current restore phase; drives restore progress.
        private long phaseProcessedBlocks;
        /**
         * Block count of the chunk whose file write is in flight, credited to committedBlocks once
         * the write succeeds.
         */
        private int pendingChunkBlocks;
        private String error = "";
        private boolean suspended;
        // Restores handle regular blocks and then supported blocks in one pass per chunk.
        private boolean combinedRestorePass;
        private boolean pausedForLoad;
        private boolean waitingForFastMode;
        private boolean fastMode;
        private transient Future<?> pendingIo;
        private transient Future<CompoundTag> pendingRead;
        private transient Future<?> pendingFinalization;
        private transient SaveChunkBuilder saveBuilder;
        private transient RestoreChunkData restoreChunk;
        private transient ServerLevel ticketLevel;
        private transient ChunkPos ticketPos;
        private transient long lastBossBarUpdateNanos;
        private transient String lastBossBarName = "";
        private transient float lastBossBarProgress = -1.0f;

        private AreaJob(JobType type, SiteRecord site, String generation, SnapshotBounds bounds, UUID ownerId) {
            this.type = type;
            this.siteId = site.id;
            this.generation = generation;
            this.dimension = site.dimension;
            this.label = site.label;
            this.bounds = bounds;
            this.ownerId = ownerId;
            this.totalBlocks = bounds.volume();
            long chunks = bounds.chunkCount();
            // Matches validateBounds, since chunkIndex arithmetic and totalChunks are ints.
            if (chunks > Integer.MAX_VALUE) throw new IllegalArgumentException("Too many chunks");
            this.totalChunks = (int) chunks;
            this.startedAt = System.currentTimeMillis();
        }

        private static AreaJob save(SiteRecord site, String generation, SnapshotBounds bounds, UUID ownerId) {
            return new AreaJob(JobType.SAVE, site, generation, bounds, ownerId);
        }

        private static AreaJob restore(SiteRecord site, String generation, SnapshotBounds bounds, UUID ownerId) {
            AreaJob job = new AreaJob(JobType.RESTORE, site, generation, bounds, ownerId);
            // New restores always use the combined pass, so phase 1 is only reached by checkpoints
            // saved without it.
            job.combinedRestorePass = true;
            return job;
        }

        /**
         * Row-major over chunk columns with x changing fastest. Example: minChunkX 10, maxChunkX
         * 12 (width 3) and minChunkZ 5: index 4 gives x = 11 and z = 6.
         */
        private ChunkPos chunkPos() {
            int width = this.bounds.maxChunkX() - this.bounds.minChunkX() + 1;
            int x = this.bounds.minChunkX() + (this.chunkIndex % width);
            int z = this.bounds.minChunkZ() + (this.chunkIndex / width);
            return new ChunkPos(x, z);
        }

        /**
         * Saves count finished blocks plus the builder cursor. Restores count finished chunks plus
         * the current chunk's work fraction times its block count. Example: 10,000 total, 6,000
         * done and a 2,000-block chunk halfway through its work give 0.7. The result is clamped to
         * 0 to 1.
         */
        private float progress() {
            if (this.type == JobType.SAVE) {
                double current = this.committedBlocks + (this.saveBuilder == null ? 0 : this.saveBuilder.cursor);
                return this.totalBlocks <= 0 ? 0.0F : (float) Math.max(0.0D, Math.min(1.0D, current / this.totalBlocks));
            }
            if (this.phase >= 3) return 1.0F;
            double current = this.phaseProcessedBlocks;
            if (this.restoreChunk != null && this.restoreChunk.totalBlocks > 0) {
                int workSize = this.restoreChunk.workSize(this.phase, this.combinedRestorePass);
                double chunkFraction = workSize <= 0 ? 1.0D : Math.min(1.0D, (double) this.blockOffset / workSize);
                current += this.restoreChunk.totalBlocks * chunkFraction;
            }
            return this.totalBlocks <= 0 ? 0.0F : (float) Math.max(0.0D, Math.min(1.0D, current / this.totalBlocks));
        }

        private String displayName() {
            StringBuilder name = new StringBuilder(this.stageName()).append(' ').append(this.label);
            if (this.type == JobType.RESTORE && this.phase == 1) name.append(" (supported blocks)");
            if (this.fastMode) name.append(" [FAST]");
            if (this.suspended) name.append(" [SUSPENDED]");
            if (this.pausedForLoad) name.append(" [PAUSED: server load]");
            else if (this.waitingForFastMode) name.append(" [WAITING: fast job]");
            return name.toString();
        }

        /**
         * Phase 2 and above reads Finalizing, matching the HUD wording in operationWarningAt.
         */
        private String stageName() {
            if (this.type == JobType.SAVE) return "Saving";
            if (this.phase >= 2) return "Finalizing";
            return "Restoring";
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("type", this.type.name());
            tag.m_128359_("siteId", this.siteId.toString());
            tag.m_128359_("generation", this.generation);
            tag.m_128359_("dimension", this.dimension);
            tag.m_128359_("label", this.label);
            tag.m_128359_("ownerId", this.ownerId.toString());
            tag.m_128356_("startedAt", this.startedAt);
            tag.m_128405_("phase", this.phase);
            tag.m_128405_("chunkIndex", this.chunkIndex);
            tag.m_128405_("blockOffset", this.blockOffset);
            tag.m_128356_("committedBlocks", this.committedBlocks);
            tag.m_128356_("phaseProcessedBlocks", this.phaseProcessedBlocks);
            tag.m_128379_("suspended", this.suspended);
            tag.m_128379_("combinedRestorePass", this.combinedRestorePass);
            tag.m_128359_("error", this.error);
            tag.m_128365_("bounds", this.bounds.save());
            return tag;
        }

        /**
         * The placeholder record only feeds the constructor its id, dimension and label. The real
         * site is matched afterwards by loadJobs.
         */
        private static AreaJob load(CompoundTag tag) {
            SiteRecord placeholder = new SiteRecord(UUID.fromString(tag.m_128461_("siteId")), tag.m_128461_("dimension"), tag.m_128461_("label"));
            AreaJob job = new AreaJob(JobType.valueOf(tag.m_128461_("type")), placeholder, tag.m_128461_("generation"),
                SnapshotBounds.load(tag.m_128469_("bounds")), UUID.fromString(tag.m_128461_("ownerId")));
            job.phase = tag.m_128451_("phase");
            job.chunkIndex = tag.m_128451_("chunkIndex");
            // Resume from the start of the checkpointed chunk.
            job.blockOffset = 0;
            job.committedBlocks = tag.m_128454_("committedBlocks");
            job.phaseProcessedBlocks = tag.m_128441_("phaseProcessedBlocks")
                ? tag.m_128454_("phaseProcessedBlocks") : 0L;
            job.suspended = tag.m_128471_("suspended");
            job.combinedRestorePass = tag.m_128471_("combinedRestorePass");
            job.error = tag.m_128461_("error");
            // A restore checkpointed in phase 2 resumes directly in finalization.
            if (job.type == JobType.RESTORE && job.phase == 2) {
                job.phase = 3;
                job.chunkIndex = job.totalChunks;
                job.phaseProcessedBlocks = job.totalBlocks;
                if (job.suspended && job.error.startsWith("Verification did not stabilize after")) {
                    job.suspended = false;
                    job.error = "";
                }
            }
            return job;
        }
    }

    /**
     * Reads one chunk column clipped to the bounds over the full vertical range into a palette and
     * per-block indices. Offsets run x fastest, then z, then y. Example with sizeX 16 and sizeZ
     * 16: offset 300 is x = minX + 12, z = minZ + 2, y = minY + 1.
     */
    private static final class SaveChunkBuilder {
        private final int minX;
        private final int minY;
        private final int minZ;
        private final int sizeX;
        private final int sizeY;
        private final int sizeZ;
        private final int totalBlocks;
        private final LevelChunk chunk;
        private final int[] paletteIndices;
        private final Map<BlockState, Integer> paletteLookup = new HashMap<>();
        private final List<BlockState> palette = new ArrayList<>();
        private final ListTag blockEntities = new ListTag();
        private int cursor;

        private SaveChunkBuilder(SnapshotBounds bounds, ChunkPos pos, LevelChunk chunk) {
            this.minX = Math.max(bounds.minX, pos.m_45604_());
            int maxX = Math.min(bounds.maxX, pos.m_45608_());
            this.minY = bounds.minY;
            int maxY = bounds.maxY;
            this.minZ = Math.max(bounds.minZ, pos.m_45605_());
            int maxZ = Math.min(bounds.maxZ, pos.m_45609_());
            this.sizeX = maxX - minX + 1;
            this.sizeY = maxY - minY + 1;
            this.sizeZ = maxZ - minZ + 1;
            this.totalBlocks = this.sizeX * this.sizeY * this.sizeZ;
            this.chunk = chunk;
            this.paletteIndices = new int[totalBlocks];
        }

        /**
         * Runs until the deadline, the block cap or the end of the chunk. All-air sections are
         * filled in one step and do not count against maxBlocks. A block entity's saved tag is
         * kept together with its offset.
         */
        private void process(int maxBlocks, long deadline) {
            int handled = 0;
            BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
            while (this.cursor < this.totalBlocks && System.nanoTime() < deadline) {
                int emptySectionEnd = this.emptySectionEnd();
                if (emptySectionEnd > this.cursor) {
                    // Fill an all-air section in one step instead of reading it block by block.
                    int airIndex = this.paletteIndex(Blocks.f_50016_.m_49966_());
                    Arrays.fill(this.paletteIndices, this.cursor, emptySectionEnd, airIndex);
                    this.cursor = emptySectionEnd;
                    continue;
                }
                if (handled >= maxBlocks) break;
                int x = this.minX + (this.cursor % this.sizeX);
                int yz = this.cursor / this.sizeX;
                int z = this.minZ + (yz % this.sizeZ);
                int y = this.minY + (yz / this.sizeZ);
                mutable.m_122178_(x, y, z);
                BlockState state = this.chunk.m_8055_(mutable);
                this.paletteIndices[this.cursor] = this.paletteIndex(state);
                if (state.m_155947_()) {
                    BlockEntity blockEntity = this.chunk.m_7702_(mutable);
                    if (blockEntity != null) {
                        CompoundTag wrapper = new CompoundTag();
                        wrapper.m_128405_("offset", this.cursor);
                        wrapper.m_128365_("data", blockEntity.m_187480_());
                        this.blockEntities.add(wrapper);
                    }
                }
                this.cursor++;
                handled++;
            }
        }

        /** Returns the end offset of the all-air section at the cursor, or the cursor if it is not empty. */
        private int emptySectionEnd() {
            int layerSize = this.sizeX * this.sizeZ;
            int y = this.minY + (this.cursor / layerSize);
            int sectionIndex = this.chunk.m_151564_(y);
            LevelChunkSection[] sections = this.chunk.m_7103_();
            if (sectionIndex < 0 || sectionIndex >= sections.length || !sections[sectionIndex].m_188008_()) {
                return this.cursor;
            }

            int maximumY = this.minY + this.sizeY;
            // Example: if the section lookup gives 3, the end y is (3 + 1) << 4 = 64. With minY 60
            // and a 256-block layer, the returned end offset is (64 - 60) * 256 = 1,024, capped by
            // the top of the bounds.
            int sectionEndY = Math.min(maximumY, ((this.chunk.m_151568_(sectionIndex) + 1) << 4));
            return (sectionEndY - this.minY) * layerSize;
        }

        /**
         * States get indices in first-seen order, so index 0 is the first state the cursor reads.
         */
        private int paletteIndex(BlockState state) {
            Integer paletteIndex = this.paletteLookup.get(state);
            if (paletteIndex == null) {
                paletteIndex = this.palette.size();
                this.paletteLookup.put(state, paletteIndex);
                this.palette.add(state);
            }
            return paletteIndex;
        }

        private boolean isComplete() { return this.cursor >= this.totalBlocks; }

        private CompoundTag finish() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("format", FORMAT_VERSION);
            tag.m_128405_("minX", this.minX);
            tag.m_128405_("minY", this.minY);
            tag.m_128405_("minZ", this.minZ);
            tag.m_128405_("sizeX", this.sizeX);
            tag.m_128405_("sizeY", this.sizeY);
            tag.m_128405_("sizeZ", this.sizeZ);
            ListTag paletteTag = new ListTag();
            for (BlockState state : this.palette) paletteTag.add(NbtUtils.m_129202_(state));
            tag.m_128365_("palette", paletteTag);
            // A one-state chunk needs no block array; up to 256 states fit in byte indices.
            if (this.palette.size() > 1 && this.palette.size() <= 256) {
                byte[] compactIndices = new byte[this.paletteIndices.length];
                for (int index = 0; index < this.paletteIndices.length; index++) {
                    // Values above 127 wrap when cast; 200 is stored as -56, and
                    // RestoreChunkData.load masks with 0xFF to read 200 back.
                    compactIndices[index] = (byte) this.paletteIndices[index];
                }
                tag.m_128382_("blocks8", compactIndices);
            } else if (this.palette.size() > 256) {
                // Larger palettes need full int indices.
                tag.m_128385_("blocks", this.paletteIndices);
            }
            tag.m_128365_("blockEntities", this.blockEntities);
            return tag;
        }
    }

    /**
     * Decoded contents of one snapshot chunk file. The constructor scans the indices twice, once
     * to count supported blocks and once to fill supportOffsets, so those offsets are stored in
     * ascending order.
     */
    private static final class RestoreChunkData {
        private final int minX;
        private final int minY;
        private final int minZ;
        private final int sizeX;
        private final int sizeZ;
        private final int totalBlocks;
        private final List<BlockState> palette;
        private final int[] paletteIndices;
        private final Map<Integer, CompoundTag> blockEntities;
        private final int[] supportOffsets;
        private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        private boolean warnedMalformedDoor;

        private RestoreChunkData(int minX, int minY, int minZ, int sizeX, int sizeZ, int totalBlocks,
                                 List<BlockState> palette, int[] paletteIndices, Map<Integer, CompoundTag> blockEntities) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.sizeX = sizeX;
            this.sizeZ = sizeZ;
            this.totalBlocks = totalBlocks;
            this.palette = palette;
            this.paletteIndices = paletteIndices;
            this.blockEntities = blockEntities;
            int supportCount = 0;
            for (int paletteIndex : paletteIndices) {
                if (paletteIndex >= 0 && paletteIndex < palette.size()
                    && needsSupport(palette.get(paletteIndex))) supportCount++;
            }
            this.supportOffsets = new int[supportCount];
            int supportCursor = 0;
            for (int offset = 0; offset < paletteIndices.length; offset++) {
                int paletteIndex = paletteIndices[offset];
                if (paletteIndex >= 0 && paletteIndex < palette.size()
                    && needsSupport(palette.get(paletteIndex))) this.supportOffsets[supportCursor++] = offset;
            }
        }

        /**
         * Checks the format, resolves every palette entry and checks that index arrays hold
         * exactly sizeX * sizeY * sizeZ entries. Only a single-state palette may omit indices; all
         * of them become 0. An unknown block throws instead of becoming air.
         */
        private static RestoreChunkData load(CompoundTag tag) throws IOException {
            if (tag.m_128451_("format") != FORMAT_VERSION) {
                throw new IOException("Unsupported chunk format " + tag.m_128451_("format"));
            }
            List<BlockState> palette = new ArrayList<>();
            ListTag paletteTag = tag.m_128437_("palette", 10);
            for (int i = 0; i < paletteTag.size(); i++) palette.add(readRequiredBlockState(paletteTag.m_128728_(i)));
            int expected = tag.m_128451_("sizeX") * tag.m_128451_("sizeY") * tag.m_128451_("sizeZ");
            int[] indices;
            // Type 7 is a byte array and type 11 an int array in the NBT format, matching the
            // blocks8 and blocks fields written by finish.
            if (tag.m_128425_("blocks8", 7)) {
                byte[] compactIndices = tag.m_128463_("blocks8");
                if (compactIndices.length != expected) {
                    throw new IOException("Corrupt snapshot chunk: expected " + expected
                        + " compact palette indices, found " + compactIndices.length);
                }
                indices = new int[expected];
                for (int index = 0; index < expected; index++) indices[index] = compactIndices[index] & 0xFF;
            } else if (tag.m_128425_("blocks", 11)) {
                indices = tag.m_128465_("blocks");
                if (indices.length != expected) throw new IOException("Corrupt snapshot chunk: expected " + expected + " palette indices, found " + indices.length);
            } else {
                if (palette.size() != 1) throw new IOException("Corrupt snapshot chunk: palette indices are missing");
                indices = new int[expected];
            }
            Map<Integer, CompoundTag> blockEntities = new HashMap<>();
            ListTag list = tag.m_128437_("blockEntities", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag wrapper = list.m_128728_(i);
                blockEntities.put(wrapper.m_128451_("offset"), wrapper.m_128469_("data"));
            }
            return new RestoreChunkData(tag.m_128451_("minX"), tag.m_128451_("minY"), tag.m_128451_("minZ"),
                tag.m_128451_("sizeX"), tag.m_128451_("sizeZ"), expected, palette, indices, blockEntities);
        }

        /**
         * Example: 4,096 blocks with 10 supported gives 4,106 in the combined phase 0, 10 in phase
         * 1 and 4,096 otherwise.
         */
        private int workSize(int phase, boolean combinedRestorePass) {
            if (phase == 0 && combinedRestorePass) return this.totalBlocks + this.supportOffsets.length;
            return phase == 1 ? this.supportOffsets.length : this.totalBlocks;
        }

        /**
         * Maps a work offset to a block offset. In the main part, supported states are skipped so
         * they can be placed later against their support, and doors go to restoreDoorAt. An
         * out-of-range palette index is skipped. tickRestore ignores the returned change flag.
         */
        private boolean restoreWorkAt(ServerLevel level, int workOffset, int phase, boolean combinedRestorePass) {
            boolean supportPhase = phase == 1 || phase == 0 && combinedRestorePass
                && workOffset >= this.totalBlocks;
            int offset = supportPhase
                ? this.supportOffsets[phase == 1 ? workOffset : workOffset - this.totalBlocks]
                : workOffset;
            int paletteIndex = this.paletteIndices[offset];
            if (paletteIndex < 0 || paletteIndex >= this.palette.size()) return false;
            BlockState state = this.palette.get(paletteIndex);
            if (!supportPhase && needsSupport(state)) return false;
            int x = this.minX + (offset % this.sizeX);
            int yz = offset / this.sizeX;
            int z = this.minZ + (yz % this.sizeZ);
            int y = this.minY + (yz / this.sizeZ);
            if (state.m_60734_() instanceof DoorBlock) return this.restoreDoorAt(level, offset, state, x, y, z);
            return this.restoreStateAt(level, state, this.blockEntities.get(offset), x, y, z);
        }

        /**
         * The other half sits one layer away because y is the slowest axis. With sizeX = sizeZ =
         * 16, a lower half at offset 500 pairs with 756. A complete pair inside the snapshot is
         * written once, from its lower half, and an inconsistent pair is left alone with one
         * warning per chunk.
         */
        private boolean restoreDoorAt(ServerLevel level, int offset, BlockState state, int x, int y, int z) {
            DoubleBlockHalf half = state.m_61143_(DoorBlock.f_52730_);
            int layerSize = this.sizeX * this.sizeZ;
            int otherOffset = half == DoubleBlockHalf.LOWER ? offset + layerSize : offset - layerSize;
            boolean otherInsideSnapshot = otherOffset >= 0 && otherOffset < this.totalBlocks;
            if (otherInsideSnapshot) {
                BlockState otherState = this.snapshotState(otherOffset);
                boolean validPair = otherState != null && otherState.m_60734_() == state.m_60734_()
                    && otherState.m_61143_(DoorBlock.f_52730_) != half;
                if (!validPair) {
                    if (!this.warnedMalformedDoor) {
                        this.warnedMalformedDoor = true;
                        SolsMmnmAddon.LOGGER.warn("Snapshot contains an incomplete or mismatched door at {}, {}, {}; leaving its explicitly saved positions unchanged", x, y, z);
                    }
                    return false;
                }
                // A complete pair is restored once, from its lower half.
                if (half == DoubleBlockHalf.UPPER) return false;
            }

            // When the other half lies outside the snapshot, both halves are still written. The
            // height check keeps either half from falling outside the world's build range.
            int lowerY = half == DoubleBlockHalf.LOWER ? y : y - 1;
            int upperY = lowerY + 1;
            if (lowerY < level.m_141937_() || upperY >= level.m_151558_()) {
                if (!this.warnedMalformedDoor) {
                    this.warnedMalformedDoor = true;
                    SolsMmnmAddon.LOGGER.warn("Snapshot door at {}, {}, {} crosses the world build limit; leaving it unchanged", x, y, z);
                }
                return false;
            }

            BlockState lowerState = half == DoubleBlockHalf.LOWER ? state
                : state.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER);
            BlockState upperState = lowerState.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER);
            int lowerOffset = half == DoubleBlockHalf.LOWER ? offset : otherOffset;
            int upperOffset = half == DoubleBlockHalf.UPPER ? offset : otherOffset;
            CompoundTag lowerPayload = lowerOffset >= 0 && lowerOffset < this.totalBlocks
                ? this.blockEntities.get(lowerOffset) : null;
            CompoundTag upperPayload = upperOffset >= 0 && upperOffset < this.totalBlocks
                ? this.blockEntities.get(upperOffset) : null;

            // Restore both halves, then check that both stayed in place.
            boolean changed = restoreStateAt(level, lowerState, lowerPayload, x, lowerY, z);
            changed |= restoreStateAt(level, upperState, upperPayload, x, upperY, z);
            this.mutablePos.m_122178_(x, lowerY, z);
            // Both halves are checked after writing; a mismatch throws, which suspends the restore
            // rather than leaving half a door.
            if (!level.m_8055_(this.mutablePos).equals(lowerState)) {
                throw new IllegalStateException("Door lower half did not remain restored at " + this.mutablePos);
            }
            this.mutablePos.m_122178_(x, upperY, z);
            if (!level.m_8055_(this.mutablePos).equals(upperState)) {
                throw new IllegalStateException("Door upper half did not remain restored at " + this.mutablePos);
            }
            return changed;
        }

        private BlockState snapshotState(int offset) {
            int paletteIndex = this.paletteIndices[offset];
            return paletteIndex >= 0 && paletteIndex < this.palette.size() ? this.palette.get(paletteIndex) : null;
        }

        /**
         * Does nothing when both state and block entity already match. That is what makes
         * replaying a chunk after a restart or retry harmless. The payload gets the target x, y
         * and z before comparison because the saved tag carries the original position fields.
         */
        private boolean restoreStateAt(ServerLevel level, BlockState state, CompoundTag payload, int x, int y, int z) {
            this.mutablePos.m_122178_(x, y, z);
            BlockState current = level.m_8055_(this.mutablePos);
            boolean stateMismatch = !current.equals(state);
            CompoundTag desiredBlockEntity = null;
            boolean blockEntityMismatch = false;
            if (payload != null && !stateMismatch) {
                BlockEntity existing = level.m_7702_(this.mutablePos);
                desiredBlockEntity = payload.m_6426_();
                desiredBlockEntity.m_128405_("x", x);
                desiredBlockEntity.m_128405_("y", y);
                desiredBlockEntity.m_128405_("z", z);
                blockEntityMismatch = existing == null || !existing.m_187480_().equals(desiredBlockEntity);
            }
            if (!stateMismatch && !blockEntityMismatch) return false;

            // Mark this position as an isolated snapshot write while it is applied.
            SnapshotRestoreIsolation.begin(level, this.mutablePos);
            try {
                if (stateMismatch) {
                    boolean applied = level.m_7731_(this.mutablePos, state, BLOCK_UPDATE_FLAGS);
                    // Fail only if the write was rejected and the saved state is not already present.
                    if (!applied && !level.m_8055_(this.mutablePos).equals(state)) {
                        throw new IllegalStateException("A mod rejected snapshot block restoration at " + this.mutablePos);
                    }
                }
                if (payload == null) return true;

                BlockEntity blockEntity = level.m_7702_(this.mutablePos);
                // setBlock normally creates the block entity; create one only if it is still missing.
                if (blockEntity == null && state.m_155947_()) {
                    BlockEntity created = state.m_60734_() instanceof EntityBlock entityBlock
                        ? entityBlock.m_142194_(this.mutablePos, state) : null;
                    if (created != null) {
                        level.m_151523_(created);
                        blockEntity = level.m_7702_(this.mutablePos);
                    }
                }
                if (blockEntity == null) throw new IllegalStateException("Snapshot block entity is missing at " + this.mutablePos);
                if (desiredBlockEntity == null) {
                    desiredBlockEntity = payload.m_6426_();
                    desiredBlockEntity.m_128405_("x", x);
                    desiredBlockEntity.m_128405_("y", y);
                    desiredBlockEntity.m_128405_("z", z);
                }
                // New data is applied only when it differs. The block entity is then marked
                // changed and a block update sent with flag 3.
                if (!blockEntity.m_187480_().equals(desiredBlockEntity)) {
                    blockEntity.m_142466_(desiredBlockEntity);
                    blockEntity.m_6596_();
                    level.m_7260_(this.mutablePos, state, state, 3);
                }
            } finally {
                SnapshotRestoreIsolation.end();
            }
            return true;
        }
    }

    // Reads a persisted block state, failing instead of falling back to air when the
    // block id is invalid or no longer registered.
    private static BlockState readRequiredBlockState(CompoundTag stateTag) throws IOException {
        ResourceLocation blockId;
        try {
            blockId = new ResourceLocation(stateTag.m_128461_("Name"));
        } catch (RuntimeException exception) {
            throw new IOException("Invalid block id in persisted restoration data", exception);
        }
        // The id must be in the Forge block registry before the full state, with its properties,
        // is parsed.
        if (!ForgeRegistries.BLOCKS.containsKey(blockId)) {
            throw new IOException("Persisted restoration data requires missing block " + blockId);
        }
        return NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), stateTag);
    }

    // Blocks that depend on a neighbor for support; restores place them after all other blocks.
    private static boolean needsSupport(BlockState state) {
        // instanceof also covers subclasses. Doors and beds are included; doors get their own
        // paired placement in restoreDoorAt.
        Block block = state.m_60734_();
        return block instanceof FallingBlock || block instanceof TorchBlock
            || block instanceof LanternBlock || block instanceof ButtonBlock
            || block instanceof LeverBlock || block instanceof SignBlock
            || block instanceof AbstractBannerBlock || block instanceof BaseRailBlock
            || block instanceof CarpetBlock || block instanceof FlowerPotBlock
            || block instanceof PressurePlateBlock || block instanceof TripWireBlock
            || block instanceof TripWireHookBlock || block instanceof SnowLayerBlock
            || block instanceof VineBlock || block instanceof LadderBlock
            || block instanceof CocoaBlock || block instanceof BedBlock
            || block instanceof DoorBlock || block instanceof CropBlock
            || block instanceof SugarCaneBlock || block instanceof CactusBlock
            || block instanceof BellBlock;
    }
}
