/*
 * Ranks clans by a combined score and serves the result to callers. updateRankings sorts a copy of
 * all clans by score, highest first, and records each clan's 1-based position under its lowercase
 * name; startUpdateTask repeats that on a timer. getTopClans and getRankedClans build the ranking
 * on first use if it is empty. The getTopBy methods instead sort the clan manager's clans afresh
 * on each call by a single stat.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Holds an ordered clan list and a lowercase-name-to-position map, both rebuilt only by
 * updateRankings. The timer rebuilds them off the main thread, so they are read and rebuilt under
 * this manager's lock.
 */
public class RankingManager {

    private final ValneLix plugin;
    private List<Clan> rankedClans;
    private Map<String, Integer> rankCache;

    public RankingManager(ValneLix plugin) {
        this.plugin = plugin;
        this.rankedClans = new ArrayList<>();
        this.rankCache = new HashMap<>();
    }

    public synchronized void updateRankings() {
        // Sorting a copy leaves the clan manager's own collection untouched.
        List<Clan> clans = new ArrayList<>(plugin.getClanManager().getAllClans());

        // Ordenar clans por pontuação (K/DR + Saldo + Pontos de Raid)
        clans.sort((c1, c2) -> {
            double score1 = calculateScore(c1);
            double score2 = calculateScore(c2);
            return Double.compare(score2, score1); // Ordem decrescente
        });

        // The field is replaced by a new sorted list rather than sorted in place, so lists handed
        // out earlier are unaffected.
        this.rankedClans = clans;

        // Atualizar cache de rankings
        rankCache.clear();
        for (int i = 0; i < rankedClans.size(); i++) {
            // Positions start at 1 and names are lower-cased here and in getRank, so rank lookups
            // ignore case.
            rankCache.put(rankedClans.get(i).getName().toLowerCase(), i + 1);
        }
    }

    /**
     * Score is K/DR × 100 + balance × 0.01 + raid points × raid weight; a K/DR of 2.5 with a
     * balance of 10,000 and no raid points scores 250 + 100 = 350. Raid points count only when
     * both the raid manager and its ranking manager exist.
     */
    private double calculateScore(Clan clan) {
        // Pontuação baseada em K/DR e saldo da tesouraria
        double kdr = clan.getKDR();
        double balance = clan.getBalance();

        // Fórmula: K/DR pesa mais, mas saldo também conta
        double kdrWeight = 100.0;
        double balanceWeight = 0.01;

        // Adiciona pontos de raid ao score total
        double raidRating = 0.0;
        if (plugin.getRaidManager() != null) {
            RaidRankingManager raidRankingManager = plugin.getRaidManager().getRaidRankingManager();
            if (raidRankingManager != null) {
                int raidPoints = raidRankingManager.getRaidPoints(clan.getName());
                double raidWeight = raidRankingManager.getRaidWeight();
                raidRating = raidPoints * raidWeight;
            }
        }

        return (kdr * kdrWeight) + (balance * balanceWeight) + raidRating;
    }

    public synchronized List<Clan> getTopClans(int limit) {
        // An empty list also triggers a rebuild when no clans exist at all, so that case re-sorts
        // on every call.
        if (rankedClans.isEmpty()) {
            updateRankings();
        }

        return rankedClans.stream()
                .limit(limit)
                .collect(Collectors.toList());
    }

    public synchronized int getRank(Clan clan) {
        if (clan == null) return -1;
        // Clans absent from the last rebuild, including any created since, get -1, because getRank
        // never rebuilds.
        return rankCache.getOrDefault(clan.getName().toLowerCase(), -1);
    }

    public synchronized int getRank(String clanName) {
        return rankCache.getOrDefault(clanName.toLowerCase(), -1);
    }

    public synchronized List<Clan> getRankedClans() {
        if (rankedClans.isEmpty()) {
            updateRankings();
        }
        return new ArrayList<>(rankedClans);
    }

    public void startUpdateTask() {
        // Atualiza rankings a cada 5 minutos (6000 ticks)
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin,
                this::updateRankings,
                0L,
                6000L);
    }

    // Getters para estatísticas específicas
    public List<Clan> getTopByKills(int limit) {
        // Reads the clan manager live rather than the ranking snapshot and sorts descending by
        // kills; none of the getTopBy methods take this manager's lock.
        return plugin.getClanManager().getAllClans().stream()
                .sorted((c1, c2) -> Integer.compare(c2.getKills(), c1.getKills()))
                .limit(limit)
                .collect(Collectors.toList());
    }

    public List<Clan> getTopByBalance(int limit) {
        return plugin.getClanManager().getAllClans().stream()
                .sorted((c1, c2) -> Double.compare(c2.getBalance(), c1.getBalance()))
                .limit(limit)
                .collect(Collectors.toList());
    }

    public List<Clan> getTopByLevel(int limit) {
        return plugin.getClanManager().getAllClans().stream()
                .sorted((c1, c2) -> Integer.compare(c2.getLevel(), c1.getLevel()))
                .limit(limit)
                .collect(Collectors.toList());
    }

    public List<Clan> getTopByMembers(int limit) {
        return plugin.getClanManager().getAllClans().stream()
                .sorted((c1, c2) -> Integer.compare(c2.getTotalMembers(), c1.getTotalMembers()))
                .limit(limit)
                .collect(Collectors.toList());
    }
}
