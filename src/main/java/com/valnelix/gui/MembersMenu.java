/*
 * Builds one page of a 54-slot inventory listing a clan's members as player heads, each showing a
 * role-coloured name, online status and play time, money contributed and withdrawn, kill and death
 * stats, and any management actions the viewer may take on that member. The constructors fix the
 * page index and whether the menu was opened from rankings, and both values shape the title.
 * setupItems then fills up to 21 heads into the inner 7x3 grid, adds previous and next arrows when
 * other pages exist, and picks a slot-40 back item based on where the viewer came from. Last, it
 * hands every slot still empty to MenuHelper.fillEmptySlots for decoration.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanMember;
import com.valnelix.models.ClanPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class MembersMenu extends GUIMenu {

    private final ValneLix plugin;
    private final Clan clan;
    /**
     * Zero-based page index; the title and both arrows show it plus one, so index 0 is displayed
     * as page "1".
     */
    private final int currentPage;
    /**
     * Set only through the five-argument constructor; when true the title gains a " (R)" suffix
     * and slot 40 gets the compass item instead of the other two back items.
     */
    private final boolean fromRanking;

    // Slots disponíveis para membros (grid 7x3)
    private static final int MEMBERS_PER_PAGE = 21;

    /**
     * Opens the first page, index 0, with no ranking origin.
     */
    public MembersMenu(ValneLix plugin, Player player, Clan clan) {
        this(plugin, player, clan, 0);
    }

    public MembersMenu(ValneLix plugin, Player player, Clan clan, int page) {
        this(plugin, player, clan, page, false);
    }

    public MembersMenu(ValneLix plugin, Player player, Clan clan, int page, boolean fromRanking) {
        // The title has to be ready before super runs, so it is built inline from the language key
        // with the 1-based page, the clan name and the optional ranking suffix; e.g. index 1 for
        // clan "Alpha" passes "2" as the page placeholder.
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.members.title", "page", String.valueOf(page + 1)) + " §8| §f" + clan.getName() + (fromRanking ? " §8| §7(R)" : ""));
        this.plugin = plugin;
        this.clan = clan;
        this.currentPage = page;
        this.fromRanking = fromRanking;
    }

    @Override
    public void setupItems() {
        // Copies the members into a list so they can be read by index; which members fall on a
        // page follows the iteration order of clan.getMembers().
        List<UUID> members = new ArrayList<>(clan.getMembers());
        int startIndex = currentPage * MEMBERS_PER_PAGE;
        // Example: 45 members on index 2 gives startIndex 42 and endIndex min(63, 45) = 45, so
        // three heads go to slots 10, 11 and 12. An index past the last page gives endIndex below
        // startIndex, and the loop draws no heads.
        int endIndex = Math.min(startIndex + MEMBERS_PER_PAGE, members.size());

        // Slots permitidos para membros (mantendo margem das bordas decorativas)
        // Linha 2: 10-16 (7 slots), Linha 3: 19-25 (7 slots), Linha 4: 28-34 (7 slots)
        int[] allowedSlots = {
            10, 11, 12, 13, 14, 15, 16,  // Linha 2
            19, 20, 21, 22, 23, 24, 25,  // Linha 3
            28, 29, 30, 31, 32, 33, 34   // Linha 4
        };

        // Display members
        for (int i = startIndex, slotIndex = 0; i < endIndex && slotIndex < allowedSlots.length; i++, slotIndex++) {
            // slotIndex restarts at 0 on every page, so each page's first member lands in slot 10
            // whatever the page number.
            UUID memberId = members.get(i);
            ClanMember member = plugin.getClanManager().getClanMember(clan.getName(), memberId);
            // When the clan manager has no record for this UUID, a new ClanMember built from the
            // UUID is used, so the stats lines below still have an object to read from.
            if (member == null) {
                member = new ClanMember(memberId);
            }

            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(memberId);
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta skullMeta = (SkullMeta) head.getItemMeta();

            if (offlinePlayer != null) {
                // Setting the owning player makes the head show that member's skin.
                skullMeta.setOwningPlayer(offlinePlayer);
            }

            // Get player name properly
            String playerName = offlinePlayer != null && offlinePlayer.getName() != null ?
                    offlinePlayer.getName() : plugin.getLanguageManager().getString(player, "menus.members.member_item.unknown");

            String displayName = playerName;
            // Leader is tested before moderator, so a UUID that is both gets the leader prefix;
            // plain members get only the gray colour code and no language key.
            if (clan.isLeader(memberId)) {
                displayName = plugin.getLanguageManager().getString(player, "menus.members.member_item.leader_prefix") + playerName;
            } else if (clan.isModerator(memberId)) {
                displayName = plugin.getLanguageManager().getString(player, "menus.members.member_item.moderator_prefix") + playerName;
            } else {
                displayName = "§7" + playerName;
            }

            skullMeta.setDisplayName(displayName);

            List<String> lore = new ArrayList<>();
            lore.add(getLang("general.separator_lore"));
            lore.add("");

            // Online status e tempo (inclui a sessão atual se estiver online)
            if (offlinePlayer != null && offlinePlayer.isOnline()) {
                lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.online_status"));

                // Try to get online player for real session time
                Player onlinePlayer = Bukkit.getPlayer(memberId);
                // A member can be reported online yet not be returned by getPlayer; in that case
                // the line falls back to the stored time without adding the current session.
                if (onlinePlayer != null) {
                    // Calculate current session time
                    Long sessionStart = plugin.getPlayerListener().getJoinTime(memberId);
                    // With no recorded join time the session counts as 0 ms. The per-minute timer has
                    // stored each whole minute already, so a join 90,000 ms ago adds 30,000 ms.
                    long sessionTime = sessionStart != null ? (System.currentTimeMillis() - sessionStart) % 60000L : 0;
                    lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.time_label") + " §f" + member.getFormattedOnlineTimeWithSession(sessionTime));
                } else {
                    lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.time_label") + " §f" + member.getFormattedOnlineTime());
                }
            } else {
                lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.offline_status"));
                lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.time_label") + " §f" + member.getFormattedOnlineTime());
            }

            lore.add("");

            // Financial info
            lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.finances_title"));
            // Money is shown with two decimals, e.g. 1234.5 becomes "1234.50"; String.format uses
            // the default locale, so the decimal separator follows it.
            lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.contributed", "amount", String.format("%.2f", member.getContributedMoney())));
            lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.withdrawn", "amount", String.format("%.2f", member.getWithdrawnMoney())));

            lore.add("");

            // Combat stats
            lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.combat_stats_title"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.kills", "kills", String.valueOf(member.getKills())));
            lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.deaths", "deaths", String.valueOf(member.getDeaths())));
            // KDR uses the same two-decimal formatting as the money lines.
            lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.kdr", "kdr", String.format("%.2f", member.getKDR())));

            // Clicks actions
            boolean hasPermEdit = clan.hasPermission(player.getUniqueId(), ClanPermission.EDIT_PERMISSIONS);
            boolean hasPermKick = clan.hasPermission(player.getUniqueId(), ClanPermission.KICK_MEMBER);
            int viewerPriority = clan.getPriorityFor(player.getUniqueId());
            int targetPriority = clan.getPriorityFor(memberId);
            // Actions are offered only when the viewer is not the member shown and has a strictly
            // higher priority; equal priorities, e.g. 2 and 2, show no actions, and each action
            // line also needs its own permission.
            boolean canManage = !memberId.equals(player.getUniqueId()) && viewerPriority > targetPriority;
            if (canManage && (hasPermEdit || hasPermKick)) {
                // Separador antes das ações
                lore.add("");
                // This separator and the blank line before it are added only when at least one
                // action line follows; the closing separator below is added for every member.
                lore.add(getLang("general.separator_lore"));
                if (hasPermEdit) {
                    lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.open_permissions"));
                }
                if (hasPermKick) {
                    lore.add(plugin.getLanguageManager().getString(player, "menus.members.member_item.kick"));
                }
            }
            lore.add(getLang("general.separator_lore"));

            skullMeta.setLore(lore);
            // Edits to the meta take effect only once it is set back on the item, so this must
            // come after the name, owner and lore are set.
            head.setItemMeta(skullMeta);

            // Coloca o membro no slot apropriado
            inventory.setItem(allowedSlots[slotIndex], head);
        }

        // Add navigation arrows (only if needed)
        int totalPages = (int) Math.ceil((double) members.size() / MEMBERS_PER_PAGE);

        // Navigation on slots 38 (previous), 40 (back) and 42 (next)
        boolean playerInClan = plugin.getClanManager().getPlayerClan(player.getUniqueId()) != null &&
                               plugin.getClanManager().getPlayerClan(player.getUniqueId()).getName().equals(clan.getName());

        // Shown on any page after the first. Its lore page number is currentPage, which is the
        // previous page in 1-based terms: on index 2, shown as "3", it reads page 2 of totalPages.
        // totalPages is the member count divided by 21 and rounded up, so 45 members give 3.
        if (currentPage > 0) {
            ItemStack prevItem = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prevItem.getItemMeta();
            // Navigation names pass through translateAlternateColorCodes, so '&' colour codes in
            // the language text become section-sign codes here, while the member lines above use
            // the language strings as returned.
            prevMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.members.navigation.previous")));
            List<String> prevLore = new ArrayList<>();
            prevLore.add("§7" + plugin.getLanguageManager().getString(player, "general.page", "page", String.valueOf(currentPage), "total", String.valueOf(totalPages)));
            prevLore.add("");
            prevLore.add("§a§l▶ §7" + plugin.getLanguageManager().getString(player, "general.click_to_continue"));
            prevMeta.setLore(prevLore);
            prevItem.setItemMeta(prevMeta);
            // Coloca seta à esquerda do centro (slot 38)
            inventory.setItem(38, prevItem);
        }

        // Botão de voltar no centro (slot 40)
        if (fromRanking) {
            // Slot 40 gets exactly one of three items, tested in this order: the compass when
            // opened from rankings, the barrier when the viewer's own clan has this clan's name,
            // otherwise an arrow leading back to the clan list.
            ItemStack backToRankingItem = new ItemStack(Material.COMPASS);
            ItemMeta backToRankingMeta = backToRankingItem.getItemMeta();
            backToRankingMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.members.navigation.back_to_rankings")));
            List<String> backToRankingLore = new ArrayList<>();
            backToRankingLore.add(getLang("general.separator_lore"));
            backToRankingLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.members.navigation.back_to_rankings_description")));
            backToRankingLore.add(getLang("general.separator_lore"));
            backToRankingMeta.setLore(backToRankingLore);
            backToRankingItem.setItemMeta(backToRankingMeta);
            inventory.setItem(40, backToRankingItem);
        } else if (playerInClan) {
            ItemStack backItem = new ItemStack(Material.BARRIER);
            ItemMeta backMeta = backItem.getItemMeta();
            backMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.members.navigation.back_button")));
            List<String> backLore = new ArrayList<>();
            backLore.add(getLang("general.separator_lore"));
            backLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.members.navigation.back_description")));
            backLore.add(getLang("general.separator_lore"));
            backMeta.setLore(backLore);
            backItem.setItemMeta(backMeta);
            inventory.setItem(40, backItem);
        } else {
            ItemStack backToListItem = new ItemStack(Material.ARROW);
            ItemMeta backToListMeta = backToListItem.getItemMeta();
            backToListMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.members.navigation.back_to_clan_list")));
            List<String> backToListLore = new ArrayList<>();
            backToListLore.add(getLang("general.separator_lore"));
            backToListLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.members.navigation.back_to_clan_list_description")));
            backToListLore.add(getLang("general.separator_lore"));
            backToListMeta.setLore(backToListLore);
            backToListItem.setItemMeta(backToListMeta);
            inventory.setItem(40, backToListItem);
        }

        // A next arrow appears only when members remain after this page's slice. Its lore uses
        // currentPage + 2, the next page in 1-based terms, so index 0 of 45 members reads page 2
        // of 3.
        if (endIndex < members.size()) {
            ItemStack nextItem = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextItem.getItemMeta();
            nextMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.members.navigation.next")));
            List<String> nextLore = new ArrayList<>();
            nextLore.add("§7" + plugin.getLanguageManager().getString(player, "general.page", "page", String.valueOf(currentPage + 2), "total", String.valueOf(totalPages)));
            nextLore.add("");
            nextLore.add("§a§l▶ §7" + plugin.getLanguageManager().getString(player, "general.click_to_continue"));
            nextMeta.setLore(nextLore);
            nextItem.setItemMeta(nextMeta);
            // Coloca seta à direita do centro (slot 42)
            inventory.setItem(42, nextItem);
        }

        // Preenche os slots vazios restantes com painéis decorativos
        // A MenuHelper.fillEmptySlots vai respeitar slots já preenchidos, incluindo os navigation arrows
        MenuHelper.fillEmptySlots(inventory);
    }

    /**
     * Returns the zero-based index, not the number displayed in the title.
     */
    public int getCurrentPage() {
        return currentPage;
    }
}
