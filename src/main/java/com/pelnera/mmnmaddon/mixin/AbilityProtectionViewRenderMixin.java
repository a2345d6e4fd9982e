/*
 * Takes over client-side drawing of protected-area borders whenever at least one known area has
 * cuboid bounds. When there is no local player or no client area is cuboid, the original renderer
 * runs unchanged. Otherwise the original is cancelled and every area in CLIENT_AREAS is drawn
 * here. Cuboid areas are drawn from their min and max block bounds, and the rest as a cube from
 * center and size. Disabled areas get different colour values.
 */
package com.pelnera.mmnmaddon.mixin;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.pelnera.mmnmaddon.compat.MmnmCompatibility;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaShape;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.pixelatedw.mineminenomi.api.helpers.RendererHelper;
import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.handlers.protection.AbilityProtectionHandler;

@Mixin(value = AbilityProtectionHandler.class, remap = false)
public abstract class AbilityProtectionViewRenderMixin {
    @Inject(method = "renderAbilityProtections", at = @At("HEAD"), cancellable = true)
    private static void solsmmnmaddon$renderCuboidProtections(PoseStack poseStack, Camera camera, CallbackInfo ci) {
        // Returning without cancelling lets the original renderer draw every area when no cuboid
        // area is present or no local player exists.
        if (Minecraft.m_91087_().f_91074_ == null || !hasCuboidAreas()) {
            return;
        }

        // Cancelling before drawing means this method must render all areas, not only the cuboid
        // ones, or the others would not be drawn.
        ci.cancel();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        for (ProtectedArea area : AbilityProtectionHandler.CLIENT_AREAS.values()) {
            renderArea(poseStack, camera, buffer, area);
        }
    }

    /**
     * Scans client areas and stops at the first one with cuboid bounds; an empty map gives false.
     */
    private static boolean hasCuboidAreas() {
        for (ProtectedArea area : AbilityProtectionHandler.CLIENT_AREAS.values()) {
            if (AbilityProtectionAreaShape.hasCuboidBounds(area)) {
                return true;
            }
        }
        return false;
    }

    private static void renderArea(PoseStack poseStack, Camera camera, BufferBuilder buffer, ProtectedArea area) {
        boolean disabled = MmnmCompatibility.isProtectionDisabled(area);
        if (area instanceof AbilityProtectionAreaShape shape && shape.solsMmnmAddon$hasCuboidBounds()) {
            // Bounds are inclusive block coordinates, so the far edge is max + 1; e.g. minX 0 and
            // maxX 9 give center (0 + 9 + 1) / 2 = 5.0, the middle of blocks 0 to 9.
            double centerX = (shape.solsMmnmAddon$getMinX() + shape.solsMmnmAddon$getMaxX() + 1.0) / 2.0;
            double centerY = (shape.solsMmnmAddon$getMinY() + shape.solsMmnmAddon$getMaxY() + 1.0) / 2.0;
            double centerZ = (shape.solsMmnmAddon$getMinZ() + shape.solsMmnmAddon$getMaxZ() + 1.0) / 2.0;
            // Sizes are half-extents computed in int then divided as float: the same bounds give
            // (9 - 0 + 1) / 2 = 5.0, so the border spans 5.0 ± 5.0, from 0 to 10.
            float sizeX = (shape.solsMmnmAddon$getMaxX() - shape.solsMmnmAddon$getMinX() + 1) / 2.0F;
            float sizeY = (shape.solsMmnmAddon$getMaxY() - shape.solsMmnmAddon$getMinY() + 1) / 2.0F;
            float sizeZ = (shape.solsMmnmAddon$getMaxZ() - shape.solsMmnmAddon$getMinZ() + 1) / 2.0F;
            renderBorder(poseStack, camera, buffer, centerX, centerY, centerZ, sizeX, sizeY, sizeZ, disabled);
            return;
        }

        // Non-cuboid areas use getSize for all three half-extents, drawing a cube around the
        // stored center.
        renderBorder(poseStack, camera, buffer, area.getCenter().m_123341_(), area.getCenter().m_123342_(), area.getCenter().m_123343_(),
                area.getSize(), area.getSize(), area.getSize(), disabled);
    }

    private static void renderBorder(PoseStack poseStack, Camera camera, BufferBuilder buffer, double x, double y, double z,
            float sizeX, float sizeY, float sizeZ, boolean disabled) {
        // For enabled areas the colour arguments all stay 1.0; disabled areas lower the second and
        // third to 0.2 and 0.4, tinting the border.
        RendererHelper.renderAreaBorder(poseStack, camera, buffer, x, y, z, sizeX, sizeY, sizeZ,
                1.0F, disabled ? 0.2F : 1.0F, disabled ? 0.4F : 1.0F, 1.0F, 10000.0F, 10000.0F,
                RendererHelper.FORCEFIELD_LOCATION);
    }
}
