/*
 * Holds one player's running raid statistics under a fixed player UUID and clan name. Every
 * counter starts at zero and grows through its add method, except points, which can also be
 * overwritten with setPoints(); getStatsString() formats five of the counters for display.
 */
package com.valnelix.models;

import java.util.UUID;

/**
 * Tracks a player's participation in a raid with scoring
 */
public class RaidParticipant {

    private final UUID playerId;
    private final String clanName;
    /**
     * Score; adjusted by addPoints() or replaced outright by setPoints().
     */
    private int points;
    private int kills;
    private int deaths;
    private int damageDealt;
    private int damageTaken;
    private int mobsKilled;
    private int playersKilled;
    private int firstHits;
    private int lastHits;
    private int heals;
    private int coreDefends;

    /**
     * Player and clan are fixed for the participant's lifetime; all counters begin at 0.
     */
    public RaidParticipant(UUID playerId, String clanName) {
        this.playerId = playerId;
        this.clanName = clanName;
        this.points = 0;
        this.kills = 0;
        this.deaths = 0;
        this.damageDealt = 0;
        this.damageTaken = 0;
        this.mobsKilled = 0;
        this.playersKilled = 0;
        this.firstHits = 0;
        this.lastHits = 0;
        this.heals = 0;
        this.coreDefends = 0;
    }

    // Getters and setters
    public UUID getPlayerId() {
        return playerId;
    }

    public String getClanName() {
        return clanName;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Adds to the total; a negative argument lowers it, since no check is made.
     */
    public void addPoints(int points) {
        this.points += points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getKills() {
        return kills;
    }

    /**
     * Each counter is independent: addKill() does not touch mobsKilled or playersKilled, so
     * callers update whichever apply.
     */
    public void addKill() {
        this.kills++;
    }

    public int getDeaths() {
        return deaths;
    }

    public void addDeath() {
        this.deaths++;
    }

    public int getDamageDealt() {
        return damageDealt;
    }

    /**
     * Damage accumulates as an int sum of the amounts passed in.
     */
    public void addDamageDealt(int damage) {
        this.damageDealt += damage;
    }

    public int getDamageTaken() {
        return damageTaken;
    }

    public void addDamageTaken(int damage) {
        this.damageTaken += damage;
    }

    public int getMobsKilled() {
        return mobsKilled;
    }

    public void addMobKill() {
        this.mobsKilled++;
    }

    public int getPlayersKilled() {
        return playersKilled;
    }

    public void addPlayerKill() {
        this.playersKilled++;
    }

    public int getFirstHits() {
        return firstHits;
    }

    public void addFirstHit() {
        this.firstHits++;
    }

    public int getLastHits() {
        return lastHits;
    }

    public void addLastHit() {
        this.lastHits++;
    }

    public int getHeals() {
        return heals;
    }

    public void addHeal() {
        this.heals++;
    }

    public int getCoreDefends() {
        return coreDefends;
    }

    public void addCoreDefend() {
        this.coreDefends++;
    }

    /**
     * Get stats summary string
     */
    public String getStatsString() {
        // Covers points, kills, deaths, mob kills and player kills only, e.g. "Points: 12 | Kills:
        // 3 | Deaths: 1 | Mobs: 2 | Players: 1".
        return String.format("Points: %d | Kills: %d | Deaths: %d | Mobs: %d | Players: %d",
                points, kills, deaths, mobsKilled, playersKilled);
    }
}
