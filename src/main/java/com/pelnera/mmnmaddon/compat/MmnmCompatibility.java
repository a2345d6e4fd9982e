/*
 * Wraps MMNM's protected-area restoration entries and area settings so the add-on keeps working
 * whether or not particular methods exist in the loaded MMNM build. Each method and constructor is
 * looked up once by reflection into a static field, and null marks it as absent. Entry readers try
 * the entry's block snapshot first, then the older per-field getter, and otherwise throw
 * IllegalStateException. Every reflective call goes through invokeRequired, so a runtime exception
 * thrown by MMNM reaches callers unchanged.
 */
package com.pelnera.mmnmaddon.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.server.ServerLifecycleHooks;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.api.util.DBlockPos;

/**
 * Confines calls to MMNM AbilityProtection symbols. Every lookup is optional and resolved reflectively.
 */
public final class MmnmCompatibility {
	/**
	 * Resolved once during class initialization; null when the loaded RestorationEntry has no
	 * public method with this name and signature, and each user checks for null before invoking.
	 */
	private static final Method ENTRY_GET_SNAPSHOT = findMethod(ProtectedArea.RestorationEntry.class, "getSnapshot");
	private static final Method ENTRY_GET_POS = findMethod(ProtectedArea.RestorationEntry.class, "getPos");
	private static final Method ENTRY_GET_BLOCK = findMethod(ProtectedArea.RestorationEntry.class, "getBlock");
	private static final Method ENTRY_GET_TAG = findMethod(ProtectedArea.RestorationEntry.class, "getTag");
	/**
	 * The four-argument (timestamp, GlobalPos, state, tag) constructor, used only by
	 * withRestorationPayload to build a replacement entry.
	 */
	private static final Constructor<ProtectedArea.RestorationEntry> MODERN_ENTRY_CONSTRUCTOR =
			findModernEntryConstructor();
	private static final Method AREA_IS_DISABLED = findMethod(ProtectedArea.class, "isDisabled");
	private static final Method AREA_SET_DISABLED = findMethod(ProtectedArea.class, "setDisabled", boolean.class);

	private MmnmCompatibility() {
	}

	/**
	 * A null result does not mean failure; the other readers treat it as the signal to fall back
	 * to getBlock, getTag or the default flag.
	 */
	public static BlockSnapshot getBlockSnapshot(ProtectedArea.RestorationEntry entry) {
		if (entry == null || ENTRY_GET_SNAPSHOT == null) {
			return null;
		}
		return (BlockSnapshot) invokeRequired(ENTRY_GET_SNAPSHOT, entry);
	}

	/**
	 * Lookup order is the snapshot's replaced block, then getBlock, and an exception when neither
	 * is available.
	 */
	public static BlockState getRestorationBlock(ProtectedArea.RestorationEntry entry) {
		BlockSnapshot snapshot = getBlockSnapshot(entry);
		if (snapshot != null) {
			return snapshot.getReplacedBlock();
		}
		if (ENTRY_GET_BLOCK != null) {
			return (BlockState) invokeRequired(ENTRY_GET_BLOCK, entry);
		}
		throw incompatible("restoration block state");
	}

	public static CompoundTag getRestorationTag(ProtectedArea.RestorationEntry entry) {
		BlockSnapshot snapshot = getBlockSnapshot(entry);
		if (snapshot != null) {
			return snapshot.getTag();
		}
		if (ENTRY_GET_TAG != null) {
			return (CompoundTag) invokeRequired(ENTRY_GET_TAG, entry);
		}
		throw incompatible("restoration block-entity payload");
	}

	/**
	 * Unlike the block and tag readers this never throws; without a snapshot it falls back to 2.
	 */
	public static int getRestorationFlag(ProtectedArea.RestorationEntry entry) {
		BlockSnapshot snapshot = getBlockSnapshot(entry);
		return snapshot == null ? 2 : snapshot.getFlag();
	}

	/** Rebuilds the entry with the given state and payload; returns the entry unchanged when unsupported. */
	public static ProtectedArea.RestorationEntry withRestorationPayload(ProtectedArea.RestorationEntry entry,
			BlockState state, CompoundTag payload) {
		// Without the constructor or getPos the same entry object comes back, so a caller can tell
		// by identity that nothing was rebuilt.
		if (MODERN_ENTRY_CONSTRUCTOR == null || ENTRY_GET_POS == null) {
			return entry;
		}
		Object globalPos = invokeRequired(ENTRY_GET_POS, entry);
		try {
			// The timestamp and position come from the old entry; a null payload stays null,
			// otherwise the result of m_6426_ on it is passed.
			return MODERN_ENTRY_CONSTRUCTOR.newInstance(entry.getTimestamp(), globalPos, state,
					payload == null ? null : payload.m_6426_());
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Could not update MMNM restoration payload", exception);
		}
	}

	/**
	 * Tries, in order, the DBlockPos dimension, the snapshot's level when it is a ServerLevel, and
	 * the entry's GlobalPos dimension; each step falls through on null, and the last resort is
	 * server.m_129783_(); with no running server the result is null.
	 */
	public static ServerLevel resolveRestorationLevel(ProtectedArea.RestorationEntry entry, BlockPos originalPos) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) {
			return null;
		}
		if (originalPos instanceof DBlockPos dimensionalPos) {
			ServerLevel level = server.m_129880_(dimensionalPos.getDimension());
			if (level != null) {
				return level;
			}
		}
		BlockSnapshot snapshot = getBlockSnapshot(entry);
		if (snapshot != null && snapshot.getLevel() instanceof ServerLevel level) {
			return level;
		}
		if (ENTRY_GET_POS != null && entry != null) {
			Object value = invokeRequired(ENTRY_GET_POS, entry);
			if (value instanceof GlobalPos globalPos) {
				ServerLevel level = server.m_129880_(globalPos.m_122640_());
				if (level != null) {
					return level;
				}
			}
		}
		return server.m_129783_();
	}

	public static boolean supportsProtectionToggle() {
		return AREA_IS_DISABLED != null && AREA_SET_DISABLED != null;
	}

	/**
	 * Absent isDisabled, or any result other than Boolean.TRUE, reads as not disabled.
	 */
	public static boolean isProtectionDisabled(ProtectedArea area) {
		return AREA_IS_DISABLED != null && Boolean.TRUE.equals(invokeRequired(AREA_IS_DISABLED, area));
	}

	/** Returns whether the loaded MMNM revision supports runtime toggling. */
	public static boolean setProtectionDisabled(ProtectedArea area, boolean disabled) {
		// False means the toggle is unsupported; true means the setter ran, and exceptions from it
		// propagate.
		if (AREA_SET_DISABLED == null) {
			return false;
		}
		invokeRequired(AREA_SET_DISABLED, area, disabled);
		return true;
	}

	/**
	 * Unlike the toggle, every setter throws IllegalStateException when its method is missing
	 * rather than reporting false.
	 */
	public static void setBlockDestruction(ProtectedArea area, boolean value) {
		invokeAreaSetter(area, "setBlockDestruction", boolean.class, value);
	}

	public static void setEntityDamage(ProtectedArea area, boolean value) {
		invokeAreaSetter(area, "setEntityDamage", boolean.class, value);
	}

	public static void setPlayerDamage(ProtectedArea area, boolean value) {
		invokeAreaSetter(area, "setPlayerDamage", boolean.class, value);
	}

	public static void setBlockRestoration(ProtectedArea area, boolean value) {
		invokeAreaSetter(area, "setBlockRestoration", boolean.class, value);
	}

	public static void setStatLoss(ProtectedArea area, boolean value) {
		invokeAreaSetter(area, "setStatLoss", boolean.class, value);
	}

	public static void setDeath(ProtectedArea area, boolean value) {
		invokeAreaSetter(area, "setDeath", boolean.class, value);
	}

	public static void setMobSpawns(ProtectedArea area, boolean value) {
		invokeAreaSetter(area, "setMobSpawns", boolean.class, value);
	}

	public static void setAbilitiesUsage(ProtectedArea area, boolean value) {
		invokeAreaSetter(area, "setAbilitiesUsage", boolean.class, value);
	}

	/**
	 * Int setters look up an int parameter; reflection unboxes the boxed Integer argument when
	 * invoking.
	 */
	public static void setRestoreInterval(ProtectedArea area, int value) {
		invokeAreaSetter(area, "setRestoreInterval", int.class, value);
	}

	public static void setRestoreAmount(ProtectedArea area, int value) {
		invokeAreaSetter(area, "setRestoreAmount", int.class, value);
	}

	public static void setRestoreDistance(ProtectedArea area, int value) {
		invokeAreaSetter(area, "setRestoreDistance", int.class, value);
	}

	public static void setUnconsciousTime(ProtectedArea area, int value) {
		invokeAreaSetter(area, "setUnconsciousTime", int.class, value);
	}

	/**
	 * The method is not cached, so every setter call repeats the getMethod lookup.
	 */
	private static void invokeAreaSetter(ProtectedArea area, String name, Class<?> parameterType, Object value) {
		Method method = findMethod(ProtectedArea.class, name, parameterType);
		if (method == null) {
			throw incompatible(name);
		}
		invokeRequired(method, area, value);
	}

	/**
	 * getMethod sees only public methods, inherited ones included; a missing method yields null
	 * rather than an exception.
	 */
	private static Method findMethod(Class<?> owner, String name, Class<?>... parameterTypes) {
		try {
			return owner.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException ignored) {
			return null;
		}
	}

	private static Constructor<ProtectedArea.RestorationEntry> findModernEntryConstructor() {
		try {
			return ProtectedArea.RestorationEntry.class.getConstructor(long.class, GlobalPos.class, BlockState.class,
					CompoundTag.class);
		} catch (NoSuchMethodException ignored) {
			return null;
		}
	}

	/**
	 * A RuntimeException cause is rethrown unchanged; any other cause, an Error included, is
	 * wrapped in IllegalStateException with the method name.
	 */
	private static Object invokeRequired(Method method, Object target, Object... arguments) {
		try {
			return method.invoke(target, arguments);
		} catch (IllegalAccessException exception) {
			throw new IllegalStateException("Could not access MMNM compatibility method "
					+ method.getName(), exception);
		} catch (InvocationTargetException exception) {
			Throwable cause = exception.getCause();
			if (cause instanceof RuntimeException runtimeException) {
				throw runtimeException;
			}
			throw new IllegalStateException("MMNM compatibility method failed: " + method.getName(), cause);
		}
	}

	/**
	 * Returned rather than thrown so callers write throw incompatible(...), which ends the path
	 * visibly to the compiler.
	 */
	private static IllegalStateException incompatible(String feature) {
		return new IllegalStateException("Unsupported MMNM AbilityProtection API: missing " + feature);
	}
}
