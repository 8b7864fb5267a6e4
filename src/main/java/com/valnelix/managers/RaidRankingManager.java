/*
 * Turns raid results into clan ranking points and reads ranking data back out. awardRaidPoints
 * combines configurable weights for participation, placement, action points and kills into one
 * integer. It adds that number to the clan's current and lifetime totals, updates kills, raid
 * count and placement counters, then saves the clan. Rankings are rebuilt on each call from every
 * clan's current raid points, and RaidStats packages a clan's stored counters. loadConfig runs in
 * the constructor and can reload the weights.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class RaidRankingManager {

    private final ValneLix plugin;
    private double winWeight;
    private double pointsWeight;
    private double killsWeight;
    private double participationWeight;
    /**
     * Scales raid points into the combined rating; defaults to 0.1.
     */
    private double combinedWeight;

    public RaidRankingManager(ValneLix plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    public void loadConfig() {
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("raids.ranking.weights");
        // When the section exists, each missing key falls back to the same default as the else
        // branch.
        if (sec != null) {
            winWeight = sec.getDouble("win", 1000);
            pointsWeight = sec.getDouble("points", 1.0);
            killsWeight = sec.getDouble("kills", 5.0);
            participationWeight = sec.getDouble("participation", 10.0);
        } else {
            winWeight = 1000;
            pointsWeight = 1.0;
            killsWeight = 5.0;
            participationWeight = 10.0;
        }
        combinedWeight = plugin.getConfig().getDouble("raids.ranking.combined-weight", 0.1);
    }

    /**
     * Clans with zero or negative points are left out. Equal scores keep the HashMap's undefined
     * iteration order. A limit of 0 or less returns every entry, and a positive limit returns a
     * subList view of the sorted list.
     */
    public List<Map.Entry<String, Integer>> getTopRaidClans(int limit) {
        Map<String, Integer> pointsMap = new HashMap<>();
        for (Clan clan : plugin.getClanManager().getAllClans()) {
            int pts = clan.getRaidPoints();
            if (pts > 0) {
                pointsMap.put(clan.getName(), pts);
            }
        }
        List<Map.Entry<String, Integer>> ranking = new ArrayList<>(pointsMap.entrySet());
        ranking.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        if (limit > 0 && ranking.size() > limit) {
            return ranking.subList(0, limit);
        }
        return ranking;
    }

    public double calculateCombinedRating(Clan clan) {
        // For example, 500 raid points at weight 0.1 gives 50.0.
        return clan.getRaidPoints() * combinedWeight;
    }

    public int getRaidPoints(String clanName) {
        Clan clan = plugin.getClanManager().getClan(clanName);
        return clan != null ? clan.getRaidPoints() : 0;
    }

    public double getRaidWeight() {
        return combinedWeight;
    }

    /**
     * With the defaults, a clan placing second with 40 action points and 12 kills scores 10 + 500
     * + 40 + 60 = 610. Places outside 1 to 3 get no placement bonus. An unknown clan name changes
     * nothing.
     */
    public void awardRaidPoints(String clanName, int actionPoints, int mobsKilled, int place) {
        Clan clan = plugin.getClanManager().getClan(clanName);
        if (clan == null) return;

        double calculated = participationWeight;
        switch (place) {
            case 1:
                calculated += winWeight;
                break;
            case 2:
                calculated += winWeight * 0.5;
                break;
            case 3:
                calculated += winWeight * 0.25;
                break;
            default:
                break;
        }
        calculated += actionPoints * pointsWeight;
        calculated += mobsKilled * killsWeight;

        // Rounds to the nearest whole number, with .5 going up, before anything is stored.
        int finalPoints = (int) Math.round(calculated);

        clan.addRaidPoints(finalPoints);
        clan.addTotalRaidPoints(finalPoints);
        // Kills accumulate here, but wave counters are not touched by this method.
        clan.setTotalRaidKills(clan.getTotalRaidKills() + mobsKilled);
        clan.incrementTotalRaids();

        switch (place) {
            case 1:
                clan.incrementRaidFirstPlaces();
                break;
            case 2:
                clan.incrementRaidSecondPlaces();
                break;
            case 3:
                clan.incrementRaidThirdPlaces();
                break;
        }

        // The clan is saved once, after all counters are updated.
        plugin.getDataManager().saveClan(clan);
    }

    public RaidStats getClanStats(String clanName) {
        Clan clan = plugin.getClanManager().getClan(clanName);
        if (clan == null) return null;

        return new RaidStats(clanName,
                clan.getTotalRaids(),
                clan.getRaidFirstPlaces(),
                clan.getRaidSecondPlaces(),
                clan.getRaidThirdPlaces(),
                clan.getTotalRaidPoints(),
                clan.getTotalRaidKills(),
                clan.getRaidPoints(),
                clan.getTotalRaidWaves(),
                clan.getMaxRaidWave()
        );
    }

    /**
     * Ranks are 1-based and cover only clans with positive points; the name must match exactly. -1
     * means the clan has no points or does not exist.
     */
    public int getRaidRank(String clanName) {
        List<Map.Entry<String, Integer>> ranking = getTopRaidClans(0);
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).getKey().equals(clanName)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Holds a snapshot of a clan's counters, copied when getClanStats builds it.
     */
    public static class RaidStats {
        public String clanName;
        public int totalRaids;
        public int firstPlaces;
        public int secondPlaces;
        public int thirdPlaces;
        public int totalPoints;
        public int totalMobsKilled;
        public int rankingPoints;
        public int totalRaidWaves;
        public int maxRaidWave;

        public RaidStats(String clanName, int totalRaids, int first, int second, int third,
                         int totalPoints, int kills, int rankingPoints, int totalWaves, int maxWave) {
            this.clanName = clanName;
            this.totalRaids = totalRaids;
            this.firstPlaces = first;
            this.secondPlaces = second;
            this.thirdPlaces = third;
            this.totalPoints = totalPoints;
            this.totalMobsKilled = kills;
            this.rankingPoints = rankingPoints;
            this.totalRaidWaves = totalWaves;
            this.maxRaidWave = maxWave;
        }

        public String getClanName() { return clanName; }
        public int getTotalRaids() { return totalRaids; }
        public int getFirstPlaces() { return firstPlaces; }
        public int getSecondPlaces() { return secondPlaces; }
        public int getThirdPlaces() { return thirdPlaces; }
        public int getTotalPoints() { return totalPoints; }
        public int getTotalMobsKilled() { return totalMobsKilled; }
        public int getRankingPoints() { return rankingPoints; }
        public int getTotalRaidWaves() { return totalRaidWaves; }
        public int getMaxRaidWave() { return maxRaidWave; }
        public int getTotalPlayersKilled() { return 0; }
        /**
         * Returns 0 when there are no raids, which avoids dividing by zero; 1500 points over 4
         * raids gives 375.0.
         */
        public double getAveragePoints() {
            return totalRaids == 0 ? 0 : (double) totalPoints / totalRaids;
        }
    }
}
