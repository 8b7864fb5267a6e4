// Stand-in for Paper's org.bukkit.plugin.PluginLogger: named after the plugin, parented to the server's logger.
package org.bukkit.plugin;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PluginLogger extends Logger {

    public PluginLogger(Plugin context) {
        super(context.getDescription() != null ? context.getDescription().getName() : context.getClass().getName(),
                null);
        if (context.getServer() != null && context.getServer().getLogger() != null) {
            setParent(context.getServer().getLogger());
        }
        setLevel(Level.ALL);
    }
}
