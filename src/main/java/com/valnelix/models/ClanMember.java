package com.valnelix.models;

import java.util.Locale;
import java.util.UUID;

/**
 * Per-member statistics of a clan: online time, money paid in and taken out, kills, deaths,
 * rank key and join time. Online time is added from an async timer, so updates are
 * synchronized.
 */
public class ClanMember {

    private final UUID playerId;
    private volatile long onlineTime;
    private volatile double contributedMoney;
    private volatile double withdrawnMoney;
    private volatile int kills;
    private volatile int deaths;
    private volatile String rank;
    private volatile long joinedAt;

    /**
     * A new member starts at the lowest rank, "novice", with every counter at zero and joinedAt
     * set to now.
     */
    public ClanMember(UUID playerId) {
        this.playerId = playerId;
        this.onlineTime = 0L;
        this.contributedMoney = 0.0;
        this.withdrawnMoney = 0.0;
        this.kills = 0;
        this.deaths = 0;
        this.rank = "novice";
        this.joinedAt = System.currentTimeMillis();
    }

    /**
     * Online time in milliseconds.
     */
    public long getOnlineTime() {
        return onlineTime;
    }

    public synchronized void setOnlineTime(long millis) {
        this.onlineTime = millis;
    }

    public synchronized void addOnlineTime(long millis) {
        this.onlineTime += millis;
    }

    /**
     * For example 12,300,000 ms gives "3h 25m".
     */
    public String getFormattedOnlineTime() {
        return formatTime(onlineTime);
    }

    /**
     * The stored time plus the current session, without adding the session to the record.
     */
    public String getFormattedOnlineTimeWithSession(long sessionMillis) {
        return formatTime(onlineTime + sessionMillis);
    }

    private static String formatTime(long millis) {
        long minutes = millis / 60000L;
        return (minutes / 60) + "h " + (minutes % 60) + "m";
    }

    public double getContributedMoney() {
        return contributedMoney;
    }

    public synchronized void setContributedMoney(double amount) {
        this.contributedMoney = amount;
    }

    public synchronized void addContributedMoney(double amount) {
        this.contributedMoney += amount;
    }

    public double getWithdrawnMoney() {
        return withdrawnMoney;
    }

    public synchronized void setWithdrawnMoney(double amount) {
        this.withdrawnMoney = amount;
    }

    public synchronized void addWithdrawnMoney(double amount) {
        this.withdrawnMoney += amount;
    }

    public int getKills() {
        return kills;
    }

    public synchronized void setKills(int kills) {
        this.kills = kills;
    }

    public synchronized void addKill() {
        this.kills++;
    }

    public int getDeaths() {
        return deaths;
    }

    public synchronized void setDeaths(int deaths) {
        this.deaths = deaths;
    }

    public synchronized void addDeath() {
        this.deaths++;
    }

    /**
     * Kills per death; with no deaths it equals the kills.
     */
    public double getKDR() {
        int d = deaths;
        return d == 0 ? kills : (double) kills / d;
    }

    /**
     * The lower-case rank key, such as "novice" or "elder".
     */
    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    /**
     * Takes the rank as stored in a file ("NOVICE", " Elder") and keeps its lower-case key; a
     * missing or blank value gives "novice".
     */
    public void setRankFromString(String rank) {
        if (rank == null || rank.trim().isEmpty()) {
            this.rank = "novice";
        } else {
            this.rank = rank.trim().toLowerCase(Locale.ROOT);
        }
    }

    public long getJoinedAt() {
        return joinedAt;
    }

    public void setJoinedAt(long millis) {
        this.joinedAt = millis;
    }
}
