package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanPermission;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Handles setting, removing and teleporting to clan houses. Every change is saved synchronously
 * right after it is made.
 */
public class HouseManager {
    private final ValneLix plugin;

    public HouseManager(ValneLix plugin) {
        this.plugin = plugin;
    }

    /**
     * Sets the house location for the player's clan.
     * Only the clan leader or members with the SET_HOME permission can set the house.
     */
    public boolean setHouse(Player player, Location location) {
        // Get player's clan
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        
        // A player without a clan gets false with no message, so the caller must tell the player.
        if (clan == null) {
            return false;
        }

        // Check permissions - leader or SET_HOME permission
        if (!clan.isLeader(player.getUniqueId()) && 
            !clan.hasPermission(player.getUniqueId(), ClanPermission.SET_HOME)) {
            return false;
        }

        // Set the house location
        clan.setHouseLocation(location);
        
        // Save clan data immediately
        plugin.getDataManager().saveClanSyncPublic(clan);
        
        return true;
    }

    /**
     * Teleports the player to their clan house
     */
    public boolean teleportToHouse(Player player) {
        // Get player's clan
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        
        if (clan == null) {
            plugin.getLogger().warning("Cannot teleport: player " + player.getName() + " is not in a clan");
            player.sendMessage(plugin.getLanguageManager().getString("inventory.teleport_failed"));
            return false;
        }

        // isAdminViewingClan takes only the player ID, so an admin passes this check whatever clan
        // is involved.
        if (!clan.isLeader(player.getUniqueId()) &&
            !clan.hasPermission(player.getUniqueId(), ClanPermission.TELEPORT_HOME) &&
            !plugin.isAdminViewingClan(player.getUniqueId())) {
            player.sendMessage(plugin.getLanguageManager().getString("inventory.teleport_failed"));
            return false;
        }

        Location house = clan.getHouseLocation();
        if (house == null) {
            plugin.getLogger().warning("Cannot teleport: house location is not set for clan " + clan.getName());
            player.sendMessage(plugin.getLanguageManager().getString("inventory.house_not_set"));
            return false;
        }

        // Ensure house location has a world, loading it by name if needed
        if (house.getWorld() == null) {
            // This block runs only when the house has no world, so getWorldNameFromHouseLocation
            // returns the name stored in the clan data. getWorld finds a loaded world, and
            // createWorld loads or generates one by that name.
            World world = null;
            String worldName = getWorldNameFromHouseLocation(clan);
            if (worldName != null) {
                world = Bukkit.getWorld(worldName);
                if (world == null) {
                    world = Bukkit.createWorld(new WorldCreator(worldName));
                }
            }
            
            if (world == null) {
                plugin.getLogger().warning("Cannot teleport to house: world not found for clan " + clan.getName() + 
                        " (world: " + worldName + ")");
                player.sendMessage(plugin.getLanguageManager().getString("inventory.teleport_failed"));
                return false;
            }
            // setWorld changes the clan's stored Location, so later teleports skip this lookup.
            house.setWorld(world);
            plugin.getLogger().info("Restored house world to '" + worldName + "' for clan " + clan.getName());
        }

        plugin.getLogger().info("Teleporting player " + player.getName() + " to house at " + house);
        plugin.getLogger().info("Player location before: " + player.getLocation());

        // Find safe location before starting teleport
        Location safeLocation = findSafeLocation(house);
        if (safeLocation == null) {
            safeLocation = house; // Fallback to original location
        }

        // Start teleport animation
        startTeleportAnimation(player, safeLocation, house);
        // True means the countdown has started, not that the player has arrived. Cancellation and
        // failure are reported to the player later.
        return true;
    }

    /**
     * Starts the teleport animation and schedules the teleport
     */
    private void startTeleportAnimation(Player player, Location destination, Location house) {
        // Send start message
        String startMsg = plugin.getLanguageManager().getString("messages.teleport_started");
        String countdownMsg = plugin.getLanguageManager().getString("messages.teleport_countdown");

        // Teleport message with line separators
        player.sendMessage("§6§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
        player.sendMessage(startMsg);
        player.sendMessage(countdownMsg);
        player.sendMessage("§6§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");

        // Store initial player position
        Location startLocation = player.getLocation().clone();
        // A one-element array serves as the tick counter because the timer lambda can only capture
        // effectively final locals, yet it must update the count on each run.
        int[] ticks = {0};
        // 100 ticks is 5 seconds at the server's 20 ticks per second.
        int duration = 100; // 5 seconds (100 ticks)

        // Create particle effects and countdown with line separators
        plugin.getServer().getScheduler().runTaskTimer(plugin, task -> {
            ticks[0]++;

            // Check if player moved significantly or changed world (cancel teleport)
            Location currentLoc = player.getLocation();
            // The first 5 ticks are a grace period in which movement is ignored. The world check
            // comes first so that distance() is only called for locations in the same world, since
            // Bukkit throws for locations in different worlds. Moving more than 0.5 blocks cancels
            // the teleport.
            if (ticks[0] > 5 && (currentLoc.getWorld() != startLocation.getWorld()
                    || currentLoc.distance(startLocation) > 0.5)) {
                String cancelledMsg = plugin.getLanguageManager().getString("messages.teleport_cancelled");
                // Text containing "[Missing:" is treated as an absent translation and replaced
                // with a fixed message.
                if (cancelledMsg.contains("[Missing:")) {
                    cancelledMsg = "§cTeleport cancelled! You moved.";
                }
                player.sendMessage("§c§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                player.sendMessage(cancelledMsg);
                player.sendMessage("§c§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                // An empty title shown for 1 tick with no fades clears whatever countdown title is
                // on screen.
                player.sendTitle("", "", 0, 1, 0);
                task.cancel();
                return;
            }

            // Spawn particles around player
            player.getWorld().spawnParticle(Particle.PORTAL,
                    currentLoc.clone().add(0, 1, 0), 10, 0.5, 1, 0.5, 0.1);

            // Show countdown (in seconds)
            if (ticks[0] % 20 == 0) { // Every second
                // The countdown fires on ticks 20, 40, 60 and 80, showing 4, 3, 2 and 1. At tick
                // 100 the value is 0, so nothing is shown and the finish block below takes over.
                int secondsLeft = 5 - (ticks[0] / 20);
                if (secondsLeft > 0) {
                    String secondsMsg = plugin.getLanguageManager().getString("messages.teleport_countdown_seconds", "seconds", String.valueOf(secondsLeft));
                    player.sendMessage(secondsMsg);
                    player.playSound(currentLoc, Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.5f);
                    
                    // Title countdown
                    player.sendTitle("§6§l" + secondsLeft, 
                        plugin.getLanguageManager().getString("messages.teleport_countdown_seconds", "seconds", String.valueOf(secondsLeft)).replaceAll("[^0-9]", "").isEmpty() 
                        ? "§e" + secondsLeft + "s" 
                        : plugin.getLanguageManager().getString("messages.teleport_countdown").replaceAll("<[^>]*>", "").replaceAll("5", String.valueOf(secondsLeft)),
                        5, 40, 5);
                }
            }

            // Finish teleport
            if (ticks[0] >= duration) {
                // Cancelling stops later runs, but the rest of this run still completes. The
                // teleport itself comes 10 ticks later, at about 110 ticks, and movement is no
                // longer checked during that gap.
                task.cancel();

                // Final particle burst
                for (int i = 0; i < 5; i++) {
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        player.getWorld().spawnParticle(Particle.END_ROD,
                                currentLoc.clone().add(0, 1, 0), 20, 0.5, 1, 0.5, 0.1);
                        player.playSound(currentLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                    }, i * 5L);
                }

                // Teleport player - use safe location finding
                String successMsg = plugin.getLanguageManager().getString("messages.teleport_success");

                // Schedule teleport for 10 ticks later
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    // destination is already safe (findSafeLocation was called before animation)
                    plugin.getLogger().info("Attempting teleport to safe location: " + destination);
                    // Bukkit's teleport returns false when the move does not happen, for example
                    // when a listener cancels the PlayerTeleportEvent. That result selects the
                    // retry path below.
                    boolean result = player.teleport(destination, PlayerTeleportEvent.TeleportCause.PLUGIN);
                    if (result) {
                        plugin.getLogger().info("Successfully teleported " + player.getName() + " to house");
                        plugin.getLogger().info("Player location after: " + player.getLocation());

                        // Line separators with messages
                        player.sendMessage("§a§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                        player.sendMessage(successMsg);
                        player.sendMessage("§a§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");

                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                        // Show success title - use plain text for title
                        player.sendTitle("", "", 0, 1, 0); // Clear old title first
                        String titleSuccess = plugin.getLanguageManager().getString("messages.teleport_success");
                        // Only these two literal tags are stripped. Any other markup in the
                        // message stays in the title.
                        player.sendTitle("§a§l✓ " + titleSuccess.replace("<#00C8FF>", "").replace("</gradient>", ""),
                                "§7" + plugin.getLanguageManager().getString("messages.teleported_to_house"), 10, 50, 10);

                        // Create holograms after successful teleport
                        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                            // Holograms are deferred by one tick, so they are created after the
                            // teleport has been applied.
                            plugin.getHologramManager().createHolograms(player);
                        }, 1L);
                    } else {
                        plugin.getLogger().warning("Failed to teleport " + player.getName() + " to house (teleport returned false)");
                        plugin.getLogger().warning("Destination: " + destination);
                        
                        // Try multiple force teleportation methods
                        plugin.getLogger().warning("Trying force teleportation...");
                        // The retry searches from the original house, not from destination. It
                        // uses force mode: a 10-block radius and no solid ground needed.
                        Location forceLocation = findSafeLocation(house, true);
                        // findSafeLocation returns null only when the house has no world.
                        // Otherwise it always returns at least its one-block-up fallback.
                        if (forceLocation != null) {
                            plugin.getLogger().info("Force teleport attempting to: " + forceLocation);
                            
                            // Method 1: Standard Bukkit teleport
                            result = player.teleport(forceLocation, PlayerTeleportEvent.TeleportCause.PLUGIN);
                            if (result) {
                                plugin.getLogger().info("Force teleport succeeded to " + forceLocation);
                                plugin.getLogger().info("Player location after force: " + player.getLocation());
                                
                                // Show success message
                                player.sendMessage("§a§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                                player.sendMessage(successMsg);
                                player.sendMessage("§a§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                                
                                // Create holograms after successful teleport
                                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                                    plugin.getHologramManager().createHolograms(player);
                                }, 1L);
                            } else {
                                // Method 2: Passenger API
                                plugin.getLogger().info("Standard force teleport failed, trying Passenger API method...");
                                // forceTeleportViaPassenger ejects the player and teleports after
                                // 2 ticks. The check below waits 3 ticks so that it runs after
                                // that step.
                                forceTeleportViaPassenger(player, forceLocation);
                                
                                // Check if passenger teleport worked (checked after 3 ticks)
                                plugin.getLogger().info("Passenger teleportation initiated, checking result in 3 ticks...");
                                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                                    Location playerLoc = player.getLocation();
                                    // Checking the world first avoids calling distance() across
                                    // worlds. Ending within 3 blocks of forceLocation counts as
                                    // success.
                                    if (playerLoc.getWorld() == forceLocation.getWorld()
                                            && playerLoc.distance(forceLocation) < 3.0) {
                                        plugin.getLogger().info("Passenger teleport succeeded! Player at: " + playerLoc);
                                        
                                        // Show success message
                                        player.sendMessage("§a§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                                        player.sendMessage(successMsg);
                                        player.sendMessage("§a§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                                        
                                        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                                            plugin.getHologramManager().createHolograms(player);
                                        }, 1L);
                                    } else {
                                        plugin.getLogger().severe("All teleportation methods failed!");
                                        plugin.getLogger().severe("Common culprits: WorldGuard, EssentialsX, GriefPrevention, Multiverse");
                                        plugin.getLogger().severe("Try: /rg flag __global__ teleport allow");
                                        
                                        String errorMsg = plugin.getLanguageManager().getString("messages.teleport_error");
                                        player.sendMessage("§c§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                                        player.sendMessage(errorMsg);
                                        player.sendMessage("§c§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                                        player.sendTitle("", "", 0, 1, 0);
                                        player.sendTitle("§c§l✗ " + plugin.getLanguageManager().getString("general.error").replaceAll("<[^>]*>", ""),
                                                "§7" + plugin.getLanguageManager().getString("messages.teleport_error").replaceAll("<[^>]*>", ""), 10, 50, 10);
                                    }
                                }, 3L);
                            }
                        } else {
                            plugin.getLogger().severe("Cannot find safe location for teleport! Check for other plugins blocking teleportation.");
                            String noSafeMsg = plugin.getLanguageManager().getString("messages.teleport_no_safe_location");
                            player.sendMessage("§c§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                            player.sendMessage(noSafeMsg);
                            player.sendMessage("§c§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                            player.sendTitle("", "", 0, 1, 0);
                            player.sendTitle("§c§l✗ " + plugin.getLanguageManager().getString("general.error").replace("<#FF3366>", "").replace("</gradient>", ""),
                                    "§7" + noSafeMsg.replace("<#FF3366>", "").replace("</gradient>", ""), 10, 50, 10);
                        }
                    }
                }, 10L);
            }
        }, 0L, 1L);
    }

    /**
     * Finds a safe location near the given one, keeping it if already safe
     */
    private Location findSafeLocation(Location loc) {
        return findSafeLocation(loc, false);
    }

    /**
     * Finds a safe location near the given one, keeping it if already safe
     * @param loc Target location
     * @param force If true, search a larger radius and don't require solid ground (for force teleport)
     */
    private Location findSafeLocation(Location loc, boolean force) {
        // This is the only path that returns null, when the location or its world is missing.
        if (loc == null || loc.getWorld() == null) {
            return null;
        }

        // First check if the exact location is safe (don't change if it's already safe)
        if (isSafeLocation(loc, force)) {
            // The copy keeps the caller's house Location from being shared with the destination.
            return loc.clone();
        }

        // If force mode, search in larger radius
        int radius = force ? 10 : 3;
        
        // If not, search nearby locations
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // The Y offset here is 0 only because Y is overwritten with the surface height, so
                // only surface spots are tried. Columns are scanned x-major from -radius, and the
                // first safe one wins, not the nearest.
                Location checkLoc = loc.clone().add(x, 0, z);

                // Find the highest block at this X,Z
                int highestY = checkLoc.getWorld().getHighestBlockYAt(checkLoc);
                // getHighestBlockYAt gives the topmost non-air block. One above it puts the feet
                // on top of that block.
                checkLoc.setY(highestY + 1);

                // Check if this location is safe
                if (isSafeLocation(checkLoc, force)) {
                    return checkLoc;
                }
            }
        }

        // If no safe location found, return one block above the original location as fallback
        return loc.clone().add(0, 1, 0);
    }

    private boolean isSafeLocation(Location loc, boolean force) {
        if (loc == null || loc.getWorld() == null) {
            return false;
        }

        Block block = loc.getBlock();
        Block above = block.getRelative(BlockFace.UP);
        Block below = block.getRelative(BlockFace.DOWN);

        // Check if location is safe (passable at feet and head, solid ground below)
        boolean isPassable = block.getType().isAir() || block.isPassable();
        boolean abovePassable = above.getType().isAir() || above.isPassable();
        boolean belowSolid = below.getType().isSolid();

        // In force mode, be more lenient (don't require solid ground below)
        if (force) {
            return isPassable && abovePassable;
        }
        
        return isPassable && abovePassable && belowSolid;
    }
    
    /**
     * Force teleport via Passenger API (last resort method)
     */
    private void forceTeleportViaPassenger(Player player, Location destination) {
        try {
            // Spawn hidden entity at destination
            Entity vehicle = destination.getWorld().spawn(destination, ArmorStand.class);
            // Hidden by default means no player sees the stand while the player rides it.
            vehicle.setVisibleByDefault(false);
            
            // Make player passenger (temporarily)
            player.setGravity(false);
            // This removes anything riding the player before the player is mounted.
            player.eject();
            vehicle.addPassenger(player);
            
            // Remove passenger after 2 ticks
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                player.eject();
                vehicle.remove();
                player.setGravity(true);
                // Teleport player to destination
                player.teleport(destination, PlayerTeleportEvent.TeleportCause.PLUGIN);
                
                // Create holograms after teleport
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    plugin.getHologramManager().createHolograms(player);
                }, 1L);
            }, 2L);
            
        } catch (Exception e) {
            plugin.getLogger().warning("Passenger teleportation failed: " + e.getMessage());
        }
    }

    /**
     * Get world name from clan house location
     * Used when restoring world from world name stored in clan data
     */
    private String getWorldNameFromHouseLocation(Clan clan) {
        Location loc = clan.getHouseLocation();
        if (loc != null && loc.getWorld() != null) {
            return loc.getWorld().getName();
        }
        // Fallback to world name saved in clan data
        return clan.getHouseWorldName();
    }

    /**
     * Checks if a clan has a house set
     */
    public boolean hasHouse(Clan clan) {
        // Only the location is checked here. A house whose world is not loaded still counts as
        // set.
        return clan != null && clan.getHouseLocation() != null;
    }

    /**
     * Removes the clan house
     */
    public boolean removeHouse(Player player) {
        // Get player's clan
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        
        if (clan == null) {
            return false;
        }

        // Check permissions - leader or SET_HOME permission
        if (!clan.isLeader(player.getUniqueId()) && 
            !clan.hasPermission(player.getUniqueId(), ClanPermission.SET_HOME)) {
            return false;
        }

        clan.setHouseLocation(null);
        
        // Save clan data immediately
        plugin.getDataManager().saveClanSyncPublic(clan);
        
        return true;
    }

    /**
     * Sets house location for a specific clan without permission checks
     */
    public boolean setHouseForClan(Clan clan, Location location) {
        // There is no permission check here, so the caller decides who may change the house.
        if (clan == null) {
            return false;
        }

        // Set the house location directly
        clan.setHouseLocation(location);
        
        // Save clan data immediately
        plugin.getDataManager().saveClanSyncPublic(clan);
        
        return true;
    }

    /**
     * Removes house from a specific clan without permission checks
     */
    public boolean removeHouseForClan(Clan clan) {
        if (clan == null) {
            return false;
        }

        clan.setHouseLocation(null);
        
        // Save clan data immediately
        plugin.getDataManager().saveClanSyncPublic(clan);
        
        return true;
    }

    /**
     * Teleports player to a specific clan's house
     */
    public boolean teleportToClanHouse(Player player, Clan clan) {
        // The target clan comes from the caller, so the player may not belong to it. Permission is
        // checked against the player's role in that clan.
        if (clan == null) {
            plugin.getLogger().warning("Cannot teleport: clan is null");
            player.sendMessage(plugin.getLanguageManager().getString("inventory.teleport_failed"));
            return false;
        }

        // Check permissions - leader, TELEPORT_HOME permission or admin viewing the clan
        if (!clan.isLeader(player.getUniqueId()) &&
            !clan.hasPermission(player.getUniqueId(), ClanPermission.TELEPORT_HOME) &&
            !plugin.isAdminViewingClan(player.getUniqueId())) {
            player.sendMessage(plugin.getLanguageManager().getString("inventory.teleport_failed"));
            return false;
        }

        Location house = clan.getHouseLocation();
        if (house == null) {
            plugin.getLogger().warning("Cannot teleport: house location is not set for clan " + clan.getName());
            player.sendMessage(plugin.getLanguageManager().getString("inventory.house_not_set"));
            return false;
        }

        // Ensure house location has a world, loading it by name if needed
        if (house.getWorld() == null) {
            String worldName = getWorldNameFromHouse(clan);
            if (worldName != null) {
                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    world = Bukkit.createWorld(new WorldCreator(worldName));
                }
                if (world != null) {
                    house.setWorld(world);
                    plugin.getLogger().info("Restored house world to '" + worldName + "' for clan " + clan.getName());
                }
            }
        }

        // This single check covers both an unknown world name and a world that could not be loaded
        // or created.
        if (house.getWorld() == null) {
            plugin.getLogger().warning("Cannot teleport to clan house: world is null for clan " + clan.getName());
            player.sendMessage(plugin.getLanguageManager().getString("inventory.teleport_failed"));
            return false;
        }

        plugin.getLogger().info("Teleporting player " + player.getName() + " to clan " + clan.getName() + " house at " + house);

        // Find safe location before starting teleport
        Location safeLocation = findSafeLocation(house);
        if (safeLocation == null) {
            safeLocation = house; // Fallback to original location
        }

        // Start teleport animation
        startTeleportAnimation(player, safeLocation, house);
        return true;
    }

    /**
     * Gets the world name of the clan house, falling back to the name stored in clan data
     */
    private String getWorldNameFromHouse(Clan clan) {
        Location loc = clan.getHouseLocation();
        if (loc != null && loc.getWorld() != null) {
            return loc.getWorld().getName();
        }
        // Fallback to world name saved in clan data
        return clan.getHouseWorldName();
    }
}
