/*
 * Builds a 27-slot menu where a raid's shards buy timed potion buffs for its fighters, and handles
 * clicks on it. setupItems draws four buff items in slots 10 to 13 and a back arrow in slot 22.
 * createBuffItem works out each item's lore from the raid's stored level and the config's level
 * sections. handleClick maps the same slots to buyBuff, which charges shards, raises the stored
 * level, applies the effect to participants and then calls setupItems again. The slot numbers in
 * setupItems and handleClick must be kept in step.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Raid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class RaidBuffSubMenu extends GUIMenu {

    private final ValneLix plugin;
    private final Raid raid;

    public RaidBuffSubMenu(ValneLix plugin, Player player, Raid raid) {
        super(plugin, player, 27, plugin.getLanguageManager().getString("raids.upgrade.buff.title"));
        this.plugin = plugin;
        this.menuKey = "raid_buff_sub";
        this.raid = raid;
    }

    @Override
    public void setupItems() {
        // Clearing first lets a redraw after a purchase replace every slot, including the filler
        // that fillEmptySlots adds at the end.
        inventory.clear();
        // Shards are read once here and passed to each item, so all four lores judge affordability
        // against the same balance.
        int shards = raid.getShards();

        // Render buff purchase items
        inventory.setItem(10, createBuffItem(Material.SHIELD, "resistance", PotionEffectType.RESISTANCE, shards));
        inventory.setItem(11, createBuffItem(Material.GOLDEN_APPLE, "regeneration", PotionEffectType.REGENERATION, shards));
        inventory.setItem(12, createBuffItem(Material.DIAMOND_SWORD, "strength", PotionEffectType.STRENGTH, shards));
        inventory.setItem(13, createBuffItem(Material.FEATHER, "speed", PotionEffectType.SPEED, shards));

        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString("raids.upgrade.menu.back_to_main"));
        back.setItemMeta(backMeta);
        inventory.setItem(22, back);

        MenuHelper.fillEmptySlots(inventory);
    }

    private ItemStack createBuffItem(Material mat, String buffKey, PotionEffectType effectType, int shards) {
        // Stored levels are keyed "buff_" plus the config key, so the resistance buff is kept
        // under buff_resistance.
        int level = raid.getUpgradeLevel("buff_" + buffKey);
        ConfigurationSection levels = plugin.getConfig().getConfigurationSection("raids.upgrades.battle." + buffKey + ".levels");
        // The maximum is the number of child keys under levels, not the largest key: keys 1, 2 and
        // 3 give 3, and a raid at level 3 sees the max-level line. With no levels section the menu
        // assumes 5.
        int maxLevel = levels != null ? levels.getKeys(false).size() : 5;

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        String displayName = plugin.getLanguageManager().getString("raids.upgrade.buff." + buffKey + ".name");
        // HIDE_ATTRIBUTES keeps vanilla attribute lines, such as the diamond sword's attack
        // damage, out of the tooltip.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.setDisplayName(displayName);

        List<String> lore = new ArrayList<>();
        if (level >= maxLevel) {
            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.max_level_reached"));
        } else {
            int nextLevel = level + 1;
            String levelPath = "raids.upgrades.battle." + buffKey + ".levels." + nextLevel;
            // These fallbacks shape the lore text. The purchase falls back to the same cost.
            int cost = plugin.getConfig().getInt(levelPath + ".cost", 30);
            int amplifier = plugin.getConfig().getInt(levelPath + ".amplifier", 1);
            // With no level config at all, the lore shows amplifier 1 and 60 seconds next to a
            // cost of 30.
            int duration = plugin.getConfig().getInt(levelPath + ".duration", 60);

            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.current_level",
                    "level", String.valueOf(level)));
            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.next_level",
                    "level", String.valueOf(nextLevel)));
            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.level_effect_buff",
                    "effect", amplifier + " / " + duration + "s"));
            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.level_cost",
                    "cost", String.valueOf(cost)));

            // Only the hint line depends on shards, and the item itself looks the same either way;
            // the real payment check is in buyBuff.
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
     * Returns true for all five handled slots, even when a purchase is refused, and false for
     * every other slot.
     */
    public boolean handleClick(int slot) {
        switch (slot) {
            case 10: return buyBuff("resistance", PotionEffectType.RESISTANCE);
            case 11: return buyBuff("regeneration", PotionEffectType.REGENERATION);
            case 12: return buyBuff("strength", PotionEffectType.STRENGTH);
            case 13: return buyBuff("speed", PotionEffectType.SPEED);
            case 22:
                new RaidUpgradeMenu(plugin, player, raid).open();
                return true;
            default: return false;
        }
    }

    private boolean buyBuff(String buffKey, PotionEffectType effectType) {
        int currentLevel = raid.getUpgradeLevel("buff_" + buffKey);
        int nextLevel = currentLevel + 1;
        String levelPath = "raids.upgrades.battle." + buffKey + ".levels." + nextLevel;

        // Buying stops when the config has no section for the next level number. With levels 1 to
        // 4 defined, a raid at level 4 looks up levels.5 and gets the max-level message and the
        // refusal sound.
        ConfigurationSection levelSection = plugin.getConfig().getConfigurationSection(levelPath);
        if (levelSection == null) {
            player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.max_level_reached"));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return true;
        }

        int cost = levelSection.getInt("cost", 30);
        int amplifier = levelSection.getInt("amplifier");
        int duration = levelSection.getInt("duration");

        // removeShards both checks and deducts. On false the level is left untouched, because it
        // is only raised after a successful payment.
        if (!raid.removeShards(cost)) {
            player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.not_enough_shards"));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return true;
        }

        raid.setUpgradeLevel("buff_" + buffKey, nextLevel);

        // Apply effect to online raid participants inside the raid zone
        for (UUID pid : raid.getParticipants().keySet()) {
            Player p = plugin.getServer().getPlayer(pid);
            if (p != null && p.isOnline() && raid.isInRaidZone(p.getLocation())) {
                // Potion durations are in ticks at 20 per second, so 60 seconds becomes 1200
                // ticks. Amplifier 0 is level I, so amplifier 1 gives level II. The flags make the
                // effect non-ambient with particles shown.
                p.addPotionEffect(new PotionEffect(effectType, duration * 20, amplifier, false, true));
                p.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.buff_applied",
                        "buff", plugin.getLanguageManager().getString("raids.upgrade.buff." + buffKey + ".name")));
            }
        }

        player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.0f);

        // Update displays if core exists
        if (raid.getCore() != null) {
            // This runs after the shard and level changes above, so the core's displays are
            // redrawn with the new state.
            raid.getCore().updateDisplays();
        }

        // Redraws this open menu in place, so the clicked item moves on to its next level and
        // every lore reflects the lower shard count.
        setupItems();
        return true;
    }
}
