// Stand-in for net.minecraftforge.client.event.ClientPlayerNetworkEvent: the client joining (LoggingIn) or leaving
// (LoggingOut) a server. Kept plain: no connection objects.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
