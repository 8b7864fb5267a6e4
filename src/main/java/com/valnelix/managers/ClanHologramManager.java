/*
 * Keeps a floating text tag and, when the clan has a coat-of-arms item, an item display above each
 * online clan member whose clan has holograms on. Other players can see both, but the owner
 * cannot. Three maps keyed by player UUID hold the spawned entities and each coat's spin angle,
 * and they are shared by the event handlers and two repeating tasks. createHolograms always
 * discards a player's tracked pair before spawning a new one, and the per-tick task moves,
 * re-texts and spins it, or recreates it when missing. Config values are cached in fields and
 * reread every 60 ticks.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class ClanHologramManager implements Listener {

    private final ValneLix plugin;
    /**
     * One tag per tracked player; the tick loop treats a missing or dead entry as a signal to
     * recreate both displays, and disabling iterates these keys to clear everything.
     */
    private final Map<UUID, TextDisplay> tagDisplays = new HashMap<>();
    /**
     * Only holds an entry when the clan's coat item exists and is not AIR, so a player can have a
     * tag without a coat.
     */
    private final Map<UUID, ItemDisplay> coatDisplays = new HashMap<>();
    /**
     * Current spin angle in radians for each coat, reset to 0 on creation and dropped together
     * with the displays.
     */
    private final Map<UUID, Float> coatRotations = new HashMap<>();

    // Tag settings
    private boolean enabled;
    private String format;
    private double tagOffsetY;
    private boolean textShadow;
    private boolean seeThrough;
    /**
     * Narrowed from an int, so config values above 127 wrap to negative bytes, e.g. 255 becomes
     * -1.
     */
    private byte textOpacity;
    private float tagScale;
    private int lineWidth;
    private float viewRange;
    private boolean bgTransparent;
    private Color bgColor;
    private Display.Billboard billboard;

    // Coat settings
    private double coatOffsetY;
    private float coatScale;
    private float coatViewRange;
    private Display.Billboard coatBillboard;
    private float coatRotationSpeed;
    private float coatYawOffset;

    public ClanHologramManager(ValneLix plugin) {
        this.plugin = plugin;
        updateConfigCache();
        startUpdater();
    }

    /**
     * Rerun every 60 ticks by startUpdater. Offsets, text, coat yaw and coat scale and spin take
     * effect on the next tick. Billboard, shadow, see-through, opacity, line width, view range,
     * background and tag scale are applied only when displays are spawned, so they show up after a
     * recreate.
     */
    public void updateConfigCache() {
        enabled = plugin.getConfig().getBoolean("holograms.enabled", true);
        format = plugin.getConfig().getString("holograms.format",
                "%clans_player_tag%%clans_player_level%");
        // getString can still yield null or an empty string when the key is present but blank, so
        // the default is forced here too.
        if (format == null || format.isEmpty()) format = "%clans_player_tag%%clans_player_level%";

        tagOffsetY = plugin.getConfig().getDouble("holograms.display.tag.offset-y", 2.4);
        textShadow = plugin.getConfig().getBoolean("holograms.display.tag.text-shadow", true);
        seeThrough = plugin.getConfig().getBoolean("holograms.display.tag.see-through", false);
        textOpacity = (byte) plugin.getConfig().getInt("holograms.display.tag.text-opacity", 255);
        tagScale = (float) plugin.getConfig().getDouble("holograms.display.tag.scale", 1.0);
        lineWidth = plugin.getConfig().getInt("holograms.display.tag.line-width", 200);
        viewRange = (float) plugin.getConfig().getDouble("holograms.display.tag.view-range", 1.0);

        // Parse billboard
        String billboardName = plugin.getConfig().getString("holograms.display.tag.billboard", "CENTER");
        // An unknown name throws IllegalArgumentException and a null name throws on toUpperCase;
        // both fall back to CENTER.
        try { billboard = Display.Billboard.valueOf(billboardName.toUpperCase()); }
        catch (Exception e) { billboard = Display.Billboard.CENTER; }

        // Background
        bgTransparent = plugin.getConfig().getBoolean("holograms.display.tag.background.transparent", true);
        if (!bgTransparent) {
            try {
                // Example: "#1A2B3C" becomes "1A2B3C", giving r=26, g=43, b=60; an opacity of 300
                // is clamped to 255 and -5 to 0.
                String hex = plugin.getConfig().getString("holograms.display.tag.background.color", "#000000").replace("#", "");
                int opacity = plugin.getConfig().getInt("holograms.display.tag.background.opacity", 200);
                int r = Integer.parseInt(hex.substring(0, 2), 16);
                int g = Integer.parseInt(hex.substring(2, 4), 16);
                int b = Integer.parseInt(hex.substring(4, 6), 16);
                bgColor = Color.fromARGB(Math.min(255, Math.max(0, opacity)), r, g, b);
            } catch (Exception e) {
                // A hex string shorter than six characters or with non-hex digits lands here, and
                // the tag falls back to no background.
                bgColor = null;
                bgTransparent = true;
            }
        }

        // Coat
        coatOffsetY = plugin.getConfig().getDouble("holograms.display.coat.offset-y", 2.7);
        coatScale = (float) plugin.getConfig().getDouble("holograms.display.coat.scale", 1.0);
        coatViewRange = (float) plugin.getConfig().getDouble("holograms.display.coat.view-range", 1.0);
        String coatBillboardName = plugin.getConfig().getString("holograms.display.coat.billboard", "FIXED");
        try { coatBillboard = Display.Billboard.valueOf(coatBillboardName.toUpperCase()); }
        catch (Exception e) { coatBillboard = Display.Billboard.FIXED; }
        // Radians per second: the tick loop adds speed × 0.05, so the default 2.0 turns the coat
        // 0.1 rad each tick, about 2 rad per second at 20 ticks per second.
        coatRotationSpeed = (float) plugin.getConfig().getDouble("holograms.display.coat.rotation-speed", 2.0);
        coatYawOffset = (float) plugin.getConfig().getDouble("holograms.display.coat.yaw-offset", 0.0);
    }

    /**
     * Dead, spectating or invisible players get no displays; the tick loop uses this to remove
     * existing ones.
     */
    private boolean shouldShow(Player player) {
        if (!player.isOnline() || player.isDead()) return false;
        if (player.getGameMode() == GameMode.SPECTATOR) return false;
        if (player.isInvisible()) return false;
        return true;
    }

    /**
     * PlaceholderAPI runs first when installed, and its exceptions are swallowed. Any of the six
     * clan tokens still left are then replaced literally, under both prefixes. Example:
     * "%clans_player_tag% [%clans_player_level%]" with tag "ABC" and level 3 gives "ABC [3]"
     * before colouring. This runs every tick for every shown player.
     */
    private String formatTagText(Player player, Clan clan) {
        String text = format;
        if (text == null || text.isEmpty()) text = "%clans_player_tag%%clans_player_level%";

        // Checking for the plugin first means PlaceholderAPI is only called when it is present.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try { text = PlaceholderAPI.setPlaceholders(player, text); }
            catch (Exception ignored) {}
        }

        // Fallback: manually replace clan placeholders if PAPI didn't handle them
        String tag = clan.getTag() != null ? clan.getTag() : "";
        text = text.replace("%clans_player_tag%", tag);
        text = text.replace("%clansfix_player_tag%", tag);
        text = text.replace("%clans_player_level%", String.valueOf(clan.getLevel()));
        text = text.replace("%clansfix_player_level%", String.valueOf(clan.getLevel()));
        text = text.replace("%clans_player_clan%", clan.getName());
        text = text.replace("%clansfix_player_clan%", clan.getName());

        return ColorUtil.colorize(text);
    }

    /**
     * Spawns fresh displays at the player's current location; the clan and enabled checks return
     * without touching existing displays, while a hidden player has them removed.
     */
    public void createHolograms(Player player) {
        if (!player.isOnline() || player.isDead()) return;
        if (!enabled) return;

        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        if (clan == null || !clan.isHologramsEnabled()) return;

        if (!shouldShow(player)) {
            removeHolograms(player);
            return;
        }

        // Removing first makes repeated calls replace the pair instead of stacking new entities.
        removeHolograms(player);
        Location loc = player.getLocation();

        // ============================================
        // Tag
        // ============================================
        TextDisplay tag = (TextDisplay) player.getWorld().spawnEntity(
                loc.clone().add(0, tagOffsetY, 0), EntityType.TEXT_DISPLAY);
        tag.setText(formatTagText(player, clan));
        tag.setBillboard(billboard);
        tag.setShadowed(textShadow);
        tag.setSeeThrough(seeThrough);
        tag.setTextOpacity(textOpacity);
        tag.setLineWidth(lineWidth);
        tag.setViewRange(viewRange);

        // With a parsed color, the tag gets that background; with transparency on, the default
        // background is turned off.
        if (bgTransparent) {
            tag.setDefaultBackground(false);
        } else if (bgColor != null) {
            tag.setBackgroundColor(bgColor);
        }

        // No translation or rotation, only a uniform scale around the entity origin.
        tag.setTransformation(new Transformation(
                new Vector3f(0f, 0f, 0f),
                new AxisAngle4f(0f, 0f, 0f, 1f),
                new Vector3f(tagScale, tagScale, tagScale),
                new AxisAngle4f(0f, 0f, 0f, 1f)
        ));

        // Invulnerability is also the trait both cleanup methods use to find text and item
        // displays.
        tag.setInvulnerable(true);
        // A one-tick teleport interpolation smooths the per-tick position updates.
        tag.setTeleportDuration(1);
        // Hidden from everyone at spawn; showToAllExceptOwner and onJoin then reveal it per
        // viewer, which keeps the owner from seeing their own displays.
        tag.setVisibleByDefault(false);
        tagDisplays.put(player.getUniqueId(), tag);

        // ============================================
        // Coat of Arms
        // ============================================
        ItemStack coatItem = clan.getCoatOfArms();
        if (coatItem != null && coatItem.getType() != Material.AIR) {
            ItemDisplay coat = (ItemDisplay) player.getWorld().spawnEntity(
                    loc.clone().add(0, coatOffsetY, 0), EntityType.ITEM_DISPLAY);
            coat.setItemStack(coatItem);
            coat.setBillboard(coatBillboard);
            coat.setViewRange(coatViewRange);
            coat.setInvulnerable(true);
            coat.setTeleportDuration(1);
            coat.setVisibleByDefault(false);

            // Turn the coat opposite to the player's facing, plus the configured yaw offset
            Location coatSpawn = loc.clone().add(0, coatOffsetY, 0);
            coatSpawn.setYaw(player.getYaw() + 180 + coatYawOffset);
            coatSpawn.setPitch(-player.getPitch());
            coat.teleport(coatSpawn);

            coat.setTransformation(new Transformation(
                    new Vector3f(0f, 0f, 0f),
                    new AxisAngle4f(0f, 0f, 0f, 1f),
                    new Vector3f(coatScale, coatScale, coatScale),
                    new AxisAngle4f(0f, 0f, 0f, 1f)
            ));

            coatDisplays.put(player.getUniqueId(), coat);
            coatRotations.put(player.getUniqueId(), 0f);
        }

        showToAllExceptOwner(player);
    }

    /**
     * showEntity is keyed by this plugin, pairing with the hidden-by-default flag set at spawn.
     */
    private void showToAllExceptOwner(Player owner) {
        TextDisplay tag = tagDisplays.get(owner.getUniqueId());
        ItemDisplay coat = coatDisplays.get(owner.getUniqueId());

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getUniqueId().equals(owner.getUniqueId())) continue;
            if (tag != null) p.showEntity(plugin, tag);
            if (coat != null) p.showEntity(plugin, coat);
        }
    }

    public void removeHolograms(Player player) {
        removeHolograms(player.getUniqueId());
    }

    /**
     * The map entries are cleared even when the entity is already dead, so the tick loop will
     * treat the player as needing new displays.
     */
    public void removeHolograms(UUID uuid) {
        TextDisplay tag = tagDisplays.remove(uuid);
        if (tag != null && !tag.isDead()) tag.remove();

        ItemDisplay coat = coatDisplays.remove(uuid);
        if (coat != null && !coat.isDead()) coat.remove();

        coatRotations.remove(uuid);
    }

    /**
     * Same as a full recreate; no in-place update exists.
     */
    public void updateHolograms(Player player) {
        createHolograms(player);
    }

    /**
     * Offline or unknown members are skipped, as Bukkit.getPlayer returns null for them.
     */
    public void updateClanHolograms(Clan clan) {
        for (UUID id : clan.getMembers()) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) updateHolograms(p);
        }
    }

    /**
     * Matches entities by their traits across all worlds rather than through the tracking maps, so
     * it also removes matching displays it never tracked, while the maps keep their entries. Armor
     * stands must be small, gravity-free markers with a visible custom name.
     */
    public void cleanupAllHolograms() {
        int count = 0;
        for (World world : Bukkit.getWorlds()) {
            for (Entity e : world.getEntities()) {
                if (e instanceof ArmorStand s) {
                    if (s.isMarker() && s.isSmall() && !s.hasGravity() && s.isCustomNameVisible()) {
                        e.remove();
                        count++;
                    }
                } else if ((e instanceof TextDisplay || e instanceof ItemDisplay)
                        && e.isInvulnerable()) {
                    e.remove();
                    count++;
                }
            }
        }
        plugin.getLogger().info("Cleaned up " + count + " leftover hologram(s).");
    }

    /**
     * Same scan as cleanupAllHolograms, except armor stands need no visible custom name to be
     * removed.
     */
    public void cleanupAllHologramsOnDisable() {
        int count = 0;
        for (World world : Bukkit.getWorlds()) {
            for (Entity e : world.getEntities()) {
                if (e instanceof ArmorStand s) {
                    if (s.isMarker() && s.isSmall() && !s.hasGravity()) {
                        e.remove();
                        count++;
                    }
                } else if ((e instanceof TextDisplay || e instanceof ItemDisplay)
                        && e.isInvulnerable()) {
                    e.remove();
                    count++;
                }
            }
        }
        plugin.getLogger().info("Cleaned up " + count + " hologram(s) on disable.");
    }

    private void startUpdater() {
        // Config reload task
        new BukkitRunnable() {
            // Every 60 ticks, about three seconds, starting after the same delay.
            @Override public void run() { updateConfigCache(); }
        }.runTaskTimer(plugin, 60L, 60L);

        // Main update loop: runs every tick
        // - Position sync: keeps holograms on player every tick
        // - Rotation: spins coat with setTransformation
        // - Visibility check: removes holograms when player is hidden, recreates missing ones
        new BukkitRunnable() {
            @Override public void run() {
                // Iterates a copy of the keys because removeHolograms mutates tagDisplays; coats
                // and angles go with it.
                if (!enabled) {
                    for (UUID uuid : new HashMap<>(tagDisplays).keySet())
                        removeHolograms(uuid);
                    return;
                }

                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.isDead()) continue;

                    Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                    if (clan == null || !clan.isHologramsEnabled()) continue;

                    // Hidden players are only cleaned up if they are tracked, avoiding needless
                    // removal calls.
                    if (!shouldShow(player)) {
                        if (tagDisplays.containsKey(player.getUniqueId()))
                            removeHolograms(player.getUniqueId());
                        continue;
                    }

                    UUID pid = player.getUniqueId();
                    Location loc = player.getLocation();

                    TextDisplay tag = tagDisplays.get(pid);
                    // Covers first appearance, entities removed by cleanup or other code, and
                    // re-enabling after a disable. Continuing here leaves positioning to the next
                    // tick.
                    if (tag == null || tag.isDead()) {
                        createHolograms(player);
                        continue;
                    }

                    tag.teleport(loc.clone().add(0, tagOffsetY, 0));
                    // Refreshed every tick so placeholder values such as level stay current.
                    tag.setText(formatTagText(player, clan));

                    ItemDisplay coat = coatDisplays.get(pid);
                    if (coat != null && !coat.isDead()) {
                        Location coatLoc = loc.clone().add(0, coatOffsetY, 0);
                        // Turn coat opposite to the player's facing
                        coatLoc.setYaw(player.getYaw() + 180 + coatYawOffset);
                        coatLoc.setPitch(-player.getPitch());
                        coat.teleport(coatLoc);

                        // With a speed of zero or less, the coat keeps its spawn-time
                        // transformation and the angle is never advanced.
                        if (coatRotationSpeed > 0) {
                            float rot = coatRotations.getOrDefault(pid, 0f)
                                    + coatRotationSpeed * 0.05f;
                            // Keeps the angle in range: 6.25 + 0.1 = 6.35 exceeds 2π ≈ 6.283, so
                            // it wraps to about 0.067.
                            if (rot > (float)(2 * Math.PI)) rot -= (float)(2 * Math.PI);
                            coatRotations.put(pid, rot);
                            // The spin is a left rotation of rot radians about the Y axis, layered
                            // on top of the yaw set by the teleport.
                            coat.setTransformation(new Transformation(
                                    new Vector3f(0f, 0f, 0f),
                                    new AxisAngle4f(rot, 0f, 1f, 0f),
                                    new Vector3f(coatScale, coatScale, coatScale),
                                    new AxisAngle4f(0f, 0f, 0f, 1f)
                            ));
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 3L, 1L); // Start after 3 ticks, update every tick
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Show existing holograms of other players to the joiner
        Player joiner = event.getPlayer();
        // Displays are hidden by default, so a newcomer must be shown each existing tag and coat
        // explicitly.
        for (Map.Entry<UUID, TextDisplay> entry : tagDisplays.entrySet()) {
            if (entry.getKey().equals(joiner.getUniqueId())) continue;
            TextDisplay tag = entry.getValue();
            if (tag != null && !tag.isDead()) joiner.showEntity(plugin, tag);
        }
        for (Map.Entry<UUID, ItemDisplay> entry : coatDisplays.entrySet()) {
            if (entry.getKey().equals(joiner.getUniqueId())) continue;
            ItemDisplay coat = entry.getValue();
            if (coat != null && !coat.isDead()) joiner.showEntity(plugin, coat);
        }

        // Create the joiner's own holograms after 20 ticks
        new BukkitRunnable() {
            // The player may have left or died during the 20-tick delay.
            @Override public void run() {
                Player p = event.getPlayer();
                if (!p.isOnline() || p.isDead()) return;
                createHolograms(p);
            }
        }.runTaskLater(plugin, 20L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Deletes the entities and all three map entries for the leaving player.
        removeHolograms(event.getPlayer());
        tagDisplays.remove(event.getPlayer().getUniqueId());
        coatDisplays.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // The tick loop skips dead players, so nothing is recreated until onRespawn.
        removeHolograms(event.getEntity());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // Runs 10 ticks later, after the respawn has moved the player, so the new displays spawn
        // at the respawn location.
        new BukkitRunnable() {
            @Override public void run() {
                Player p = event.getPlayer();
                if (!p.isOnline()) return;
                createHolograms(p);
            }
        }.runTaskLater(plugin, 10L);
    }
}
