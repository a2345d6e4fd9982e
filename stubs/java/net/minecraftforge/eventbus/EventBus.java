// Stand-in for Forge's event bus implementation (net.minecraftforge.eventbus.EventBus): plain reflection dispatch
// ordered by priority then registration; a cancelled event skips listeners that do not receive cancelled events.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Class<?>, Listener[]> byEventClass = new ConcurrentHashMap<>();
    private int nextOrder;

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        List<Method> found = new ArrayList<>();
        for (Class<?> k = owner; k != null && k != Object.class; k = statics ? null : k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == statics) {
                    found.add(m);
                }
            }
        }
        found.sort(Comparator.comparing(Method::getName));
        for (Method m : found) {
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
            }
            m.setAccessible(true);
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            Object instance = statics ? null : target;
            addListener(new Listener(sub.priority(), sub.receiveCanceled(), params[0], event -> invoke(m, instance, event), null));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // A lambda or method reference keeps no usable parameter type, so such a listener is tried with
        // each event and remembers the event classes its own cast rejects.
        Class<?> type = declaredAcceptType(consumer.getClass());
        // Forge works out a lambda's event type when the listener is added, but this stub cannot,
        // so an unresolved lambda is stored as listening to Event and is handed every posted
        // event, with call learning for each event class whether it really accepts it.
        addListener(new Listener(EventPriority.NORMAL, false, type == null ? Event.class : type, castConsumer(consumer), type == null ? consumer : null));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        addListener(new Listener(priority, receiveCanceled, eventType, castConsumer(consumer), null));
    }

    @Override
    public boolean post(Event event) {
        Listener[] list = this.byEventClass.get(event.getClass());
        if (list == null) {
            list = collect(event.getClass());
        }
        for (Listener listener : list) {
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            listener.call(event);
        }
        return event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + this.name + "]";
    }

    private synchronized void addListener(Listener listener) {
        listener.order = this.nextOrder++;
        this.listeners.add(listener);
        this.byEventClass.clear();
    }

    private synchronized Listener[] collect(Class<?> eventClass) {
        Listener[] list = this.listeners.stream()
                .filter(l -> l.type.isAssignableFrom(eventClass))
                .sorted(Comparator.comparingInt((Listener l) -> l.priority.ordinal()).thenComparingInt(l -> l.order))
                .toArray(Listener[]::new);
        this.byEventClass.put(eventClass, list);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Consumer<Event> castConsumer(Consumer<?> consumer) {
        return (Consumer<Event>) consumer;
    }

    private static Class<?> declaredAcceptType(Class<?> consumerClass) {
        if (consumerClass.isHidden() || consumerClass.isSynthetic()) {
            return null;
        }
        for (Class<?> k = consumerClass; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals("accept") && !m.isBridge() && m.getParameterCount() == 1
                        && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    return m.getParameterTypes()[0];
                }
            }
        }
        return null;
    }

    private static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;
        final Consumer<Event> handler;
        final Object untypedLambda;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();
        int order;

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> handler, Object untypedLambda) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.handler = handler;
            this.untypedLambda = untypedLambda;
        }

        void call(Event event) {
            if (this.untypedLambda == null || Boolean.TRUE.equals(this.accepts.get(event.getClass()))) {
                this.handler.accept(event);
                return;
            }
            if (this.accepts.containsKey(event.getClass())) {
                return;
            }
            try {
                this.handler.accept(event);
                this.accepts.put(event.getClass(), Boolean.TRUE);
            } catch (ClassCastException e) {
                // The lambda's own parameter cast runs in a hidden frame, so its failure shows this frame on top.
                StackTraceElement[] trace = e.getStackTrace();
                // Only a ClassCastException whose top frame is Listener is taken as the lambda
                // refusing the event type. A cast failure thrown inside the lambda's body is
                // rethrown, and a refused event class is never tried again for this listener.
                if (trace.length > 0 && trace[0].getClassName().equals(Listener.class.getName())) {
                    this.accepts.put(event.getClass(), Boolean.FALSE);
                    return;
                }
                throw e;
            }
        }
    }
}
