/*
 * Offers three paid tactical actions for one raid in a 27-slot inventory and carries them out on
 * click. Each action's level is stored on the raid under its key prefixed with "tact_". Its costs
 * come from config under raids.upgrades.tactical.<key>.levels. A purchase spends raid shards,
 * raises the level by one and runs the action against the raid's tracked mobs or participants. It
 * then refreshes the core displays and redraws this menu. Slot 22 returns to the upgrade hub.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.managers.RaidMobAI;
import com.valnelix.models.Raid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class RaidTacticalSubMenu extends GUIMenu {

    private final ValneLix plugin;
    private final Raid raid;

    public RaidTacticalSubMenu(ValneLix plugin, Player player, Raid raid) {
        super(plugin, player, 27, plugin.getLanguageManager().getString("raids.upgrade.tactical.title"));
        this.plugin = plugin;
        this.menuKey = "raid_tactical_sub";
        this.raid = raid;
    }

    @Override
    public void setupItems() {
        inventory.clear();
        // Read once, so all three items judge affordability against the same shard count.
        int shards = raid.getShards();

        inventory.setItem(11, createTacticalItem(Material.NETHERITE_SWORD, "kill-all", shards));
        inventory.setItem(12, createTacticalItem(Material.GLOWSTONE_DUST, "highlight", shards));
        inventory.setItem(13, createTacticalItem(Material.ENDER_PEARL, "summon", shards));

        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString("raids.upgrade.menu.back_to_main"));
        back.setItemMeta(backMeta);
        inventory.setItem(22, back);

        MenuHelper.fillEmptySlots(inventory);
    }

    private ItemStack createTacticalItem(Material mat, String tactKey, int shards) {
        // The max level is the number of child keys under the levels section, or 5 when that
        // section is missing. With levels 1 to 3 configured and level 3 owned, the item shows only
        // the max-level line.
        int level = raid.getUpgradeLevel("tact_" + tactKey);
        ConfigurationSection levels = plugin.getConfig().getConfigurationSection("raids.upgrades.tactical." + tactKey + ".levels");
        int maxLevel = (levels != null) ? levels.getKeys(false).size() : 5;

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.setDisplayName(plugin.getLanguageManager().getString("raids.upgrade.tactical." + tactKey + ".name"));

        List<String> lore = new ArrayList<>();
        if (level >= maxLevel) {
            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.max_level_reached"));
        } else {
            int nextLevel = level + 1;
            String levelPath = "raids.upgrades.tactical." + tactKey + ".levels." + nextLevel;
            // Cost of the next level, 100 when unset; at level 2 of summon it reads
            // raids.upgrades.tactical.summon.levels.3.cost.
            int cost = plugin.getConfig().getInt(levelPath + ".cost", 100);

            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.current_level", "level", String.valueOf(level)));
            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.next_level", "level", String.valueOf(nextLevel)));
            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.level_cost", "cost", String.valueOf(cost)));
            // This only picks the hint text; the shard check that gates a purchase is done again
            // in buyTactical.
            if (shards >= cost) {
                lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.click_to_buy"));
            } else {
                lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.not_enough_shards"));
            }
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Returns true for the four slots this menu handles, whether or not a purchase succeeds, and
     * false for any other slot.
     */
    public boolean handleClick(int slot) {
        switch (slot) {
            case 11 -> { return buyTactical("kill-all"); }
            case 12 -> { return buyTactical("highlight"); }
            case 13 -> { return buyTactical("summon"); }
            case 22 -> {
                new RaidUpgradeMenu(plugin, player, raid).open();
                return true;
            }
            default -> { return false; }
        }
    }

    /**
     * A purchase is possible only while a config section exists for the next level. A missing
     * section is reported as max level, separately from the key count used for display.
     */
    private boolean buyTactical(String tactKey) {
        int currentLevel = raid.getUpgradeLevel("tact_" + tactKey);
        int nextLevel = currentLevel + 1;
        String levelPath = "raids.upgrades.tactical." + tactKey + ".levels." + nextLevel;

        ConfigurationSection levelSection = plugin.getConfig().getConfigurationSection(levelPath);
        if (levelSection == null) {
            player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.max_level_reached"));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }
        int cost = levelSection.getInt("cost", 100);

        // If removeShards reports failure, the method returns before the level or any mob is
        // touched.
        if (!raid.removeShards(cost)) {
            player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.not_enough_shards"));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        // The level is raised before the action runs, so it counts even when the action finds no
        // mobs or players to act on.
        raid.setUpgradeLevel("tact_" + tactKey, nextLevel);

        // Execute tactical action
        switch (tactKey) {
            case "kill-all" -> {
                RaidMobAI mobAI = plugin.getRaidManager().getRaidMobAI(raid);
                if (mobAI != null) mobAI.unregisterAll();

                Set<UUID> mobs = plugin.getRaidManager().getRaidMobs(raid);
                int killed = 0;
                if (mobs != null) {
                    Iterator<UUID> it = mobs.iterator();
                    // Every id is dropped from the tracked set, including those of dead or
                    // unloaded mobs, so the set ends up empty. Each counts toward the wave and
                    // mob tallies, as the update pass counts them; only mobs still alive count
                    // toward the kill total shown.
                    while (it.hasNext()) {
                        Entity e = Bukkit.getEntity(it.next());
                        if (e != null && !e.isDead()) {
                            e.remove();
                            killed++;
                        }
                        raid.addCurrentWaveKill();
                        raid.addMobKill();
                        it.remove();
                    }
                }
                player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.killed_all", "count", String.valueOf(killed)));
                player.playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1f, 1f);
            }
            case "highlight" -> {
                // Sets the flag on the raid and gives glowing to each mob tracked right now. The
                // effect lasts Integer.MAX_VALUE ticks, is not ambient and shows no particles.
                raid.setHighlighted(true);
                Set<UUID> mobs = plugin.getRaidManager().getRaidMobs(raid);
                if (mobs != null) {
                    for (UUID id : mobs) {
                        Entity e = Bukkit.getEntity(id);
                        if (e instanceof LivingEntity) {
                            ((LivingEntity) e).addPotionEffect(
                                new PotionEffect(PotionEffectType.GLOWING, Integer.MAX_VALUE, 1, false, false));
                        }
                    }
                }
                player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.mobs_highlighted"));
                player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1f);
            }
            case "summon" -> {
                Location coreLoc = raid.getCoreLocation();
                // Falls back to the raid center when there is no core location.
                if (coreLoc == null) coreLoc = raid.getCenterLocation();
                for (UUID pid : raid.getParticipants().keySet()) {
                    Player p = plugin.getServer().getPlayer(pid);
                    // Only online participants outside the raid zone are moved; those already
                    // inside stay where they are.
                    if (p != null && p.isOnline() && !raid.isInRaidZone(p.getLocation())) {
                        // The target is offset 5 blocks on x and z from the core. Its Y is then
                        // set to one above the highest block there so players land on the surface.
                        Location safeLoc = coreLoc.clone().add(5, 0, 5);
                        safeLoc.setY(coreLoc.getWorld().getHighestBlockYAt(safeLoc) + 1);
                        p.teleport(safeLoc);
                        p.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.summoned"));
                    }
                }
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
            }
            default -> { }
        }

        if (raid.getCore() != null) raid.getCore().updateDisplays();
        // Redraws so the lore shows the new level and the lower shard count.
        setupItems();
        return true;
    }
}
