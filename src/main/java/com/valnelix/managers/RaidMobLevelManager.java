/*
 * Reads raid mob tuning from the plugin config. For each spawned raid mob it picks a level from
 * the wave number, then scales max health, attack damage and movement speed by level and wave and
 * caps them. It also dresses the mob in black leather armor and gives it a visible name. The
 * chosen level is kept in a map keyed by the entity's UUID string, which the public lookup, remove
 * and clear methods work on. loadConfig runs in the constructor and can be called again to reread
 * values; applyLevelToMob always uses whatever the last load set.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class RaidMobLevelManager {

    private final ValneLix plugin;
    private int minLevel;
    private int maxLevel;
    private double healthMultiplier;
    private double damageMultiplier;
    private double speedMultiplier;
    private String nameFormat;
    private double healthPerWave;
    private double damagePerWave;

    /**
     * UUID string to the level assigned in applyLevelToMob; entries stay until removeMob or
     * clearAll drops them.
     */
    private final Map<String, Integer> mobLevels;

    public RaidMobLevelManager(ValneLix plugin) {
        this.plugin = plugin;
        this.mobLevels = new HashMap<>();
        loadConfig();
    }

    public void loadConfig() {
        ConfigurationSection config = plugin.getConfig().getConfigurationSection("raids.mob-levels");

        // When the whole mob-levels section is absent, every value takes the same default as the
        // per-key fallbacks below, and raids.waves is not read at all.
        if (config == null) {
            minLevel = 1;
            maxLevel = 50;
            healthMultiplier = 0.15;
            damageMultiplier = 0.10;
            speedMultiplier = 0.02;
            nameFormat = "§8[§7Lvl.{level}§8] §7{type}";
            healthPerWave = 0.10;
            damagePerWave = 0.05;
            return;
        }

        minLevel = config.getInt("min-level", 1);
        maxLevel = config.getInt("max-level", 50);
        healthMultiplier = config.getDouble("health-multiplier", 0.15);
        damageMultiplier = config.getDouble("damage-multiplier", 0.10);
        speedMultiplier = config.getDouble("speed-multiplier", 0.02);
        nameFormat = config.getString("name-format", "§8[§7Lvl.{level}§8] §7{type}");

        // Per-wave scaling lives in a separate raids.waves section and is read only when
        // raids.mob-levels exists.
        ConfigurationSection wavesConfig = plugin.getConfig().getConfigurationSection("raids.waves");
        if (wavesConfig != null) {
            healthPerWave = wavesConfig.getDouble("health-multiplier-per-wave", 0.10);
            damagePerWave = wavesConfig.getDouble("damage-multiplier-per-wave", 0.05);
        } else {
            healthPerWave = 0.10;
            damagePerWave = 0.05;
        }
    }

    public void applyLevelToMob(LivingEntity entity, int waveNumber) {
        int level = generateLevel(waveNumber);
        String mobId = entity.getUniqueId().toString();
        mobLevels.put(mobId, level);

        double baseHealth = entity.getMaxHealth();
        double baseDamage = getBaseAttackDamage(entity);
        double baseSpeed = getBaseSpeed(entity);

        // Each wave boost is exactly 1 on wave 1 and grows linearly after that; with the defaults,
        // wave 5 gives health 1 + 4*0.10 = 1.4 and damage 1 + 4*0.05 = 1.2.
        double waveHealthBoost = 1 + ((waveNumber - 1) * healthPerWave);
        double waveDamageBoost = 1 + ((waveNumber - 1) * damagePerWave);

        // Example with defaults, base health 20, level 5 and wave 5: 20 * (1 + 4*0.15) * 1.4 =
        // 44.8. Speed scales with level only, not with the wave.
        double health = baseHealth * (1 + ((level - 1) * healthMultiplier)) * waveHealthBoost;
        double damage = baseDamage * (1 + ((level - 1) * damageMultiplier)) * waveDamageBoost;
        double speed = baseSpeed * (1 + ((level - 1) * speedMultiplier));

        // These caps bound the results to at most 2000 health, 100 damage and speed 1.0, however
        // high the level or wave.
        health = Math.min(health, 2000);
        damage = Math.min(damage, 100);
        speed = Math.min(speed, 1.0);

        // Max health is raised first because the current health cannot be set above the maximum.
        entity.setMaxHealth(health);
        entity.setHealth(health);
        setAttackDamage(entity, damage);
        setMovementSpeed(entity, speed);

        applyRaidArmor(entity);

        entity.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, Integer.MAX_VALUE, 0, false, false));
        // Keeps the mob from despawning when no player is near.
        entity.setRemoveWhenFarAway(false);

        String mobTypeName = getMobTypeName(entity.getType());
        // Placeholders are replaced literally; a format without them is used as it stands.
        String displayName = nameFormat
                .replace("{level}", String.valueOf(level))
                .replace("{type}", mobTypeName);

        entity.setCustomName(displayName);
        entity.setCustomNameVisible(true);
    }

    /**
     * The base level is minLevel + wave - 1, capped at maxLevel, then shifted by -1, 0 or +1 and
     * clamped back into range. With min 1, wave 3 gives 2 to 4, and wave 1 gives 1 or 2 because 0
     * is clamped up.
     */
    private int generateLevel(int waveNumber) {
        int waveBasedLevel = Math.min(maxLevel, minLevel + waveNumber - 1);
        Random random = new Random();
        int variation = random.nextInt(3) - 1;
        return Math.max(minLevel, Math.min(maxLevel, waveBasedLevel + variation));
    }

    /**
     * Unknown IDs also return 1, so isRaidMob is needed to tell an untracked mob from a level-1
     * one.
     */
    public int getMobLevel(String mobId) {
        return mobLevels.getOrDefault(mobId, 1);
    }

    public boolean isRaidMob(String mobId) {
        return mobLevels.containsKey(mobId);
    }

    public void removeMob(String mobId) {
        mobLevels.remove(mobId);
    }

    public void clearAll() {
        mobLevels.clear();
    }

    /**
     * Returns the live map, so changes made through it alter the manager's tracking.
     */
    public Map<String, Integer> getMobLevels() {
        return mobLevels;
    }

    private void applyRaidArmor(LivingEntity entity) {
        if (entity.getEquipment() != null) {
            entity.getEquipment().setHelmet(createBlackArmor(Material.LEATHER_HELMET));
            entity.getEquipment().setChestplate(createBlackArmor(Material.LEATHER_CHESTPLATE));
            entity.getEquipment().setLeggings(createBlackArmor(Material.LEATHER_LEGGINGS));
            entity.getEquipment().setBoots(createBlackArmor(Material.LEATHER_BOOTS));
        }
    }

    private ItemStack createBlackArmor(Material material) {
        ItemStack item = new ItemStack(material);
        // The cast holds because only leather armor materials are passed in.
        LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
        if (meta != null) {
            meta.setColor(Color.BLACK);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The language key uses the lowercase enum name, and a result with the missing-key prefix
     * counts as absent. The fallback turns ZOMBIE_VILLAGER into "Zombie villager".
     */
    private String getMobTypeName(EntityType type) {
        String key = "raids.mob_names." + type.name().toLowerCase();
        String name = plugin.getLanguageManager().getString(key);
        if (name != null && !name.startsWith("§c[Missing:")) {
            return name;
        }
        String readable = type.name().toLowerCase().replace("_", " ");
        return readable.substring(0, 1).toUpperCase() + readable.substring(1);
    }

    /**
     * The 2.0 and 0.3 defaults only feed the calculation; the matching setters skip entities
     * without the attribute, so nothing is written for them.
     */
    private double getBaseAttackDamage(LivingEntity entity) {
        AttributeInstance attr = entity.getAttribute(Attribute.ATTACK_DAMAGE);
        return attr != null ? attr.getValue() : 2.0;
    }

    private double getBaseSpeed(LivingEntity entity) {
        AttributeInstance attr = entity.getAttribute(Attribute.MOVEMENT_SPEED);
        return attr != null ? attr.getValue() : 0.3;
    }

    private void setAttackDamage(LivingEntity entity, double damage) {
        AttributeInstance attr = entity.getAttribute(Attribute.ATTACK_DAMAGE);
        if (attr != null) {
            attr.setBaseValue(damage);
        }
    }

    private void setMovementSpeed(LivingEntity entity, double speed) {
        AttributeInstance attr = entity.getAttribute(Attribute.MOVEMENT_SPEED);
        if (attr != null) {
            attr.setBaseValue(speed);
        }
    }
}
