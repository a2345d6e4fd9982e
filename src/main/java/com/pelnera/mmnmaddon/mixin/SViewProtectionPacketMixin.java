/*
 * Appends cuboid bounds of protected areas to the protection view packet and reads them back on
 * the other side. After the normal encode it writes a count and one entry per bounded area. After
 * the normal decode it looks each label up in the rebuilt areas map and stores the bounds there.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.data.AbilityProtectionAreaShape;

import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.packets.server.SViewProtectionPacket;

/**
 * SViewProtectionPacket にキューブ境界情報を追加するMixin。
 */
@Mixin(value = SViewProtectionPacket.class, remap = false)
public abstract class SViewProtectionPacketMixin {

    @Shadow
    private Map<String, ProtectedArea> areas;

    @Inject(method = "encode", at = @At("RETURN"))
    private void solsmmnmaddon$encodeCuboidBounds(FriendlyByteBuf buffer, CallbackInfo ci) {
        // The count is found in a separate first pass because the reader needs it before any
        // entry. For example, three areas with one bounded area write the int 1 and then one
        // entry.
        int cuboidCount = 0;
        for (ProtectedArea area : this.areas.values()) {
            if (AbilityProtectionAreaShape.hasCuboidBounds(area)) {
                cuboidCount++;
            }
        }
        buffer.writeInt(cuboidCount);
        for (ProtectedArea area : this.areas.values()) {
            if (area instanceof AbilityProtectionAreaShape shape && shape.solsMmnmAddon$hasCuboidBounds()) {
                // An entry is the label (length limit 128) followed by min X, Y, Z and then max X,
                // Y, Z. Decode reads these fields in the same order.
                buffer.m_130072_(area.getLabel(), 128);
                buffer.writeInt(shape.solsMmnmAddon$getMinX());
                buffer.writeInt(shape.solsMmnmAddon$getMinY());
                buffer.writeInt(shape.solsMmnmAddon$getMinZ());
                buffer.writeInt(shape.solsMmnmAddon$getMaxX());
                buffer.writeInt(shape.solsMmnmAddon$getMaxY());
                buffer.writeInt(shape.solsMmnmAddon$getMaxZ());
            }
        }
    }

    @Inject(method = "decode", at = @At("RETURN"))
    private static void solsmmnmaddon$decodeCuboidBounds(FriendlyByteBuf buffer, CallbackInfoReturnable<SViewProtectionPacket> cir) {
        // Fewer than 4 bytes left means no count was appended, so the packet keeps only what the
        // original decode produced.
        if (buffer.readableBytes() < 4) return;
        SViewProtectionPacket packet = cir.getReturnValue();
        Map<String, ProtectedArea> areasMap = ((SViewProtectionPacketAccessor) packet).solsmmnmaddon$getAreas();
        int cuboidCount = buffer.readInt();
        for (int i = 0; i < cuboidCount; i++) {
            // The six ints alone take 24 bytes, so fewer than 26 remaining cannot hold another
            // entry and reading stops.
            if (buffer.readableBytes() < 26) break;
            String label = buffer.m_130136_(128);
            int minX = buffer.readInt();
            int minY = buffer.readInt();
            int minZ = buffer.readInt();
            int maxX = buffer.readInt();
            int maxY = buffer.readInt();
            int maxZ = buffer.readInt();
            // An unknown label's entry is still read in full, which keeps the stream aligned, and
            // is then dropped.
            ProtectedArea area = areasMap.get(label);
            if (area != null) {
                AbilityProtectionAreaShape.setCuboidBounds(area, minX, minY, minZ, maxX, maxY, maxZ);
            }
        }
    }
}
