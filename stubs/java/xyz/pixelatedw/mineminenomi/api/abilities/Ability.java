// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.abilities.Ability: base of the abilities. use() checks canUse,
// then runs the use events, or starts a charge that ends (end-charge events) after the charge time; tick() advances
// the charge. canUse/use/tick are declared here for the project's AbilityProtectionAbilityMixin. Plain own code.
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.api.util.Result;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

public abstract class Ability implements IAbility {
    private final AbilityCore<?> core;
    private final List<IAbilityEvent> useEvents = new ArrayList<>();
    private final List<IAbilityEvent> startChargeEvents = new ArrayList<>();
    private final List<IAbilityEvent> endChargeEvents = new ArrayList<>();
    private final List<Object> components = new ArrayList<>();
    private int maxChargeTime;
    private int chargeLeft;
    private boolean disabled;

    public Ability(AbilityCore<?> core) {
        this.core = core;
    }

    @Override
    public AbilityCore<?> getCore() {
        return this.core;
    }

    @Override
    public Component getDisplayName() {
        return this.core.getLocalizedName();
    }

    // Refused inside a protected area that does not allow abilities.
    @Override
    public Result canUse(LivingEntity entity) {
        if (entity.m_9236_() instanceof ServerLevel level) {
            BlockPos pos = entity.m_20183_();
            Optional<ProtectedArea> area = ProtectedAreasData.get(level).getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (area.isPresent() && !area.get().canAbilitiesBeUsed()) {
                return Result.fail(Component.m_237113_("Abilities cannot be used in this area."));
            }
        }
        return Result.success();
    }

    @Override
    public void use(LivingEntity entity) {
        Result result = this.canUse(entity);
        if (result.isFail()) {
            if (entity instanceof ServerPlayer player) {
                player.m_213846_(result.getMessage());
            }
            return;
        }
        if (this.maxChargeTime > 0) {
            if (this.chargeLeft > 0) {
                return;
            }
            this.chargeLeft = this.maxChargeTime;
            for (IAbilityEvent event : this.startChargeEvents) {
                event.fire(entity, this);
            }
            return;
        }
        for (IAbilityEvent event : this.useEvents) {
            event.fire(entity, this);
        }
    }

    @Override
    public void tick(LivingEntity entity) {
        if (this.chargeLeft > 0 && --this.chargeLeft == 0) {
            for (IAbilityEvent event : this.endChargeEvents) {
                event.fire(entity, this);
            }
        }
    }

    public boolean isCharging() {
        return this.chargeLeft > 0;
    }

    // Shown disabled on the client (SDisableAbilityPacket).
    public boolean isDisabled() {
        return this.disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    protected void setMaxChargeTime(int ticks) {
        this.maxChargeTime = ticks;
    }

    protected void addUseEvent(IAbilityEvent event) {
        this.useEvents.add(event);
    }

    protected void addStartChargeEvent(IAbilityEvent event) {
        this.startChargeEvents.add(event);
    }

    protected void addEndChargeEvent(IAbilityEvent event) {
        this.endChargeEvents.add(event);
    }

    protected void addComponents(Object... components) {
        this.components.addAll(List.of(components));
    }

    public <C> Optional<C> getComponent(Class<C> type) {
        for (Object component : this.components) {
            if (type.isInstance(component)) {
                return Optional.of(type.cast(component));
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return this.core.toString();
    }

    @FunctionalInterface
    public interface IAbilityEvent {
        void fire(LivingEntity entity, IAbility ability);
    }
}
