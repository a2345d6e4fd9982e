// Stand-in for net.minecraftforge.eventbus.api.Event: cancel flag (only for @Cancelable classes and their subclasses).
package net.minecraftforge.eventbus.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Event {
    /**
     * Result is declared, but this stub has no hasResult, getResult or setResult, which Forge's
     * Event provides.
     */
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }

    private static final Map<Class<?>, Boolean> CANCELABLE = new ConcurrentHashMap<>();

    private boolean canceled;

    public Event() {
    }

    public boolean isCancelable() {
        return CANCELABLE.computeIfAbsent(getClass(), c -> {
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                if (k.isAnnotationPresent(Cancelable.class)) {
                    return true;
                }
            }
            return false;
        });
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: "
                    + getClass().getCanonicalName());
        }
        this.canceled = cancel;
    }
}
