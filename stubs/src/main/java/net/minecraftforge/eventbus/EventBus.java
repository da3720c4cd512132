// Stand-in for Forge's event bus, as small as the mod needs: the static @SubscribeEvent methods of
// registered classes, called for each posted event whose class is their parameter's type.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.eventbus.api.listener.SubscribeEvent;

public final class EventBus {
    private final Map<Class<?>, List<Method>> listeners = new HashMap<>();

    public void register(Class<?> subscriber) {
        for (Method m : subscriber.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1)
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must be static and take the event as its one parameter");
            m.setAccessible(true);
            listeners.computeIfAbsent(m.getParameterTypes()[0], k -> new ArrayList<>()).add(m);
        }
    }

    public void post(Object event) {
        // Listeners are looked up by the event's exact class, so a listener taking a supertype
        // never runs, unlike Forge's bus, which also delivers to listeners of parent event types.
        for (Method m : listeners.getOrDefault(event.getClass(), List.of())) {
            try {
                m.invoke(null, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
