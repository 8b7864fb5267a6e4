/*
 * Mutable state of a single raid: fixed identity data, a lifecycle state, per-wave and total mob
 * counters, the core, participants, kicked and banned players, shards and raid upgrade levels. The
 * state moves from INITIALIZING to ACTIVE through startRaid and ends as ENDED or FAILED through
 * finish. The radius and core health are read from the plugin config through the static plugin
 * instance on each use. Collection getters return the internal maps and sets, so callers change
 * the raid directly through them. RaidClanData keeps per-clan points and stats, which
 * getLeadingClan and getClanRanking read.
 */
package com.valnelix.models;

import com.valnelix.ValneLix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;

public class Raid {
    /**
     * isActive counts INITIALIZING as well as ACTIVE, so a raid still counting down is already
     * treated as running.
     */
    public enum RaidState {
        INITIALIZING,    // Okres inicjalizacji przed startem
        ACTIVE,          // Aktywny najazd
        ENDED,            // Zakończony
        FAILED            // Zakończony porażką (core zniszczony)
    }
    
    public enum RaidEndReason {
        CORE_DESTROYED,
        NO_PARTICIPANTS,
        MANUAL
    }
    
    /**
     * Eight characters cut from a random UUID string, i.e. the hex digits before its first hyphen.
     */
    private final String id;
    private final String starterClanName;
    private final UUID starterClanLeader;
    /**
     * Cloned in the constructor, but the getter hands out this instance, so changing the returned
     * Location moves the raid zone.
     */
    private final Location centerLocation;
    /**
     * Captured at construction; isInRaidZone compares world names against it.
     */
    private final String worldName;
    /**
     * Epoch milliseconds at construction; the initialization countdown is measured from here.
     */
    private final long startTime;
    private final long initializationTimeMinutes;
    private final double cost;
    
    private RaidState state;
    /**
     * These wave counters are only changed by callers through the setters and increment methods;
     * isWaveComplete reads the total and killed counts.
     */
    private int currentWave;
    private int currentWaveTotalMobs;
    private int currentWaveKilledMobs;
    private int currentWaveSpawnedMobs;
    private boolean isCurrentWaveBoss;
    
    /**
     * Stays null until setCoreLocation receives a non-null location.
     */
    private RaidCore core;
    private Location coreLocation;
    
    private final Map<String, RaidClanData> participatingClans;
    private final Map<UUID, RaidParticipant> participants;
    /**
     * Kicked and banned players are kept in separate sets; both actions also drop the player from
     * participants, and nothing in this class clears either set.
     */
    private final Set<UUID> kickedPlayers;
    private final Set<UUID> bannedPlayers;
    
    private int totalMobsKilled;
    private int totalMobsSpawned;
    
    private int shards; // Waluta najazdu (domyślnie 0)
    
    // Ulepszenia najazdu
    private final Map<String, Integer> upgradeLevels; // upgrade_id -> level
    
    // Czy najazd jest wyróżniony
    private boolean highlighted;
    
    public Raid(String starterClanName, UUID starterClanLeader, Location centerLocation, 
                double cost, long initializationTimeMinutes) {
        // Not guaranteed unique, since only part of the random UUID is kept.
        this.id = UUID.randomUUID().toString().substring(0, 8);
        this.starterClanName = starterClanName;
        this.starterClanLeader = starterClanLeader;
        this.centerLocation = centerLocation.clone();
        // The centre Location must have a world loaded, otherwise this throws
        // NullPointerException.
        this.worldName = centerLocation.getWorld().getName();
        this.startTime = System.currentTimeMillis();
        this.initializationTimeMinutes = initializationTimeMinutes;
        this.cost = cost;
        this.state = RaidState.INITIALIZING;
        this.currentWave = 0;
        this.currentWaveTotalMobs = 0;
        this.currentWaveKilledMobs = 0;
        this.currentWaveSpawnedMobs = 0;
        this.isCurrentWaveBoss = false;
        this.core = null;
        this.coreLocation = null;
        this.participatingClans = new HashMap<>();
        this.participants = new HashMap<>();
        this.kickedPlayers = new HashSet<>();
        this.bannedPlayers = new HashSet<>();
        this.totalMobsKilled = 0;
        this.totalMobsSpawned = 0;
        this.shards = 0;
        this.upgradeLevels = new HashMap<>();
        this.highlighted = false;
    }
    
    public String getId() { return id; }
    public String getStarterClanName() { return starterClanName; }
    public UUID getStarterClanLeader() { return starterClanLeader; }
    public Location getCenterLocation() { return centerLocation; }
    public String getWorldName() { return worldName; }
    public long getStartTime() { return startTime; }
    public long getInitializationTimeMinutes() { return initializationTimeMinutes; }
    public double getCost() { return cost; }
    
    public long getRemainingInitializationSeconds() {
        // Integer division drops partial seconds; with 5 minutes (300 s) and 120.7 s elapsed this
        // gives 300 - 120 = 180, and once 300 s pass it returns 0 rather than a negative value.
        long elapsed = (System.currentTimeMillis() - startTime) / 1000;
        long totalSeconds = initializationTimeMinutes * 60;
        return Math.max(0, totalSeconds - elapsed);
    }
    
    public boolean isInitializing() {
        return state == RaidState.INITIALIZING;
    }
    
    /**
     * Only moves INITIALIZING to ACTIVE; in any other state the call does nothing, unlike
     * setState, which sets any state.
     */
    public void startRaid() {
        if (state == RaidState.INITIALIZING) {
            state = RaidState.ACTIVE;
        }
    }
    
    public RaidState getState() { return state; }
    public void setState(RaidState state) { this.state = state; }
    
    public int getCurrentWave() { return currentWave; }
    public void setCurrentWave(int wave) { this.currentWave = wave; }
    
    public int getCurrentWaveTotalMobs() { return currentWaveTotalMobs; }
    public void setCurrentWaveTotalMobs(int total) { this.currentWaveTotalMobs = total; }
    
    public int getCurrentWaveKilledMobs() { return currentWaveKilledMobs; }
    public void setCurrentWaveKilledMobs(int count) { this.currentWaveKilledMobs = count; }
    public void addCurrentWaveKill() { this.currentWaveKilledMobs++; }
    
    public int getCurrentWaveSpawnedMobs() { return currentWaveSpawnedMobs; }
    public void setCurrentWaveSpawnedMobs(int count) { this.currentWaveSpawnedMobs = count; }
    public void addCurrentWaveSpawned() { this.currentWaveSpawnedMobs++; }
    
    public boolean isCurrentWaveBoss() { return isCurrentWaveBoss; }
    public void setCurrentWaveBoss(boolean boss) { this.isCurrentWaveBoss = boss; }
    
    /**
     * The total > 0 guard keeps a wave whose size has not been set yet from counting as complete
     * with zero kills.
     */
    public boolean isWaveComplete() {
        return currentWaveTotalMobs > 0 && currentWaveKilledMobs >= currentWaveTotalMobs;
    }
    
    public Location getCoreLocation() { return coreLocation; }
    /**
     * Each non-null call builds and spawns a new core with the configured base health (default
     * 1000); a null call clears only coreLocation and leaves the current core as it is.
     */
    public void setCoreLocation(Location location) { 
        this.coreLocation = location;
        if (location != null) {
            int baseHealth = ValneLix.getInstance().getConfig().getInt("raids.core.base-health", 1000);
            this.core = new RaidCore(this, location, baseHealth);
            this.core.spawn();
        }
    }
    public RaidCore getCore() { return core; }
    /**
     * False while no core exists.
     */
    public boolean isCoreDestroyed() {
        return core != null && core.isDestroyed();
    }
    
    public Map<String, RaidClanData> getParticipatingClans() { return participatingClans; }
    public void addParticipatingClan(String clanName, RaidClanData data) {
        participatingClans.put(clanName, data);
    }
    
    public Map<UUID, RaidParticipant> getParticipants() { return participants; }
    public void addParticipant(RaidParticipant participant) {
        participants.put(participant.getPlayerId(), participant);
    }
    public RaidParticipant getParticipant(UUID playerId) {
        return participants.get(playerId);
    }
    public boolean hasParticipant(UUID playerId) {
        return participants.containsKey(playerId);
    }
    
    /**
     * Adds the player to the kicked set and removes them from participants in one call.
     */
    public void kickPlayer(UUID playerId) {
        kickedPlayers.add(playerId);
        participants.remove(playerId);
    }
    
    public boolean isKicked(UUID playerId) {
        return kickedPlayers.contains(playerId);
    }
    
    public Set<UUID> getKickedPlayers() { return kickedPlayers; }
    
    public void banPlayer(UUID playerId) {
        bannedPlayers.add(playerId);
        participants.remove(playerId);
    }
    
    public boolean isBanned(UUID playerId) {
        return bannedPlayers.contains(playerId);
    }
    
    public Set<UUID> getBannedPlayers() { return bannedPlayers; }
    
    public int getTotalMobsKilled() { return totalMobsKilled; }
    public void addMobKill() { this.totalMobsKilled++; }
    
    public int getTotalMobsSpawned() { return totalMobsSpawned; }
    public void incrementMobsSpawned() { this.totalMobsSpawned++; }
    
    public int getShards() { return shards; }
    public void addShards(int amount) { 
        // Ujemne ilości są pomijane
        this.shards += Math.max(0, amount); 
    }
    /**
     * Changes nothing and returns false when the balance is too low; with 10 shards, removing 15
     * fails and removing 10 leaves 0.
     */
    public boolean removeShards(int amount) {
        if (this.shards >= amount) {
            this.shards -= amount;
            return true;
        }
        return false;
    }
    
    public boolean isHighlighted() { return highlighted; }
    public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }
    
    public Map<String, Integer> getUpgradeLevels() { return upgradeLevels; }
    /**
     * An upgrade never set reads as level 0.
     */
    public int getUpgradeLevel(String upgradeId) {
        return upgradeLevels.getOrDefault(upgradeId, 0);
    }
    public void setUpgradeLevel(String upgradeId, int level) {
        upgradeLevels.put(upgradeId, level);
    }
    
    /**
     * Because maxPoints starts at 0 and the test is strict, only a clan with positive points can
     * lead; null is returned when none has, and on a tie the first clan reached in HashMap
     * iteration order wins.
     */
    public String getLeadingClan() {
        String leading = null;
        int maxPoints = 0;
        for (Map.Entry<String, RaidClanData> entry : participatingClans.entrySet()) {
            if (entry.getValue().getTotalPoints() > maxPoints) {
                maxPoints = entry.getValue().getTotalPoints();
                leading = entry.getKey();
            }
        }
        return leading;
    }
    
    public List<Map.Entry<String, RaidClanData>> getClanRanking() {
        // Sorting a new list leaves participatingClans untouched.
        List<Map.Entry<String, RaidClanData>> ranking = new ArrayList<>(participatingClans.entrySet());
        ranking.sort((a, b) -> {
            // Descending by total points; clans with equal points keep their HashMap iteration
            // order.
            return Integer.compare(b.getValue().getTotalPoints(), a.getValue().getTotalPoints());
        });
        return ranking;
    }
    
    public boolean isInRaidZone(Location location) {
        // Bukkit's Location.distance throws for locations in different worlds, so the world-name
        // check must run first.
        if (!location.getWorld().getName().equals(worldName)) {
            return false;
        }
        return location.distance(centerLocation) <= getRaidRadius();
    }
    
    public int getRaidRadius() {
        return ValneLix.getInstance().getConfig().getInt("raids.radius", 75);
    }
    
    public boolean isActive() {
        return state == RaidState.ACTIVE || state == RaidState.INITIALIZING;
    }
    
    /**
     * Only CORE_DESTROYED yields FAILED; every other reason yields ENDED, and the core is cleaned
     * up in both cases.
     */
    public void finish(RaidEndReason reason) {
        if (reason == RaidEndReason.CORE_DESTROYED) {
            this.state = RaidState.FAILED;
        } else {
            this.state = RaidState.ENDED;
        }
        
        if (core != null) {
            core.cleanup();
        }
    }
    
    /**
     * Running tally for one clan in a raid; its participants set is separate from the raid's
     * participant map and is not updated by kickPlayer or banPlayer.
     */
    public static class RaidClanData {
        private final String clanName;
        /**
         * Sole ranking key for getLeadingClan and getClanRanking; addPoints accepts any int,
         * including negatives.
         */
        private int totalPoints;
        private final Set<UUID> participants;
        private int mobsKilled;
        private int playersKilled;
        private int damageDealt;
        private int coreDamage;
        
        public RaidClanData(String clanName) {
            this.clanName = clanName;
            this.totalPoints = 0;
            this.participants = new HashSet<>();
            this.mobsKilled = 0;
            this.playersKilled = 0;
            this.damageDealt = 0;
            this.coreDamage = 0;
        }
        
        public String getClanName() { return clanName; }
        public int getTotalPoints() { return totalPoints; }
        public void addPoints(int points) { this.totalPoints += points; }
        public Set<UUID> getParticipants() { return participants; }
        public void addParticipant(UUID playerId) { participants.add(playerId); }
        public int getMobsKilled() { return mobsKilled; }
        public void addMobKill() { this.mobsKilled++; }
        public int getPlayersKilled() { return playersKilled; }
        public void addPlayerKill() { this.playersKilled++; }
        public int getDamageDealt() { return damageDealt; }
        public void addDamageDealt(int damage) { this.damageDealt += damage; }
        public int getCoreDamage() { return coreDamage; }
        public void addCoreDamage(int damage) { this.coreDamage += damage; }
    }
}
