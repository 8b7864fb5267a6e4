/*
 * Tracks quest progress per clan, keyed by lowercase clan name and then by index into the quest
 * list that LevelManager holds for the clan's current level. addProgress credits every quest of
 * the given type whose material or entity filter fits, caps each count at its target and messages
 * online members when a quest first reaches it. Each update restarts a delayed save for the clan,
 * so a burst of events leads to one save. LevelManager reads these counts to gate and display
 * upgrades and clears them after an upgrade, and loadQuestProgress and getQuestProgress move the
 * counts to and from storage.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.Quest;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.translation.GlobalTranslator;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class QuestManager {
    
    private final ValneLix plugin;
    /**
     * Lowercase clan name to a map of quest index to progress count.
     */
    private final Map<String, Map<Integer, Integer>> questProgress;
    /**
     * Clan name as passed in to the scheduler task id of its pending save, used to cancel and
     * replace that save.
     */
    private final Map<String, Integer> pendingSaveTasks = new HashMap<>();
    
    public QuestManager(ValneLix plugin) {
        this.plugin = plugin;
        this.questProgress = new ConcurrentHashMap<>();
    }
    
    public void addProgress(Clan clan, Quest.QuestType type, int amount) {
        addProgress(clan, type, amount, null, null);
    }
    
    public void addProgress(Clan clan, Quest.QuestType type, int amount, Material material) {
        addProgress(clan, type, amount, material, null);
    }
    
    public void addProgress(Clan clan, Quest.QuestType type, int amount, EntityType entityType) {
        addProgress(clan, type, amount, null, entityType);
    }
    
    /**
     * Quests come from the clan's current level; with no requirements or no quest list nothing is
     * counted and no save is scheduled.
     */
    private void addProgress(Clan clan, Quest.QuestType type, int amount, Material material, EntityType entityType) {
        int level = clan.getLevel();
        LevelManager.LevelRequirements requirements = plugin.getLevelManager().getRequirements(level);
        if (requirements == null || requirements.quests == null) return;
        
        String clanName = clan.getName().toLowerCase();
        // Creates the clan's inner map on first progress so the lookup below never returns null.
        questProgress.putIfAbsent(clanName, new ConcurrentHashMap<>());
        Map<Integer, Integer> clanQuests = questProgress.get(clanName);
        
        for (int i = 0; i < requirements.quests.size(); i++) {
            Quest quest = requirements.quests.get(i);
            if (quest.getType() == type) {
                boolean matches = true;
                // For these types a quest with a material counts only a matching material. A call
                // without a material leaves matches true, so it still counts, and a quest without
                // a material accepts any material.
                if (type == Quest.QuestType.COLLECT_ITEMS || type == Quest.QuestType.MINE_BLOCKS || type == Quest.QuestType.PLACE_BLOCKS || type == Quest.QuestType.EAT_FOOD || type == Quest.QuestType.CRAFT_ITEMS || type == Quest.QuestType.SMELT_ITEMS) {
                    if (material != null && quest.getMaterial() != null) {
                        matches = quest.getMaterial() == material;
                    } else if (quest.getMaterial() == null) {
                        matches = true;
                    }
                }
                // Same rule for entity-filtered types: for example, a KILL_MOBS quest for ZOMBIE
                // counts a zombie kill or an untyped call but not a skeleton kill.
                if (type == Quest.QuestType.KILL_MOBS || type == Quest.QuestType.BREED_ANIMALS || type == Quest.QuestType.TAME_ANIMALS) {
                    if (entityType != null && quest.getEntityType() != null) {
                        matches = quest.getEntityType() == entityType;
                    } else if (quest.getEntityType() == null) {
                        matches = true;
                    }
                }
                if (matches) {
                    int current = clanQuests.getOrDefault(i, 0);
                    // Capped at the target: current 60, amount 10 and target 64 store 64.
                    int newProgress = Math.min(current + amount, quest.getTarget());
                    clanQuests.put(i, newProgress);
                    // Fires only on the update that crosses the target, because later calls find
                    // current already at the target.
                    if (current < quest.getTarget() && newProgress >= quest.getTarget()) {
                        broadcastQuestComplete(clan, quest);
                    }
                }
            }
        }

        // Scheduled after every call that passed the early return, even when no quest matched.
        scheduleDebouncedSave(clan.getName());
    }
    /**
     * Debounces saves: each call cancels the clan's pending task and starts a new one, so the save
     * runs once, after the delay from the last call.
     */
    private void scheduleDebouncedSave(String clanName) {
        int delayTicks = plugin.getConfig().getInt("performance.quest-save-debounce-ticks", 60);
        // A zero or negative setting falls back to 60 ticks.
        if (delayTicks <= 0) delayTicks = 60;
        Integer oldId = pendingSaveTasks.get(clanName);
        if (oldId != null) {
            Bukkit.getScheduler().cancelTask(oldId);
            pendingSaveTasks.remove(clanName);
        }
        // The clan is looked up by name when the task runs, so a clan that no longer exists under
        // that name is not saved.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            pendingSaveTasks.remove(clanName);
            Clan c = plugin.getClanManager().getClan(clanName);
            if (c != null) {
                plugin.getDataManager().saveClan(c);
            }
        }, delayTicks);
        pendingSaveTasks.put(clanName, task.getTaskId());
    }
    
    /**
     * Gives 0 for a clan with no stored progress or an index never credited.
     */
    public int getProgress(Clan clan, int questIndex) {
        String clanName = clan.getName().toLowerCase();
        if (!questProgress.containsKey(clanName)) {
            return 0;
        }
        return questProgress.get(clanName).getOrDefault(questIndex, 0);
    }
    
    /**
     * Drops every count of the clan, then saves it right away rather than through the debounce.
     */
    public void resetProgress(Clan clan) {
        String clanName = clan.getName().toLowerCase();
        questProgress.remove(clanName);

        plugin.getDataManager().saveClan(clan);
    }
    
    public boolean isQuestComplete(Clan clan, int questIndex) {
        LevelManager.LevelRequirements requirements = plugin.getLevelManager().getRequirements(clan.getLevel());
        if (requirements == null || requirements.quests == null || questIndex >= requirements.quests.size()) {
            return false;
        }
        
        Quest quest = requirements.quests.get(questIndex);
        return getProgress(clan, questIndex) >= quest.getTarget();
    }
    
    /**
     * A level without quests counts as all complete, which lets canUpgrade rely on the cost alone.
     */
    public boolean areAllQuestsComplete(Clan clan) {
        LevelManager.LevelRequirements requirements = plugin.getLevelManager().getRequirements(clan.getLevel());
        if (requirements == null || requirements.quests == null || requirements.quests.isEmpty()) {
            return true;
        }
        
        for (int i = 0; i < requirements.quests.size(); i++) {
            if (!isQuestComplete(clan, i)) {
                return false;
            }
        }
        
        return true;
    }
    /**
     * Only members currently online get the message, each in their own language.
     */
    private void broadcastQuestComplete(Clan clan, Quest quest) {
        for (UUID member : clan.getMembers()) {
            Player player = plugin.getServer().getPlayer(member);
            if (player != null) {
                String localizedDesc = getLocalizedQuestDescriptionFor(player, quest);
                player.sendMessage(plugin.getLanguageManager().getPlayerString(player, "quests.completed_message", "description", localizedDesc));
            }
        }
    }
    
    /**
     * Same lookup as LevelManager's description builder, but every string is fetched for the given
     * player instead of the language manager's interaction player.
     */
    private String getLocalizedQuestDescriptionFor(Player player, Quest quest) {
        String baseKey = "menus.quests.type." + quest.getType().name().toLowerCase();
        String description;
        
        if (quest.getMaterial() != null) {
            String materialName = getLocalizedMaterialNameFor(player, quest.getMaterial());
            description = plugin.getLanguageManager().getPlayerString(player, baseKey + "_with_material", 
                "target", String.valueOf(quest.getTarget()),
                "material", materialName);
        } else if (quest.getEntityType() != null) {
            String entityName = getLocalizedEntityNameFor(player, quest.getEntityType());
            description = plugin.getLanguageManager().getPlayerString(player, baseKey + "_with_entity", 
                "target", String.valueOf(quest.getTarget()),
                "entity", entityName);
        } else {
            description = plugin.getLanguageManager().getPlayerString(player, baseKey, 
                "target", String.valueOf(quest.getTarget()));
        }
        
        if (description.startsWith("§c[Missing:")) {
            return quest.getDescription();
        }
        return description;
    }
    
    private String getLocalizedMaterialNameFor(Player player, Material material) {
        String key = "quests.materials." + material.name().toLowerCase();
        String name = plugin.getLanguageManager().getPlayerString(player, key);
        if (!name.startsWith("§c[Missing:")) {
            return name;
        }
        name = plugin.getLanguageManager().getPlayerString(player, "items.materials." + material.name().toLowerCase());
        if (!name.startsWith("§c[Missing:")) {
            return name;
        }
        name = tryMinecraftTranslation(material.getTranslationKey(), player);
        if (name != null) {
            return name;
        }
        String materialName = material.name().toLowerCase().replace("_", " ");
        return materialName.substring(0, 1).toUpperCase() + materialName.substring(1);
    }
    
    private String getLocalizedEntityNameFor(Player player, EntityType entityType) {
        String key = "quests.entities." + entityType.name().toLowerCase();
        String name = plugin.getLanguageManager().getPlayerString(player, key);
        if (!name.startsWith("§c[Missing:")) {
            return name;
        }
        name = tryMinecraftTranslation(entityType.getTranslationKey(), player);
        if (name != null) {
            return name;
        }
        String entityName = entityType.name().toLowerCase().replace("_", " ");
        return entityName.substring(0, 1).toUpperCase() + entityName.substring(1);
    }
    
    private String tryMinecraftTranslation(String translationKey, Player player) {
        try {
            // Player locales use underscores, such as "en_us", while forLanguageTag expects
            // "en-us"; any failure yields null so the caller builds a name from the enum.
            Locale locale = Locale.forLanguageTag(player.getLocale().replace("_", "-"));
            MessageFormat mf = GlobalTranslator.translator().translate(translationKey, locale);
            if (mf == null) return null;
            return mf.format(new Object[0]);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Replaces any counts held for the clan with a copy of the given map.
     */
    public void loadQuestProgress(String clanName, Map<Integer, Integer> progress) {
        questProgress.put(clanName.toLowerCase(), new ConcurrentHashMap<>(progress));
    }
    
    /**
     * Moves the clan's progress to its new name.
     */
    public void renameClan(String oldName, String newName) {
        // Nothing is moved when the old name has no progress.
        Map<Integer, Integer> progress = questProgress.remove(oldName.toLowerCase());
        if (progress != null) {
            questProgress.put(newName.toLowerCase(), progress);
        }
    }
    
    /**
     * Returns the stored map itself when one exists; otherwise a new empty map that is not kept,
     * so writing to it changes nothing.
     */
    public Map<Integer, Integer> getQuestProgress(String clanName) {
        return questProgress.getOrDefault(clanName.toLowerCase(), new HashMap<>());
    }
}
