/*
 * Steers one raid's registered mobs from a shared repeating task that starts with the first
 * registration and runs every 3 ticks. Each run drops dead or missing mobs. For each live mob it
 * then checks whether the mob is stuck or outside the raid radius, follows a still-valid aggro
 * target, and otherwise chases the nearest participant or walks to the core and hits it. Per-mob
 * state lives in maps keyed by entity UUID. The players-in-zone list and the wave damage
 * multiplier are cached across runs. Ending the raid or destroying the core makes the task clear
 * everything and stop itself.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Controls raid mob AI to prevent them from wandering out of raid zone.
 */
public class RaidMobAI {
    
    private final ValneLix plugin;
    private final Raid raid;
    /**
     * Mobs the task iterates; the maps below hold per-mob data under the same ids and are cleared
     * through cleanupMobData when a mob leaves this set.
     */
    private final Set<UUID> registeredMobs;
    private final Map<UUID, MobState> mobStates;
    /**
     * Epoch milliseconds until which a mob keeps chasing the player stored for it in
     * mobTargetPlayer.
     */
    private final Map<UUID, Long> mobAggroEndTime;
    private final Map<UUID, UUID> mobTargetPlayer;
    /**
     * Counted in task runs, not ticks: an attack sets it to 6, and each later attack attempt in
     * range lowers it by one.
     */
    private final Map<UUID, Integer> mobAttackCooldown;
    private BukkitTask raidTask;

    // Performance: cache players inside raid zone (refreshed every PLAYER_CACHE_TTL ms)
    private List<Player> cachedPlayersInZone;
    /**
     * Starts at 0, so the first refresh always rebuilds the list.
     */
    private long lastPlayerCacheTime;
    private static final long PLAYER_CACHE_TTL = 1000L;

    // Performance: cache wave-based multipliers (invalidated on wave change)
    private double cachedDmgMultiplier;
    /**
     * Starts at wave 1 with multiplier 1.0, which matches what the formula gives for wave 1, so
     * nothing is recomputed until the wave changes.
     */
    private int cachedWave;

    /**
     * Per-mob stuck tracking, updated once per task run in processMob.
     */
    private static class MobState {
        int stuckTicks = 0;
        Location lastLocation;
    }
    
    public RaidMobAI(ValneLix plugin, Raid raid) {
        this.plugin = plugin;
        this.raid = raid;
        this.registeredMobs = new HashSet<>();
        this.mobStates = new HashMap<>();
        this.mobAggroEndTime = new HashMap<>();
        this.mobTargetPlayer = new HashMap<>();
        this.mobAttackCooldown = new HashMap<>();
        this.cachedDmgMultiplier = 1.0;
        this.cachedWave = 1;
    }
    
    /**
     * Registers a mob for AI control.
     */
    public void registerMob(LivingEntity mob) {
        // Without a core location there is nothing to steer toward, so the mob is not registered
        // and no task starts.
        if (raid.getCoreLocation() == null) return;
        UUID mobId = mob.getUniqueId();
        registeredMobs.add(mobId);
        // Registering the same mob again resets its stuck tracking and attack cooldown.
        mobStates.put(mobId, new MobState());
        mobAttackCooldown.put(mobId, 0);

        if (mob instanceof Mob mobEntity) {
            // Make sure the mob's AI is active
            mobEntity.setAware(true);
            // Prevent mobs from picking up items
            mobEntity.setCanPickupItems(false);
            // Clear any existing target
            mobEntity.setTarget(null);
        }

        // Piglins: prevent despawning when far away
        if (mob.getType() == EntityType.PIGLIN) {
            mob.setRemoveWhenFarAway(false);
        }
        
        // Start task if not running
        if (raidTask == null || raidTask.isCancelled()) {
            // unregisterAll sets the task to null, so a later registration starts a fresh task.
            startTask();
        }
    }
    
    private void startTask() {
        raidTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The task cancels itself through unregisterAll, which also nulls raidTask so
                // registerMob can start it again.
                if (!raid.isActive() || raid.isCoreDestroyed()) {
                    unregisterAll();
                    return;
                }

                Location currentCore = raid.getCoreLocation();
                if (currentCore == null) return;

                // Recalculate wave multipliers only when wave changes
                int wave = raid.getCurrentWave();
                if (wave != cachedWave) {
                    cachedWave = wave;
                    // Linear in the wave number: with the default 0.05, wave 1 gives 1.0 and wave
                    // 5 gives 1.0 + 4 × 0.05 = 1.2.
                    cachedDmgMultiplier = 1.0 + (wave - 1) * plugin.getConfig().getDouble("raids.waves.damage-multiplier-per-wave", 0.05);
                }

                // Refresh player cache at most once per PLAYER_CACHE_TTL
                refreshPlayerCache();

                Iterator<UUID> it = registeredMobs.iterator();
                while (it.hasNext()) {
                    UUID mobId = it.next();
                    // getEntity returns null when no loaded entity has this UUID, which fails the
                    // instanceof test below and drops the mob.
                    Entity raw = plugin.getServer().getEntity(mobId);

                    if (!(raw instanceof LivingEntity mob)) {
                        cleanupMobData(mobId);
                        // Removal goes through the iterator so the set can shrink while it is
                        // being walked.
                        it.remove();
                        continue;
                    }

                    if (mob.isDead() || !mob.isValid()) {
                        cleanupMobData(mobId);
                        it.remove();
                        continue;
                    }

                    // refreshPlayerCache ran earlier in this run, so findNearestTargetPlayer
                    // always sees a non-null list.
                    processMob(mob, mobId, currentCore);
                }
            }
        }.runTaskTimer(plugin, 0L, 3L);
    }

    /**
     * Refresh the players-in-zone cache if TTL has expired.
     */
    private void refreshPlayerCache() {
        long now = System.currentTimeMillis();
        // The list is kept for up to one second, about seven runs of the task at normal tick rate.
        // Players in it can die or log out meanwhile, so readers recheck that.
        if (now - lastPlayerCacheTime > PLAYER_CACHE_TTL || cachedPlayersInZone == null) {
            List<Player> inZone = new ArrayList<>();
            // Only players who are in the core's world, inside the zone and registered as
            // participants count, so bystanders are never picked by findNearestTargetPlayer.
            for (Player player : raid.getCoreLocation().getWorld().getPlayers()) {
                if (player.isOnline() && !player.isDead()
                        && raid.isInRaidZone(player.getLocation())
                        && raid.getParticipant(player.getUniqueId()) != null) {
                    inZone.add(player);
                }
            }
            cachedPlayersInZone = inZone;
            lastPlayerCacheTime = now;
        }
    }
    
    private void processMob(LivingEntity mob, UUID mobId, Location coreLocation) {
        MobState state = mobStates.get(mobId);
        if (state == null) return;

        Location loc = mob.getLocation();

        // Stuck detection
        Location lastLocation = state.lastLocation;
        if (lastLocation == null) {
            state.lastLocation = loc.clone();
            // The first run after registration only records a position; the mob is not steered
            // until the next run.
            return;
        }
        double distFromLast = loc.distanceSquared(lastLocation);
        // A squared distance below 0.25 means the mob moved less than 0.5 blocks since the
        // previous run.
        if (distFromLast < 0.25) {
            state.stuckTicks++;
            // More than 40 still runs is 123 ticks, about 6 seconds, before the mob is teleported.
            // An attack resets the count, since a mob in attack range stands still on purpose.
            if (state.stuckTicks > 40) {
                teleportTowardsCore(mob, coreLocation);
                state.stuckTicks = 0;
            }
        } else {
            state.stuckTicks = 0;
        }
        state.lastLocation = loc.clone();

        // Distance to core squared (avoid sqrt)
        double distToCoreSq = loc.distanceSquared(coreLocation);
        double radiusSq = raid.getRaidRadius();
        // The radius is squared as a double to compare with squared distances without a square
        // root; a radius of 30 gives 900.
        radiusSq *= radiusSq;

        // Out of zone — return immediately
        if (distToCoreSq > radiusSq) {
            // Teleports to a point five blocks inside the edge, on the line from the core toward
            // where the mob was: with radius 30 the mob lands near 25 blocks from the core.
            returnToRaidBoundary(mob, coreLocation, raid.getRaidRadius() - 5);
            return;
        }

        double distanceToCore = Math.sqrt(distToCoreSq); // only compute once

        // Check aggro on player
        UUID targetPlayerId = mobTargetPlayer.get(mobId);
        // Aggro counts only while both a target and an end time exist and the end time is still in
        // the future.
        boolean hasPlayerAggro = targetPlayerId != null && mobAggroEndTime.containsKey(mobId)
                && System.currentTimeMillis() < mobAggroEndTime.get(mobId);

        if (hasPlayerAggro && targetPlayerId != null) {
            Player aggroPlayer = plugin.getServer().getPlayer(targetPlayerId);
            if (aggroPlayer != null && aggroPlayer.isOnline() && !aggroPlayer.isDead()
                    && raid.isInRaidZone(aggroPlayer.getLocation())) {
                // 2.5 blocks is the melee reach for players. The vanilla target is set only while
                // in reach; otherwise movement comes from the pathfinder call.
                double distToAggro = loc.distance(aggroPlayer.getLocation());
                if (distToAggro < 2.5) {
                    if (mob instanceof Mob) ((Mob) mob).setTarget(aggroPlayer);
                    attackPlayer(mob, aggroPlayer);
                } else {
                    if (mob instanceof Mob) ((Mob) mob).setTarget(null);
                    moveTowards(mob, aggroPlayer.getLocation());
                }
                return;
            }
            // A target that died, logged out or left the zone ends the aggro early, and the mob
            // falls through to normal targeting in this same run.
            mobAggroEndTime.remove(mobId);
            mobTargetPlayer.remove(mobId);
            hasPlayerAggro = false;
        }

        // Find nearest target player (uses cached player list)
        Player nearestPlayer = findNearestTargetPlayer(mob);
        double distanceToPlayer = nearestPlayer != null ? loc.distance(nearestPlayer.getLocation()) : Double.MAX_VALUE;

        // A player is chased only when strictly closer than the core. On a tie, or with no player
        // in the zone, the mob heads for the core and strikes it from within 3 blocks.
        if (nearestPlayer != null && distanceToPlayer < distanceToCore) {
            if (distanceToPlayer < 2.5) {
                if (mob instanceof Mob) ((Mob) mob).setTarget(nearestPlayer);
                attackPlayer(mob, nearestPlayer);
            } else {
                if (mob instanceof Mob) ((Mob) mob).setTarget(null);
                moveTowards(mob, nearestPlayer.getLocation());
            }
        } else {
            if (mob instanceof Mob) ((Mob) mob).setTarget(null);
            if (distanceToCore < 3.0) {
                attackCore(mob);
            } else {
                moveTowards(mob, coreLocation);
            }
        }
    }
    
    public void setMobAggroOnPlayer(LivingEntity mob, Player attacker) {
        UUID attackerId = attacker.getUniqueId();
        mobTargetPlayer.put(mob.getUniqueId(), attackerId);
        // Aggro lasts 8 seconds from the hit and overrides the nearest-player choice in
        // processMob; a new hit replaces the target and restarts the timer.
        mobAggroEndTime.put(mob.getUniqueId(), System.currentTimeMillis() + 8000);
        if (mob instanceof Mob) ((Mob) mob).setTarget(attacker);
    }
    
    private void attackCore(LivingEntity mob) {
        UUID mobId = mob.getUniqueId();
        mobStates.get(mobId).stuckTicks = 0;
        int cd = mobAttackCooldown.getOrDefault(mobId, 0);
        // While cooling down, the call only counts down. With the cooldown of 6 set below, a mob
        // that stays in range strikes on every seventh run, every 21 ticks.
        if (cd > 0) {
            mobAttackCooldown.put(mobId, cd - 1);
            return;
        }
        // Swing animation only for monsters
        if (mob instanceof Monster) mob.swingMainHand();
        mob.getWorld().playSound(mob.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.5f, 1.0f);

        if (raid.getCore() != null && !raid.getCore().isDestroyed()) {
            // Base damage scales with entity type (boss mobs hit harder)
            int damage = 1;
            if (mob.getType() == EntityType.WITHER ||
                mob.getType() == EntityType.ELDER_GUARDIAN ||
                mob.getType() == EntityType.RAVAGER) {
                damage = 5;
            }
            // Rounding up means any multiplier above 1.0 raises a base of 1 to 2, for example 1 ×
            // 1.05 gives 2. With a multiplier of 1.2, the base of 5 gives 6. The bought wave
            // shield takes its reduction percentage off before rounding.
            int shield = plugin.getConfig().getInt("raids.upgrades.fortification.wave-shield.levels."
                    + raid.getUpgradeLevel("core_wave-shield") + ".reduction", 0);
            // Example: base 5, multiplier 1.2 and a 20 percent shield give ceil(5 × 1.2 × 80 /
            // 100) = ceil(4.8) = 5. A level without a configured reduction counts as 0 percent.
            damage = (int) Math.ceil(damage * cachedDmgMultiplier * (100 - shield) / 100.0);

            raid.getCore().damage(damage, null);

            Location coreLoc = raid.getCoreLocation();
            if (coreLoc != null) {
                // Offset to the block's centre so the particles appear on the core block rather
                // than at its corner.
                coreLoc = coreLoc.clone().add(0.5, 0.5, 0.5);
                mob.getWorld().spawnParticle(Particle.CRIT, coreLoc, 10, 0.3, 0.3, 0.3, 0.05);
                mob.getWorld().spawnParticle(Particle.SWEEP_ATTACK, coreLoc, 5, 0.2, 0.2, 0.2, 0.01);
            }
        }

        // The cooldown restarts even when no core damage was dealt.
        mobAttackCooldown.put(mobId, 6);
    }
    
    private void attackPlayer(LivingEntity mob, Player player) {
        UUID mobId = mob.getUniqueId();
        mobStates.get(mobId).stuckTicks = 0;
        int cd = mobAttackCooldown.getOrDefault(mobId, 0);
        if (cd > 0) {
            mobAttackCooldown.put(mobId, cd - 1);
            return;
        }
        if (mob instanceof Monster) mob.swingMainHand();
        // Players always take a flat 1.0 damage, not scaled by the wave multiplier, with the mob
        // as the damage source.
        player.damage(1.0, mob);
        mob.getWorld().spawnParticle(Particle.CRIT, player.getLocation().add(0, 1, 0), 5, 0.2, 0.2, 0.2, 0.05);
        mobAttackCooldown.put(mobId, 6);
    }
    
    /**
     * Finds nearest player using cached in-zone list (no getPlayers() call).
     */
    private Player findNearestTargetPlayer(LivingEntity mob) {
        Player nearest = null;
        double minDistance = Double.MAX_VALUE;
        for (Player player : cachedPlayersInZone) {
            if (!player.isOnline() || player.isDead()) continue;
            // Squared distances keep the ordering without square roots; an empty list yields null.
            double distance = mob.getLocation().distanceSquared(player.getLocation());
            if (distance < minDistance) {
                minDistance = distance;
                nearest = player;
            }
        }
        return nearest;
    }
    
    private void moveTowards(LivingEntity mob, Location target) {
        // Other living entities have no pathfinder and are not moved here.
        if (mob instanceof Mob) {
            ((Mob) mob).getPathfinder().moveTo(target, 1.0);
        }
    }
    
    private void teleportTowardsCore(LivingEntity mob, Location core) {
        Vector dir = core.toVector().subtract(mob.getLocation().toVector()).normalize();
        // Jumps 5 to 10 blocks along the line toward the core, then snaps to a standable block
        // near that point.
        double dist = 5 + Math.random() * 5;
        Location newLoc = mob.getLocation().clone().add(dir.multiply(dist));
        Location safe = findSafeLocation(mob.getWorld(), newLoc.getBlockX(), newLoc.getBlockY(), newLoc.getBlockZ());
        if (safe != null) {
            mob.teleport(safe);
            mob.getWorld().spawnParticle(Particle.PORTAL, safe, 10, 0.3, 0.3, 0.3, 0.05);
        }
    }
    
    private void returnToRaidBoundary(LivingEntity mob, Location core, int dist) {
        Vector dir = core.toVector().subtract(mob.getLocation().toVector()).normalize();
        // dir points from the mob to the core, so multiplying by the negative distance places the
        // point on the mob's side of the core.
        Location returnLoc = core.clone().add(dir.multiply(-dist));
        Location safe = findSafeLocation(mob.getWorld(), returnLoc.getBlockX(), returnLoc.getBlockY(), returnLoc.getBlockZ());
        if (safe != null) {
            mob.teleport(safe);
            mob.getWorld().spawnParticle(Particle.FLAME, safe, 15, 0.5, 0.5, 0.5, 0.05);
        }
    }
    
    private Location findSafeLocation(World world, int x, int y, int z) {
        // Scans from five blocks below to five above and returns the lowest spot that has a solid,
        // non-liquid block beneath and air at feet and head height, centred on the block.
        for (int dy = -5; dy <= 5; dy++) {
            int checkY = y + dy;
            Location loc = new Location(world, x + 0.5, checkY, z + 0.5);
            Location below = loc.clone().subtract(0, 1, 0);
            if (!below.getBlock().getType().isAir() && !below.getBlock().isLiquid()) {
                if (loc.getBlock().getType().isAir() && loc.clone().add(0, 1, 0).getBlock().getType().isAir()) {
                    return loc;
                }
            }
        }
        // With no suitable spot there is nowhere safe to go, and the mob is not teleported.
        return null;
    }
    
    private void cleanupMobData(UUID mobId) {
        // registeredMobs is left alone here; each caller removes the id from that set itself.
        mobStates.remove(mobId);
        mobAggroEndTime.remove(mobId);
        mobTargetPlayer.remove(mobId);
        mobAttackCooldown.remove(mobId);
    }
    
    public void unregisterAll() {
        if (raidTask != null) {
            raidTask.cancel();
            raidTask = null;
        }
        registeredMobs.clear();
        mobStates.clear();
        mobAggroEndTime.clear();
        mobTargetPlayer.clear();
        mobAttackCooldown.clear();
        // Nulling the cache forces the next refresh to rebuild it regardless of the timestamp.
        cachedPlayersInZone = null;
    }
    
    public void unregisterMob(UUID mobId) {
        // The task keeps running even when no mobs remain; only unregisterAll stops it.
        registeredMobs.remove(mobId);
        cleanupMobData(mobId);
    }
}
