// Stand-in for the host's other plugins (ProtocolLib, PlaceholderAPI, Vault): present and enabled, nothing more;
// their services live in the stand-in classes of their APIs.
package standin;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Always reports itself enabled, and its lifecycle, save and reload methods do nothing, so
 * getConfig stays an empty configuration; a real JavaPlugin tracks its enabled state and reads and
 * writes config.yml in its data folder.
 */
final class HostPlugin implements Plugin {
    private final StandinServer server;
    private final PluginDescriptionFile description;
    private final FileConfiguration config = new YamlConfiguration();
    private final Logger logger;

    HostPlugin(StandinServer server, String name) {
        this.server = server;
        this.description = new PluginDescriptionFile(name, "standin", "standin." + name);
        this.logger = new PluginLogger(this);
    }

    @Override
    public File getDataFolder() {
        return new File(new File(server.workDir, "plugins"), getName());
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public FileConfiguration getConfig() {
        return config;
    }

    @Override
    public InputStream getResource(String filename) {
        return null;
    }

    @Override
    public void saveConfig() {
    }

    @Override
    public void saveDefaultConfig() {
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
    }

    @Override
    public void reloadConfig() {
    }

    @Override
    public Server getServer() {
        return server.bukkit;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public String getName() {
        return description.getName();
    }
}
