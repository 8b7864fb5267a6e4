// Stand-in for Paper's PluginManager: the loaded plugins by name, and @EventHandler dispatch by priority.
package standin;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class StandinPluginManager implements PluginManager {
    private final StandinServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Listener listener, Method method, Class<?> eventClass, EventPriority priority,
            boolean ignoreCancelled, Plugin plugin) {
    }

    StandinPluginManager(StandinServer server) {
        this.server = server;
    }

    void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin);
    }

    /** Drops the plugin's event handlers (when it is disabled). */
    void unregisterAll(Plugin plugin) {
        handlers.removeIf(h -> h.plugin == plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>();
        for (Method method : listener.getClass().getMethods()) {
            methods.add(method);
        }
        for (Method method : listener.getClass().getDeclaredMethods()) {
            methods.add(method);
        }
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()
                    || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.log("SEVERE", plugin.getName() + " attempted to register an invalid EventHandler method "
                        + method.toGenericString());
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, params[0], annotation.priority(),
                    annotation.ignoreCancelled(), plugin));
        }
    }

    @Override
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : handlers) {
            if (receives(handler, event.getClass())) {
                matching.add(handler);
            }
        }
        matching.sort(Comparator.comparingInt(h -> h.priority.ordinal()));
        for (Handler handler : matching) {
            if (handler.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            if (!handler.plugin.isEnabled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                server.logError("Could not pass event " + event.getEventName() + " to "
                        + handler.plugin.getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                server.logError("Could not pass event " + event.getEventName(), e);
            }
        }
    }

    /**
     * As in Bukkit, a handler lands in the handler list of the nearest class (its parameter type or a superclass)
     * that declares getHandlerList(), and an event reaches the handlers of its own nearest such list; so a
     * PlayerDeathEvent reaches EntityDeathEvent handlers but a PlayerTeleportEvent does not reach PlayerMoveEvent
     * handlers.
     */
    private static boolean receives(Handler handler, Class<?> eventClass) {
        return handler.eventClass.isAssignableFrom(eventClass)
                && handlerListClass(handler.eventClass) == handlerListClass(eventClass);
    }

    private static Class<?> handlerListClass(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("getHandlerList");
                return c;
            } catch (NoSuchMethodException e) {
                // keep looking in the superclass
            }
        }
        return null;
    }
}
