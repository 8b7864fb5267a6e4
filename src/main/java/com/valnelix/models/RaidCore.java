/*
 * Models a raid's destructible core as a group of entities: a beacon block display, a clickable
 * interaction hitbox, and three floating text displays for name, health and shard count. spawn()
 * creates them around the stored location, and each health change through damage(), heal() or
 * increaseMaxHealth() refreshes the texts via updateDisplays(). When damage brings health to zero,
 * the core marks itself destroyed, removes its entities with cleanup(), plays an explosion effect
 * and schedules the raid manager to end the owning raid. Players who hit the core are kept as
 * UUIDs so callers can check or count them.
 */
package com.valnelix.models;

import com.valnelix.ValneLix;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Raid Core - destructible entity
 */
public class RaidCore {

    /**
     * Owning raid; may be null, in which case the shard count reads 0 and destruction ends no
     * raid.
     */
    private final Raid raid;
    /**
     * Block position of the core, cloned in the constructor so later changes to the caller's
     * Location do not move it; entity positions are offset half a block from it.
     */
    private final Location location;
    private int maxHealth;
    private int health;
    private BlockDisplay coreDisplay;
    private TextDisplay nameDisplay;
    private TextDisplay hpDisplay;
    private TextDisplay shardDisplay;
    private Interaction interactionEntity;
    /**
     * Set once health reaches zero in damage(); after that damage() and heal() do nothing.
     */
    private boolean destroyed;

    /**
     * A set, so repeated hits by one player count once in getDamagedByCount().
     */
    private final Set<UUID> damagedBy; // Track who damaged the core

    public RaidCore(Raid raid, Location location, int maxHealth) {
        this.raid = raid;
        this.location = location.clone();
        this.maxHealth = maxHealth;
        this.health = maxHealth;
        this.destroyed = false;
        this.damagedBy = new HashSet<>();
    }

    /**
     * Spawn the core block and display
     */
    public void spawn() {
        Location baseLoc = location.clone().add(0.5, 0.5, 0.5); // Center the core block at the exact point

        // Core is just a decorative display
        coreDisplay = (BlockDisplay) location.getWorld().spawnEntity(baseLoc, EntityType.BLOCK_DISPLAY);
        // A block display has no hitbox of its own, so player clicks are caught by the separate
        // Interaction entity spawned below.
        coreDisplay.setBlock(Material.BEACON.createBlockData());
        coreDisplay.setBillboard(Display.Billboard.FIXED);
        // Zero interpolation and teleport durations make changes apply at once instead of
        // animating.
        coreDisplay.setInterpolationDuration(0);
        coreDisplay.setTeleportDuration(0);
        // A block display draws its block from its position corner, so the block is moved back
        // half a block on each axis to have its centre at baseLoc.
        coreDisplay.setTransformation(new Transformation(
                new Vector3f(-0.5f, -0.5f, -0.5f),
                new AxisAngle4f(0, 0, 0, 1),
                new Vector3f(1, 1, 1),
                new AxisAngle4f(0, 0, 0, 1)));

        // Create Interaction Entity for clicking
        interactionEntity = (Interaction) location.getWorld().spawnEntity(baseLoc, EntityType.INTERACTION);
        // The Interaction hitbox is centred horizontally on baseLoc and rises 4 blocks from it, so
        // it covers far more than the one-block beacon.
        interactionEntity.setInteractionWidth(4.0f); // 4x4 hitbox
        interactionEntity.setInteractionHeight(4.0f);
        interactionEntity.setInvulnerable(true);

        // Name display
        Location nameLoc = baseLoc.clone().add(0, 2.8, 0);
        // Texts stack above the centre: name at +2.8, health at +2.0, shards at +1.3, with scale
        // shrinking from 1.5 to 1.0 going down.
        nameDisplay = spawnText(nameLoc, getCoreName(), 1.5f, Display.Billboard.CENTER);

        // Health display
        Location hpLoc = baseLoc.clone().add(0, 2.0, 0);
        hpDisplay = spawnText(hpLoc, getHealthText(), 1.2f, Display.Billboard.CENTER);

        // Shard display
        Location shardLoc = baseLoc.clone().add(0, 1.3, 0);
        shardDisplay = spawnText(shardLoc, getShardText(), 1.0f, Display.Billboard.CENTER);
    }

    /**
     * Spawns one text display with the shared styling; the CENTER billboard turns it to face each
     * viewer, and the uniform scale sets its size.
     */
    private TextDisplay spawnText(Location loc, String text, float scale, Display.Billboard billboard) {
        TextDisplay display = (TextDisplay) loc.getWorld().spawnEntity(loc, EntityType.TEXT_DISPLAY);
        display.setText(text);
        display.setBillboard(billboard);
        display.setShadowed(true);
        display.setTextOpacity((byte) -1);
        display.setLineWidth(200);
        display.setViewRange(5.0f); // Hide from players out of range

        // No default background behind the text
        display.setDefaultBackground(false);

        // Ensure its size is fixed
        display.setTransformation(new Transformation(
                new Vector3f(0, 0, 0),
                new AxisAngle4f(0, 0, 0, 1),
                new Vector3f(scale, scale, scale),
                new AxisAngle4f(0, 0, 0, 1)));

        display.setInvulnerable(true);
        // No interpolation, so text or transform updates show immediately.
        display.setInterpolationDuration(0);
        return display;
    }

    private String getCoreName() {
        return ValneLix.getInstance().getLanguageManager().getString("raids.core.name");
    }

    /**
     * Colour follows the health percentage with strict thresholds: 60 of 100 is green, exactly 50
     * is yellow, 30 is yellow, and 25 or less is red. The template's {color}, {health} and {max}
     * placeholders are then filled in, e.g. yellow, 30 and 100.
     */
    private String getHealthText() {
        double pct = (double) health / maxHealth * 100;
        String color;
        if (pct > 50)
            color = "§a§l"; // Green bold
        else if (pct > 25)
            color = "§e§l"; // Yellow bold
        else
            color = "§c§l"; // Red bold

        String fmt = ValneLix.getInstance().getLanguageManager().getString("raids.core.health_format");
        return fmt.replace("{color}", color)
                .replace("{health}", String.valueOf(health))
                .replace("{max}", String.valueOf(maxHealth));
    }

    /**
     * Passes the shard count under the name "amount" to the language manager; the count is read
     * fresh on every call.
     */
    private String getShardText() {
        return ValneLix.getInstance().getLanguageManager().getString("raids.shards.info", "amount",
                String.valueOf(getShardCount()));
    }

    public int getShardCount() {
        return raid != null ? raid.getShards() : 0;
    }

    /**
     * Update displays
     */
    public void updateDisplays() {
        // Each text is updated only while its entity exists and is alive, so this can run before
        // spawn() or after cleanup() with no effect.
        if (nameDisplay != null && !nameDisplay.isDead()) {
            nameDisplay.setText(getCoreName());
        }
        if (hpDisplay != null && !hpDisplay.isDead()) {
            hpDisplay.setText(getHealthText());
        }
        if (shardDisplay != null && !shardDisplay.isDead()) {
            shardDisplay.setText(getShardText());
        }
    }

    /**
     * Damage the core - returns true if destroyed
     */
    public boolean damage(int amount, Player attacker) {
        // A destroyed core ignores further hits and returns false, so only the hit that ends the
        // core returns true.
        if (destroyed)
            return false;

        health -= amount;
        if (attacker != null) {
            // A null attacker still reduces health but is not recorded; the final hit's attacker
            // is recorded too.
            damagedBy.add(attacker.getUniqueId());
        }

        updateDisplays();

        // Overkill is clamped: health 10 hit for 15 becomes -5, then 0, and the core is destroyed.
        if (health <= 0) {
            health = 0;
            destroyed = true;
            destroy();
            return true;
        }
        return false;
    }

    /**
     * Heal the core
     */
    public void heal(int amount) {
        if (destroyed)
            return;
        // Clamped to maxHealth: 90 of 100 healed by 20 ends at 100.
        health = Math.min(maxHealth, health + amount);
        updateDisplays();
    }

    /**
     * Increase max and current health
     */
    public void increaseMaxHealth(int amount) {
        // Both values rise by the same amount, so the missing health is kept: 40/100 plus 50
        // becomes 90/150.
        this.maxHealth += amount;
        this.health += amount;
        updateDisplays();
    }

    /**
     * Destroy the core (finishes the raid)
     */
    public void destroy() {
        // Entities are removed first so no text or hitbox is left; the explosion has power 0 and
        // neither sets fire nor breaks blocks, so it serves only as an effect.
        cleanup();
        location.getWorld().createExplosion(location, 0f, false, false);

        if (raid != null) {
            // finishRaid runs as a task on a later server tick rather than inside this call, so
            // damage() returns to its caller before the raid is ended.
            Bukkit.getScheduler().runTask(ValneLix.getInstance(), () -> {
                ValneLix.getInstance().getRaidManager().finishRaid(raid, Raid.RaidEndReason.CORE_DESTROYED);
            });
        }
    }

    /**
     * Cleanup entities
     */
    public void cleanup() {
        // Each entity is removed only if present and alive, and all references are nulled
        // afterwards, so repeated calls do nothing and the entity getters return null.
        if (coreDisplay != null && !coreDisplay.isDead()) {
            coreDisplay.remove();
        }
        if (nameDisplay != null && !nameDisplay.isDead()) {
            nameDisplay.remove();
        }
        if (hpDisplay != null && !hpDisplay.isDead()) {
            hpDisplay.remove();
        }
        if (shardDisplay != null && !shardDisplay.isDead()) {
            shardDisplay.remove();
        }
        if (interactionEntity != null && !interactionEntity.isDead()) {
            interactionEntity.remove();
        }
        coreDisplay = null;
        nameDisplay = null;
        hpDisplay = null;
        shardDisplay = null;
        interactionEntity = null;
    }

    /**
     * Check if player damaged the core
     */
    public boolean wasDamagedBy(Player player) {
        // Matches by UUID rather than by the Player object.
        return damagedBy.contains(player.getUniqueId());
    }

    // Getters
    public double getHealthPercent() {
        // Same formula as the health text: 30 of 120 gives 25.0.
        return (double) health / maxHealth * 100;
    }

    public int getHealth() {
        return health;
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public TextDisplay getNameDisplay() {
        return nameDisplay;
    }

    public TextDisplay getHpDisplay() {
        return hpDisplay;
    }

    public TextDisplay getShardDisplay() {
        return shardDisplay;
    }

    public BlockDisplay getCoreDisplay() {
        return coreDisplay;
    }

    public Interaction getInteractionEntity() {
        return interactionEntity;
    }

    public int getDamagedByCount() {
        // Number of distinct players recorded by damage(), until clearDamagedBy() empties the set.
        return damagedBy.size();
    }

    public void clearDamagedBy() {
        damagedBy.clear();
    }

    public Location getInteractLocation() {
        // Same centre point spawn() uses for the block display and hitbox, returned as a fresh
        // copy.
        return location.clone().add(0.5, 0.5, 0.5);
    }
}
