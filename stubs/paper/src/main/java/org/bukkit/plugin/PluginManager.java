// Stand-in for Paper's org.bukkit.plugin.PluginManager (only what the plugin and the stand-in server call).
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    Plugin getPlugin(String name);

    void callEvent(Event event);

    void registerEvents(Listener listener, Plugin plugin);
}
