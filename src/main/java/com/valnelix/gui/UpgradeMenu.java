/*
 * Builds a 54-slot clan upgrade screen for one player. setupItems resolves the clan, either passed
 * in or the viewer's own, then builds a central level item at slot 22 whose material and text
 * depend on three states: the clan is at the top level, can upgrade now, or cannot. It also places
 * a quest-progress book at slot 31 and a back arrow at 40, and fills the rest. Member limits,
 * upgrade eligibility and requirement text come from the level manager, and per-quest completion
 * from the quest manager, so the screen shows their state at the time setupItems runs.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.managers.LevelManager;
import com.valnelix.models.Clan;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class UpgradeMenu extends GUIMenu {

    private final ValneLix plugin;
    /**
     * Clan chosen by the caller; null means setupItems looks up the viewer's own clan each time it
     * runs.
     */
    private final Clan contextClan;

    public UpgradeMenu(ValneLix plugin, Player player) {
        // Delegates with a null context clan, so this constructor always shows the viewer's own
        // clan.
        this(plugin, player, null);
    }

    public UpgradeMenu(ValneLix plugin, Player player, Clan contextClan) {
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.upgrade.title"));
        this.plugin = plugin;
        this.contextClan = contextClan;
    }

    @Override
    public void setupItems() {
        // Use context clan if provided, otherwise use player's clan
        Clan clan = contextClan != null ? contextClan : plugin.getClanManager().getPlayerClan(player.getUniqueId());

        if (clan == null) {
            player.closeInventory();
            // Reuses the treasury menu's not-in-clan key, so both menus send the same text. The
            // inventory is closed and nothing is placed.
            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.treasury.not_in_clan"));
            return;
        }

        int currentLevel = clan.getLevel();
        // Any level of 5 or above counts as the top level. A clan at 5 therefore skips the
        // next-level preview and the requirement list entirely.
        boolean isMaxLevel = currentLevel >= 5; // Máximo é nível 5
        // Eligibility is asked for even at the top level, but every branch below tests isMaxLevel
        // first, so canUpgrade only matters below 5.
        boolean canUpgrade = plugin.getLevelManager().canUpgrade(clan);

        // Central info/button item
        ItemStack levelItem;

        // The material signals the state: nether star at the top level, emerald block when the
        // upgrade is possible, redstone block otherwise. isMaxLevel is tested first, so it wins
        // over canUpgrade.
        if (isMaxLevel) {
            // Maximum level reached
            levelItem = new ItemStack(Material.NETHER_STAR);
        } else if (canUpgrade) {
            // Meets requirements for upgrade
            levelItem = new ItemStack(Material.EMERALD_BLOCK);
        } else {
            // Does not meet requirements
            levelItem = new ItemStack(Material.REDSTONE_BLOCK);
        }

        ItemMeta levelMeta = levelItem.getItemMeta();

        if (isMaxLevel) {
            // The suffix is appended after localisation, so it appears in every language. §7 is
            // the legacy gray colour code.
            levelMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.upgrade.level.level_display_max", "level", String.valueOf(currentLevel)) + " §7(MAX)");
        } else {
            levelMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.upgrade.level.level_display", "level", String.valueOf(currentLevel)));
        }

        List<String> levelLore = new ArrayList<>();
        levelLore.add(getLang("general.separator_lore"));
        levelLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.level.current", "level", String.valueOf(currentLevel)));
        // Member cap for the current level; the same lookup is repeated below for the next level
        // so the two can be compared.
        levelLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.level.max_members", "members", String.valueOf(plugin.getLevelManager().getMaxMembers(currentLevel))));
        levelLore.add("");

        if (!isMaxLevel) {
            // Only reached below the top level, so nextLevel is at most 5; e.g. a clan at level 3
            // previews level 4's member cap.
            int nextLevel = currentLevel + 1;
            levelLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.level.next", "level", String.valueOf(nextLevel)));
            levelLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.level.next_max_members", "members", String.valueOf(plugin.getLevelManager().getMaxMembers(nextLevel))));
            levelLore.add("");

            // The status arrives as one multi-line string. It is split on newlines, blank or
            // whitespace-only lines are dropped, and each kept line is indented by two spaces, so
            // "A\n\nB" yields the two lore lines "  A" and "  B".
            String status = plugin.getLevelManager().getUpgradeStatus(clan, player);
            levelLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.level.requirements_title"));
            for (String line : status.split("\n")) {
                if (!line.trim().isEmpty()) {
                    levelLore.add("  " + line);
                }
            }

            levelLore.add("");
            // The click prompt is only added when the level manager reports the clan eligible;
            // otherwise the lore just asks the player to complete the requirements.
            if (canUpgrade) {
                levelLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.level.all_requirements_completed"));
                levelLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.level.click_to_upgrade_lore"));
            } else {
                levelLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.level.complete_requirements"));
            }
        } else {
            levelLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.level.max_level"));
            levelLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.level.congratulations"));
        }

        levelLore.add(getLang("general.separator_lore"));
        levelMeta.setLore(levelLore);
        levelItem.setItemMeta(levelMeta);
        inventory.setItem(22, levelItem);

        // Quests book
        ItemStack questsItem = new ItemStack(Material.BOOK);
        ItemMeta questsMeta = questsItem.getItemMeta();
        questsMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.upgrade.quests.name_display"));

        List<String> questsLore = new ArrayList<>();
        questsLore.add(getLang("general.separator_lore"));
        questsLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.quests.description"));
        questsLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.quests.description2"));
        questsLore.add("");

        // Get requirements for current level to show quest progress
        LevelManager.LevelRequirements currentReq = plugin.getLevelManager().getRequirements(clan.getLevel());
        // A null requirements object, a null quest list and an empty list all fall through to the
        // no-quests line, so the loop below never sees a missing list.
        if (currentReq != null && currentReq.quests != null && !currentReq.quests.isEmpty()) {
            int completed = 0;
            // Quests are identified by their position in the requirements list, so completion is
            // checked for indices 0 to size-1. E.g. three quests with indices 0 and 2 complete
            // give completed 2, total 3, remaining 1.
            for (int i = 0; i < currentReq.quests.size(); i++) {
                if (plugin.getQuestManager().isQuestComplete(clan, i)) {
                    completed++;
                }
            }
            questsLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.quests.completed", "completed", String.valueOf(completed), "total", String.valueOf(currentReq.quests.size())));
            // The remaining count is only shown when it is above zero; equality switches to the
            // all-completed line instead.
            if (completed == currentReq.quests.size()) {
                questsLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.quests.all_completed"));
            } else {
                questsLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.quests.remaining", "remaining", String.valueOf(currentReq.quests.size() - completed)));
            }
        } else {
            questsLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.quests.no_quests"));
        }

        questsLore.add("");
        questsLore.add(plugin.getLanguageManager().getString(player, "menus.upgrade.quests.click_to_view"));
        questsLore.add(getLang("general.separator_lore"));
        questsMeta.setLore(questsLore);
        questsItem.setItemMeta(questsMeta);
        inventory.setItem(31, questsItem);

        // Back button
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        // The back button reuses the treasury menu's text keys, so both menus label it
        // identically.
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.treasury.back_button"));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.back"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        backItem.setItemMeta(backMeta);
        // Slot 40 matches the treasury menu's back arrow position, and the arrow sits directly
        // below the quest book in slot 31.
        inventory.setItem(40, backItem);

        // Fill empty slots
        MenuHelper.fillEmptySlots(inventory);
    }
}
