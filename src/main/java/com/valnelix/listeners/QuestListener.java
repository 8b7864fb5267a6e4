/*
 * Turns gameplay events into clan quest progress by calling QuestManager.addProgress with a quest
 * type, an amount and, for some types, the material or entity type involved. Each handler that
 * credits a clan first resolves the acting player's clan and stops when there is none. Two maps
 * hold state between events: walked distance is carried per player until it makes a whole block,
 * and each brewing stand remembers its last clicker so a finished brew can be credited. Most
 * handlers run at MONITOR and skip cancelled events, so they see each event's final outcome and
 * count nothing another listener cancelled.
 */
package com.valnelix.listeners;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.Quest;

import io.papermc.paper.event.player.PlayerTradeEvent;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Feeds clan quest progress from play. Each event credits the clan of the player who caused it;
 * players without a clan are skipped. QuestManager decides which of the clan's current quests the
 * progress counts for.
 */
public class QuestListener implements Listener {
    /**
     * Block materials as they stand in the world after planting, which is what getBlockPlaced
     * reports; for example, wheat seeds place WHEAT and a carrot places CARROTS.
     */
    private static final Set<Material> CROPS = EnumSet.of(Material.WHEAT, Material.CARROTS, Material.POTATOES,
            Material.BEETROOTS, Material.MELON_STEM, Material.PUMPKIN_STEM, Material.NETHER_WART, Material.COCOA,
            Material.SWEET_BERRY_BUSH, Material.TORCHFLOWER_CROP, Material.PITCHER_CROP);

    private final ValneLix plugin;
    /**
     * Distance walked per player that has not yet made a whole block; cleared on quit.
     */
    private final Map<UUID, Double> distanceWalked = new HashMap<>();
    /**
     * The player who last clicked in each brewing stand, since a finished brew names no player.
     */
    private final Map<Location, UUID> brewingStandUsers = new HashMap<>();

    public QuestListener(ValneLix plugin) {
        this.plugin = plugin;
    }

    /**
     * Takes Object so callers can pass a killer that may be null, an AnimalTamer or any entity.
     * Anything that is not a Player, null included, gives null, and every caller treats null as
     * "no clan, skip".
     */
    private Clan getClan(Object entity) {
        return entity instanceof Player ? plugin.getClanManager().getPlayerClan(((Player) entity).getUniqueId()) : null;
    }

    /**
     * PlayerDeathEvent arrives here too: a killed player counts for KILL_PLAYERS, any other
     * creature for KILL_MOBS.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDeath(EntityDeathEvent event) {
        // getKiller is null when no player killed the entity, and getClan turns that null into a
        // skip.
        Clan clan = getClan(event.getEntity().getKiller());
        if (clan == null) return;
        if (event.getEntity() instanceof Player) {
            plugin.getQuestManager().addProgress(clan, Quest.QuestType.KILL_PLAYERS, 1);
        } else {
            // The creature's entity type goes along so QuestManager can tell which creature was
            // killed.
            plugin.getQuestManager().addProgress(clan, Quest.QuestType.KILL_MOBS, 1, event.getEntity().getType());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        Clan clan = getClan(event.getEntity());
        if (clan == null) return;
        ItemStack item = event.getItem().getItemStack();
        // The whole picked-up stack counts, so picking up a stack of 12 cobblestone adds 12.
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.COLLECT_ITEMS, item.getAmount(), item.getType());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Clan clan = getClan(event.getPlayer());
        if (clan == null) return;
        // The block still has its broken type here, because the event fires before the block is
        // removed.
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.MINE_BLOCKS, 1, event.getBlock().getType());
    }

    /**
     * Planting a crop counts as placing a block as well.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Clan clan = getClan(event.getPlayer());
        if (clan == null) return;
        Material placed = event.getBlockPlaced().getType();
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.PLACE_BLOCKS, 1, placed);
        // A crop placement therefore adds 1 to both PLACE_BLOCKS and PLANT_CROPS.
        if (CROPS.contains(placed)) {
            plugin.getQuestManager().addProgress(clan, Quest.QuestType.PLANT_CROPS, 1, placed);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityBreed(EntityBreedEvent event) {
        Clan clan = getClan(event.getBreeder());
        if (clan == null) return;
        // getEntity is the newborn, so its type is what gets credited; a breeder that is not a
        // player is skipped by getClan.
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.BREED_ANIMALS, 1, event.getEntity().getType());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityTame(EntityTameEvent event) {
        Clan clan = getClan(event.getOwner());
        if (clan == null) return;
        // getOwner is an AnimalTamer and not always a Player; getClan returns null for anything
        // else.
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.TAME_ANIMALS, 1, event.getEntity().getType());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent event) {
        // Only a caught fish counts; casting, bites, reeling in nothing and the other states are
        // ignored.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;
        Clan clan = getClan(event.getPlayer());
        if (clan == null) return;
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.CATCH_FISH, 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEnchantItem(EnchantItemEvent event) {
        Clan clan = getClan(event.getEnchanter());
        if (clan == null) return;
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.ENCHANT_ITEMS, 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerTrade(PlayerTradeEvent event) {
        Clan clan = getClan(event.getPlayer());
        if (clan == null) return;
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.TRADE_WITH_VILLAGERS, 1);
    }

    /**
     * Counts the damage left after armour, rounded down, from a player's own hit or their
     * projectile.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Runs after FriendlyFireListener, which uses HIGH priority. A hit that listener cancels
        // never reaches this MONITOR handler, so damage to one's own clan is counted only when
        // friendly fire is on.
        Clan clan = getClan(FriendlyFireListener.getAttacker(event.getDamager()));
        // The cast truncates: 7.9 final damage counts as 7, and anything under 1 becomes 0 and
        // adds nothing.
        int damage = (int) event.getFinalDamage();
        if (clan == null || damage <= 0) return;
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.DEAL_DAMAGE, damage);
    }

    /**
     * Progress is added once a whole block has been walked, not on every move; the remainder is
     * kept for the next move. Teleports are not walked distance and are not counted.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // A world change ends the handler, because Location.distance cannot measure between two
        // worlds and would throw.
        if (to == null || from.getWorld() == null || !from.getWorld().equals(to.getWorld())) return;
        Clan clan = getClan(event.getPlayer());
        // Players without a clan return here, so no distance builds up for them.
        if (clan == null) return;
        UUID playerId = event.getPlayer().getUniqueId();
        double walked = distanceWalked.getOrDefault(playerId, 0.0) + from.distance(to);
        int blocks = (int) walked;
        if (blocks > 0) {
            plugin.getQuestManager().addProgress(clan, Quest.QuestType.TRAVEL_DISTANCE, blocks);
        }
        distanceWalked.put(playerId, walked - blocks);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Drops the leftover fraction so the map does not keep players who have left.
        distanceWalked.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        Material food = event.getItem().getType();
        Clan clan = getClan(event.getPlayer());
        // Drinks such as potions and milk are not edible materials, so they add nothing.
        if (clan == null || !food.isEdible()) return;
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.EAT_FOOD, 1, food);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        // getLocation is null for inventories that are not blocks, and those are never recorded.
        Location stand = event.getInventory().getLocation();
        if (event.getInventory().getType() == InventoryType.BREWING && stand != null) {
            // Each click overwrites the stand's entry, so the last clicker before the brew
            // finishes gets the credit.
            brewingStandUsers.put(stand, event.getWhoClicked().getUniqueId());
        }
    }

    /**
     * Credits the stand's last user with one per potion in the three bottle slots.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBrew(BrewEvent event) {
        // Looked up by the stand's block location, as stored in onInventoryClick; a stand nobody
        // has clicked since this listener started gives null and is skipped.
        UUID brewer = brewingStandUsers.get(event.getBlock().getLocation());
        Clan clan = brewer != null ? plugin.getClanManager().getPlayerClan(brewer) : null;
        if (clan == null) return;
        int potions = 0;
        for (int slot = 0; slot < 3; slot++) {
            // Slots 0 to 2 hold bottles, and the ingredient and fuel slots after them are not
            // counted. Two filled bottles add 2.
            if (event.getContents().getItem(slot) != null) potions++;
        }
        if (potions > 0) {
            plugin.getQuestManager().addProgress(clan, Quest.QuestType.BREW_POTIONS, potions);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerShearEntity(PlayerShearEntityEvent event) {
        // Other shearable creatures return here without adding progress.
        if (!(event.getEntity() instanceof Sheep)) return;
        Clan clan = getClan(event.getPlayer());
        if (clan == null) return;
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.SHEAR_SHEEP, 1);
    }

    /**
     * Counts the result taken from the crafting slot, e.g. 4 planks for one log.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCraftItem(CraftItemEvent event) {
        ItemStack result = event.getCurrentItem();
        Clan clan = getClan(event.getWhoClicked());
        // An empty result slot is null or AIR, and it counts nothing.
        if (clan == null || result == null || result.getType() == Material.AIR) return;
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.CRAFT_ITEMS, result.getAmount(), result.getType());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFurnaceExtract(FurnaceExtractEvent event) {
        Clan clan = getClan(event.getPlayer());
        // getItemAmount is how many items were taken out of the furnace; zero adds nothing.
        if (clan == null || event.getItemAmount() <= 0) return;
        plugin.getQuestManager().addProgress(clan, Quest.QuestType.SMELT_ITEMS, event.getItemAmount(), event.getItemType());
    }
}
