// Stand-in for Paper's Player: name, UUID, op and permissions, messages (printed as "[NAME] text"), inventory,
// cursor and open inventory view or dialog, location and teleport, health, game mode and locale, all as data.
package standin;

import io.papermc.paper.dialog.Dialog;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import standin.paper.StandinInventory;
import standin.paper.StandinInventoryView;
import standin.paper.StandinPlayerInventory;
import standin.paper.dialog.StandinDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    private final UUID uuid;
    private final int entityId;
    private final StandinPlayerInventory inventory;
    private final Map<String, Boolean> permissionOverrides;
    private final List<String> packets = new ArrayList<>();
    private final List<Entity> passengers = new ArrayList<>();
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            StandinPlayer.this.sendMessage(render(component));
        }
    };
    private boolean op;
    private boolean online;
    private boolean playedBefore;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private String locale = "en_us";
    private double health = 20;
    private double maxHealth = 20;
    private boolean dead;
    private Player killer;
    private ItemStack cursor;
    private StandinInventoryView openView;
    private StandinInventoryView craftingView;
    private StandinInventoryView closingView;
    private StandinDialog openDialog;
    private boolean invisible;
    private boolean invulnerable;
    private boolean gravity = true;
    private String customName;
    private boolean customNameVisible;
    private boolean visibleByDefault = true;

    /** A new session of the named player; what the server keeps between sessions is taken from the last one. */
    StandinPlayer(StandinServer server, String name, StandinPlayer previous) {
        this.server = server;
        this.name = previous != null ? previous.name : name;
        this.uuid = uuidOf(this.name);
        this.entityId = server.nextEntityId();
        this.inventory = new StandinPlayerInventory(this);
        if (previous != null) {
            inventory.setContents(previous.inventory.getContents());
            this.permissionOverrides = previous.permissionOverrides;
            this.op = previous.op;
            this.playedBefore = true;
            this.location = previous.location;
            this.gameMode = previous.gameMode;
            this.locale = previous.locale;
            this.health = previous.health;
            this.dead = previous.dead;
        } else {
            this.permissionOverrides = new LinkedHashMap<>();
            this.location = server.spawnLocation();
        }
    }

    static UUID uuidOf(String name) {
        // Always the offline-mode UUID for the name; an online-mode Paper server gives players
        // their account UUID instead.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    void setOnline(boolean online) {
        this.online = online;
        if (!online && openView != null) {
            if (openView.getTopInventory() instanceof StandinInventory standin) {
                standin.removeViewer(this);
            }
            openView = null;
        }
    }

    void markPlayed() {
        this.playedBefore = true;
    }

    void setPermission(String node, Boolean value) {
        if (value == null) {
            permissionOverrides.remove(node.toLowerCase(Locale.ROOT));
        } else {
            permissionOverrides.put(node.toLowerCase(Locale.ROOT), value);
        }
    }

    void setLocale(String locale) {
        this.locale = locale;
    }

    void setLocationDirect(Location location) {
        this.location = location.clone();
    }

    void setDead(boolean dead, Player killer) {
        this.dead = dead;
        this.killer = killer;
        if (dead) {
            health = 0;
        } else {
            health = maxHealth;
        }
    }

    Dialog getOpenDialog() {
        return openDialog;
    }

    /** The open menu's view, or null when only the player's own inventory (the crafting view) is open. */
    StandinInventoryView getOpenMenu() {
        return openView;
    }

    List<String> getPackets() {
        return packets;
    }

    void receivePacket(String packet) {
        packets.add(packet);
    }

    /** Plain text of a bungee chat component; a click command follows the clickable part in brackets. */
    static String render(BaseComponent component) {
        StringBuilder text = new StringBuilder();
        if (component instanceof TextComponent textComponent) {
            text.append(textComponent.getText());
        }
        if (component.getExtra() != null) {
            for (BaseComponent extra : component.getExtra()) {
                text.append(render(extra));
            }
        }
        ClickEvent click = component.getClickEvent();
        if (click != null) {
            text.append(" [").append(click.getValue()).append(']');
        }
        return text.toString();
    }

    // --- CommandSender, Permissible ---

    @Override
    public void sendMessage(String message) {
        if (!online) {
            return;
        }
        for (String line : String.valueOf(message).split("\n", -1)) {
            server.print("[" + name + "] " + StandinServer.strip(line));
        }
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(StandinDialog.plain(message));
    }

    @Override
    public void showDialog(DialogLike dialog) {
        if (online) {
            openDialog = (StandinDialog) dialog;
        }
    }

    @Override
    public void closeDialog() {
        openDialog = null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String node) {
        return server.permissions.has(node, op, permissionOverrides);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> result = new LinkedHashSet<>();
        for (Map.Entry<String, Boolean> entry : server.permissions.effective(op, permissionOverrides).entrySet()) {
            result.add(new PermissionAttachmentInfo(this, entry.getKey(), entry.getValue()));
        }
        return result;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        this.op = value;
    }

    // --- OfflinePlayer ---

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    // --- Entity ---

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public float getYaw() {
        return location.getYaw();
    }

    @Override
    public float getPitch() {
        return location.getPitch();
    }

    @Override
    public boolean teleport(Location target) {
        return teleport(target, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    @Override
    public boolean teleport(Location target, PlayerTeleportEvent.TeleportCause cause) {
        if (target == null || target.getWorld() == null || dead) {
            return false;
        }
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), target.clone(), cause);
        server.pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        if (openView != null) {
            closeInventory(InventoryCloseEvent.Reason.TELEPORT);
        }
        location = event.getTo().clone();
        return true;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return online && !dead;
    }

    @Override
    public void remove() {
    }

    @Override
    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        this.invulnerable = flag;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        this.customNameVisible = flag;
    }

    @Override
    public void setVisibleByDefault(boolean visibleByDefault) {
        this.visibleByDefault = visibleByDefault;
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        return passengers.add(passenger);
    }

    @Override
    public boolean eject() {
        boolean had = !passengers.isEmpty();
        passengers.clear();
        return had;
    }

    // --- LivingEntity, Damageable ---

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Gives null for every attribute, where Paper returns an instance for attributes a player
        // has, such as maximum health.
        return null;
    }

    @Override
    public void damage(double amount) {
        // Only lowers health, stopping at 0; unlike Paper, it does not kill the player or fire
        // damage or death events.
        health = Math.max(0, health - amount);
    }

    @Override
    public void damage(double amount, Entity source) {
        damage(amount);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + maxHealth);
        }
        this.health = health;
    }

    @Override
    public double getMaxHealth() {
        return maxHealth;
    }

    @Override
    public void setMaxHealth(double health) {
        this.maxHealth = health;
        this.health = Math.min(this.health, health);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // Reports success but applies nothing, unlike Paper.
        return true;
    }

    @Override
    public EntityEquipment getEquipment() {
        return new EntityEquipment() {
            @Override
            public void setHelmet(ItemStack helmet) {
                inventory.setHelmet(helmet);
            }

            @Override
            public void setChestplate(ItemStack chestplate) {
                inventory.setChestplate(chestplate);
            }

            @Override
            public void setLeggings(ItemStack leggings) {
                inventory.setLeggings(leggings);
            }

            @Override
            public void setBoots(ItemStack boots) {
                inventory.setBoots(boots);
            }
        };
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
    }

    /**
     * Does nothing; Paper plays the swing animation to players who can see this one.
     */
    @Override
    public void swingMainHand() {
    }

    @Override
    public boolean isInvisible() {
        return invisible;
    }

    // --- HumanEntity ---

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        if (openView != null) {
            return openView;
        }
        if (craftingView == null) {
            craftingView = StandinInventoryView.crafting(this);
        }
        return craftingView;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        if (!online) {
            return null;
        }
        if (openView != null && openView != closingView) {
            closeInventory(InventoryCloseEvent.Reason.OPEN_NEW);
        }
        String title = top instanceof StandinInventory standin ? standin.getTitle()
                : top.getType().getDefaultTitle();
        openView = new StandinInventoryView(top, inventory, this, title);
        if (top instanceof StandinInventory standin) {
            standin.addViewer(this);
        }
        openDialog = null;
        return openView;
    }

    @Override
    public void closeInventory() {
        closeInventory(InventoryCloseEvent.Reason.PLUGIN);
    }

    void closeInventory(InventoryCloseEvent.Reason reason) {
        StandinInventoryView view = openView;
        if (view == null || view == closingView) {
            return;
        }
        closingView = view;
        try {
            server.pluginManager.callEvent(new InventoryCloseEvent(view, reason));
        } finally {
            closingView = null;
        }
        if (openView == view) {
            openView = null;
        }
        if (view.getTopInventory() instanceof StandinInventory standin) {
            standin.removeViewer(this);
        }
        if (cursor != null && view.getTopInventory().getType() != InventoryType.CRAFTING) {
            // Whatever addItem cannot fit is lost here; Paper drops the rest of the carried stack
            // at the player when the inventory is full.
            inventory.addItem(cursor);
            cursor = null;
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    // --- Player ---

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    /**
     * Does nothing, as do sendTitle, sendActionBar and showEntity below; Paper sends each of these
     * to the player's client.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
    }

    @Override
    public void sendActionBar(String message) {
    }

    @Override
    public void showEntity(Plugin plugin, Entity entity) {
    }

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    @Override
    public String toString() {
        return "StandinPlayer{name=" + name + "}";
    }
}
