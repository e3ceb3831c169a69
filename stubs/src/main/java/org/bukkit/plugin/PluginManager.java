// Stand-in for the Paper API (stubs/): not the real Bukkit. Calls each @EventHandler whose
// parameter takes the event, by priority, then in the order the listeners were registered.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler meta) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler meta = m.getAnnotation(EventHandler.class);
            if (meta != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, m, meta));
            }
        }
        // A stable sort keeps registration order within one priority.
        handlers.sort(Comparator.comparing(h -> h.meta().priority()));
    }

    /** Drops every listener, as when the plug-in is disabled. */
    public synchronized void unregisterAll() {
        handlers.clear();
    }

    public void callEvent(Event event) {
        List<Handler> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(handlers);
        }
        for (Handler h : snapshot) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.meta().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                Server.LOG.error("Could not pass " + event.getClass().getSimpleName() + " to "
                        + h.listener().getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
