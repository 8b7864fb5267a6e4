// Stand-in for Paper's org.bukkit.Server: players, worlds, entities, inventories and the server services.
package standin;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.paper.StandinInventory;
import standin.paper.StandinItemFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Logger;

final class StandinBukkit implements Server {
    private final StandinServer server;

    StandinBukkit(StandinServer server) {
        this.server = server;
    }

    @Override
    public Logger getLogger() {
        return server.logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(server.onlinePlayers());
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (StandinPlayer player : server.onlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int d = player.getName().length() - lower.length();
                if (d < delta) {
                    found = player;
                    delta = d;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        StandinPlayer player = server.knownPlayer(name);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandinPlayer player : server.onlinePlayers()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandinPlayer player = server.knownPlayer(name);
        return player != null ? player : new StandinOfflinePlayer(name, StandinPlayer.uuidOf(name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (StandinPlayer player : server.players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return new StandinOfflinePlayer(null, id);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return server.players.values().toArray(new OfflinePlayer[0]);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        Player player = getPlayer(uuid);
        if (player != null) {
            return player;
        }
        for (StandinWorld world : server.worlds.values()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getUniqueId().equals(uuid)) {
                    return entity;
                }
            }
        }
        return null;
    }

    @Override
    public PluginManager getPluginManager() {
        return server.pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return server.services;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(server.worlds.values());
    }

    @Override
    public World getWorld(String name) {
        return server.worlds.get(name);
    }

    @Override
    public World createWorld(WorldCreator creator) {
        // Only the creator's name is used; Paper also applies the creator's environment, type,
        // seed and generator when it creates the world.
        return server.world(creator.name());
    }

    @Override
    public File getWorldContainer() {
        return server.workDir;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException(
                    "Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandinInventory(owner, size, title);
    }

    @Override
    public ItemFactory getItemFactory() {
        return StandinItemFactory.INSTANCE;
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        StandinBossBar bar = new StandinBossBar(title, color, style);
        server.bossBars.add(bar);
        return bar;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return server.console;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Prints the dispatch line before running the command; Paper writes no such line.
        server.print("[server] dispatch " + sender.getName() + ": /" + commandLine);
        return server.commands.dispatch(sender, commandLine);
    }
}
