// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.abilities.ope.TaktAbility: inside the user's open Room, lifts up to
// 30 blocks within 6 blocks of the user into the air as falling blocks, and the living things around with them.
// onUseEvent calls WyHelper.getNearbyBlocks and FallingBlockEntity.m_201971_ for the project's TaktAbilityMixin;
// isPositionGriefable's predicate is the lambda that mixin also hooks (it must stay javac's lambda$isPositionGriefable$6,
// so the six lambdas before it stay as they are).
package xyz.pixelatedw.mineminenomi.abilities.ope;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import xyz.pixelatedw.mineminenomi.api.WyHelper;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

public class TaktAbility extends Ability {
    private static final int RANGE = 6;
    private static final int MAX_BLOCKS = 30;

    public TaktAbility(AbilityCore<TaktAbility> core) {
        super(core);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity user, IAbility ability) {
        Level level = user.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        Optional<RoomAbility> room = AbilityCapability.get(user)
                .map(data -> data.getEquippedAbility(ModAbilities.ROOM))
                .filter(r -> r.isActive());
        if (room.isEmpty()) {
            if (user instanceof ServerPlayer player) {
                player.m_213846_(Component.m_237113_("Takt can only be used inside an open Room."));
            }
            return;
        }
        BlockPos origin = user.m_20183_();
        List<BlockPos> blocks = WyHelper.getNearbyBlocks(origin, level, RANGE,
                isPositionGriefable(ProtectedAreasData.get(serverLevel), room.get(), user), List.<Block>of());
        blocks.sort(Comparator.comparingDouble(pos -> pos.m_123331_(origin)));
        int lifted = 0;
        for (BlockPos pos : blocks) {
            if (lifted >= MAX_BLOCKS) {
                break;
            }
            FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, pos, level.m_8055_(pos));
            if (falling != null) {
                falling.m_20256_(new Vec3(0.0D, 0.6D, 0.0D));
                lifted++;
            }
        }
        // Living things in the Room float up as well.
        AABB box = new AABB(origin.m_123341_() - RANGE, origin.m_123342_() - RANGE, origin.m_123343_() - RANGE,
                origin.m_123341_() + RANGE + 1, origin.m_123342_() + RANGE + 1, origin.m_123343_() + RANGE + 1);
        level.m_45976_(LivingEntity.class, box).stream()
                .filter(target -> target != user)
                .filter(target -> room.get().isPositionInRoom(target.m_20183_()))
                .forEach(target -> target.m_20256_(new Vec3(0.0D, 0.6D, 0.0D)));
    }

    // Blocks inside the Room that an area there allows destroying, except the one under the user's feet.
    private static Predicate<BlockPos> isPositionGriefable(ProtectedAreasData areas, RoomAbility room, LivingEntity user) {
        return pos -> areas.getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).map(ProtectedArea::canDestroyBlocks).orElse(true)
                && room.isPositionInRoom(pos)
                && !pos.equals(user.m_20183_().m_7495_());
    }
}
