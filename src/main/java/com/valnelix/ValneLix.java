/*
 * Bootstraps a Bukkit clan plugin: on enable it fills in missing config defaults, starts the API
 * and loads data, then builds listeners, the raid managers, commands, a management-menu button and
 * timed tasks, and on disable it ends raids, removes holograms and flushes storages before
 * shutting the API down. It also caches one shared storage Inventory per clan, keyed by lowercased
 * clan name, so every viewer of a clan's storage edits the same items. Opening builds or reuses
 * that inventory, closing saves it back to the Clan and evicts it once nobody views it, and
 * reverse lookups map an inventory back to its clan. Small per-player maps keyed by UUID hold
 * admin menu state such as list pages and the member whose permissions are being edited. Most
 * getters delegate to the API object, so they work only after onEnable has assigned it.
 */
package com.valnelix;

import com.valnelix.api.ValneLixAPI;
import com.valnelix.api.IValneLixAPI;
import com.valnelix.api.IManagementMenuOpener;
import com.valnelix.api.IManagementButton;
import com.valnelix.commands.ClanCommand;
import com.valnelix.gui.ClanManagementMenu;
import com.valnelix.gui.RaidMenu;
import com.valnelix.listeners.ChunkUnloadListener;
import com.valnelix.listeners.ClanArmorListener;
import com.valnelix.listeners.ClanListener;
import com.valnelix.listeners.ClanVisualListener;
import com.valnelix.listeners.DialogClickListener;
import com.valnelix.listeners.FriendlyFireListener;
import com.valnelix.listeners.InventoryListener;
import com.valnelix.listeners.PlayerListener;
import com.valnelix.listeners.QuestListener;
import com.valnelix.listeners.RaidListener;
import com.valnelix.managers.ChatInputManager;
import com.valnelix.managers.ClanChatManager;
import com.valnelix.managers.ClanHologramManager;
import com.valnelix.managers.ClanManager;
import com.valnelix.managers.DataManager;
import com.valnelix.managers.DialogManager;
import com.valnelix.managers.EconomyManager;
import com.valnelix.managers.HouseManager;
import com.valnelix.managers.LanguageManager;
import com.valnelix.managers.LevelManager;
import com.valnelix.managers.QuestManager;
import com.valnelix.managers.RaidBossBarManager;
import com.valnelix.managers.RaidManager;
import com.valnelix.managers.RaidMobLevelManager;
import com.valnelix.managers.RaidParticleManager;
import com.valnelix.managers.RaidRewardManager;
import com.valnelix.managers.RaidZoneManager;
import com.valnelix.managers.RankManager;
import com.valnelix.managers.RankingManager;
import com.valnelix.managers.TreasuryManager;
import com.valnelix.managers.UpgradeManager;
import com.valnelix.models.Clan;
import com.valnelix.models.Raid;
import com.valnelix.placeholders.ClanPlaceholders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Implements IManagementMenuOpener so the API, after registerManagementMenuOpener(this) in
 * onEnable, can open the clan management menu through open().
 */
public class ValneLix extends JavaPlugin implements IManagementMenuOpener {
    /**
     * Assigned at the start of onEnable; getInstance returns null before that.
     */
    private static ValneLix instance;
    private IValneLixAPI api;
    private ClanArmorListener clanArmorListener;
    private ClanHologramManager hologramManager;
    private PlayerListener playerListener;
    private ClanChatManager clanChatManager;
    private RaidManager raidManager;
    private RaidBossBarManager raidBossBarManager;
    private RaidParticleManager raidParticleManager;
    private RaidZoneManager raidZoneManager;
    private RaidMobLevelManager raidMobLevelManager;
    private RaidRewardManager raidRewardManager;
    private RaidListener raidListener;
    /**
     * Holds only true values: setAdminViewingClan removes the entry instead of storing false, and
     * isAdminViewingClan treats absence as false.
     */
    private final Map<UUID, Boolean> adminViewingClanMenu = new HashMap<>();
    private final Map<UUID, String> adminEditingClanName = new HashMap<>();
    private final Map<UUID, Integer> adminClanListPage = new HashMap<>();
    private final Map<UUID, Integer> tphereClanListPage = new HashMap<>();
    /**
     * Maps an admin's UUID to the UUID of the member whose permissions menu they are editing.
     */
    private final Map<UUID, UUID> permissionsMenuTarget = new HashMap<>();
    private final Map<UUID, Integer> permissionsMenuPage = new HashMap<>();

    /**
     * One live inventory per clan, keyed by the clan name in lower case, so "Wolf" and "wolf"
     * share an entry. A clan rename must go through renameClanStorage or the cached entry no
     * longer matches the clan's name.
     */
    private final Map<String, Inventory> clanStorages = new HashMap<>();

    /**
     * Reuses the cached inventory when present, so a second opener sees the first viewer's unsaved
     * changes rather than a fresh copy from the Clan. Otherwise it builds a 54-slot inventory from
     * the clan's saved contents, puts the back button in slot 40 and caches it before opening.
     */
    public Inventory openClanStorage(Player player, Clan clan) {
        String key = clan.getName().toLowerCase();
        Inventory inv = clanStorages.get(key);
        if (inv == null) {
            String title = getLanguageManager().getString(player, "menus.storage.title", new String[]{"tag", clan.getTag()});
            inv = getServer().createInventory(null, 54, title);

            ItemStack[] contents = clan.getStorageContents();
            if (contents != null) {
                // Math.min keeps a saved array longer than 54 from overrunning the inventory; a
                // shorter one fills only its own length, e.g. 27 saved stacks fill slots 0 to 26.
                for (int i = 0; i < Math.min(contents.length, 54); i++) {
                    // Slot 40 is reserved for the back button, so any item saved there is not
                    // restored.
                    if (i == 40)
                        continue;
                    if (contents[i] != null) {
                        // Each stack is cloned, so changes in the open inventory do not alter the
                        // ItemStack objects in the clan's saved array.
                        inv.setItem(i, contents[i].clone());
                    }
                }
            }

            ItemStack backItem = new ItemStack(Material.ARROW);
            ItemMeta backMeta = backItem.getItemMeta();
            backMeta.setDisplayName(getLanguageManager().getString(player, "menus.storage.back_button"));
            List<String> backLore = new ArrayList<>();
            backLore.add(getLanguageManager().getString(player, "general.separator_lore"));
            backLore.add(getLanguageManager().getString(player, "menus.storage.back_description"));
            backLore.add(getLanguageManager().getString(player, "general.separator_lore"));
            backMeta.setLore(backLore);
            backItem.setItemMeta(backMeta);
            // Slot 40 is the fifth slot of the fifth row (40 = 4 × 9 + 4), the centre of that row;
            // saving clears this slot so the arrow is never persisted.
            inv.setItem(40, backItem);

            // The inventory is cached only after it is fully built, so later openers reuse it with
            // its button already in place.
            clanStorages.put(key, inv);
        }

        player.openInventory(inv);
        return inv;
    }

    /**
     * Returns false without saving when either argument is null; otherwise it copies the inventory
     * contents into the Clan and asks the data manager to save it.
     */
    public boolean saveClanStorage(Clan clan, Inventory inv) {
        if (clan == null || inv == null)
            return false;
        ItemStack[] contents = inv.getContents();
        // The length check guards inventories smaller than 41 slots; for the 54-slot storage it
        // always holds and the back arrow is dropped.
        if (contents.length > 40) {
            contents[40] = null;
        }
        clan.setStorageContents(contents);
        api.getDataManager().saveClan(clan);
        return true;
    }

    /**
     * Saves on every close, then decides about eviction one tick later so the check runs after the
     * close has finished. If another player still has the storage open, the cached inventory stays
     * so their view is kept.
     */
    public void handleClanStorageClose(Clan clan, Inventory inv) {
        if (clan == null || inv == null)
            return;
        saveClanStorage(clan, inv);
        // The key is taken now, at close time, so the deferred task removes the entry under the
        // name the clan had when it closed.
        final String key = clan.getName().toLowerCase();
        getServer().getScheduler().runTask(this, () -> {
            if (inv.getViewers().isEmpty()) {
                clanStorages.remove(key);
            }
        });
    }

    /**
     * Keeps an open storage cached under the clan's new name.
     */
    public void renameClanStorage(String oldName, String newName) {
        // Does nothing when no storage is cached under the old name; both names are lowercased to
        // match the cache keys.
        Inventory inv = clanStorages.remove(oldName.toLowerCase());
        if (inv != null) {
            clanStorages.put(newName.toLowerCase(), inv);
        }
    }

    /**
     * True only when a storage is cached for the clan and at least one player is viewing it.
     */
    public boolean isClanStorageOpen(Clan clan) {
        Inventory inv = clanStorages.get(clan.getName().toLowerCase());
        return inv != null && !inv.getViewers().isEmpty();
    }

    /**
     * Linear scan over the cached inventories; returns the cached instance equal to inv, or null
     * for a null or unknown inventory.
     */
    public Inventory getRegisteredClanStorage(Inventory inv) {
        if (inv == null)
            return null;
        for (Inventory registered : clanStorages.values()) {
            if (registered.equals(inv))
                return registered;
        }
        return null;
    }

    public boolean isClanStorageInventory(Inventory inv) {
        return getRegisteredClanStorage(inv) != null;
    }

    /**
     * Finds the cache key that holds inv, then resolves the clan by that lowercased name; returns
     * null if the inventory is not cached or the clan manager has no match.
     */
    public Clan getClanOfStorage(Inventory inv) {
        String key = null;
        for (Map.Entry<String, Inventory> entry : clanStorages.entrySet()) {
            if (entry.getValue().equals(inv)) {
                key = entry.getKey();
                break;
            }
        }
        return key != null ? api.getClanManager().getClan(key) : null;
    }

    @Override
    public void onEnable() {
        // Set instance
        instance = this;

        // Save default config and reload it to ensure all settings are correctly
        // loaded
        saveDefaultConfig();
        reloadConfig();

        // Ensure clan_name settings exist
        if (!getConfig().contains("clan_name")) {
            // Defaults are written only when the whole clan_name section is absent, so a partly
            // filled section keeps its values and its missing keys are not added.
            getConfig().set("clan_name.pattern", "^[a-zA-Zа-яА-Я0-9]{3,7}$");
            getConfig().set("clan_name.max_length", 7);
            getConfig().set("clan_name.invalid_message",
                    "&cНедопустимое название клана! Используйте только буквы и цифры (3-7 символов).");
            getConfig().set("clan_name.too_long_message", "&cНазвание клана не может быть длиннее 7 символов!");
        }
        
        // Ensure clan_creation settings exist
        if (!getConfig().contains("clan_creation")) {
            getConfig().set("clan_creation.enabled", true);
            getConfig().set("clan_creation.price", 1000.0);
            getConfig().set("clan_creation.not_enough_money", "&cНедостаточно денег! Требуется &e{price}$&c. У вас: &e{balance}$");
            getConfig().set("clan_creation.success", "&aКлан успешно создан за &e{price}$&a!");
        }
        
        // Ensure holograms settings exist
        if (!getConfig().contains("holograms.enabled")) {
            getConfig().set("holograms.enabled", true);
        }
        if (!getConfig().contains("holograms.format")) {
            getConfig().set("holograms.format", "%clans_player_tag%%clans_player_level%");
        }
        
        // Save the config
        saveConfig();

        // Инициализация API
        api = ValneLixAPI.initialize(this);
        // Registers this plugin as the opener, so management-menu requests reach open().
        api.registerManagementMenuOpener(this);
        // Loading reaches the managers through this plugin, so it waits until api is assigned.
        api.getDataManager().loadData();
        // The ranking update task starts only after the data load.
        api.getRankingManager().startUpdateTask();

        this.playerListener = new PlayerListener(this);
        clanArmorListener = new ClanArmorListener(this);
        hologramManager = new ClanHologramManager(this);
        // Cleanup runs right after the manager is created and before any holograms are made;
        // creation for online players is deferred further down.
        hologramManager.cleanupAllHolograms();
        clanChatManager = new ClanChatManager(this);

        // Регистрация команд
        ClanCommand clanCommand = new ClanCommand(this);
        // The clan command must be declared in the plugin descriptor, since getCommand returns
        // null for an undeclared command and enabling would fail here.
        getCommand("clan").setExecutor(clanCommand);
        getCommand("clan").setTabCompleter(clanCommand);

        // Регистрация слушателей событий
        Bukkit.getServer().getPluginManager().registerEvents(new ClanListener(this), this);
        Bukkit.getServer().getPluginManager().registerEvents(new InventoryListener(this), this);
        Bukkit.getServer().getPluginManager().registerEvents(playerListener, this);
        // The language, chat-input and dialog managers belong to the API. They are registered here
        // because event registration needs this plugin instance.
        Bukkit.getServer().getPluginManager().registerEvents(api.getLanguageManager(), this);
        Bukkit.getServer().getPluginManager().registerEvents(api.getChatInputManager(), this);
        Bukkit.getServer().getPluginManager().registerEvents(api.getDialogManager(), this);
        Bukkit.getServer().getPluginManager().registerEvents(new QuestListener(this), this);
        Bukkit.getServer().getPluginManager().registerEvents(clanArmorListener, this);
        Bukkit.getServer().getPluginManager().registerEvents(hologramManager, this);
        Bukkit.getServer().getPluginManager().registerEvents(new FriendlyFireListener(this), this);
        Bukkit.getServer().getPluginManager().registerEvents(clanChatManager, this);
        Bukkit.getServer().getPluginManager().registerEvents(new DialogClickListener(this), this);
        Bukkit.getServer().getPluginManager().registerEvents(new ClanVisualListener(this), this);
        Bukkit.getServer().getPluginManager().registerEvents(new ChunkUnloadListener(this), this);

        // Raids: the raid manager comes first, because the boss-bar manager's timer reads it.
        raidManager = new RaidManager(this);
        raidBossBarManager = new RaidBossBarManager(this);
        raidParticleManager = new RaidParticleManager(this);
        raidZoneManager = new RaidZoneManager(this);
        raidMobLevelManager = new RaidMobLevelManager(this);
        raidRewardManager = new RaidRewardManager(this);
        raidListener = new RaidListener(this);
        Bukkit.getServer().getPluginManager().registerEvents(raidListener, this);
        // Runs updateRaids every 20 ticks, about once a second at the normal 20 ticks per second,
        // starting 20 ticks after enable.
        Bukkit.getServer().getScheduler().runTaskTimer(this, raidManager::updateRaids, 20L, 20L);
        // The raids subcommand opens the raid menu for players; console and other senders get the
        // localized only_players message.
        api.registerClanSubCommand("raids", (sender, label, args) -> {
            if (sender instanceof Player) {
                new RaidMenu(this, (Player) sender).open();
            } else {
                sender.sendMessage(getLanguageManager().getStringForSender(sender, "general.only_players"));
            }
        });
        // The button's slot is stated twice: getSlot returns 34 and render writes directly into
        // slot 34, so both must change together.
        api.registerManagementButton(new IManagementButton() {
            @Override
            public int getSlot() {
                return 34;
            }

            @Override
            public void render(Inventory inventory, Player viewer, Clan clan, boolean adminMode) {
                ItemStack item = new ItemStack(Material.NETHERITE_SWORD);
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(getLanguageManager().getString(viewer, "menus.clan_management.raids.name_display"));
                meta.setLore(List.of(getLanguageManager().getString(viewer, "menus.clan_management.click_to_view")));
                item.setItemMeta(meta);
                inventory.setItem(34, item);
            }

            @Override
            public void onClick(Player player, Clan clan, boolean adminMode) {
                new RaidMenu(ValneLix.this, player).open();
            }
        });

        // Регистрация плейсхолдеров PlaceholderAPI
        Plugin papiPlugin = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI");
        if (papiPlugin != null) {
            ClanPlaceholders placeholders = new ClanPlaceholders(this);
            placeholders.registerExpansion();
        } else {
            getLogger().warning("PlaceholderAPI not found! Placeholders will not work.");
        }

        // Запуск периодического автосейва кланов
        long periodicTicks = getConfig().getLong("performance.periodic-save-interval-ticks", 6000L);
        if (periodicTicks > 0) {
            Bukkit.getServer().getScheduler().runTaskTimer(this, () -> {
                for (Clan c : api.getClanManager().getAllClans()) {
                    api.getDataManager().saveClan(c);
                }
            }, periodicTicks, periodicTicks);
        }

        // Task to create holograms for players who are already online
        Bukkit.getServer().getScheduler().runTaskLater(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                hologramManager.createHolograms(player);
            }
        }, 80L); // 4-second delay
        
        getLogger().info("ValneLix has been enabled!");
    }

    @Override
    public void onDisable() {
        if (raidManager != null) {
            // A copy of the active-raid collection is iterated, so the loop is unaffected if
            // finishing a raid changes that collection.
            for (Raid raid : new ArrayList<>(raidManager.getAllActiveRaids())) {
                raidManager.finishRaid(raid, Raid.RaidEndReason.MANUAL);
            }
            raidBossBarManager.stop();
            raidZoneManager.stopAll();
            raidParticleManager.stopAll();
            raidMobLevelManager.clearAll();
        }
        // Holograms are removed for each online player first, then a full cleanup runs.
        if (hologramManager != null) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                hologramManager.removeHolograms(player);
            }
            hologramManager.cleanupAllHologramsOnDisable();
        }

        // Сохраняем все открытые клановые инвентари и очищаем кеш
        if (api != null) {
            // Each cached storage is written back like saveClanStorage does, with slot 40 cleared,
            // but through saveClanSyncPublic. An exception is caught per entry, so one failing
            // clan is logged and the rest are still saved.
            for (Map.Entry<String, Inventory> entry : clanStorages.entrySet()) {
                try {
                    Clan clan = api.getClanManager().getClan(entry.getKey());
                    if (clan != null) {
                        ItemStack[] contents = entry.getValue().getContents();
                        if (contents.length > 40)
                            contents[40] = null;
                        clan.setStorageContents(contents);
                        api.getDataManager().saveClanSyncPublic(clan);
                    }
                } catch (Exception e) {
                    getLogger().warning("Failed to flush clan storage for " + entry.getKey() + ": " + e.getMessage());
                }
            }
            clanStorages.clear();
            // The API shuts down only after the storage flush, because the flush still needs its
            // clan and data managers.
            api.shutdown();
        }

        getLogger().info("ValneLix has been disabled!");
    }

    public static ValneLix getInstance() {
        return instance;
    }

    public IValneLixAPI getAPI() {
        return api;
    }

    @Override
    public void open(Player player, Clan clan, boolean adminMode) {
        new ClanManagementMenu(this, player, clan, adminMode).open();
    }

    /**
     * This and the other API-backed getters need api, which onEnable assigns; the listener and
     * raid getters return null until onEnable has created them.
     */
    public ClanManager getClanManager() {
        return api.getClanManager();
    }

    public DataManager getDataManager() {
        return api.getDataManager();
    }

    public RankingManager getRankingManager() {
        return api.getRankingManager();
    }

    public HouseManager getHouseManager() {
        return api.getHouseManager();
    }

    public TreasuryManager getTreasuryManager() {
        return api.getTreasuryManager();
    }

    public UpgradeManager getUpgradeManager() {
        return api.getUpgradeManager();
    }

    public ChatInputManager getChatInputManager() {
        return api.getChatInputManager();
    }

    public DialogManager getDialogManager() {
        return api.getDialogManager();
    }

    public RankManager getRankManager() {
        return api.getRankManager();
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    public EconomyManager getEconomyManager() {
        return api.getEconomyManager();
    }

    public LevelManager getLevelManager() {
        return api.getLevelManager();
    }

    public QuestManager getQuestManager() {
        return api.getQuestManager();
    }

    public ClanArmorListener getClanArmorListener() {
        return clanArmorListener;
    }

    public ClanHologramManager getHologramManager() {
        return hologramManager;
    }

    public LanguageManager getLanguageManager() {
        return api.getLanguageManager();
    }

    public ClanChatManager getClanChatManager() {
        return clanChatManager;
    }

    public RaidManager getRaidManager() {
        return raidManager;
    }

    public RaidBossBarManager getRaidBossBarManager() {
        return raidBossBarManager;
    }

    public RaidParticleManager getRaidParticleManager() {
        return raidParticleManager;
    }

    public RaidZoneManager getRaidZoneManager() {
        return raidZoneManager;
    }

    public RaidMobLevelManager getRaidMobLevelManager() {
        return raidMobLevelManager;
    }

    public RaidRewardManager getRaidRewardManager() {
        return raidRewardManager;
    }

    public RaidListener getRaidListener() {
        return raidListener;
    }

    /**
     * Called when a player leaves a dialog; nothing in the plugin reads this yet.
     */
    public void addDialogTransition(UUID playerId) {
    }

    // Методы для работы с режимом администратора
    public void setAdminViewingClan(UUID playerId, boolean viewing) {
        if (viewing) {
            adminViewingClanMenu.put(playerId, true);
        } else {
            adminViewingClanMenu.remove(playerId);
            adminEditingClanName.remove(playerId);
        }
    }

    /**
     * A null name removes the entry, so getAdminEditingClanName then returns null.
     */
    public void setAdminEditingClanName(UUID playerId, String clanName) {
        if (clanName != null) {
            adminEditingClanName.put(playerId, clanName);
        } else {
            adminEditingClanName.remove(playerId);
        }
    }

    public String getAdminEditingClanName(UUID playerId) {
        return adminEditingClanName.get(playerId);
    }

    /**
     * Players without a stored page start on page 0.
     */
    public int getAdminClanListPage(UUID player) {
        return adminClanListPage.getOrDefault(player, 0);
    }

    public void setAdminClanListPage(UUID player, int page) {
        adminClanListPage.put(player, page);
    }

    // /clan tphere: отдельная пагинация
    public int getTphereClanListPage(UUID player) {
        return tphereClanListPage.getOrDefault(player, 0);
    }

    public void setTphereClanListPage(UUID player, int page) {
        tphereClanListPage.put(player, page);
    }

    public boolean isAdminViewingClan(UUID playerId) {
        return adminViewingClanMenu.getOrDefault(playerId, false);
    }

    // Манипуляция с меню настройки прав участника
    public void setPermissionsMenuTarget(UUID admin, UUID target) {
        permissionsMenuTarget.put(admin, target);
    }

    /**
     * Returns null when no target has been set for this admin.
     */
    public UUID getPermissionsMenuTarget(UUID admin) {
        return permissionsMenuTarget.get(admin);
    }

    public void setPermissionsMenuPage(UUID admin, int page) {
        permissionsMenuPage.put(admin, page);
    }

    /**
     * Defaults to page 0 when no page has been stored for this admin.
     */
    public int getPermissionsMenuPage(UUID admin) {
        return permissionsMenuPage.getOrDefault(admin, 0);
    }
}
