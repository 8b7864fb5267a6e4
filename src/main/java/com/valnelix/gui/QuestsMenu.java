/*
 * Shows the quests required at the clan's current level, taken from the LevelManager requirements.
 * Each quest becomes a dye icon colored by how far it has progressed, with a 20-cell progress bar
 * and a localized description. Progress comes from the QuestManager by the quest's index in that
 * level's list. When there are no requirements or no quests, a single barrier at slot 22 explains
 * either that the maximum level has been reached or that the current level must be finished first.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.managers.LevelManager;
import com.valnelix.models.Clan;
import com.valnelix.models.Quest;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class QuestsMenu extends GUIMenu {
    
    private final ValneLix plugin;
    private final Clan clan;
    
    public QuestsMenu(ValneLix plugin, Player player, Clan clan) {
        // The level is built into the title once, at construction time.
        super(plugin, player, 54, 
            plugin.getLanguageManager().getString(player, "menus.quests.title",
                "level", String.valueOf(clan.getLevel())));
        this.plugin = plugin;
        this.clan = clan;
    }
    
    @Override
    public void setupItems() {
        LevelManager.LevelRequirements requirements = plugin.getLevelManager().getRequirements(clan.getLevel());
        
        // A null requirements object, a null quest list and an empty quest list all lead to the
        // same placeholder item.
        if (requirements == null || requirements.quests == null || requirements.quests.isEmpty()) {
            ItemStack noQuests = new ItemStack(Material.BARRIER);
            ItemMeta meta = noQuests.getItemMeta();
            meta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.quests.no_quests_title"));
            List<String> lore = new ArrayList<>();
            
            // Level 5 or higher is treated as the maximum level; below that, the lore asks the
            // player to complete the current level.
            if (clan.getLevel() >= 5) {
                lore.add(plugin.getLanguageManager().getString(player, "menus.quests.max_level_reached"));
                lore.add("");
                lore.add(plugin.getLanguageManager().getString(player, "menus.quests.congratulations"));
            } else {
                lore.add(plugin.getLanguageManager().getString(player, "menus.quests.complete_current"));
                lore.add(plugin.getLanguageManager().getString(player, "menus.quests.unlock_next"));
            }
            
            meta.setLore(lore);
            noQuests.setItemMeta(meta);
            inventory.setItem(22, noQuests);
        } else {
            // Display quests in allowed slots
            int[] allowedSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
            
            int questIndex = 0;
            // Only 21 slots exist, so any quest past the 21st is not shown.
            for (int i = 0; i < requirements.quests.size() && questIndex < allowedSlots.length; i++) {
                Quest quest = requirements.quests.get(i);
                // Progress is keyed by the quest's position i in requirements.quests, not by the
                // quest object itself.
                int progress = plugin.getQuestManager().getProgress(clan, i);
                // A quest counts as complete once progress reaches or passes its target.
                boolean complete = progress >= quest.getTarget();

                ItemStack questItem = createQuestItem(quest, progress, complete, plugin);
                inventory.setItem(allowedSlots[questIndex], questItem);
                questIndex++;
            }
        }
        
        // Add back button
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.quests.back_button"));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.quests.back"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        backItem.setItemMeta(backMeta);
        inventory.setItem(40, backItem);
        
        // Fill empty slots
        MenuHelper.fillEmptySlots(inventory);
    }
    
    private ItemStack createQuestItem(Quest quest, int progress, boolean complete, ValneLix plugin) {
        Material material;
        String statusColor;
        
        if (complete) {
            material = Material.LIME_DYE;
            statusColor = "§a";
        } else {
            // Incomplete quests are colored by percentage. For example, 30 of 40 is 75% and gives
            // yellow, 10 of 40 is 25% and gives orange, and 9 of 40 is 22.5% and gives red.
            double percentage = (double) progress / quest.getTarget() * 100;
            if (percentage >= 75) {
                material = Material.YELLOW_DYE;
                statusColor = "§e";
            } else if (percentage >= 25) {
                material = Material.ORANGE_DYE;
                statusColor = "§6";
            } else {
                material = Material.RED_DYE;
                statusColor = "§c";
            }
        }
        
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        // Complete quests get a bold green check mark; the others are bold in their status color.
        String prefix = complete ? "§a§l✓ " : statusColor + "§l";
        String description = getLocalizedDescription(quest, plugin);
        meta.setDisplayName(prefix + description);
        
        // Build lore
        List<String> lore = new ArrayList<>();
        lore.add(getLang("general.separator_lore"));
        
        // Progress bar visual
        int barLength = 20;
        // Filled cells are truncated toward zero. For example, 30/40 × 20 gives 15 cells, while
        // 50/40 would give 25, which the cap below cuts to 20.
        int filled = (int) ((double) progress / quest.getTarget() * barLength);
        filled = Math.min(filled, barLength); // Cap at bar length
        StringBuilder bar = new StringBuilder("§8[");
        for (int i = 0; i < barLength; i++) {
            if (i < filled) {
                bar.append(statusColor).append("█");
            } else {
                bar.append("§7█");
            }
        }
        bar.append("§8]");
        lore.add(bar.toString());
        
        // Capped at 100 so that overshooting progress never shows more than 100.0; the value is
        // shown with one decimal, for example 75.0.
        double percentage = Math.min((double) progress / quest.getTarget() * 100, 100);
        lore.add(plugin.getLanguageManager().getString(player, "menus.quests.progress",
            "color", statusColor, "progress", String.valueOf(progress), "target", String.valueOf(quest.getTarget())));
        lore.add(plugin.getLanguageManager().getString(player, "menus.quests.completed_percent",
            "color", statusColor, "percent", String.format("%.1f", percentage)));
        
        if (complete) {
            lore.add("");
            lore.add(plugin.getLanguageManager().getString(player, "menus.quests.completed"));
        } else {
            lore.add("");
            lore.add(plugin.getLanguageManager().getString(player, "menus.quests.continue_quest"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.quests.continue_quest2"));
        }
        
        lore.add(getLang("general.separator_lore"));
        meta.setLore(lore);
        item.setItemMeta(meta);
        
        return item;
    }
    
    /**
     * Get localized quest description
     */
    private String getLocalizedDescription(Quest quest, ValneLix plugin) {
        // The key comes from the lowercased enum name, and a suffix is added depending on whether
        // the quest has a material or an entity.
        String baseKey = "quests.types." + quest.getType().name().toLowerCase();
        
        // Build parameters dynamically based on what the quest has
        String description;
        // Material is checked first, so a quest that has both a material and an entity uses the
        // with_material text.
        if (quest.getMaterial() != null) {
            String materialName = getLocalizedMaterialName(quest.getMaterial(), plugin);
            description = plugin.getLanguageManager().getString(baseKey + ".with_material",
                "target", String.valueOf(quest.getTarget()),
                "material", materialName);
        } else if (quest.getEntityType() != null) {
            String entityName = getLocalizedEntityName(quest.getEntityType(), plugin);
            description = plugin.getLanguageManager().getString(baseKey + ".with_entity",
                "target", String.valueOf(quest.getTarget()),
                "entity", entityName);
        } else {
            description = plugin.getLanguageManager().getString(baseKey,
                "target", String.valueOf(quest.getTarget()));
        }
        
        // Fallback to quest's description if missing or a section
        if (description.startsWith("§c[Missing:") || description.startsWith("§c[Invalid:")) {
            return quest.getDescription();
        }
        
        return description;
    }
    
    /**
     * Get localized material name
     */
    private String getLocalizedMaterialName(Material material, ValneLix plugin) {
        String key = "quests.materials." + material.name().toLowerCase();
        String translated = plugin.getLanguageManager().getString(key);
        
        // If translation is missing, use material name as fallback
        if (translated.startsWith("§c[Missing:")) {
            String materialName = material.name().toLowerCase().replace("_", " ");
            // Example: DIAMOND_ORE becomes "diamond ore" and then "Diamond ore"; only the first
            // letter is capitalized.
            return materialName.substring(0, 1).toUpperCase() + materialName.substring(1);
        }
        
        return translated;
    }
    
    /**
     * Get localized entity name
     */
    private String getLocalizedEntityName(EntityType entityType, ValneLix plugin) {
        String key = "quests.entities." + entityType.name().toLowerCase();
        String translated = plugin.getLanguageManager().getString(key);
        
        // If translation is missing, use entity name as fallback
        if (translated.startsWith("§c[Missing:")) {
            String entityName = entityType.name().toLowerCase().replace("_", " ");
            // Same formatting as for materials; for example, CAVE_SPIDER becomes "Cave spider".
            return entityName.substring(0, 1).toUpperCase() + entityName.substring(1);
        }
        
        return translated;
    }

}
