// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea: a labelled box (centre +- size) with
// protection flags, restoration settings and a queue of blocks to put back; plain own code written from the callers.
package xyz.pixelatedw.mineminenomi.api.protection;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.BlockSnapshot;

public class ProtectedArea {
    private String label = "";
    private BlockPos center = new BlockPos(0, 0, 0);
    private int size = 10;
    private boolean disabled;
    private boolean blockDestruction = false;
    private boolean blockRestoration = false;
    private boolean entityDamage = false;
    private boolean playerDamage = false;
    private boolean abilitiesUsage = false;
    private boolean statLoss = true;
    private boolean death = true;
    private boolean mobSpawns = true;
    private int unconsciousTime = 40;
    private int restoreInterval = 20;
    private int restoreAmount = 15;
    private int restoreDistance = 10;
    // Blocks waiting to be put back, by position.
    private Map<BlockPos, RestorationEntry> restoreBlocks = new HashMap<>();
    // Ticks left before the next restoration pass.
    private int restoreTick;

    // Used when an area is read back from NBT (packets, saved data).
    public ProtectedArea() {
    }

    public ProtectedArea(BlockPos center, int size, String label) {
        this.center = center.m_7949_();
        this.size = size;
        this.setLabel(label);
    }

    // Labels are kept trimmed and lower case, so lookups by label ignore case.
    public static String normalizeLabel(String label) {
        return label == null ? "" : label.trim().toLowerCase(Locale.ROOT);
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = normalizeLabel(label);
    }

    public BlockPos getCenter() {
        return this.center;
    }

    public void setCenter(BlockPos center) {
        this.center = center.m_7949_();
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    // Inclusive box of centre +- size on every axis; a disabled area contains nothing.
    public boolean isInside(Level level, int x, int y, int z) {
        if (this.disabled) {
            return false;
        }
        return Math.abs(x - this.center.m_123341_()) <= this.size
                && Math.abs(y - this.center.m_123342_()) <= this.size
                && Math.abs(z - this.center.m_123343_()) <= this.size;
    }

    // Volume used to prefer the smallest area where several overlap.
    public long getVolume() {
        long side = 2L * Math.max(0, this.size) + 1;
        return side * side * side;
    }

    public boolean canDestroyBlocks() {
        return this.blockDestruction;
    }

    public void setBlockDestruction(boolean value) {
        this.blockDestruction = value;
    }

    public boolean canRestoreBlocks() {
        return this.blockRestoration;
    }

    public void setBlockRestoration(boolean value) {
        this.blockRestoration = value;
    }

    public boolean canHurtEntities() {
        return this.entityDamage;
    }

    public void setEntityDamage(boolean value) {
        this.entityDamage = value;
    }

    public boolean canHurtPlayers() {
        return this.playerDamage;
    }

    public void setPlayerDamage(boolean value) {
        this.playerDamage = value;
    }

    public boolean canAbilitiesBeUsed() {
        return this.abilitiesUsage;
    }

    public void setAbilitiesUsage(boolean value) {
        this.abilitiesUsage = value;
    }

    public boolean canLoseStats() {
        return this.statLoss;
    }

    public void setStatLoss(boolean value) {
        this.statLoss = value;
    }

    public boolean canDie() {
        return this.death;
    }

    public void setDeath(boolean value) {
        this.death = value;
    }

    public boolean canMobsSpawn() {
        return this.mobSpawns;
    }

    public void setMobSpawns(boolean value) {
        this.mobSpawns = value;
    }

    public int getUnconsciousTime() {
        return this.unconsciousTime;
    }

    public void setUnconsciousTime(int value) {
        this.unconsciousTime = value;
    }

    public int getRestoreInterval() {
        return this.restoreInterval;
    }

    public void setRestoreInterval(int value) {
        this.restoreInterval = value;
    }

    public int getRestoreAmount() {
        return this.restoreAmount;
    }

    public void setRestoreAmount(int value) {
        this.restoreAmount = value;
    }

    public int getRestoreDistance() {
        return this.restoreDistance;
    }

    public void setRestoreDistance(int value) {
        this.restoreDistance = value;
    }

    public Map<BlockPos, RestorationEntry> getRestorationMap() {
        return this.restoreBlocks;
    }

    // Remembers the block now at pos so it can be put back later.
    public void queueForRestoration(Level level, BlockPos pos) {
        this.queueForRestoration(pos.m_7949_(), new RestorationEntry(level, pos.m_7949_()));
    }

    // The first entry recorded for a position is kept.
    public void queueForRestoration(BlockPos pos, RestorationEntry entry) {
        this.restoreBlocks.putIfAbsent(pos.m_7949_(), entry);
    }

    public void queueForRestoration(Map<BlockPos, RestorationEntry> entries) {
        for (Map.Entry<BlockPos, RestorationEntry> e : entries.entrySet()) {
            this.queueForRestoration(e.getKey(), e.getValue());
        }
    }

    // Called every tick for each area: every restoreInterval ticks, puts back up to restoreAmount blocks whose grace
    // time has passed and that have no player within restoreDistance.
    public void restoreBlocks(Level level) {
        if (this.restoreBlocks.isEmpty() || !this.blockRestoration) {
            return;
        }
        if (this.restoreTick-- > 0) {
            return;
        }
        this.restoreTick = Math.max(0, this.restoreInterval - 1);
        long now = level.m_46467_();
        long grace = xyz.pixelatedw.mineminenomi.config.ServerConfig.getGlobalProtectionGraceTime();
        int left = this.restoreAmount;
        var it = this.restoreBlocks.entrySet().iterator();
        while (it.hasNext() && left > 0) {
            Map.Entry<BlockPos, RestorationEntry> e = it.next();
            if (now < e.getValue().getTimestamp() + grace) {
                continue;
            }
            BlockPos pos = e.getKey();
            if (this.restoreDistance > 0 && isPlayerNear(level, pos)) {
                continue;
            }
            BlockSnapshot snapshot = e.getValue().getSnapshot();
            level.m_7731_(pos, snapshot.getReplacedBlock(), snapshot.getFlag());
            CompoundTag tag = snapshot.getTag();
            if (tag != null && level.m_7702_(pos) != null) {
                level.m_7702_(pos).m_142466_(tag);
            }
            it.remove();
            left--;
        }
    }

    private boolean isPlayerNear(Level level, BlockPos pos) {
        for (Player player : level.m_6907_()) {
            if (player.m_20183_().m_123314_(pos, this.restoreDistance)) {
                return true;
            }
        }
        return false;
    }

    public CompoundTag save() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("label", this.label);
        nbt.m_128405_("x", this.center.m_123341_());
        nbt.m_128405_("y", this.center.m_123342_());
        nbt.m_128405_("z", this.center.m_123343_());
        nbt.m_128405_("size", this.size);
        nbt.m_128379_("disabled", this.disabled);
        nbt.m_128379_("blockDestruction", this.blockDestruction);
        nbt.m_128379_("blockRestoration", this.blockRestoration);
        nbt.m_128379_("entityDamage", this.entityDamage);
        nbt.m_128379_("playerDamage", this.playerDamage);
        nbt.m_128379_("abilitiesUsage", this.abilitiesUsage);
        nbt.m_128379_("statLoss", this.statLoss);
        nbt.m_128379_("death", this.death);
        nbt.m_128379_("mobSpawns", this.mobSpawns);
        nbt.m_128405_("unconsciousTime", this.unconsciousTime);
        nbt.m_128405_("restoreInterval", this.restoreInterval);
        nbt.m_128405_("restoreAmount", this.restoreAmount);
        nbt.m_128405_("restoreDistance", this.restoreDistance);
        return nbt;
    }

    public void load(CompoundTag nbt) {
        this.label = normalizeLabel(nbt.m_128461_("label"));
        this.center = new BlockPos(nbt.m_128451_("x"), nbt.m_128451_("y"), nbt.m_128451_("z"));
        this.size = nbt.m_128451_("size");
        this.disabled = nbt.m_128471_("disabled");
        this.blockDestruction = nbt.m_128471_("blockDestruction");
        this.blockRestoration = nbt.m_128471_("blockRestoration");
        this.entityDamage = nbt.m_128471_("entityDamage");
        this.playerDamage = nbt.m_128471_("playerDamage");
        this.abilitiesUsage = nbt.m_128471_("abilitiesUsage");
        this.statLoss = nbt.m_128471_("statLoss");
        this.death = nbt.m_128471_("death");
        this.mobSpawns = nbt.m_128471_("mobSpawns");
        this.unconsciousTime = nbt.m_128451_("unconsciousTime");
        this.restoreInterval = nbt.m_128451_("restoreInterval");
        this.restoreAmount = nbt.m_128451_("restoreAmount");
        this.restoreDistance = nbt.m_128451_("restoreDistance");
    }

    // One queued block: when it was recorded and a Forge snapshot of what stood there.
    public static class RestorationEntry {
        private final long timestamp;
        private final BlockSnapshot snapshot;

        public RestorationEntry(long timestamp, BlockSnapshot snapshot) {
            this.timestamp = timestamp;
            this.snapshot = snapshot;
        }

        public RestorationEntry(Level level, BlockPos pos) {
            this(level.m_46467_(), BlockSnapshot.create(level.m_46472_(), level, pos));
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public BlockSnapshot getSnapshot() {
            return this.snapshot;
        }
    }
}
