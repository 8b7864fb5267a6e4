/*
 * Describes one raid wave: its number, the delay before it starts, a list of mob types with
 * amounts, and optional boss settings. Callers build it by adding spawns and setting the boss
 * fields, then read them back; getTotalMobs() sums every listed mob plus the boss count.
 */
package com.valnelix.models;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.EntityType;

/**
 * Represents a wave in a raid
 */
public class RaidWave {

    private int waveNumber;
    private List<MobSpawn> mobSpawns;
    private int delaySeconds; // Delay before this wave starts
    private boolean isBossWave;
    private EntityType bossType;
    private int bossCount;

    /**
     * Pairs an entity type with how many to spawn; its fields are set only in its constructor.
     */
    public static class MobSpawn {
        private EntityType type;
        private int amount;

        public MobSpawn(EntityType type, int amount) {
            this.type = type;
            this.amount = amount;
        }

        public EntityType getType() {
            return type;
        }

        public int getAmount() {
            return amount;
        }
    }

    public RaidWave(int waveNumber, int delaySeconds) {
        this.waveNumber = waveNumber;
        this.mobSpawns = new ArrayList<>();
        this.delaySeconds = delaySeconds;
        this.isBossWave = false;
        // No boss until setBossWave, setBossType and setBossCount are used.
        this.bossType = null;
        this.bossCount = 0;
    }

    public int getWaveNumber() {
        return waveNumber;
    }

    public List<MobSpawn> getMobSpawns() {
        // Returns the stored list itself, so changes made through it affect the wave.
        return mobSpawns;
    }

    public void addMobSpawn(EntityType type, int amount) {
        mobSpawns.add(new MobSpawn(type, amount));
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }

    public boolean isBossWave() {
        return isBossWave;
    }

    public void setBossWave(boolean bossWave) {
        isBossWave = bossWave;
    }

    public EntityType getBossType() {
        return bossType;
    }

    public void setBossType(EntityType bossType) {
        this.bossType = bossType;
    }

    public int getBossCount() {
        return bossCount;
    }

    public void setBossCount(int bossCount) {
        this.bossCount = bossCount;
    }

    /**
     * Get total mob count in this wave
     */
    public int getTotalMobs() {
        // Adds bossCount regardless of isBossWave: 5 zombies, 3 skeletons and bossCount 1 give 9.
        int total = 0;
        for (MobSpawn spawn : mobSpawns) {
            total += spawn.getAmount();
        }
        total += bossCount;
        return total;
    }
}
