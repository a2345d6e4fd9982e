// Stand-in for MMNM's client AbilityProtectionHandler: keeps the protected areas the server sent
// (SViewProtectionPacket) and, while the view is on, draws their outlines every client tick through
// renderAbilityProtections (the target of the project's AbilityProtectionViewRenderMixin); leaving the world forgets them.
package xyz.pixelatedw.mineminenomi.handlers.protection;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import xyz.pixelatedw.mineminenomi.api.helpers.RendererHelper;
import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;

public class AbilityProtectionHandler {
    public static final Map<String, ProtectedArea> CLIENT_AREAS = new LinkedHashMap<>();
    private static boolean showAreas;

    // state turns the view on or off; an update only replaces the areas.
    public static void receive(Map<String, ProtectedArea> areas, boolean state, boolean update) {
        CLIENT_AREAS.clear();
        CLIENT_AREAS.putAll(areas);
        if (!update) {
            showAreas = state;
        }
    }

    public static boolean isShowingAreas() {
        return showAreas;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        CLIENT_AREAS.clear();
        showAreas = false;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END && showAreas && !CLIENT_AREAS.isEmpty() && Minecraft.m_91087_() != null) {
            renderAbilityProtections(new PoseStack(), Minecraft.m_91087_().camera());
        }
    }

    public static void renderAbilityProtections(PoseStack poseStack, Camera camera) {
        if (Minecraft.m_91087_() == null || Minecraft.m_91087_().f_91074_ == null) {
            return;
        }
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        for (ProtectedArea area : CLIENT_AREAS.values()) {
            boolean disabled = area.isDisabled();
            RendererHelper.renderAreaBorder(poseStack, camera, buffer, area.getCenter().m_123341_(), area.getCenter().m_123342_(),
                    area.getCenter().m_123343_(), area.getSize(), area.getSize(), area.getSize(), 1.0F, disabled ? 0.2F : 1.0F,
                    disabled ? 0.4F : 1.0F, 1.0F, 10000.0F, 10000.0F, RendererHelper.FORCEFIELD_LOCATION);
        }
    }
}
