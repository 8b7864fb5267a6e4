/*
 * Builds the 54-slot raid hub for the viewing player's clan and routes its clicks. The clan is
 * looked up once in the constructor and kept, so setupItems and onInventoryClick both act on the
 * same clan. With no clan, setupItems shows a single notice and onInventoryClick ignores every
 * slot. Otherwise setupItems draws a start button that looks unlocked only for the leader or a
 * holder of START_RAID, plus active-raids, statistics, ranking, clan-info and back buttons. Their
 * text comes from the language manager and their numbers from RaidManager and the clan. Clicks on
 * slots 20, 22, 24, 31 and 40 start a raid or open the matching menu.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.managers.RaidManager;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanMember;
import com.valnelix.models.ClanPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RaidMenu extends GUIMenu {

    private final ValneLix plugin;
    private final Player player;
    private final Clan clan;

    public RaidMenu(ValneLix plugin, Player player) {
        super(plugin, player, 54, plugin.getLanguageManager().getString("menus.clan_management.raids.name_display"));
        this.plugin = plugin;
        this.menuKey = "raid_menu";

        this.player = player;
        // Looked up once; if the player joins or leaves a clan while this menu is open, the menu
        // keeps the value it got here.
        this.clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
    }

    @Override
    public void setupItems() {
        inventory.clear();

        // If player is not in a clan
        if (clan == null) {
            setItem(22, createMenuItem(
                Material.BARRIER,
                plugin.getLanguageManager().getString("menus.raid.not_in_clan.name"),
                Arrays.asList(
                    plugin.getLanguageManager().getString("menus.raid.not_in_clan.lore1"),
                    plugin.getLanguageManager().getString("menus.raid.not_in_clan.lore2"),
                    "",
                    plugin.getLanguageManager().getString("menus.raid.not_in_clan.lore3")
                )
            ));
            // Returning here skips fillEmptySlots, so the slots around the notice stay empty.
            return;
        }

        // Check permissions
        boolean isLeader = clan.isLeader(player.getUniqueId());
        // The leader needs no explicit permission; anyone else needs START_RAID for the unlocked
        // button.
        boolean canStart = isLeader || clan.hasPermission(player.getUniqueId(), ClanPermission.START_RAID);

        // Get player rank display name
        ClanMember member = plugin.getClanManager().getClanMember(clan.getName(), player.getUniqueId());
        // The rank key becomes part of a language path, so a missing member record yields
        // menus.ranks_info.member.name.
        String playerRank = member != null ? member.getRank() : "member"; // Use rank key, not display name
        String playerRankDisplay = plugin.getLanguageManager().getString("menus.ranks_info." + playerRank + ".name");

        // Start Raid button (leader or START_RAID permission only)
        if (canStart) {
            setItem(20, createMenuItem(
                Material.BEACON,
                plugin.getLanguageManager().getString("menus.raid.start_raid.name"),
                Arrays.asList(
                    plugin.getLanguageManager().getString("menus.raid.start_raid.lore1"),
                    "",
                    plugin.getLanguageManager().getString("menus.raid.start_raid.lore_requirements"),
                    plugin.getLanguageManager().getString("menus.raid.start_raid.lore_requirement_level").replace("{min_level}", String.valueOf(plugin.getRaidManager().getMinClanLevel())),
                    plugin.getLanguageManager().getString("menus.raid.start_raid.lore_requirement_online").replace("{min_online}", String.valueOf(plugin.getRaidManager().getMinOnlinePlayers())),
                    plugin.getLanguageManager().getString("menus.raid.start_raid.lore_requirement_cost").replace("{cost}", String.valueOf(plugin.getRaidManager().getRaidCost())),
                    "",
                    plugin.getLanguageManager().getString("menus.raid.start_raid.lore_click")
                )
            ));
        } else {
            setItem(20, createMenuItem(
                Material.BARRIER,
                plugin.getLanguageManager().getString("menus.raid.start_raid.locked_name"),
                Arrays.asList(
                    plugin.getLanguageManager().getString("menus.raid.start_raid.locked_lore1"),
                    "",
                    plugin.getLanguageManager().getString("menus.raid.start_raid.locked_lore_required_rank"),
                    "",
                    plugin.getLanguageManager().getString("menus.raid.start_raid.locked_lore_your_rank").replace("{rank}", playerRankDisplay)
                )
            ));
        }

        // Active Raids button
        int activeRaids = plugin.getRaidManager().getAllActiveRaids().size();
        setItem(22, createMenuItem(
            Material.COMPASS,
            plugin.getLanguageManager().getString("menus.raid.active_raids.name"),
            Arrays.asList(
                plugin.getLanguageManager().getString("menus.raid.active_raids.lore1"),
                plugin.getLanguageManager().getString("menus.raid.active_raids.lore2"),
                "",
                plugin.getLanguageManager().getString("menus.raid.active_raids.lore_active_count").replace("{active_count}", String.valueOf(activeRaids)),
                "",
                plugin.getLanguageManager().getString("menus.raid.active_raids.lore_click")
            )
        ));

        // Raid Statistics button
        setItem(24, createMenuItem(
            Material.BOOK,
            plugin.getLanguageManager().getString("menus.raid.statistics.name"),
            Arrays.asList(
                plugin.getLanguageManager().getString("menus.raid.statistics.lore1"),
                plugin.getLanguageManager().getString("menus.raid.statistics.lore2"),
                "",
                plugin.getLanguageManager().getString("menus.raid.statistics.lore_click")
            )
        ));

        // Top Raids button
        setItem(31, createMenuItem(
            Material.GOLD_BLOCK,
            plugin.getLanguageManager().getString("menus.raid.top_raids.name"),
            Arrays.asList(
                plugin.getLanguageManager().getString("menus.raid.top_raids.lore1"),
                plugin.getLanguageManager().getString("menus.raid.top_raids.lore2"),
                "",
                plugin.getLanguageManager().getString("menus.raid.top_raids.lore_soon"),
                "",
                plugin.getLanguageManager().getString("menus.raid.top_raids.lore_click")
            )
        ));

        // Clan info panel (top center)
        String clanLevel = String.valueOf(clan.getLevel());
        // %.2f always prints two decimals, so 1234.5 becomes 1234.50; the decimal separator
        // follows the default locale.
        String clanBalance = String.format("%.2f", clan.getBalance());
        String clanMembers = String.valueOf(clan.getTotalMembers());
        String clanOnline = String.valueOf(clan.getOnlineMembers());

        // The player's rank appears both here and in the locked start button's lore, and both use
        // the same display name resolved above.
        setItem(13, createMenuItem(
            Material.PAPER,
            plugin.getLanguageManager().getString("menus.raid.clan_info.name"),
            Arrays.asList(
                plugin.getLanguageManager().getString("menus.raid.clan_info.lore_name").replace("{name}", clan.getName()),
                plugin.getLanguageManager().getString("menus.raid.clan_info.lore_level").replace("{level}", clanLevel),
                plugin.getLanguageManager().getString("menus.raid.clan_info.lore_balance").replace("{balance}", clanBalance),
                plugin.getLanguageManager().getString("menus.raid.clan_info.lore_members").replace("{members}", clanMembers),
                plugin.getLanguageManager().getString("menus.raid.clan_info.lore_online").replace("{online}", clanOnline),
                "",
                plugin.getLanguageManager().getString("menus.raid.clan_info.lore_your_rank").replace("{rank}", playerRankDisplay)
            )
        ));

        // Back button
        setItem(40, createMenuItem(
            Material.ARROW,
            plugin.getLanguageManager().getString("menus.raid.back.name"),
            Arrays.asList(
                plugin.getLanguageManager().getString("menus.raid.back.lore1"),
                "",
                plugin.getLanguageManager().getString("menus.raid.back.lore_click")
            )
        ));

        // Fill empty slots with background items
        MenuHelper.fillEmptySlots(inventory);
    }

    /**
     * Places one named item on the whole top row and on slots 9, 17, 18 and 26 at the sides. The
     * size check skips any slot beyond the inventory, though all of these fit within 54.
     */
    private void fillBackground(Material material, String color) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(colorize(color));
            item.setItemMeta(meta);
        }

        // Fill top row and side edges
        int[] slots = {0,1,2,3,4,5,6,7,8,
                      9,17,
                      18,26};

        for (int slot : slots) {
            if (slot < inventory.getSize()) {
                inventory.setItem(slot, item);
            }
        }
    }

    /**
     * A thin wrapper over inventory.setItem, used for every button in setupItems.
     */
    protected void setItem(int slot, ItemStack item) {
        inventory.setItem(slot, item);
    }

    /**
     * Colors the name and each lore line; if getItemMeta returns null, the item comes back plain
     * with no name or lore.
     */
    private ItemStack createMenuItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(colorize(name));
            List<String> coloredLore = new ArrayList<>();
            for (String line : lore) {
                coloredLore.add(colorize(line));
            }
            meta.setLore(coloredLore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Without a clan the menu holds only the notice, so no slot acts.
     */
    public void onInventoryClick(int slot) {
        if (clan == null) {
            return;
        }
        switch (slot) {
            case 20 -> {
                // Whether a raid starts is decided by startRaid with the player's current
                // location; the locked or unlocked look of the button plays no part here.
                RaidManager raidManager = plugin.getRaidManager();
                RaidManager.RaidStartResult result = raidManager.startRaid(player, player.getLocation());
                // The result name, lowercased, picks the message, so SUCCESS reads
                // raids.start.success. Every placeholder is passed each time so any result's
                // message can use them. The cast to long shows a cost such as 1500.75 as 1500.
                player.sendMessage(colorize(plugin.getLanguageManager().getString(player, "raids.start." + result.name().toLowerCase(),
                    "min_level", String.valueOf(raidManager.getMinClanLevel()),
                    "min_online", String.valueOf(raidManager.getMinOnlinePlayers()),
                    "cost", String.valueOf((long) raidManager.getRaidCost()),
                    "hours", String.valueOf(raidManager.getRaidCooldownHours()))));
                // Only a successful start closes the menu; any other result leaves it open with
                // the message shown.
                if (result == RaidManager.RaidStartResult.SUCCESS) {
                    player.closeInventory();
                }
            }
            case 22 -> new ActiveRaidsMenu(plugin, player).open();
            // The statistics menu gets the clan's name rather than the clan object.
            case 24 -> new ClanRaidStatsMenu(plugin, player, clan.getName()).open();
            case 31 -> new RaidRankingMenu(plugin, player).open();
            // The back button hands control to the plugin's own open method with this clan and
            // false.
            case 40 -> plugin.open(player, clan, false);
            default -> {
            }
        }
    }
}
