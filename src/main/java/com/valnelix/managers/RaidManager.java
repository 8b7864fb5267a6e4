/*
 * Runs clan raids from start to finish: it reads the "raids" settings into fields, checks and
 * charges a raid start, spawns waves of mobs around the raid centre, and ranks the clans when a
 * raid ends. startRaid registers a Raid under its id in activeRaids. Each call of updateRaids then
 * moves that raid forward: it ends the countdown, prunes dead mobs, starts the next wave or tops
 * up the current one, and ends the raid. startNextWave must run before spawnWaveMobs, because it
 * creates the raid's entries in raidMobAI and raidWaveMobs. finishRaid removes the raid from
 * activeRaids, raidMobAI and raidWaveMobs and stops the zone, particle and boss bar managers.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanPermission;
import com.valnelix.models.Raid;
import com.valnelix.models.RaidParticipant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class RaidManager {
    
    /**
     * Gives access to the config and to the clan, language, boss bar, particle, zone, reward and
     * mob level managers that this class calls into.
     */
    private final ValneLix plugin;
    /**
     * Created here in the constructor; finishRaid uses it to award ranking points by place.
     */
    private final RaidRankingManager raidRankingManager;
    /**
     * Keyed by raid id. Its size is checked against maxActiveRaids, and within this class only
     * finishRaid removes entries.
     */
    private final Map<String, Raid> activeRaids;
    /**
     * Keyed by the clan leader's UUID at start time, not by clan name. Holds the epoch millisecond
     * time of that clan's last raid start, which startRaid reads back for the cooldown.
     */
    private final Map<UUID, Long> clanLastRaidTime; // Cooldown tracking
    /**
     * One RaidMobAI per raid id, created on the raid's first wave in startNextWave and
     * unregistered and removed in finishRaid.
     */
    private final Map<String, RaidMobAI> raidMobAI; // Mob AI for each raid
    /**
     * Holds the UUIDs of the current wave's mobs that are still tracked. startNextWave replaces it
     * for each wave, and both spawnWaveMobs and updateRaids prune mobs that are gone.
     */
    private final Map<String, Set<UUID>> raidWaveMobs; // Mobs for each raid
    /**
     * Holds at most one boss UUID per raid. While an entry exists, spawnWaveMobs spawns no second
     * boss in that wave, and startNextWave clears it for every new wave.
     */
    private final Map<String, UUID> waveBosses = new HashMap<>(); // Boss of each raid's current wave
    
    /**
     * Names are turned into types with EntityType.valueOf. A name the server does not know throws,
     * and the catch in spawnWaveMobs then skips that one spawn without counting it.
     */
    private final String[] MOB_TYPES = {
        "ZOMBIE", "SKELETON", "SPIDER", "CREEPER", "WITCH", 
        "BLAZE", "WITHER_SKELETON", "ENDERMAN", "CAVE_SPIDER",
        "HOGLIN", "PIGLIN", "VINDICATOR", "MAGMA_CUBE", "DROWNED", "HUSK"
    };
    
    /**
     * Each boss wave picks one of these uniformly at random, and spawnWaveMobs gives it the wave's
     * level plus three.
     */
    private final String[] BOSS_TYPES = {
        "WITHER_SKELETON", "EVOKER", "ELDER_GUARDIAN", "RAVAGER"
    };
 
    /**
     * Set by loadConfig, or by setDefaults when there is no "raids" section at all.
     */
    private boolean raidsEnabled;
    private double raidCost;
    /**
     * Passed unchanged to the Raid constructor as the countdown before the first wave.
     */
    private long raidInitializationMinutes;
    /**
     * Mobs spawn on a ring from 20 blocks out to five blocks inside this radius, so the default of
     * 75 gives 20 to 70 blocks.
     */
    private int raidRadius;
    private int minClanLevel;
    private int minOnlinePlayers;
    /**
     * Compared with whole elapsed hours in startRaid, after integer division.
     */
    private long raidCooldownHours;
    private int maxActiveRaids;
    
    // Wave settings
    private int mobsPerWaveBase;
    /**
     * Wave n spawns mobsPerWaveBase + (n - 1) × this. With the defaults, wave 1 has 10 mobs and
     * wave 4 has 10 + 3 × 3 = 19.
     */
    private int mobsPerWaveIncrement;
    /**
     * A wave is a boss wave when its number is divisible by this, so the default 5 makes waves 5,
     * 10, 15 and so on boss waves.
     */
    private int bossInterval;
    /**
     * Caps how many tracked mobs of a raid may be alive at once; spawnWaveMobs spawns only up to
     * this limit.
     */
    private int maxAliveMobs;
    private double healthPerWave;
    private double damagePerWave;
    
    // Core settings
    private int coreBaseHealth;
    /**
     * Added to the core's max health at the start of every wave, the first one included.
     */
    private int coreHealthPerWave;
    
    private boolean disablePiglinZombification;

    /**
     * Loads the settings at once, so every limit is set before any raid can start.
     */
    public RaidManager(ValneLix plugin) {
        this.plugin = plugin;
        this.raidRankingManager = new RaidRankingManager(plugin); 
        this.activeRaids = new HashMap<>();
        this.clanLastRaidTime = new HashMap<>();
        this.raidMobAI = new HashMap<>();
        this.raidWaveMobs = new HashMap<>();
        loadConfig();
    }

    /**
     * Public, so it can be called again to reload. The new values take effect at the next check or
     * spawn, because every method reads the fields directly. A missing "waves" or "core"
     * subsection falls back to the same defaults that setDefaults uses.
     */
    public void loadConfig() {
        ConfigurationSection raidConfig = plugin.getConfig().getConfigurationSection("raids");
        if (raidConfig == null) {
            setDefaults();
            return;
        }

        // Each default given here matches setDefaults, so a missing key and a missing section
        // behave the same way.
        this.raidsEnabled = raidConfig.getBoolean("enabled", true);
        this.raidCost = raidConfig.getDouble("cost", 5000.0);
        this.raidInitializationMinutes = raidConfig.getLong("initialization-time-minutes", 1);
        this.raidRadius = raidConfig.getInt("radius", 75);
        this.minClanLevel = raidConfig.getInt("min-clan-level", 3);
        this.minOnlinePlayers = raidConfig.getInt("min-online-players", 1);
        this.raidCooldownHours = raidConfig.getLong("cooldown-hours", 5);
        this.maxActiveRaids = raidConfig.getInt("max-active-raids", 1);

        ConfigurationSection wavesConfig = raidConfig.getConfigurationSection("waves");
        if (wavesConfig != null) {
            this.mobsPerWaveBase = wavesConfig.getInt("mobs-per-wave-base", 10);
            this.mobsPerWaveIncrement = wavesConfig.getInt("mobs-per-wave-increment", 3);
            this.bossInterval = wavesConfig.getInt("boss-interval", 5);
            this.maxAliveMobs = wavesConfig.getInt("max-alive-mobs", 50);
            this.healthPerWave = wavesConfig.getDouble("health-multiplier-per-wave", 0.1);
            this.damagePerWave = wavesConfig.getDouble("damage-multiplier-per-wave", 0.05);
        } else {
            
            this.mobsPerWaveBase = 10;
            this.mobsPerWaveIncrement = 3;
            this.bossInterval = 5;
            this.maxAliveMobs = 50;
            this.healthPerWave = 0.1;
            this.damagePerWave = 0.05;
        }

        ConfigurationSection mobSettings = raidConfig.getConfigurationSection("mob-settings");
        // With no mob-settings section this stays true, as setDefaults sets it.
        this.disablePiglinZombification = mobSettings == null || mobSettings.getBoolean("disable-piglin-zombification", true);
        
        // Load core settings
        ConfigurationSection coreConfig = raidConfig.getConfigurationSection("core");
        if (coreConfig != null) {
            this.coreBaseHealth = coreConfig.getInt("base-health", 1000);
            this.coreHealthPerWave = coreConfig.getInt("health-per-wave", 50);
        } else {
            
            this.coreBaseHealth = 1000;
            this.coreHealthPerWave = 50;
        }
    }

    /**
     * Mirrors the fallback values in loadConfig; keep the two in step when a default changes.
     */
    private void setDefaults() {
        this.raidsEnabled = true;
        this.raidCost = 5000.0;
        this.raidInitializationMinutes = 1;
        this.raidRadius = 75;
        this.minClanLevel = 3;
        this.minOnlinePlayers = 1;
        this.raidCooldownHours = 5;
        this.maxActiveRaids = 1;
        this.mobsPerWaveBase = 10;
        this.mobsPerWaveIncrement = 3;
        this.bossInterval = 5;
        this.maxAliveMobs = 50;
        this.healthPerWave = 0.1;
        this.damagePerWave = 0.05;
        this.coreBaseHealth = 1000;
        this.coreHealthPerWave = 50;
        this.disablePiglinZombification = true;
    }

    /**
     * Runs its checks in a fixed order and returns the first failure. Money is taken only after
     * every check has passed, so a refused start costs the clan nothing. On success it registers
     * the raid, stamps the cooldown and starts the boss bar, particles and zone tracking.
     */
    public RaidStartResult startRaid(Player player, Location location) {
        if (!raidsEnabled) {
            return RaidStartResult.RAIDS_DISABLED;
        }

        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        if (clan == null) {
            return RaidStartResult.NO_CLAN;
        }

   
        // A leader may start a raid even without the START_RAID permission.
        boolean hasPermission = clan.isLeader(player.getUniqueId()) || 
                               clan.hasPermission(player.getUniqueId(), ClanPermission.START_RAID);
        
        if (!hasPermission) {
            return RaidStartResult.NO_PERMISSION;
        }

        if (clan.getLevel() < minClanLevel) {
            return RaidStartResult.LEVEL_TOO_LOW;
        }

        if (clan.getOnlineMembers() < minOnlinePlayers) {
            return RaidStartResult.NOT_ENOUGH_PLAYERS;
        }

        // An early check so that the later checks can refuse without charging; the actual
        // deduction further down can still fail.
        if (clan.getBalance() < raidCost) {
            return RaidStartResult.NOT_ENOUGH_MONEY;
        }

        // A global limit across all clans, not a per-clan one.
        if (activeRaids.size() >= maxActiveRaids) {
            return RaidStartResult.TOO_MANY_RAIDS;
        }

        Long lastRaid = clanLastRaidTime.get(clan.getLeader());
        if (lastRaid != null) {
            // Whole hours, truncated. With a 5-hour cooldown, a raid started 4 h 59 min ago gives
            // 4, which is below 5, so the result is ON_COOLDOWN; at 5 h 0 min it gives 5 and the
            // start is allowed.
            long hoursSinceLast = (System.currentTimeMillis() - lastRaid) / (1000 * 60 * 60);
            if (hoursSinceLast < raidCooldownHours) {
                return RaidStartResult.ON_COOLDOWN;
            }
        }

        // Raids must be at least 200 blocks apart within the same world. The world is compared
        // first because Bukkit's Location.distance throws when the two locations are in different
        // worlds.
        for (Raid raid : activeRaids.values()) {
            if (raid.getCenterLocation().getWorld().equals(location.getWorld()) &&
                raid.getCenterLocation().distance(location) < 200) {
                return RaidStartResult.TOO_CLOSE_TO_OTHER_RAID;
            }
        }

        
        // If the deduction fails here, nothing has been registered yet, so the method simply
        // returns.
        if (!clan.removeBalance(raidCost)) {
            return RaidStartResult.NOT_ENOUGH_MONEY;
        }

        Raid raid = new Raid(
            clan.getName(),
            clan.getLeader(),
            location,
            raidCost,
            raidInitializationMinutes
        );


        // Every clan member goes into the clan data, online or not.
        Raid.RaidClanData clanData = new Raid.RaidClanData(clan.getName());
        for (UUID member : clan.getMembers()) {
            clanData.addParticipant(member);
        }
        raid.addParticipatingClan(clan.getName(), clanData);

   
        // Only members who are online and inside the zone become participants now; the rest can be
        // added later through joinRaid.
        for (UUID member : clan.getMembers()) {
            Player memberPlayer = Bukkit.getPlayer(member);
            if (memberPlayer != null && raid.isInRaidZone(memberPlayer.getLocation())) {
                RaidParticipant participant = new RaidParticipant(member, clan.getName());
                raid.addParticipant(participant);
            }
        }

        // The raid is registered and the cooldown stamped only after the clan has been charged.
        activeRaids.put(raid.getId(), raid);
        clanLastRaidTime.put(clan.getLeader(), System.currentTimeMillis());
        
  
        // The core sits at the same location that was given as the raid centre.
        raid.setCoreLocation(location);
        
 
        plugin.getRaidBossBarManager().createBossBar(raid);
        
 
        plugin.getRaidParticleManager().startRaidParticles(raid);
        
 
        plugin.getRaidZoneManager().startZoneTracking(raid);
        
        broadcastRaidStart(clan, raid);
        
        return RaidStartResult.SUCCESS;
    }

    /**
     * Sent to every online player on the server, each in that player's own language.
     */
    private void broadcastRaidStart(Clan clan, Raid raid) {
        String message = "<#00C8FF>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬";
        String endMessage = "<#00C8FF>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬";
        
        // The cost is truncated to a whole number, so 2500.75 shows as "2500".
        String costVal = String.valueOf((long)raidCost);
        
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(colorize(message));
            p.sendMessage(colorize("<#00C8FF>🌟 " + plugin.getLanguageManager().getPlayerString(p, "raids.broadcast.title")));
            p.sendMessage(colorize(plugin.getLanguageManager().getPlayerString(p, "raids.broadcast.started", "clan", clan.getName())));
            p.sendMessage(colorize(plugin.getLanguageManager().getPlayerString(p, "raids.broadcast.coordinates", 
                "x", String.valueOf(raid.getCenterLocation().getBlockX()),
                "y", String.valueOf(raid.getCenterLocation().getBlockY()),
                "z", String.valueOf(raid.getCenterLocation().getBlockZ()))));
            p.sendMessage(colorize(plugin.getLanguageManager().getPlayerString(p, "raids.broadcast.reward", "cost", costVal)));
            p.sendMessage(colorize(plugin.getLanguageManager().getPlayerString(p, "raids.broadcast.pvp_warning")));
            p.sendMessage(colorize(endMessage));
            
            // The timings are in ticks: 10 to fade in, 60 to stay and 10 to fade out.
            p.sendTitle(colorize("🌟 " + plugin.getLanguageManager().getPlayerString(p, "raids.broadcast.started_title")), 
                       colorize(plugin.getLanguageManager().getPlayerString(p, "raids.broadcast.started_subtitle", "clan", clan.getName())), 
                       10, 60, 10);
            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 1.0f);
        }
    }

    /**
     * Checks the raid, the distance, any ban, the player's clan and duplicate entry, in that
     * order. A clan joining for the first time gets its RaidClanData created before the player is
     * added to it.
     */
    public RaidJoinResult joinRaid(Player player, String raidId) {
        Raid raid = activeRaids.get(raidId);
        if (raid == null || !raid.isActive()) {
            return RaidJoinResult.RAID_NOT_FOUND;
        }

        if (!raid.isInRaidZone(player.getLocation())) {
            return RaidJoinResult.TOO_FAR;
        }

        // This message is fetched with getString and not with the player, unlike the broadcasts,
        // which use getPlayerString.
        if (raid.isBanned(player.getUniqueId())) {
            player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.general.banned_from_raid")));
            return RaidJoinResult.BANNED;
        }

        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        if (clan == null) {
            return RaidJoinResult.NO_CLAN;
        }

        if (raid.hasParticipant(player.getUniqueId())) {
            return RaidJoinResult.ALREADY_IN_RAID;
        }

        if (!raid.getParticipatingClans().containsKey(clan.getName())) {
            Raid.RaidClanData clanData = new Raid.RaidClanData(clan.getName());
            raid.addParticipatingClan(clan.getName(), clanData);
        }

        RaidParticipant participant = new RaidParticipant(player.getUniqueId(), clan.getName());
        raid.addParticipant(participant);
        
   
        // Looked up again, because the entry may have been created just above or may already exist
        // from an earlier join.
        Raid.RaidClanData clanData = raid.getParticipatingClans().get(clan.getName());
        if (clanData != null) {
            clanData.addParticipant(player.getUniqueId());
        }
        
        return RaidJoinResult.SUCCESS;
    }

    /**
     * Removes the player's entry from the participants map of the first raid that has it, and
     * nothing else. A player who is in no raid leaves everything unchanged.
     */
    public void leaveRaid(Player player) {
        for (Raid raid : activeRaids.values()) {
            if (raid.hasParticipant(player.getUniqueId())) {
                raid.getParticipants().remove(player.getUniqueId());
                break;
            }
        }
    }

    /**
     * Raises the wave number, resets the wave counters, grows the core and spawns the first batch
     * of mobs. Whatever spawnWaveMobs cannot place now is topped up by later updateRaids calls.
     */
    public void startNextWave(Raid raid) {
        raid.setCurrentWave(raid.getCurrentWave() + 1);
        int waveNumber = raid.getCurrentWave();
        
        // For example, wave 5 with the defaults gives 10 + 4 × 3 = 22 mobs.
        int totalMobs = mobsPerWaveBase + ((waveNumber - 1) * mobsPerWaveIncrement);
        // Wave 5 with the default interval gives 5 % 5 == 0, so it is a boss wave.
        boolean isBossWave = waveNumber % bossInterval == 0;
        
        raid.setCurrentWaveTotalMobs(totalMobs);
        raid.setCurrentWaveKilledMobs(0);
        raid.setCurrentWaveSpawnedMobs(0);
        raid.setCurrentWaveBoss(isBossWave);
        // Clears last wave's boss so that a new boss wave can spawn its own.
        waveBosses.remove(raid.getId());
        
        
        if (raid.getCore() != null) {
            raid.getCore().increaseMaxHealth(coreHealthPerWave);
        }
        
        // Created on the first wave and reused for every later wave of the same raid.
        if (!raidMobAI.containsKey(raid.getId())) {
            raidMobAI.put(raid.getId(), new RaidMobAI(plugin, raid));
        }
        
        // A fresh set replaces the previous wave's set before spawning, and spawnWaveMobs reads it
        // back from the map.
        raidWaveMobs.put(raid.getId(), new HashSet<>());
        spawnWaveMobs(raid, totalMobs);
        
        broadcastWaveStart(raid, waveNumber, isBossWave);
    }

    /**
     * Called at wave start and from updateRaids whenever fewer mobs have been spawned than the
     * wave's total. It spawns only as many as both the alive cap and the wave's remaining count
     * allow.
     */
    private void spawnWaveMobs(Raid raid, int totalMobsForWave) {
        RaidMobAI mobAI = raidMobAI.get(raid.getId());
        if (mobAI == null) return;

        Location center = raid.getCenterLocation();
        int waveNumber = raid.getCurrentWave();
        boolean isBossWave = raid.isCurrentWaveBoss();
        // True only on a boss wave whose boss has not yet been recorded in waveBosses.
        boolean bossPending = isBossWave && !waveBosses.containsKey(raid.getId());
        
    
        // Relies on startNextWave having put a set for this raid. Dead mobs are only dropped here,
        // not counted; updateRaids is what counts kills.
        Set<UUID> currentWaveMobs = raidWaveMobs.get(raid.getId());
        int aliveCount = 0;
        Iterator<UUID> it = currentWaveMobs.iterator();
        while (it.hasNext()) {
            Entity e = Bukkit.getEntity(it.next());
            if (e == null || e.isDead() || !e.isValid()) {
                it.remove();
            } else {
                aliveCount++;
            }
        }
        
  
        // Spawns are limited both by how many may be alive at once and by what the wave still
        // owes. For example, with 50 allowed, 45 alive, a total of 19 and 10 already spawned,
        // min(5, 9) = 5. A boss wave keeps one place of its total for the boss.
        int canSpawn = Math.min(
            maxAliveMobs - aliveCount,
            totalMobsForWave - raid.getCurrentWaveSpawnedMobs() - (bossPending ? 1 : 0)
        );
        
        // A boss wave carries on even when no regular mob may spawn, so the reserved boss place
        // can still be filled.
        if (canSpawn <= 0 && !bossPending) return;

        // On wave 5 with the defaults, 21 regular mobs fit into the 22-mob total, leaving one
        // place for the boss.
        for (int i = 0; i < canSpawn; i++) {
            String typeName = MOB_TYPES[new Random().nextInt(MOB_TYPES.length)];
            // The ring runs from 20 blocks out to raidRadius - 5 blocks. When no spot is found,
            // nothing is counted and a later call tries again.
            Location spawnLocation = findSpawnLocation(center, raidRadius - 5, 20); // Minimum 20 blocks from center
            
            if (spawnLocation != null) {
                try {
                    // Any exception while spawning one mob, such as an unknown type name, skips
                    // that mob only, and the loop continues.
                    LivingEntity entity = (LivingEntity) center.getWorld().spawnEntity(
                        spawnLocation, 
                        EntityType.valueOf(typeName)
                    );
                    
                
                    plugin.getRaidMobLevelManager().applyLevelToMob(entity, waveNumber);
                    
                    if (mobAI != null) {
                        mobAI.registerMob(entity);
                        currentWaveMobs.add(entity.getUniqueId());
                        // The per-wave counter drives how many mobs are still owed;
                        // incrementMobsSpawned updates the raid's running total.
                        raid.addCurrentWaveSpawned();
                        raid.incrementMobsSpawned();
                        
                        // In a highlighted raid, mobs glow for Integer.MAX_VALUE ticks, with no
                        // particles and no icon.
                        if (raid.isHighlighted()) {
                            entity.addPotionEffect(new PotionEffect(
                                PotionEffectType.GLOWING, 
                                Integer.MAX_VALUE, 
                                1, 
                                false, 
                                false
                            ));
                        }
                    }
                } catch (Exception e) {
                
                }
            }
        }
        
   
        // The boss also counts toward the wave total, and it is spawned once per boss wave.
        if (bossPending && raid.getCurrentWaveSpawnedMobs() < totalMobsForWave) {
            // On wave 5 with the defaults, the 21 regular mobs bring the spawned count to 21,
            // which is below 22, so the boss can spawn as mob 22.
            String bossTypeName = BOSS_TYPES[new Random().nextInt(BOSS_TYPES.length)];
            Location spawnLocation = findSpawnLocation(center, raidRadius - 5, 20);
            
            if (spawnLocation != null) {
                try {
                    LivingEntity boss = (LivingEntity) center.getWorld().spawnEntity(
                        spawnLocation, 
                        EntityType.valueOf(bossTypeName)
                    );
                    
               
                    // The boss is levelled three waves above the current one.
                    plugin.getRaidMobLevelManager().applyLevelToMob(boss, waveNumber + 3);
                    plugin.getRaidParticleManager().spawnBossSpawnParticles(raid, spawnLocation);
                    
                    if (mobAI != null) {
                        mobAI.registerMob(boss);
                        currentWaveMobs.add(boss.getUniqueId());
                        // Recording the boss marks it as spawned for this wave. If no spot was
                        // found or the spawn threw, bossPending stays true, and because spawned
                        // then stays below the total, updateRaids calls this method again.
                        waveBosses.put(raid.getId(), boss.getUniqueId());
                        raid.addCurrentWaveSpawned();
                        raid.incrementMobsSpawned();
                        
                        if (raid.isHighlighted()) {
                            boss.addPotionEffect(new PotionEffect(
                                PotionEffectType.GLOWING, 
                                Integer.MAX_VALUE, 
                                1, 
                                false, 
                                false
                            ));
                        }
                    }
                } catch (Exception e) {
                    // Boss yaratma hatası sessizce geç
                }
            }
        }
        
        // Puts back the same set object, now with the new mobs in it.
        raidWaveMobs.put(raid.getId(), currentWaveMobs);
    }
    
    /**
     * Makes up to 20 random tries on the ring around the centre and returns the first spot that
     * getSafeSpawnLocation accepts, or null when all 20 fail.
     */
    private Location findSpawnLocation(Location center, int maxDistance, int minDistance) {
        Random random = new Random();
        
        for (int i = 0; i < 20; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            // The distance is uniform between the two bounds. With 20 and 70, a random value of
            // 0.5 gives 45 blocks; the cos and sin offsets are then truncated toward zero.
            double distance = minDistance + (random.nextDouble() * (maxDistance - minDistance));
            
            int x = center.getBlockX() + (int)(Math.cos(angle) * distance);
            int z = center.getBlockZ() + (int)(Math.sin(angle) * distance);
            
            Location loc = getSafeSpawnLocation(center.getWorld(), x, center.getBlockY(), z);
            if (loc != null) {
                return loc;
            }
        }
        
        return null;
    }
    
    /**
     * Scans from 10 blocks below y up to 10 blocks above it and returns the lowest spot with a
     * solid, non-liquid block underneath and air at both feet and head height. The spot is centred
     * on the block with the +0.5 offsets.
     */
    private Location getSafeSpawnLocation(World world, int x, int y, int z) {
        for (int dy = -10; dy <= 10; dy++) {
            int checkY = y + dy;
            Location loc = new Location(world, x + 0.5, checkY, z + 0.5);
            
            Location below = loc.clone().subtract(0, 1, 0);
            if (!below.getBlock().getType().isAir() && !below.getBlock().isLiquid()) {
                Block block = loc.getBlock();
                Block above = loc.clone().add(0, 1, 0).getBlock();
                
                if (block.getType().isAir() && above.getType().isAir()) {
                    return loc;
                }
            }
        }
        
        return null;
    }

    /**
     * Returns the live set from the map, or null before the raid's first wave and after
     * finishRaid.
     */
    public Set<UUID> getRaidMobs(Raid raid) {
        return raidWaveMobs.get(raid.getId());
    }

    /**
     * Adds the points both to the player and to the player's clan total in the raid; a player who
     * is not a participant changes nothing.
     */
    public void addPoints(Raid raid, UUID playerId, int points) {
        RaidParticipant participant = raid.getParticipant(playerId);
        if (participant != null) {
            participant.addPoints(points);
            
            String clanName = participant.getClanName();
            
      
            Raid.RaidClanData clanData = raid.getParticipatingClans().get(clanName);
            if (clanData != null) {
                clanData.addPoints(points);
            }
        }
    }

    /**
     * Returns at once for a raid that is no longer active, so a second call does nothing. Only a
     * CORE_DESTROYED end broadcasts the end message and gives rewards; every reason still ranks
     * the clans and cleans up the raid's maps and managers.
     */
    public void finishRaid(Raid raid, Raid.RaidEndReason reason) {
        if (!raid.isActive()) return;
        try {
            raid.finish(reason);

            if (reason == Raid.RaidEndReason.CORE_DESTROYED) {
                int wavesCompleted = raid.getCurrentWave();

                plugin.getRaidParticleManager().spawnCoreDestroyParticles(raid);

                broadcastRaidEnd(raid, wavesCompleted);

                plugin.getRaidRewardManager().distributeRewards(raid, wavesCompleted);
            }

            // The wave number reached, counted even when that wave was not finished.
            int raidWaves = raid.getCurrentWave();

            // Collect per-clan data for the end-of-raid ranking
            Map<String, Integer> clanTotals = new HashMap<>();
            Map<String, Integer> clanKills = new HashMap<>();

            // Each clan's raid stats are updated only once, on its first participant, while the
            // points and kills are summed over all of its participants.
            for (UUID playerId : raid.getParticipants().keySet()) {
                RaidParticipant participant = raid.getParticipant(playerId);
                if (participant != null && participant.getClanName() != null) {
                    String clanName = participant.getClanName();
                    boolean firstOfClan = !clanTotals.containsKey(clanName);
                    clanTotals.merge(clanName, participant.getPoints(), Integer::sum);
                    clanKills.merge(clanName, participant.getMobsKilled(), Integer::sum);
                    Clan clan = plugin.getClanManager().getClan(clanName);
                    if (clan != null && firstOfClan) {
                        clan.addTotalRaidWaves(raidWaves);
                        if (raidWaves > clan.getMaxRaidWave()) {
                            clan.setMaxRaidWave(raidWaves);
                        }
                    }
                }
            }

            // Sort clans by points and award ranking points by place
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>(clanTotals.entrySet());
            // Sorted by points, highest first. Equal totals keep the HashMap's iteration order,
            // which is not defined.
            sorted.sort((a, b) -> b.getValue().compareTo(a.getValue()));

            // The place number goes up even for a clan that the clan manager no longer finds, so
            // that clan still takes up its place.
            int place = 1;
            for (Map.Entry<String, Integer> entry : sorted) {
                String clanName = entry.getKey();
                int kills = clanKills.getOrDefault(clanName, 0);
                Clan clan = plugin.getClanManager().getClan(clanName);
                if (clan != null) {
                    getRaidRankingManager().awardRaidPoints(clanName, entry.getValue(), kills, place);
                }
                place++;
            }
            
            // Cleanup starts only after the ranking, so nothing is removed while the participants
            // are still being read.
            activeRaids.remove(raid.getId());
            
            RaidMobAI mobAI = raidMobAI.remove(raid.getId());
            if (mobAI != null) {
                mobAI.unregisterAll();
            }
            
            Set<UUID> mobs = raidWaveMobs.remove(raid.getId());
            if (mobs != null) {
                for (UUID id : mobs) {
                    Entity e = Bukkit.getEntity(id);
                    // Removes every mob of the current wave that is still alive, so none stays in
                    // the world after the raid.
                    if (e != null && !e.isDead()) {
                        e.remove();
                    }
                }
            }
            
       
            plugin.getRaidZoneManager().stopZoneTracking(raid);
            
  
            plugin.getRaidParticleManager().stopRaidParticles(raid);
            
 
            plugin.getRaidBossBarManager().removeBossBar(raid);
            
        } catch (Exception e) {
            plugin.getLogger().severe("Error finishing raid " + raid.getId() + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Advances every active raid by one step; how often it runs is decided by its caller.
     */
    public void updateRaids() {
        // Iterates over a copy because finishRaid removes entries from activeRaids during the
        // loop.
        for (Raid raid : new ArrayList<>(activeRaids.values())) {
            if (!raid.isActive()) continue;

            // During the countdown only the boss bar is refreshed. Once it reaches zero, the raid
            // starts, the start is broadcast and wave 1 spawns in the same call.
            if (raid.isInitializing()) {
                if (raid.getRemainingInitializationSeconds() <= 0) {
                    raid.startRaid();
                    broadcastRaidStarted(raid);
                    startNextWave(raid);
                }
                
                plugin.getRaidBossBarManager().updateBossBar(raid);
                continue;
            }

           
            // The core is checked before the participants, so a destroyed core always ends the
            // raid as CORE_DESTROYED.
            if (raid.isCoreDestroyed()) {
                finishRaid(raid, Raid.RaidEndReason.CORE_DESTROYED);
                continue;
            }

            // One participant who is online anywhere, even outside the zone, keeps the raid going.
            boolean hasOnlineParticipants = false;
            for (UUID pid : raid.getParticipants().keySet()) {
                Player p = Bukkit.getPlayer(pid);
                if (p != null && p.isOnline()) {
                    hasOnlineParticipants = true;
                    break;
                }
            }
            if (!hasOnlineParticipants) {
                finishRaid(raid, Raid.RaidEndReason.NO_PARTICIPANTS);
                continue;
            }

         
            Set<UUID> currentWaveMobs = raidWaveMobs.get(raid.getId());
            if (currentWaveMobs != null) {
                Iterator<UUID> it = currentWaveMobs.iterator();
                while (it.hasNext()) {
                    UUID mobId = it.next();
                    Entity entity = Bukkit.getEntity(mobId);
                    // Every tracked mob that is gone, dead or invalid counts as a kill, whatever
                    // removed it.
                    if (entity == null || entity.isDead() || !entity.isValid()) {
                        it.remove();
                        raid.addCurrentWaveKill();
                        raid.addMobKill(); // Increment total mob kills
                    }
                }
                raidWaveMobs.put(raid.getId(), currentWaveMobs);
            }


            // A finished wave is followed by the next one in the same call; otherwise the current
            // wave is topped up toward its total.
            if (raid.isWaveComplete()) {
                startNextWave(raid);
            }
            else {
                int totalWaveMobs = raid.getCurrentWaveTotalMobs();
                int spawned = raid.getCurrentWaveSpawnedMobs();
                
                if (spawned < totalWaveMobs) {
                    spawnWaveMobs(raid, totalWaveMobs);
                }
            }

            plugin.getRaidBossBarManager().updateBossBar(raid);

            if (raid.getCore() != null) {
                raid.getCore().updateDisplays();
            }
        }
    }

    /**
     * Reaches every player inside the zone, whether or not they are a participant.
     */
    private void broadcastRaidStarted(Raid raid) {
        String message = "<#00C8FF>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬";
        String endMessage = "<#00C8FF>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬";
        
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (raid.isInRaidZone(p.getLocation())) {
                p.sendMessage(colorize(message));
                p.sendMessage(colorize("<#00C8FF>🚀 " + plugin.getLanguageManager().getPlayerString(p, "raids.wave.raid_started_title")));
                p.sendMessage(colorize(plugin.getLanguageManager().getPlayerString(p, "raids.wave.initialization_complete", "clan", raid.getStarterClanName())));
                p.sendMessage(colorize("<#FF3366>⚔️ " + plugin.getLanguageManager().getPlayerString(p, "raids.wave.first_wave_approaching")));
                p.sendMessage(colorize(endMessage));
                
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f);
            }
        }
    }

    /**
     * Reaches online participants wherever they are, with no check on the zone.
     */
    private void broadcastRaidEnd(Raid raid, int wavesCompleted) {
        String message = "<#FF3366>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬";
        String endMessage = "<#FF3366>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬";
        
        for (UUID participantId : raid.getParticipants().keySet()) {
            Player player = Bukkit.getPlayer(participantId);
            if (player != null && player.isOnline()) {
                String title = plugin.getLanguageManager().getPlayerString(player, "raids.core.destroyed_title");
                String waves = plugin.getLanguageManager().getPlayerString(player, "raids.core.waves_completed", 
                    "waves", String.valueOf(wavesCompleted));
                
                player.sendMessage(colorize(message));
                player.sendMessage(colorize(title));
                player.sendMessage(colorize(waves));
                player.sendMessage(colorize(endMessage));
                player.playSound(player.getLocation(), Sound.ENTITY_WITHER_DEATH, 1.0f, 1.0f);
            }
        }
    }
    
    /**
     * Particles are spawned once per wave; the message goes only to participants who are online
     * and inside the zone.
     */
    public void broadcastWaveStart(Raid raid, int waveNumber, boolean isBossWave) {
        plugin.getRaidParticleManager().spawnWaveStartParticles(raid, waveNumber);
        
        for (UUID playerId : raid.getParticipants().keySet()) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline() && raid.isInRaidZone(player.getLocation())) {
                String prefix = isBossWave 
                    ? "<#FF3366>👹 " + plugin.getLanguageManager().getPlayerString(player, "raids.wave.boss_prefix")
                    : "<#FF3366>⚔️ " + plugin.getLanguageManager().getPlayerString(player, "raids.wave.wave_prefix", "wave", String.valueOf(waveNumber));
                
                String message = isBossWave
                    ? "<#F0F4F8>" + plugin.getLanguageManager().getPlayerString(player, "raids.wave.boss_message")
                    : "<#F0F4F8>" + plugin.getLanguageManager().getPlayerString(player, "raids.wave.horde_message");
                
                player.sendMessage(colorize(prefix + " " + message));
                player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 1.0f);
            }
        }
    }

    /**
     * Searches the current bosses of all raids, so a match does not say which raid the boss
     * belongs to.
     */
    public boolean isRaidBoss(UUID mobId) {
        return waveBosses.containsValue(mobId);
    }

    public RaidMobAI getRaidMobAI(Raid raid) {
        return raidMobAI.get(raid.getId());
    }

    public boolean isRaidsEnabled() {
        return raidsEnabled;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Raid> getActiveRaids() {
        return activeRaids;
    }

    public Raid getRaidById(String id) {
        return activeRaids.get(id);
    }

    /**
     * Returns a live view of the map's values.
     */
    public Collection<Raid> getAllActiveRaids() {
        return activeRaids.values();
    }

    public double getRaidCost() {
        return raidCost;
    }

    public int getMinClanLevel() {
        return minClanLevel;
    }

    public int getMinOnlinePlayers() {
        return minOnlinePlayers;
    }

    public long getRaidCooldownHours() {
        return raidCooldownHours;
    }

    public long getRaidInitializationMinutes() {
        return raidInitializationMinutes;
    }

    public int getMobsPerWaveBase() {
        return mobsPerWaveBase;
    }

    public int getMobsPerWaveIncrement() {
        return mobsPerWaveIncrement;
    }

    public int getBossInterval() {
        return bossInterval;
    }

    public int getMaxAliveMobs() {
        return maxAliveMobs;
    }

    public boolean isDisablePiglinZombification() {
        return disablePiglinZombification;
    }

    public enum RaidStartResult {
        SUCCESS,
        RAIDS_DISABLED,
        NO_CLAN,
        NO_PERMISSION,
        LEVEL_TOO_LOW,
        NOT_ENOUGH_PLAYERS,
        NOT_ENOUGH_MONEY,
        TOO_MANY_RAIDS,
        ON_COOLDOWN,
        TOO_CLOSE_TO_OTHER_RAID
    }

    public enum RaidJoinResult {
        SUCCESS,
        RAID_NOT_FOUND,
        TOO_FAR,
        NO_CLAN,
        ALREADY_IN_RAID,
        BANNED
    }

    public RaidRankingManager getRaidRankingManager() {
        return raidRankingManager;
    }
    
    /**
     * A null input is returned as null. Every '&' becomes '§'. Tags like "<#00C8FF>" become
     * "§x§0§0§C§8§F§F". The bracketed form is replaced first so that the bare "#RRGGBB" pass,
     * which converts any '#' followed by six hex digits, does not leave stray angle brackets
     * behind.
     */
    private String colorize(String text) {
        if (text == null) return null;
        
        // & Kod değiştiricilerini § ye çevir
        text = text.replace('&', '§');
        
        // Hex renkleri <#RRGGBB> -> §x§R§R§G§G§B§B formatına çevir
        text = text.replaceAll("<#([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])>", "§x§$1§$2§$3§$4§$5§$6");
        
        // Hex renkleri #RRGGBB -> §x§R§R§G§G§B§B formatına çevir (< > olmadan)
        text = text.replaceAll("#([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])", "§x§$1§$2§$3§$4§$5§$6");
        
        return text;
    }
}
