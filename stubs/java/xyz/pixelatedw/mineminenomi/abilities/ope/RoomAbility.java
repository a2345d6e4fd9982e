// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.abilities.ope.RoomAbility: opens (or closes) a sphere around the
// user inside which the other Ope abilities (Takt) work.
package xyz.pixelatedw.mineminenomi.abilities.ope;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class RoomAbility extends Ability {
    private boolean active;
    private BlockPos center = BlockPos.f_121853_;
    private int size = 15;

    public RoomAbility(AbilityCore<RoomAbility> core) {
        super(core);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity user, IAbility ability) {
        this.active = !this.active;
        this.center = user.m_20183_();
        if (user instanceof ServerPlayer player) {
            player.m_213846_(Component.m_237113_(this.active ? "Room opened around " + this.center.m_123344_() : "Room closed"));
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public BlockPos getCenter() {
        return this.center;
    }

    public int getSize() {
        return this.size;
    }

    public boolean isPositionInRoom(BlockPos pos) {
        if (!this.active) {
            return false;
        }
        long dx = pos.m_123341_() - this.center.m_123341_();
        long dy = pos.m_123342_() - this.center.m_123342_();
        long dz = pos.m_123343_() - this.center.m_123343_();
        return dx * dx + dy * dy + dz * dz <= (long) this.size * this.size;
    }
}
