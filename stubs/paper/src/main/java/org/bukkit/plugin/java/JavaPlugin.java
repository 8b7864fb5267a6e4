// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin (only what the plugin and the stand-in server call).
// Loader contract: call JavaPlugin.prepareNext(server, description, dataFolder, file, classLoader) on the constructing
// thread just before creating the main class with its no-arg constructor (the constructor then initialises itself),
// or construct first and call init(...) with the same arguments; then setEnabled(true) runs onEnable and
// setEnabled(false) runs onDisable. getCommand(name) hands out one PluginCommand per command (name or alias) of
// plugin.yml; the server dispatches through plugin.getCommand(label).execute(...). getResource reads from the jar
// or classes directory given as file (the class loader when file is null). The logger is named after the plugin
// and has the server's logger as parent.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin implements Plugin {

    private static final ThreadLocal<Object[]> NEXT = new ThreadLocal<>();

    private boolean isEnabled = false;
    private Server server;
    private File file;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private FileConfiguration newConfig;
    private File configFile;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    public JavaPlugin() {
        Object[] next = NEXT.get();
        // Without prepareNext the plugin stays uninitialised, with null server and description,
        // until init is called; Paper's constructor throws when the class was not loaded by its
        // plugin class loader.
        if (next != null) {
            NEXT.remove();
            init((Server) next[0], (PluginDescriptionFile) next[1], (File) next[2], (File) next[3],
                    (ClassLoader) next[4]);
        }
    }

    public static void prepareNext(Server server, PluginDescriptionFile description, File dataFolder, File file,
            ClassLoader classLoader) {
        NEXT.set(new Object[] {server, description, dataFolder, file, classLoader});
    }

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file,
            ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.classLoader = classLoader != null ? classLoader : getClass().getClassLoader();
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = new PluginLogger(this);
        commands.clear();
        for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), this);
            // Only aliases are read from each command's properties; the description, usage and
            // permission entries that Paper applies are ignored.
            Object aliases = e.getValue().get("aliases");
            if (aliases instanceof List) {
                command.setAliases(((List<?>) aliases).stream().map(String::valueOf).toList());
            } else if (aliases != null) {
                command.setAliases(List.of(aliases.toString()));
            }
            commands.put(e.getKey().toLowerCase(Locale.ROOT), command);
        }
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) {
            reloadConfig();
        }
        return newConfig;
    }

    @Override
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defConfigStream = getResource("config.yml");
        if (defConfigStream != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defConfigStream, StandardCharsets.UTF_8)));
        }
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, ex);
        }
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException(
                    "The embedded resource '" + resourcePath + "' cannot be found in " + file);
        }
        File outFile = new File(dataFolder, resourcePath);
        File outDir = outFile.getParentFile();
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        try (InputStream input = in) {
            if (!outFile.exists() || replace) {
                try (OutputStream out = new FileOutputStream(outFile)) {
                    input.transferTo(out);
                }
            } else {
                getLogger().log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile
                        + " because " + outFile.getName() + " already exists.");
            }
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    @Override
    public InputStream getResource(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }
        try {
            if (file != null && file.isDirectory()) {
                File resource = new File(file, filename);
                return resource.isFile() ? new ByteArrayInputStream(Files.readAllBytes(resource.toPath())) : null;
            }
            if (file != null && file.isFile()) {
                try (ZipFile zip = new ZipFile(file)) {
                    ZipEntry entry = zip.getEntry(filename);
                    if (entry == null) {
                        return null;
                    }
                    try (InputStream in = zip.getInputStream(entry)) {
                        return new ByteArrayInputStream(in.readAllBytes());
                    }
                }
            }
            URL url = classLoader == null ? null : classLoader.getResource(filename);
            if (url == null) {
                return null;
            }
            try (InputStream in = url.openStream()) {
                return new ByteArrayInputStream(in.readAllBytes());
            }
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Paper also resolves a label prefixed with the plugin's name and a colon; here such a label
     * finds nothing unless a command or alias is written that way.
     */
    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(alias);
        if (command == null) {
            for (PluginCommand candidate : commands.values()) {
                for (String a : candidate.getAliases()) {
                    if (a.equalsIgnoreCase(alias)) {
                        return candidate;
                    }
                }
            }
        }
        return command;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    public final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (isEnabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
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
    public final String getName() {
        return description.getName();
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
