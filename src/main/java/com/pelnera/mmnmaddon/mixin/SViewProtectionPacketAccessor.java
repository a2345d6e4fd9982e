/*
 * Mixin accessor exposing the mod's protection-view packet's private areas map, keyed by string,
 * so addon code can read the protected areas that packet carries.
 */
package com.pelnera.mmnmaddon.mixin;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.packets.server.SViewProtectionPacket;

@Mixin(value = SViewProtectionPacket.class, remap = false)
public interface SViewProtectionPacketAccessor {
    @Accessor(value = "areas")
    Map<String, ProtectedArea> solsmmnmaddon$getAreas();
}
