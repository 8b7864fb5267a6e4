/*
 * Hands out the managers of one running plugin and keeps what extensions register with it: a
 * management-menu opener, /clan sub-commands under a name, and management-menu buttons. The
 * getters return the managers, while the register methods and the two collection getters make up
 * the extension side.
 */
package com.valnelix.api;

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

import java.util.List;
import java.util.Map;

/**
 * The managers of one running plugin, plus the sub-commands and management-menu buttons
 * registered with it.
 */
public interface IValneLixAPI {

    ClanManager getClanManager();

    DataManager getDataManager();

    ChatInputManager getChatInputManager();

    DialogManager getDialogManager();

    RankingManager getRankingManager();

    HouseManager getHouseManager();

    TreasuryManager getTreasuryManager();

    UpgradeManager getUpgradeManager();

    RankManager getRankManager();

    EconomyManager getEconomyManager();

    LevelManager getLevelManager();

    QuestManager getQuestManager();

    LanguageManager getLanguageManager();

    /**
     * There is no getter for the opener in this interface.
     */
    void registerManagementMenuOpener(IManagementMenuOpener opener);

    /**
     * The name becomes the key under which getClanSubCommands lists the command.
     */
    void registerClanSubCommand(String name, IClanSubCommand command);

    /**
     * Never null.
     */
    Map<String, IClanSubCommand> getClanSubCommands();

    void registerManagementButton(IManagementButton button);

    /**
     * Never null; in registration order.
     */
    List<IManagementButton> getManagementButtons();

    /**
     * Saves every clan at once.
     */
    void shutdown();
}
