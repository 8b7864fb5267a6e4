/*
 * Draws raid visual effects: a repeating flame ring on the raid boundary, one-off bursts with
 * sounds for wave start, boss spawn and core destruction, and floating point labels shown to
 * single players. The repeating boundary tasks are kept in particleTasks. Each floating label is a
 * TextDisplay entity kept in floatingTexts, and its rise animation task is kept in
 * floatingTextTasks keyed by the display's UUID. Labels remove themselves when their animation
 * ends, and clearFloatingTexts and stopAll cancel and remove whatever is still running.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class RaidParticleManager {

    private final ValneLix plugin;
    /**
     * Shared by every raid passed to startRaidParticles; stopAll cancels all of them at once,
     * whichever raid started them.
     */
    private final List<BukkitTask> particleTasks;
    private final List<TextDisplay> floatingTexts;
    private final Map<UUID, BukkitTask> floatingTextTasks;

    public RaidParticleManager(ValneLix plugin) {
        this.plugin = plugin;
        this.particleTasks = new ArrayList<>();
        this.floatingTexts = new ArrayList<>();
        this.floatingTextTasks = new HashMap<>();
    }

    public void startRaidParticles(Raid raid) {
        // Runs at once and then every 40 ticks until cancelled by stopAll.
        BukkitTask boundaryTask = new BukkitRunnable() {
            @Override
            public void run() {
                spawnBoundaryParticles(raid);
            }
        }.runTaskTimer(plugin, 0L, 40L);
        particleTasks.add(boundaryTask);
    }

    private void spawnBoundaryParticles(Raid raid) {
        Location center = raid.getCenterLocation();
        int radius = raid.getRaidRadius();
        // 72 points put one particle every 5 degrees of the circle. Each point gets three heights,
        // 1, 3 and 5 blocks above center, for 216 particles per pass.
        int particles = 72;

        for (int i = 0; i < particles; i++) {
            double angle = 2 * Math.PI * i / particles;
            double x = center.getX() + Math.cos(angle) * radius;
            double z = center.getZ() + Math.sin(angle) * radius;

            for (int y = 0; y < 3; y++) {
                double yPos = center.getY() + 1 + (y * 2);
                Location loc = new Location(center.getWorld(), x, yPos, z);
                center.getWorld().spawnParticle(Particle.FLAME, loc, 1, 0.1, 0.1, 0.1, 0.01);
            }
        }
    }

    public void spawnWaveStartParticles(Raid raid, int waveNumber) {
        Location center = raid.getCenterLocation();
        for (int i = 0; i < 50; i++) {
            double angle = 2 * Math.PI * i / 50;
            double x = center.getX() + Math.cos(angle) * 5;
            double z = center.getZ() + Math.sin(angle) * 5;
            Location loc = new Location(center.getWorld(), x, center.getY() + 2, z);
            center.getWorld().spawnParticle(Particle.FLAME, loc, 5, 0.5, 0.5, 0.5, 0.1);
        }

        // The sound goes only to online participants standing in the raid zone, while the
        // particles above are visible to anyone nearby.
        for (UUID playerId : raid.getParticipants().keySet()) {
            Player player = plugin.getServer().getPlayer(playerId);
            if (player != null && player.isOnline() && raid.isInRaidZone(player.getLocation())) {
                player.playSound(player.getLocation(), Sound.BLOCK_END_PORTAL_SPAWN, 1.0f, 1.5f);
            }
        }
    }

    public void spawnBossSpawnParticles(Raid raid, Location location) {
        for (int i = 0; i < 100; i++) {
            // Spreads particles up to 5 blocks either way horizontally and 0 to 5 blocks upward.
            double x = location.getX() + (Math.random() - 0.5) * 10;
            double y = location.getY() + Math.random() * 5;
            double z = location.getZ() + (Math.random() - 0.5) * 10;
            Location loc = new Location(location.getWorld(), x, y, z);
            location.getWorld().spawnParticle(Particle.END_ROD, loc, 10, 1, 1, 1, 0);
        }
        location.getWorld().playSound(location, Sound.ENTITY_WITHER_SPAWN, 2.0f, 1.0f);
    }

    public void spawnCoreDestroyParticles(Raid raid) {
        Location coreLoc = raid.getCore().getLocation();
        for (int i = 0; i < 200; i++) {
            double x = coreLoc.getX() + (Math.random() - 0.5) * 15;
            double y = coreLoc.getY() + (Math.random() - 0.5) * 15;
            double z = coreLoc.getZ() + (Math.random() - 0.5) * 15;
            Location loc = new Location(coreLoc.getWorld(), x, y, z);
            coreLoc.getWorld().spawnParticle(Particle.EXPLOSION, loc, 20, 2, 2, 2, 0.5);
        }
        coreLoc.getWorld().playSound(coreLoc, Sound.ENTITY_GENERIC_EXPLODE, 3.0f, 1.0f);
    }

    public void spawnFloatingPoints(Location location, int points, Player viewer) {
        String color;
        // Four formatting tiers: 100 and up, 50 to 99, 1 to 49, and zero or below.
        if (points >= 100) {
            color = "§6§l";
        } else if (points >= 50) {
            color = "§e§l";
        } else if (points > 0) {
            color = "§a§l";
        } else {
            color = "§c§l";
        }

        // Only positive values get a "+"; negatives keep their own minus sign, and zero shows as
        // "0".
        String pointsText = (points > 0 ? "+" : "") + points;
        String displayText = color + pointsText + " " + plugin.getLanguageManager().getString("raids.points_label");

        // The 0.5 offsets center the label on the block, and it starts 2.5 blocks up.
        Location spawnLoc = location.clone().add(0.5, 2.5, 0.5);

        TextDisplay textDisplay = (TextDisplay) location.getWorld().spawnEntity(spawnLoc, EntityType.TEXT_DISPLAY);

        textDisplay.setText(displayText);
        textDisplay.setBillboard(Display.Billboard.CENTER);
        textDisplay.setShadowed(true);
        // The byte -1 is 255, which makes the text fully opaque.
        textDisplay.setTextOpacity((byte) -1);
        textDisplay.setLineWidth(200);
        textDisplay.setViewRange(3.0f);
        textDisplay.setDefaultBackground(false);

        Transformation transformation = new Transformation(
                new Vector3f(0, 0, 0),
                new AxisAngle4f(0, 0, 0, 1),
                new Vector3f(0.8f, 0.8f, 0.8f),
                new AxisAngle4f(0, 0, 0, 1)
        );
        textDisplay.setTransformation(transformation);
        textDisplay.setInvulnerable(true);
        textDisplay.setTeleportDuration(1);
        // Hidden from everyone but the viewer, so each player sees only their own copy.
        textDisplay.setVisibleByDefault(false);
        viewer.showEntity(plugin, textDisplay);

        floatingTexts.add(textDisplay);

        UUID displayId = textDisplay.getUniqueId();
        // Every 2 ticks the label rises 0.08 blocks. It is removed on the run where ticks reaches
        // 20, which is the 21st run, about 40 ticks after start, at a rise of 21 * 0.08 = 1.68
        // blocks.
        BukkitTask animationTask = new BukkitRunnable() {
            double offsetY = 0;
            int ticks = 0;

            @Override
            public void run() {
                // Handles a display that was already removed elsewhere by dropping it from
                // tracking and stopping the task.
                if (textDisplay.isDead() || !textDisplay.isValid()) {
                    textDisplay.remove();
                    floatingTexts.remove(textDisplay);
                    this.cancel();
                    floatingTextTasks.remove(displayId);
                    return;
                }

                offsetY += 0.08;
                Location newLoc = spawnLoc.clone().add(0, offsetY, 0);
                textDisplay.teleport(newLoc);

                if (ticks >= 20) {
                    textDisplay.remove();
                    floatingTexts.remove(textDisplay);
                    this.cancel();
                    floatingTextTasks.remove(displayId);
                }
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 2L);

        // Registered after scheduling; the first run still comes on a later server tick, so this
        // entry exists before the task can remove it.
        floatingTextTasks.put(displayId, animationTask);
    }

    /**
     * Creates a separate display for each player within 50 blocks. Only players in the same world
     * are checked, so the distance call always compares one world.
     */
    public void spawnFloatingPointsForAll(Location location, int points) {
        for (Player player : location.getWorld().getPlayers()) {
            if (player.getLocation().distance(location) <= 50) {
                spawnFloatingPoints(location, points, player);
            }
        }
    }

    public void clearFloatingTexts() {
        for (TextDisplay td : floatingTexts) {
            if (td != null && !td.isDead()) {
                td.remove();
            }
        }
        floatingTexts.clear();

        for (BukkitTask task : floatingTextTasks.values()) {
            if (task != null) {
                task.cancel();
            }
        }
        floatingTextTasks.clear();
    }

    public void stopAll() {
        for (BukkitTask task : particleTasks) {
            if (task != null) {
                task.cancel();
            }
        }
        particleTasks.clear();
        clearFloatingTexts();
    }

    /**
     * Stops every boundary task and label, not only the ones for this raid. The second clear
     * inside stopAll finds empty collections.
     */
    public void stopRaidParticles(Raid raid) {
        clearFloatingTexts();
        stopAll();
    }
}
