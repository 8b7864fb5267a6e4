/*
 * Holds the per-level clan rules (member cap, upgrade cost and quest list) read from the "levels"
 * config section, with a built-in five-level table used when that section yields nothing. Upgrades
 * are gated by canUpgrade, which asks QuestManager whether every quest of the clan's current level
 * is done and compares the clan balance with the next level's cost. upgradeClan then charges the
 * cost, raises the level, clears quest progress and saves the clan. getUpgradeStatus builds the
 * localized text for the same checks, reading progress counts from QuestManager by quest index.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.Quest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.translation.GlobalTranslator;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class LevelManager {
    
    private final ValneLix plugin;
    /**
     * Keyed by level number; each LevelRequirements quest list is positional, because QuestManager
     * stores progress by index into it.
     */
    private final Map<Integer, LevelRequirements> levelRequirements;
    
    public LevelManager(ValneLix plugin) {
        this.plugin = plugin;
        this.levelRequirements = new HashMap<>();
        // Filled here so getRequirements and getMaxMembers answer from the first call.
        loadConfig();
    }
    
    /**
     * Reads the levels anew, so a level dropped from the config is gone after a reload.
     */
    public void loadConfig() {
        // Writes the bundled default config only when no config file exists yet, so an existing
        // file is left as is.
        plugin.saveDefaultConfig();
        levelRequirements.clear();
        
        ConfigurationSection levelsSection = plugin.getConfig().getConfigurationSection("levels");
        if (levelsSection != null) {
            for (String levelStr : levelsSection.getKeys(false)) {
                // Level keys must be integer strings; any other key makes parseInt throw and stops
                // the whole load.
                int level = Integer.parseInt(levelStr);
                ConfigurationSection levelSection = levelsSection.getConfigurationSection(levelStr);
                
                // A level entry without these keys gets a cap of 5 members and no upgrade cost.
                int maxMembers = levelSection.getInt("max_members", 5);
                double upgradeCost = levelSection.getDouble("upgrade_cost", 0);

                
                List<Quest> quests = new ArrayList<>();
                if (levelSection.contains("quests")) {
                    List<Map<?, ?>> questsList = levelSection.getMapList("quests");
                    for (Map<?, ?> questMap : questsList) {
                        // A quest that fails to parse comes back as null and is left out, which
                        // shifts the indices of the quests after it.
                        Quest quest = parseQuest(questMap);
                        if (quest != null) {
                            quests.add(quest);
                        }
                    }
                }
                
                levelRequirements.put(level, new LevelRequirements(maxMembers, upgradeCost, quests));
            }
        }
        
        // Used only when the config gave no level at all, as caps 5, 10, 15, 20, 25 and costs 0,
        // 5000, 15000, 30000, 0. The level 5 cost is never charged because canUpgrade stops at
        // level 5.
        if (levelRequirements.isEmpty()) {
            levelRequirements.put(1, new LevelRequirements(5, 0, new ArrayList<>()));
            levelRequirements.put(2, new LevelRequirements(10, 5000, new ArrayList<>()));
            levelRequirements.put(3, new LevelRequirements(15, 15000, new ArrayList<>()));
            levelRequirements.put(4, new LevelRequirements(20, 30000, new ArrayList<>()));
            levelRequirements.put(5, new LevelRequirements(25, 0, new ArrayList<>()));
        }
    }
    
    /**
     * Builds one Quest from a YAML map. Any exception (missing or unknown type, a target that is
     * not an Integer, an unknown mob or material name) is caught, logged as a warning and turned
     * into null.
     */
    private Quest parseQuest(Map<?, ?> questMap) {
        try {
            String typeStr = (String) questMap.get("type");
            Quest.QuestType type = Quest.QuestType.valueOf(typeStr);
            // A missing target unboxes null and throws, which the catch below handles.
            int target = (Integer) questMap.get("target");
            String description = (String) questMap.get("description");
            
            switch (type) {
                case KILL_MOBS: 
                case BREED_ANIMALS: 
                case TAME_ANIMALS:
                    if (questMap.containsKey("mob_type")) {
                        String mobTypeStr = (String) questMap.get("mob_type");
                        EntityType entityType = EntityType.valueOf(mobTypeStr);
                        return new Quest(type, target, description, entityType);
                    }
                    return new Quest(type, target, description);
                    
                case COLLECT_ITEMS: 
                case MINE_BLOCKS: 
                case PLACE_BLOCKS: 
                case EAT_FOOD: 
                case CRAFT_ITEMS: 
                case SMELT_ITEMS: 
                case PLANT_CROPS: 
                    // "item" wins over "block" when both are present; the value's text must equal
                    // a Material constant name, such as "STONE".
                    Object materialKey = questMap.containsKey("item") ? questMap.get("item") : questMap.get("block");
                    if (materialKey != null) {
                        Material material = Material.valueOf(materialKey.toString());
                        return new Quest(type, target, description, material);
                    }
                    return new Quest(type, target, description);
                    
                case KILL_PLAYERS: 
                case CATCH_FISH: 
                case ENCHANT_ITEMS: 
                case TRADE_WITH_VILLAGERS: 
                case DEAL_DAMAGE: 
                case TRAVEL_DISTANCE: 
                case BREW_POTIONS: 
                case SHEAR_SHEEP:
                    return new Quest(type, target, description);
                    
                // Types not listed above still get a quest with no material or entity filter.
                default:
                    return new Quest(type, target, description);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to parse quest: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Levels absent from the table fall back to a cap of 5 members.
     */
    public int getMaxMembers(int level) {
        LevelRequirements req = levelRequirements.get(level);
        return req != null ? req.maxMembers : 5;
    }
    
    public LevelRequirements getRequirements(int level) {
        return levelRequirements.get(level);
    }
    
    /**
     * The quests checked are those of the current level, while the cost is that of the next level.
     * With the default table, a level 2 clan holding 12000 cannot upgrade, because level 3 costs
     * 15000.
     */
    public boolean canUpgrade(Clan clan) {
        int currentLevel = clan.getLevel();
        // Level 5 is the ceiling regardless of how many levels the config defines.
        if (currentLevel >= 5) return false;
        
        int nextLevel = currentLevel + 1;
        LevelRequirements req = levelRequirements.get(nextLevel);
        if (req == null) return false;
        
        // A level with no quests counts as complete, so only the cost then decides.
        if (!plugin.getQuestManager().areAllQuestsComplete(clan)) {
            return false;
        }
        
        if (clan.getBalance() < req.upgradeCost) {
            return false;
        }
        
        return true;
    }
    
    /**
     * The same status in the given player's language.
     */
    public String getUpgradeStatus(Clan clan, Player player) {
        // The player-less overload and tryMinecraftTranslation read the language manager's
        // interaction player, so it is set before the call; it is not reset afterwards.
        plugin.getLanguageManager().setInteractionPlayer(player);
        return getUpgradeStatus(clan);
    }

    /**
     * Returns either a max-level message, a load-error message when the next level is missing, or
     * a heading followed by one line per current-level quest and a cost line.
     */
    public String getUpgradeStatus(Clan clan) {
        int currentLevel = clan.getLevel();
        if (currentLevel >= 5) {
            return plugin.getLanguageManager().getString("menus.upgrade.level.max_level");
        }
        
        int nextLevel = currentLevel + 1;
        LevelRequirements req = levelRequirements.get(nextLevel);
        if (req == null) {
            return plugin.getLanguageManager().getString("menus.upgrade.level.load_error");
        }
        
        StringBuilder status = new StringBuilder();
        status.append(plugin.getLanguageManager().getString("menus.upgrade.level.requirements_for", "level", String.valueOf(nextLevel))).append("\n");
        
        // Quests come from the current level, matching what canUpgrade and QuestManager check,
        // even though the heading names the next level.
        LevelRequirements currentReq = levelRequirements.get(currentLevel);
        if (currentReq != null && currentReq.quests != null && !currentReq.quests.isEmpty()) {
            status.append("\n").append(plugin.getLanguageManager().getString("menus.upgrade.level.quests_title")).append("\n");
            for (int i = 0; i < currentReq.quests.size(); i++) {
                Quest quest = currentReq.quests.get(i);
                // Progress is looked up by list position, so i must follow the same order
                // QuestManager used when counting.
                int progress = plugin.getQuestManager().getProgress(clan, i);
                boolean complete = progress >= quest.getTarget();
                if (complete) {
                    status.append(plugin.getLanguageManager().getString("menus.upgrade.level.quest_complete"));
                } else {
                    status.append(plugin.getLanguageManager().getString("menus.upgrade.level.quest_incomplete"));
                }
                String questDescription = getLocalizedQuestDescription(quest);
                status.append(questDescription).append(": ")
                    .append(progress).append("/").append(quest.getTarget()).append("\n");
            }
        }
        
        status.append("\n");
        if (req.upgradeCost > 0) {
            // Both values are shown with two decimals, for example a 5000 cost as "5000.00"; the
            // cost line is skipped entirely when the cost is zero.
            String balanceStr = String.format("%.2f", clan.getBalance());
            String costStr = String.format("%.2f", req.upgradeCost);
            if (clan.getBalance() >= req.upgradeCost) {
                status.append(plugin.getLanguageManager().getString("menus.upgrade.level.cost_complete", "balance", balanceStr, "cost", costStr));
            } else {
                status.append(plugin.getLanguageManager().getString("menus.upgrade.level.cost_incomplete", "balance", balanceStr, "cost", costStr));
            }
        }
        
        return status.toString();
    }
    
    /**
     * Tries a localized template keyed by quest type, with a "_with_material" or "_with_entity"
     * suffix when the quest has a filter. If the language manager marks the key as missing, the
     * config's own description is used instead.
     */
    private String getLocalizedQuestDescription(Quest quest) {
        String baseKey = "menus.quests.type." + quest.getType().name().toLowerCase();
        String description;
        
        if (quest.getMaterial() != null) {
            String materialName = getLocalizedMaterialName(quest.getMaterial());
            description = plugin.getLanguageManager().getString(baseKey + "_with_material", 
                "target", String.valueOf(quest.getTarget()),
                "material", materialName);
        } else if (quest.getEntityType() != null) {
            String entityName = getLocalizedEntityName(quest.getEntityType());
            description = plugin.getLanguageManager().getString(baseKey + "_with_entity", 
                "target", String.valueOf(quest.getTarget()),
                "entity", entityName);
        } else {
            description = plugin.getLanguageManager().getString(baseKey, 
                "target", String.valueOf(quest.getTarget()));
        }
        
        // Strings starting with this prefix are treated as the language manager's result for an
        // absent key.
        if (description.startsWith("§c[Missing:")) {
            return quest.getDescription();
        }
        return description;
    }
    
    /**
     * Tries two plugin keys, then the game's own translation, then a name built from the enum
     * constant.
     */
    private String getLocalizedMaterialName(Material material) {
        String key = "quests.materials." + material.name().toLowerCase();
        String name = plugin.getLanguageManager().getString(key);
        if (!name.startsWith("§c[Missing:")) {
            return name;
        }
        name = plugin.getLanguageManager().getString("items.materials." + material.name().toLowerCase());
        if (!name.startsWith("§c[Missing:")) {
            return name;
        }
        name = tryMinecraftTranslation(material.getTranslationKey());
        if (name != null) {
            return name;
        }
        // Last resort, for example DIAMOND_ORE becomes "Diamond ore".
        String materialName = material.name().toLowerCase().replace("_", " ");
        return materialName.substring(0, 1).toUpperCase() + materialName.substring(1);
    }
    
    private String getLocalizedEntityName(EntityType entityType) {
        String key = "quests.entities." + entityType.name().toLowerCase();
        String name = plugin.getLanguageManager().getString(key);
        if (!name.startsWith("§c[Missing:")) {
            return name;
        }
        name = tryMinecraftTranslation(entityType.getTranslationKey());
        if (name != null) {
            return name;
        }
        String entityName = entityType.name().toLowerCase().replace("_", " ");
        return entityName.substring(0, 1).toUpperCase() + entityName.substring(1);
    }
    
    /**
     * Returns null on a missing translation or any exception, so callers fall through to the next
     * naming step.
     */
    private String tryMinecraftTranslation(String translationKey) {
        try {
            Locale locale = plugin.getLanguageManager().getInteractionPlayerLocale();
            MessageFormat mf = GlobalTranslator.translator().translate(translationKey, locale);
            if (mf == null) return null;
            return mf.format(new Object[0]);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Rechecks canUpgrade and refuses any change when it fails.
     */
    public boolean upgradeClan(Clan clan) {
        if (!canUpgrade(clan)) return false;
        
        int nextLevel = clan.getLevel() + 1;
        LevelRequirements req = levelRequirements.get(nextLevel);
        if (req == null) return false;
        
        // The cost is removed before the level changes; with the default table, going from 1 to 2
        // takes 5000.
        clan.removeBalance(req.upgradeCost);
        
        clan.setLevel(nextLevel);

        // Progress is stored by quest index, so clearing it keeps old counts from crediting the
        // new level's quests at the same positions. resetProgress already saves the clan before
        // the save below.
        plugin.getQuestManager().resetProgress(clan);
        
        plugin.getDataManager().saveClan(clan);
        
        return true;
    }
    
    /**
     * One level's settings; the quest list is kept as given and its order sets the progress
     * indices.
     */
    public static class LevelRequirements {
        public final int maxMembers;
        public final double upgradeCost;
        public final List<Quest> quests;
        
        public LevelRequirements(int maxMembers, double upgradeCost, List<Quest> quests) {
            this.maxMembers = maxMembers;
            this.upgradeCost = upgradeCost;
            this.quests = quests;
        }
    }
}
