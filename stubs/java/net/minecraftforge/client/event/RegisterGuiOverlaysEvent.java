// Stand-in for net.minecraftforge.client.event.RegisterGuiOverlaysEvent: mod-bus event collecting HUD overlays in
// drawing order into the map the host gives (id -> overlay, drawn in map order).
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final Map<String, IGuiOverlay> overlays;

    public RegisterGuiOverlaysEvent(Map<String, IGuiOverlay> overlays) {
        this.overlays = overlays;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        if (this.overlays.containsKey(id)) {
            throw new IllegalStateException("Overlay already registered: " + id);
        }
        this.overlays.put(id, overlay);
    }
}
