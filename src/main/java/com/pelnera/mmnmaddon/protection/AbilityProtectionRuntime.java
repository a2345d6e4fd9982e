/*
 * Tracks, per thread, which ability is causing the current world changes, and answers per-area
 * rules about that ability. pushAbility and pushAbilityId save the current ability and id on
 * per-thread stacks before setting new ones, and popAbility restores them, so each push needs
 * exactly one pop. withAbility swaps only the ability around a single callback. isBlacklisted and
 * shouldNoGrief look up the protected area at a position and ask AbilityProtectionAreaPropsData by
 * area label and lowercased id.
 */
package com.pelnera.mmnmaddon.protection;

import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;
import com.pelnera.mmnmaddon.snapshot.ProtectedSiteSnapshotManager;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

public final class AbilityProtectionRuntime {
    /**
     * The ability and the id are kept apart so an id can be active without an IAbility, as
     * pushAbilityId does.
     */
    private static final ThreadLocal<IAbility> CURRENT_ABILITY = new ThreadLocal<>();
    private static final ThreadLocal<String> CURRENT_ABILITY_ID = new ThreadLocal<>();
    /**
     * LinkedList accepts null elements, which push needs because the saved previous value is null
     * when nothing was active.
     */
    private static final ThreadLocal<Deque<IAbility>> ABILITY_STACK = ThreadLocal.withInitial(LinkedList::new);
    private static final ThreadLocal<Deque<String>> ABILITY_ID_STACK = ThreadLocal.withInitial(LinkedList::new);

    private AbilityProtectionRuntime() {}

    public static String abilityId(IAbility ability) {
        if (ability == null || ability.getCore() == null || ability.getCore().getRegistryKey() == null) {
            return "";
        }
        // Lowercased with Locale.ROOT so matching depends on neither case nor the default locale;
        // "Mod:Fire_Fist" becomes "mod:fire_fist".
        return ability.getCore().getRegistryKey().toString().toLowerCase(Locale.ROOT);
    }

    public static Component abilityName(IAbility ability) {
        return ability == null ? Component.m_237113_("unknown ability") : ability.getDisplayName();
    }

    public static IAbility currentAbility() {
        return CURRENT_ABILITY.get();
    }

    public static String currentAbilityId() {
        String id = CURRENT_ABILITY_ID.get();
        // An explicit id wins; otherwise the id comes from the current ability, and it is "" when
        // neither is set.
        if (id != null && !id.isEmpty()) return id;
        return abilityId(currentAbility());
    }

    public static void pushAbility(IAbility ability) {
        ABILITY_STACK.get().push(CURRENT_ABILITY.get());
        ABILITY_ID_STACK.get().push(CURRENT_ABILITY_ID.get());
        // A null ability keeps the outer ability active but still pushes a frame, so the matching
        // pop stays balanced.
        if (ability != null) {
            CURRENT_ABILITY.set(ability);
            CURRENT_ABILITY_ID.set(abilityId(ability));
        }
    }

    public static void pushAbilityId(String abilityId) {
        ABILITY_STACK.get().push(CURRENT_ABILITY.get());
        ABILITY_ID_STACK.get().push(CURRENT_ABILITY_ID.get());
        // Clears the ability so currentAbilityId resolves from this id alone and not from an outer
        // ability.
        CURRENT_ABILITY.remove();
        if (abilityId != null && !abilityId.isEmpty()) {
            CURRENT_ABILITY_ID.set(abilityId.toLowerCase(Locale.ROOT));
        } else {
            CURRENT_ABILITY_ID.remove();
        }
    }

    public static void popAbility() {
        Deque<IAbility> stack = ABILITY_STACK.get();
        Deque<String> idStack = ABILITY_ID_STACK.get();
        // Popping with empty stacks restores null, which clears both slots.
        IAbility previous = stack.isEmpty() ? null : stack.pop();
        String previousId = idStack.isEmpty() ? null : idStack.pop();
        restore(previous);
        restoreId(previousId);
        // Emptied deques are removed so the thread holds no values after the outermost pop; the
        // next get builds fresh ones through withInitial.
        if (stack.isEmpty()) ABILITY_STACK.remove();
        if (idStack.isEmpty()) ABILITY_ID_STACK.remove();
    }

    public static void withAbility(IAbility ability, Runnable runnable) {
        IAbility previous = CURRENT_ABILITY.get();
        if (ability != null) {
            CURRENT_ABILITY.set(ability);
        }
        // The finally block restores the previous ability even if the callback throws; the id slot
        // is left as it was.
        try {
            runnable.run();
        } finally {
            restore(previous);
        }
    }

    public static <T> T withAbility(IAbility ability, Supplier<T> supplier) {
        IAbility previous = CURRENT_ABILITY.get();
        if (ability != null) {
            CURRENT_ABILITY.set(ability);
        }
        try {
            return supplier.get();
        } finally {
            restore(previous);
        }
    }

    private static void restore(IAbility previous) {
        if (previous == null) {
            CURRENT_ABILITY.remove();
        } else {
            CURRENT_ABILITY.set(previous);
        }
    }

    private static void restoreId(String previous) {
        if (previous == null) {
            CURRENT_ABILITY_ID.remove();
        } else {
            CURRENT_ABILITY_ID.set(previous);
        }
    }

    public static Optional<ProtectedArea> currentArea(Player player) {
        // Client-side levels give empty, so the cast to ServerLevel below is reached only on the
        // server side.
        if (player == null || player.m_9236_().m_5776_()) return Optional.empty();
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos pos = player.m_20183_();
        return ProtectedAreasData.get(level).getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public static boolean isBlacklisted(Player player, IAbility ability) {
        String id = abilityId(ability);
        if (id.isEmpty()) return false;
        Optional<ProtectedArea> area = currentArea(player);
        if (area.isEmpty()) return false;
        return AbilityProtectionAreaPropsData.get((ServerLevel) player.m_9236_()).isBlacklistedAbility(area.get().getLabel(), id);
    }

    public static boolean shouldNoGrief(Level level, BlockPos pos, IAbility ability) {
        return shouldNoGrief(level, pos, abilityId(ability));
    }

    public static boolean shouldNoGrief(Level level, BlockPos pos, String abilityId) {
        String id = abilityId == null ? "" : abilityId.toLowerCase(Locale.ROOT);
        if (id.isEmpty() || level == null || level.m_5776_()) return false;
        if (level instanceof ServerLevel serverLevel) {
            // A position locked for snapshot restore counts as no-grief for any non-empty id,
            // before any area is checked.
            if (ProtectedSiteSnapshotManager.get(serverLevel.m_7654_()).isRestoreLocked(serverLevel, pos)) return true;
            Optional<ProtectedArea> area = ProtectedAreasData.get(serverLevel).getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (area.isEmpty()) return false;
            return AbilityProtectionAreaPropsData.get(serverLevel).isNoGriefAbility(area.get().getLabel(), id);
        }
        return false;
    }
}
