/*
 * Assigns clan members one of six fixed ranks from their kills, contributed money, deaths and
 * online time, and answers which named actions each rank allows. The ranks are built once in the
 * constructor in ascending order of their thresholds. calculateRank relies on that order to settle
 * on the highest rank whose four minimums are all met.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.ClanMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RankManager {

    /**
     * LinkedHashMap keeps insertion order, novice to lord, which both calculateRank and getRanks
     * depend on.
     */
    private final Map<String, RankInfo> ranks;

    public RankManager() {
        this.ranks = new LinkedHashMap<>();
        initializeRanks();
    }

    private void initializeRanks() {
        // Novice has all-zero minimums so every member qualifies for it, and an empty permission
        // list, so hasPermission is false for every action at this rank.
        ranks.put("novice", new RankInfo("novice",
                0,          // minKills
                0,          // minMoney
                0,          // minDeaths
                0,          // minOnlineTime
                Arrays.asList()));  // permissions

        ranks.put("leech", new RankInfo("leech",
                10,         // minKills
                1000,       // minMoney
                5,          // minDeaths
                2,          // minOnlineTime (minutes)
                Arrays.asList("deposit")));

        ranks.put("vampire", new RankInfo("vampire",
                50,         // minKills
                5000,       // minMoney
                25,         // minDeaths
                5,          // minOnlineTime (minutes)
                Arrays.asList("deposit", "withdraw")));

        ranks.put("elder", new RankInfo("elder",
                100,        // minKills
                10000,      // minMoney
                50,         // minDeaths
                10,         // minOnlineTime (minutes)
                Arrays.asList("deposit", "withdraw", "house")));

        ranks.put("prince", new RankInfo("prince",
                200,        // minKills
                25000,      // minMoney
                100,        // minDeaths
                20,         // minOnlineTime (minutes)
                Arrays.asList("deposit", "withdraw", "house", "upgrade")));

        ranks.put("lord", new RankInfo("lord",
                500,        // minKills
                50000,      // minMoney
                200,        // minDeaths
                50,         // minOnlineTime (minutes)
                Arrays.asList("deposit", "withdraw", "house", "upgrade", "kick")));
    }

    public String calculateRank(ClanMember member) {
        int kills = member.getKills();
        double money = member.getContributedMoney();
        int deaths = member.getDeaths();
        // Online time is treated as milliseconds and cut to whole minutes by integer division, so
        // 179,999 ms counts as 2 minutes.
        long onlineTime = member.getOnlineTime() / 1000 / 60; // Converter para minutos

        String bestRank = "novice";

        // Every rank is tested and the last one that passes wins, so all four minimums must hold:
        // with 120 kills, 12000 money, 40 deaths and 30 minutes, vampire passes but elder fails on
        // deaths, giving vampire.
        for (Map.Entry<String, RankInfo> entry : ranks.entrySet()) {
            RankInfo rank = entry.getValue();

            if (kills >= rank.getMinKills() &&
                    money >= rank.getMinMoney() &&
                    deaths >= rank.getMinDeaths() &&
                    onlineTime >= rank.getMinOnlineTime()) {
                bestRank = entry.getKey();
            }
        }

        return bestRank;
    }

    /**
     * Unknown rank names return false rather than throwing, and permission names must match
     * exactly, case included.
     */
    public boolean hasPermission(String rank, String permission) {
        RankInfo rankInfo = ranks.get(rank);
        if (rankInfo == null) return false;

        return rankInfo.getPermissions().contains(permission);
    }

    public List<String> getRanks() {
        // Returns a fresh list in rank order, so callers can change it without touching the rank
        // table.
        return new ArrayList<>(ranks.keySet());
    }

    public RankInfo getRankInfo(String rank) {
        return ranks.get(rank);
    }

    public void updateMemberRank(ValneLix plugin, String clanName, UUID playerId) {
        plugin.getClanManager().getClanMember(clanName, playerId);
    }

    /**
     * Holds the four minimums and the permission list for one rank, all set once in the
     * constructor; minOnlineTime is in minutes, matching what calculateRank compares it with.
     */
    public static class RankInfo {
        private final String name;
        private final int minKills;
        private final double minMoney;
        private final int minDeaths;
        private final long minOnlineTime;
        private final List<String> permissions;

        public RankInfo(String name, int minKills, double minMoney, int minDeaths, long minOnlineTime, List<String> permissions) {
            this.name = name;
            this.minKills = minKills;
            this.minMoney = minMoney;
            this.minDeaths = minDeaths;
            this.minOnlineTime = minOnlineTime;
            this.permissions = permissions;
        }

        public String getName() { return name; }
        public int getMinKills() { return minKills; }
        public double getMinMoney() { return minMoney; }
        public int getMinDeaths() { return minDeaths; }
        public long getMinOnlineTime() { return minOnlineTime; }
        public List<String> getPermissions() { return permissions; }
    }
}
