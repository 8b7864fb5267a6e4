/*
 * Builds every manager except UpgradeManager in the private constructor, which is reached only
 * through initialize, and then serves them through the getters. UpgradeManager is created on the
 * first getUpgradeManager call and kept from then on. Registrations go into a plain map and list
 * held by this object, and shutdown hands saving to DataManager.
 */
package com.valnelix.api;

import com.valnelix.ValneLix;
import com.valnelix.managers.ChatInputManager;
import com.valnelix.managers.ClanManager;
import com.valnelix.managers.DataManager;
import com.valnelix.managers.DialogManager;
import com.valnelix.managers.EconomyManager;
import com.valnelix.managers.HouseManager;
import com.valnelix.managers.LanguageManager;
import com.valnelix.managers.LevelManager;
import com.valnelix.managers.QuestManager;
import com.valnelix.managers.RankManager;
import com.valnelix.managers.RankingManager;
import com.valnelix.managers.TreasuryManager;
import com.valnelix.managers.UpgradeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates and holds the core managers. Nothing built inside initialize may call back through the
 * plugin, whose API is assigned only once initialize returns; UpgradeManager does, so it is built
 * on first use.
 */
public class ValneLixAPI implements IValneLixAPI {

    private final ValneLix plugin;
    private final LanguageManager languageManager;
    private final DataManager dataManager;
    private final ClanManager clanManager;
    private final RankingManager rankingManager;
    private final HouseManager houseManager;
    private final TreasuryManager treasuryManager;
    private final ChatInputManager chatInputManager;
    private final DialogManager dialogManager;
    private final RankManager rankManager;
    private final EconomyManager economyManager;
    private final LevelManager levelManager;
    private final QuestManager questManager;
    /**
     * Not final, because it stays null until getUpgradeManager first runs.
     */
    private UpgradeManager upgradeManager;
    /**
     * Set by registerManagementMenuOpener; each call replaces the previous opener.
     */
    private IManagementMenuOpener managementMenuOpener;
    private final Map<String, IClanSubCommand> clanSubCommands = new HashMap<>();
    /**
     * An ArrayList, so the same button registered twice appears twice.
     */
    private final List<IManagementButton> managementButtons = new ArrayList<>();

    /**
     * Private so that instances come only from initialize.
     */
    private ValneLixAPI(ValneLix plugin) {
        this.plugin = plugin;
        // ChatInputManager, RankManager and EconomyManager take no plugin argument; every other
        // manager built here receives it.
        this.languageManager = new LanguageManager(plugin);
        this.dataManager = new DataManager(plugin);
        this.clanManager = new ClanManager(plugin);
        this.rankingManager = new RankingManager(plugin);
        this.houseManager = new HouseManager(plugin);
        this.treasuryManager = new TreasuryManager(plugin);
        this.chatInputManager = new ChatInputManager();
        this.dialogManager = new DialogManager(plugin);
        this.rankManager = new RankManager();
        this.economyManager = new EconomyManager();
        this.levelManager = new LevelManager(plugin);
        this.questManager = new QuestManager(plugin);
    }

    /**
     * Each call builds a fresh set of managers; it does not return an existing instance.
     */
    public static IValneLixAPI initialize(ValneLix plugin) {
        return new ValneLixAPI(plugin);
    }

    @Override
    public ClanManager getClanManager() {
        return clanManager;
    }

    @Override
    public DataManager getDataManager() {
        return dataManager;
    }

    @Override
    public ChatInputManager getChatInputManager() {
        return chatInputManager;
    }

    @Override
    public DialogManager getDialogManager() {
        return dialogManager;
    }

    @Override
    public RankingManager getRankingManager() {
        return rankingManager;
    }

    @Override
    public HouseManager getHouseManager() {
        return houseManager;
    }

    @Override
    public TreasuryManager getTreasuryManager() {
        return treasuryManager;
    }

    @Override
    public UpgradeManager getUpgradeManager() {
        // The null check makes the first call build the manager and every later call return that
        // same one.
        if (upgradeManager == null) {
            upgradeManager = new UpgradeManager(plugin);
        }
        return upgradeManager;
    }

    @Override
    public RankManager getRankManager() {
        return rankManager;
    }

    @Override
    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    @Override
    public LevelManager getLevelManager() {
        return levelManager;
    }

    @Override
    public QuestManager getQuestManager() {
        return questManager;
    }

    @Override
    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    @Override
    public void registerManagementMenuOpener(IManagementMenuOpener opener) {
        this.managementMenuOpener = opener;
    }

    @Override
    public void registerClanSubCommand(String name, IClanSubCommand command) {
        // HashMap.put replaces any command already stored under the same name.
        clanSubCommands.put(name, command);
    }

    @Override
    public Map<String, IClanSubCommand> getClanSubCommands() {
        // Returns the live map itself, so changes made through it change the registered
        // sub-commands.
        return clanSubCommands;
    }

    @Override
    public void registerManagementButton(IManagementButton button) {
        // Appends at the end, which keeps getManagementButtons in registration order.
        managementButtons.add(button);
    }

    @Override
    public List<IManagementButton> getManagementButtons() {
        // The live list, not a copy.
        return managementButtons;
    }

    @Override
    public void shutdown() {
        // Only DataManager is asked to save; no other manager is stopped or cleared here.
        dataManager.saveData();
    }
}
