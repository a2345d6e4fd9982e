// Stand-in for Minecraft's net.minecraft.world.entity.Entity: position, motion, rotation, level, UUID, tags, Forge persistent
// data, removal, NBT save/load ({id, Pos, Motion, Rotation, UUID, Tags, ForgeData} + subclass data) and a plain gravity step.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    // fallDistance / tickCount
    public float f_19789_;
    public int f_19797_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
    }

    // defineSynchedData / readAdditionalSaveData / addAdditionalSaveData
    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    // getType / level / setLevel / getId / getUUID / setUUID / getStringUUID
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevelInternal(Level level) { this.level = level; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    public String m_20149_() { return f_19820_.toString(); }

    // getServer
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    // position
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public double m_20188_() { return y + type.m_20679_() * 0.85D; }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }

    // setPos / teleportTo / moveTo
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    // motion
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    // rotation / look
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public Vec3 m_20154_() {
        double yaw = Math.toRadians(-yRot) - Math.PI;
        double pitch = Math.toRadians(-xRot);
        double cos = -Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, Math.sin(pitch), Math.cos(yaw) * cos);
    }

    // getBoundingBox
    public AABB m_20191_() {
        double w = type.m_20678_() / 2.0D;
        return new AABB(x - w, y, z - w, x + w, y + type.m_20679_(), z + w);
    }

    // onGround
    public boolean m_20096_() { return onGround; }

    // distances
    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    // removal
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }
    public boolean m_6084_() { return !m_213877_(); }

    // hurt: plain entities take no damage
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    // tags
    public Set<String> m_19880_() { return tags; }
    /**
     * Adds without limit; the game's addTag refuses a new tag once an entity holds 1024, and its
     * load reads at most 1024.
     */
    public boolean m_20049_(String tag) { return tags.add(tag); }
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    // Forge: getPersistentData
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // hasPermissions / isSpectator
    public boolean m_20310_(int level) { return false; }
    public boolean m_5833_() { return false; }

    // getName / getDisplayName
    public Component m_7755_() { return Component.m_237113_(EntityType.m_20613_(type).m_135815_()); }
    public Component m_5446_() { return m_7755_(); }

    // tick / baseTick
    public void m_8119_() { m_6075_(); }
    public void m_6075_() { f_19797_++; }

    // Stand-in helper: applies motion with gravity, landing on the first solid block below.
    protected void moveWithGravity(double gravity, double drag) {
        // Only downward motion is checked, against the column at the new x and z, for a solid top
        // to land on; sideways and upward moves pass through blocks, and a fall below m_141937_()
        // - 64 without landing discards the entity.
        Vec3 motion = deltaMovement.m_82520_(0, -gravity, 0);
        double nx = x + motion.f_82479_;
        double nz = z + motion.f_82481_;
        double ny = y + motion.f_82480_;
        onGround = false;
        if (motion.f_82480_ <= 0) {
            int from = (int) Math.floor(y - 1.0E-6);
            int to = (int) Math.floor(ny);
            for (int by = from; by >= to; by--) {
                BlockState state = level.m_8055_(BlockPos.m_274561_(nx, by, nz));
                if (state.m_280555_() && by + 1 > ny) {
                    ny = by + 1;
                    motion = new Vec3(motion.f_82479_, 0, motion.f_82481_);
                    onGround = true;
                    break;
                }
            }
        }
        if (!onGround && ny < level.m_141937_() - 64) {
            m_146870_();
        }
        m_6034_(nx, ny, nz);
        deltaMovement = new Vec3(motion.f_82479_ * drag, motion.f_82480_ * 0.98D, motion.f_82481_ * drag);
    }

    // saveWithoutId
    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes only these keys; the game's saveWithoutId also stores air, fire, invulnerability,
        // portal cooldown and more.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.m_128500_(x));
        pos.add(DoubleTag.m_128500_(y));
        pos.add(DoubleTag.m_128500_(z));
        tag.m_128365_("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.m_128500_(deltaMovement.f_82479_));
        motion.add(DoubleTag.m_128500_(deltaMovement.f_82480_));
        motion.add(DoubleTag.m_128500_(deltaMovement.f_82481_));
        tag.m_128365_("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yRot));
        rotation.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", f_19820_);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    // save: with the type id; false (nothing written) for a removed entity
    public boolean m_20223_(CompoundTag tag) {
        // Refuses every removal reason; the game still saves an entity unloaded to its chunk and
        // also refuses passengers.
        if (m_213877_()) return false;
        tag.m_128359_("id", EntityType.m_20613_(type).toString());
        m_20240_(tag);
        return true;
    }

    // saveAsPassenger
    public boolean m_20086_(CompoundTag tag) { return m_20223_(tag); }

    // load
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        // Takes Pos and Motion as stored; the game throws on a non-finite position or rotation and
        // zeroes any motion component above 10 in magnitude.
        if (pos.size() == 3) m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        ListTag motion = tag.m_128437_("Motion", 6);
        if (motion.size() == 3) deltaMovement = new Vec3(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        ListTag rotation = tag.m_128437_("Rotation", 5);
        if (rotation.size() == 2) {
            yRot = ((FloatTag) rotation.get(0)).m_7057_();
            xRot = ((FloatTag) rotation.get(1)).m_7057_();
        }
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        tags.clear();
        ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        persistentData = tag.m_128441_("ForgeData") ? tag.m_128469_("ForgeData").m_6426_() : null;
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
