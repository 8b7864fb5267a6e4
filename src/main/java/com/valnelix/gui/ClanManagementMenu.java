/*
 * Builds the 54-slot clan management screen for one player and one clan, either as a member or, in
 * admin mode, as an administrator. open() first records or clears the viewer's admin-viewing state
 * on the plugin, keyed by player UUID, and then hands off to GUIMenu.open(). setupItems() fills
 * fixed slots in a set order: the info, members, ranking and treasury items, which always appear;
 * the house, upgrade, storage, invitation, settings and request buttons, which depend on
 * permissions; the admin tools; buttons registered through the plugin API; and last a leave or
 * dissolve button at slot 40. Every permission check starts from canManageAsLeader(), so admin
 * mode and clan leadership pass all of them. A later write to a slot replaces an earlier one,
 * which is how the admin hopper takes slot 14 from the ranking item.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.api.IManagementButton;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanMember;
import com.valnelix.models.ClanPermission;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ClanManagementMenu extends GUIMenu {
    
    /**
     * Plugin handle used for the language manager, the clan and ranking managers, the per-player
     * admin state and the external button registry.
     */
    private final ValneLix plugin;
    /**
     * Clan whose data is shown and whose permissions are checked against the viewing player; it is
     * fixed for the life of the menu.
     */
    private final Clan clan;
    /**
     * Final, so admin mode cannot change after construction. It widens every permission check and
     * adds the admin tool slots.
     */
    private final boolean adminMode;
    
    // Slots admin
    public static final int SLOT_TRANSFER_OWNER = 31; // Transfert de propriété
    /**
     * Shares slot 14 with the ranking button. The admin tools are placed after the ranking item,
     * so in admin mode the hopper is what the player sees there.
     */
    public static final int SLOT_CLEAR_INVENTORIES = 14; // Vider les inventaires des joueurs
    /**
     * Slots 15 and 16 are used by no other built-in button, so the kit tools only add to the
     * layout in admin mode.
     */
    public static final int SLOT_CREATE_KIT = 15; // Créer un kit
    public static final int SLOT_GIVE_KIT = 16; // Donner un kit
    
    /**
     * Ordinary member view: delegates with adminMode false, so only the viewer's own leadership
     * and clan permissions unlock buttons.
     */
    public ClanManagementMenu(ValneLix plugin, Player player, Clan clan) {
        this(plugin, player, clan, false);
    }
    
    /**
     * Passes 54 slots, six rows of nine, to GUIMenu. The title is looked up with the viewing
     * player, so it comes out in that player's language once, at construction.
     */
    public ClanManagementMenu(ValneLix plugin, Player player, Clan clan, boolean adminMode) {
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.clan_management.title"));
        this.plugin = plugin;
        this.clan = clan;
        this.adminMode = adminMode;
    }
    
    /**
     * Returns the value fixed at construction; the final field means it is the same for every call
     * on this instance.
     */
    public boolean isAdminMode() {
        return adminMode;
    }
    
    /**
     * Both branches write the plugin's per-player state. A non-admin open resets it to false and
     * null, so a player who earlier opened this menu in admin mode does not keep the old clan name
     * attached to their UUID.
     */
    @Override
    public void open() {
        // Définir l'état admin du joueur avant d'ouvrir le menu
        if (adminMode) {
            // The state is written before super.open() runs, so anything triggered while the menu
            // opens already sees the admin flag and the clan name.
            plugin.setAdminViewingClan(player.getUniqueId(), true);
            plugin.setAdminEditingClanName(player.getUniqueId(), clan.getName());
        } else {
            plugin.setAdminViewingClan(player.getUniqueId(), false);
            plugin.setAdminEditingClanName(player.getUniqueId(), null);
        }
        super.open();
    }
    
    /**
     * Obtient le rang du joueur dans le clan
     * En mode admin ou si leader, retourne "leader" pour avoir tous les droits
     */
    private String getPlayerRankString() {
        // Admin mode and leadership short-circuit to "leader" without consulting the member list,
        // so the rank is the highest one even for an admin who is not in the clan.
        if (adminMode || clan.isLeader(player.getUniqueId())) {
            return "leader";
        }
        // The member is looked up by clan name and player UUID through the clan manager, not
        // through the Clan object held here.
        ClanMember member = plugin.getClanManager().getClanMember(clan.getName(), player.getUniqueId());
        // A missing member record falls back to "member", so the method never returns null. For
        // example, a viewer who is neither leader nor listed as a member gets "member".
        return member != null 
            ? member.getRank()
            : "member";
    }
    
    /**
     * Vérifie si le joueur peut gérer le clan en tant que leader
     * En mode admin ou si le joueur est le leader actuel
     */
    private boolean canManageAsLeader() {
        // The shared base of every permission check in this menu: true in admin mode or when the
        // viewer's UUID is the clan leader's. A viewer who passes it also skips the per-permission
        // lookups.
        return adminMode || clan.isLeader(player.getUniqueId());
    }
    
    /**
     * Vérifie si le joueur peut gérer la maison du clan
     * En mode admin, leader, ou avec la permission ACCESS_STORAGE
     */
    private boolean canManageHouse() {
        // Leader or admin access returns before the permission lookup, so clan.hasPermission is
        // only called for ordinary members.
        if (canManageAsLeader()) {
            return true;
        }
        // For a non-leader, access depends only on the ACCESS_STORAGE permission in the clan's own
        // permission data.
        return clan.hasPermission(player.getUniqueId(), ClanPermission.ACCESS_STORAGE);
    }
    
    /**
     * Items are written in a fixed order, and a later setItem on the same slot replaces an earlier
     * one. Admin tools therefore come after the ranking item, external buttons after the built-in
     * ones, the slot 40 button after those, and the filler last of all.
     */
    @Override
    public void setupItems() {
        // Informations du clan (slot 13)
        ItemStack infoItem = new ItemStack(Material.BEACON);
        ItemMeta infoMeta = infoItem.getItemMeta();
        // The name placeholder gets the clan's coloured name, while the tag and level below get
        // plain values. Each new String[] is a placeholder-name and value pair for getString.
        infoMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.info.name_display", new String[]{"name", clan.getColoredName()}));
        List<String> infoLore = new ArrayList<>();
        infoLore.add(getLang("general.separator_lore"));
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.info.tag", new String[]{"tag", clan.getTag()}));
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.info.level", new String[]{"level", String.valueOf(clan.getLevel())}));
        // Empty strings become blank lore lines, which split the tooltip into the identity,
        // members, combat and balance groups.
        infoLore.add("");
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.info.members_title"));
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.info.members_total", new String[]{"total", String.valueOf(clan.getTotalMembers())}));
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.info.members_online", new String[]{"online", String.valueOf(clan.getOnlineMembers())}));
        infoLore.add("");
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.info.combat_stats_title"));
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.info.kills", new String[]{"kills", String.valueOf(clan.getKills())}));
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.info.deaths", new String[]{"deaths", String.valueOf(clan.getDeaths())}));
        // The KDR is formatted with two decimals by String.format in the default locale. For
        // example, 7 kills and 3 deaths give a KDR of 2.333…, shown as "2.33".
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.info.kdr", new String[]{"kdr", String.format("%.2f", clan.getKDR())}));
        infoLore.add("");
        // Unlike the other lines, the balance is appended after the translated title with the
        // section-sign colour code 6 rather than passed as a placeholder. A balance of 1500 gives
        // the title followed by " §61500.00".
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.info.balance_title") + " \u00A76" + String.format("%.2f", clan.getBalance()));
        
        // Ajouter le classement si disponible
        int rank = plugin.getRankingManager().getRank(clan);
        // Only a positive rank is shown, so whatever getRank returns for an unranked clan (zero or
        // less) leaves the line out. Rank 3 appends " §e#3".
        if (rank > 0) {
            infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.info.ranking_title") + " \u00A7e#" + rank);
        }
        
        infoLore.add(getLang("general.separator_lore"));
        infoMeta.setLore(infoLore);
        infoItem.setItemMeta(infoMeta);
        // Slot 13 is row 1, column 4 counting from zero (13 = 1×9 + 4), which is the centre of the
        // second row.
        inventory.setItem(13, infoItem);
        
        // Maison / Téléport maison (slot 12)
        // Vérifier les permissions pour la maison
        boolean canManageHouse = canManageAsLeader() || clan.hasPermission(player.getUniqueId(), ClanPermission.SET_HOME);
        
        // The house check here uses SET_HOME, not the ACCESS_STORAGE rule in canManageHouse().
        // Both branches write slot 12, so the viewer gets exactly one of the golden axe manage
        // button and the ender pearl teleport button.
        if (canManageHouse) {
            ItemStack houseItem = new ItemStack(Material.GOLDEN_AXE);
            ItemMeta houseMeta = houseItem.getItemMeta();
            houseMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.house.name_display"));
            List<String> houseLore = new ArrayList<>();
            // With a house set, the lore lists the left-click and both right-click actions.
            // Without one, it offers only the right-click install action.
            if (clan.getHouseLocation() != null) {
                houseLore.add(getLang("general.separator_lore"));
                houseLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.house.set"));
                houseLore.add("");
                houseLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.house.left_click"));
                houseLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.house.right_click_change"));
                houseLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.house.right_click_delete"));
            } else {
                houseLore.add(getLang("general.separator_lore"));
                houseLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.house.not_set"));
                houseLore.add("");
                houseLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.house.right_click_install"));
            }
            houseLore.add(getLang("general.separator_lore"));
            houseMeta.setLore(houseLore);
            houseItem.setItemMeta(houseMeta);
            inventory.setItem(12, houseItem);
        } else {
            // Afficher uniquement le bouton de téléportation
            ItemStack teleportItem = new ItemStack(Material.ENDER_PEARL);
            // Shown to viewers who cannot manage the house. The lore only offers left-click
            // teleport when a house exists, and otherwise shows the leader-only notice.
            ItemMeta teleportMeta = teleportItem.getItemMeta();
            teleportMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.house.teleport_name_display"));
            List<String> teleportLore = new ArrayList<>();
            teleportLore.add(getLang("general.separator_lore"));
            if (clan.getHouseLocation() != null) {
                teleportLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.house.teleport_set"));
                teleportLore.add("");
                teleportLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.house.left_click"));
            } else {
                teleportLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.house.not_set"));
                teleportLore.add("");
                teleportLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.house.leader_only"));
            }
            teleportLore.add(getLang("general.separator_lore"));
            teleportMeta.setLore(teleportLore);
            teleportItem.setItemMeta(teleportMeta);
            inventory.setItem(12, teleportItem);
        }
        
        // Gestion des membres (slot 25)
        ItemStack membersItem = new ItemStack(Material.PLAYER_HEAD);
        // Needs no permission: the member item always fills slot 25 and repeats the total and
        // online counts from the info item.
        ItemMeta membersMeta = membersItem.getItemMeta();
        membersMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.members.name_display"));
        List<String> membersLore = new ArrayList<>();
        membersLore.add(getLang("general.separator_lore"));
        membersLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.members.total", new String[]{"total", String.valueOf(clan.getTotalMembers())}));
        membersLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.members.online", new String[]{"online", String.valueOf(clan.getOnlineMembers())}));
        membersLore.add("");
        membersLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.click_to_view"));
        membersMeta.setLore(membersLore);
        membersItem.setItemMeta(membersMeta);
        inventory.setItem(25, membersItem);
        
        // Classements (slot 14)
        ItemStack rankingItem = new ItemStack(Material.GOLDEN_SWORD);
        // Always placed at slot 14, but in admin mode the clear-inventories hopper overwrites it
        // later in this method.
        ItemMeta rankingMeta = rankingItem.getItemMeta();
        rankingMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.ranking.name_display"));
        List<String> rankingLore = new ArrayList<>();
        rankingLore.add(getLang("general.separator_lore"));
        rankingLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.ranking.description"));
        rankingLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.ranking.description2"));
        rankingLore.add("");
        rankingLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.click_to_view"));
        rankingMeta.setLore(rankingLore);
        rankingItem.setItemMeta(rankingMeta);
        inventory.setItem(14, rankingItem);
        
        // Trésorerie (slot 19)
        ItemStack treasuryItem = new ItemStack(Material.GOLD_INGOT);
        // The treasury button itself needs no permission and always fills slot 19. Only its lore
        // changes with the viewer's rights, and the deposit line is shown to everyone.
        ItemMeta treasuryMeta = treasuryItem.getItemMeta();
        treasuryMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.treasury.name_display"));
        List<String> treasuryLore = new ArrayList<>();
        treasuryLore.add(getLang("general.separator_lore"));
        treasuryLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.treasury.balance_text", new String[]{"balance", String.format("%.2f", clan.getBalance())}));
        treasuryLore.add("");
        treasuryLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.treasury.deposit_all"));
        // Withdrawal is advertised to those the treasury lets withdraw: leader, admin or TREASURY_WITHDRAW.
        if (canManageAsLeader() || clan.hasPermission(player.getUniqueId(), ClanPermission.TREASURY_WITHDRAW)) {
            treasuryLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.treasury.withdraw_available"));
        } else {
            treasuryLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.treasury.withdraw_locked"));
        }
        treasuryLore.add("");
        treasuryLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.click_to_open"));
        treasuryLore.add(getLang("general.separator_lore"));
        treasuryMeta.setLore(treasuryLore);
        treasuryItem.setItemMeta(treasuryMeta);
        inventory.setItem(19, treasuryItem);
        
        // Mise à niveau (slot 21) - Vérifier les permissions
        if (canManageAsLeader() || clan.hasPermission(player.getUniqueId(), ClanPermission.UPGRADE_CLAN)) {
            // Afficher le bouton normal
            ItemStack upgradeItem = new ItemStack(Material.ANVIL);
            // Reached by leaders, admins and members with UPGRADE_CLAN.
            ItemMeta upgradeMeta = upgradeItem.getItemMeta();
            upgradeMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.upgrades_menu.name_display"));
            List<String> upgradeLore = new ArrayList<>();
            upgradeLore.add(getLang("general.separator_lore"));
            upgradeLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.upgrades_menu.description"));
            upgradeLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.upgrades_menu.description2"));
            upgradeLore.add("");
            upgradeLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.upgrades_menu.required_rank"));
            upgradeLore.add("");
            upgradeLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.click_to_view"));
            upgradeLore.add(getLang("general.separator_lore"));
            upgradeMeta.setLore(upgradeLore);
            upgradeItem.setItemMeta(upgradeMeta);
            inventory.setItem(21, upgradeItem);
        } else {
            // Afficher un bouton verrouillé (rouge) si pas de permission
            ItemStack lockedItem = new ItemStack(Material.RED_STAINED_GLASS_PANE);
            // Without UPGRADE_CLAN the slot still gets a red pane with a locked name and a note of
            // the required rank, rather than being left empty.
            ItemMeta lockedMeta = lockedItem.getItemMeta();
            lockedMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.upgrades_menu.locked_name"));
            List<String> lockedLore = new ArrayList<>();
            lockedLore.add(getLang("general.separator_lore"));
            lockedLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.upgrades_menu.locked_description"));
            lockedLore.add("");
            lockedLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.upgrades_menu.locked_required"));
            lockedMeta.setLore(lockedLore);
            lockedItem.setItemMeta(lockedMeta);
            inventory.setItem(21, lockedItem);
        }
        
        // Stockage (slot 23) - Vérifier les permissions
        if (canManageAsLeader() || clan.hasPermission(player.getUniqueId(), ClanPermission.ACCESS_STORAGE)) {
            // Afficher le bouton normal
            ItemStack storageItem = new ItemStack(Material.CHEST);
            // Reached under the same rule as canManageHouse(): leader, admin or ACCESS_STORAGE.
            ItemMeta storageMeta = storageItem.getItemMeta();
            storageMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.storage.name_display"));
            List<String> storageLore = new ArrayList<>();
            storageLore.add(getLang("general.separator_lore"));
            storageLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.storage.description"));
            storageLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.storage.description2"));
            storageLore.add("");
            storageLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.storage.required_rank"));
            storageLore.add("");
            storageLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.click_to_open"));
            storageLore.add(getLang("general.separator_lore"));
            storageMeta.setLore(storageLore);
            storageItem.setItemMeta(storageMeta);
            inventory.setItem(23, storageItem);
        } else {
            // Afficher un bouton verrouillé (rouge) si pas de permission
            ItemStack lockedItem = new ItemStack(Material.RED_STAINED_GLASS_PANE);
            // The locked storage pane follows the same pattern as the locked upgrade pane and
            // keeps slot 23 filled with an explanation.
            ItemMeta lockedMeta = lockedItem.getItemMeta();
            lockedMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.storage.locked_name"));
            List<String> lockedLore = new ArrayList<>();
            lockedLore.add(getLang("general.separator_lore"));
            lockedLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.storage.locked_description"));
            lockedLore.add("");
            lockedLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.storage.locked_required"));
            lockedMeta.setLore(lockedLore);
            lockedItem.setItemMeta(lockedMeta);
            inventory.setItem(23, lockedItem);
        }
        
        // Invitations (slot 28)
        if (canManageAsLeader() || clan.hasPermission(player.getUniqueId(), ClanPermission.MANAGE_INVITATIONS)) {
            // Invitations have no locked variant: without MANAGE_INVITATIONS nothing is placed at
            // slot 28 and the filler takes it.
            ItemStack invitationsItem = new ItemStack(Material.ENDER_PEARL);
            ItemMeta invitationsMeta = invitationsItem.getItemMeta();
            // Ajouter le nombre d'invitations dans le texte
            int invitesCount = clan.getInvitationsCount();
            // The count is read once and chooses both the title and a lore line. For example, 3
            // pending invitations give name_with_count and active_count with count "3", and 0
            // gives the plain name and no_invites.
            if (invitesCount > 0) {
                invitationsMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.invitations.name_with_count", new String[]{"count", String.valueOf(invitesCount)}));
            } else {
                invitationsMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.invitations.name_display"));
            }
            List<String> invitationsLore = new ArrayList<>();
            invitationsLore.add(getLang("general.separator_lore"));
            invitationsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.invitations.description"));
            invitationsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.invitations.description2"));
            invitationsLore.add("");
            if (invitesCount > 0) {
                invitationsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.invitations.active_count", new String[]{"count", String.valueOf(invitesCount)}));
            } else {
                invitationsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.invitations.no_invites"));
            }
            invitationsLore.add("");
            invitationsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.click_to_open"));
            invitationsLore.add(getLang("general.separator_lore"));
            invitationsMeta.setLore(invitationsLore);
            invitationsItem.setItemMeta(invitationsMeta);
            inventory.setItem(28, invitationsItem);
        }
        
        // Paramètres (slot 30)
        if (canManageAsLeader() || clan.hasAnySettingsPermission(player.getUniqueId())) {
            // Unlocked by leadership, admin mode or any of the clan's settings permissions through
            // hasAnySettingsPermission; otherwise slot 30 is left to the filler.
            ItemStack settingsItem = new ItemStack(Material.COMPARATOR);
            ItemMeta settingsMeta = settingsItem.getItemMeta();
            settingsMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.settings.name_display"));
            List<String> settingsLore = new ArrayList<>();
            settingsLore.add(getLang("general.separator_lore"));
            // Ajouter le statut d'accès actuel
            String accessStatus = clan.isOpen() ? plugin.getLanguageManager().getString(player, "menus.settings.access.status_open") : plugin.getLanguageManager().getString(player, "menus.settings.access.status_closed");
            // The open or closed status is translated first and then passed in as the value of the
            // status placeholder, so both strings come from the viewer's language.
            settingsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.settings.access_status", new String[]{"status", accessStatus}));
            settingsLore.add("");
            settingsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.settings.description"));
            settingsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.settings.description2"));
            settingsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.settings.description3"));
            settingsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.armor_in_settings"));
            settingsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.settings.description4"));
            settingsLore.add("");
            settingsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.click_to_open"));
            settingsLore.add(getLang("general.separator_lore"));
            settingsMeta.setLore(settingsLore);
            settingsItem.setItemMeta(settingsMeta);
            inventory.setItem(30, settingsItem);
        }
        
        // Demandes d'adhésion (slot 32)
        if (canManageAsLeader() || clan.hasPermission(player.getUniqueId(), ClanPermission.MANAGE_REQUESTS)) {
            // Without MANAGE_REQUESTS, and with no leader or admin rights, slot 32 is left empty
            // for the filler, as the invitations slot is.
            ItemStack requestsItem = new ItemStack(Material.WRITABLE_BOOK);
            ItemMeta requestsMeta = requestsItem.getItemMeta();
            // Read once, so the title and the closed-clan lore show the same number.
            int requestsCount = clan.getJoinRequestsCount();
            
            // Titre avec le nombre de demandes s'il y en a
            if (requestsCount > 0) {
                requestsMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.name_with_count", new String[]{"count", String.valueOf(requestsCount)}));
            } else {
                requestsMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.name_display"));
            }
            List<String> requestsLore = new ArrayList<>();
            requestsLore.add(getLang("general.separator_lore"));
            // An open clan gets the general description. A closed clan gets the closed-clan text
            // followed by the pending count, for example 2 requests giving
            // description_requests_count with count "2", or description_no_requests when there are
            // none.
            if (clan.isOpen()) {
                requestsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.description"));
                requestsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.description2"));
            } else {
                // Clan fermé : infobulle avec nombre de demande(s) en attente
                requestsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.description_closed"));
                requestsLore.add("");
                if (requestsCount > 0) {
                    requestsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.description_requests_count", new String[]{"count", String.valueOf(requestsCount)}));
                } else {
                    requestsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.description_no_requests"));
                }
            }
            requestsLore.add("");
            requestsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.description_elder_only"));
            requestsLore.add("");
            requestsLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.click_to_view"));
            requestsLore.add(getLang("general.separator_lore"));
            requestsMeta.setLore(requestsLore);
            requestsItem.setItemMeta(requestsMeta);
            inventory.setItem(32, requestsItem);
        }
        
        // Outils admin (slots 31, 14, 15, 16) - seulement en mode admin ; la trémie prend le slot 14 du classement
        if (adminMode) {
            // Placed only in admin mode. Slot 31 sits between settings at 30 and requests at 32
            // and no other built-in item uses it.
            setAdminItem(SLOT_TRANSFER_OWNER, Material.NETHER_STAR, "transfer_owner");
            setAdminItem(SLOT_CLEAR_INVENTORIES, Material.HOPPER, "clear_inventories");
            setAdminItem(SLOT_CREATE_KIT, Material.CHEST, "create_kit");
            setAdminItem(SLOT_GIVE_KIT, Material.ENDER_CHEST, "give_kit");
        }
        
        // ===== BOUTONS PLUGINS EXTERNES =====
        // Afficher tous les boutons enregistrés par les plugins externes
        for (IManagementButton button : plugin.getAPI().getManagementButtons()) {
            // Each registered button gets the inventory, viewer, clan and admin flag and may write
            // any slot. It runs after every built-in item above, so it can replace them, but
            // before the slot 40 button and the filler.
            button.render(inventory, player, clan, adminMode);
        }
        
        // Bouton Abandonner le clan (slot 40) - seulement si le joueur n'est ni leader ni en mode admin
        if (!canManageAsLeader()) {
            // Placed only when canManageAsLeader() is false, that is, for a member who is neither
            // leader nor in admin mode. Slot 40 is row 4, column 4, below the centre of the grid.
            ItemStack leaveItem = new ItemStack(Material.BARRIER);
            ItemMeta leaveMeta = leaveItem.getItemMeta();
            leaveMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.leave.name_display"));
            List<String> leaveLore = new ArrayList<>();
            leaveLore.add(getLang("general.separator_lore"));
            leaveLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.leave.description", new String[]{"clan", clan.getName()}));
            leaveLore.add("");
            leaveLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.leave.warning"));
            leaveLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.leave.warning_details"));
            leaveLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.leave.warning_house"));
            leaveLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.leave.warning_storage"));
            leaveLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.leave.warning_privileges"));
            leaveLore.add("");
            leaveLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.click_to_confirm"));
            leaveLore.add(getLang("general.separator_lore"));
            leaveMeta.setLore(leaveLore);
            leaveItem.setItemMeta(leaveMeta);
            inventory.setItem(40, leaveItem);
        } else {
            // Leader ou admin : bouton de dissolution du clan
            ItemStack deleteItem = new ItemStack(Material.LAVA_BUCKET);
            // Leaders and admins get the dissolve button in place of the leave button, so slot 40
            // always holds one of the two. Its lore lists each kind of clan data the warnings
            // cover.
            ItemMeta deleteMeta = deleteItem.getItemMeta();
            deleteMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.delete.name_display"));
            List<String> deleteLore = new ArrayList<>();
            deleteLore.add(getLang("general.separator_lore"));
            deleteLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.delete.description", new String[]{"clan", clan.getName()}));
            deleteLore.add("");
            deleteLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.delete.warning"));
            deleteLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.delete.warning_details"));
            deleteLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.delete.warning_members"));
            deleteLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.delete.warning_treasury"));
            deleteLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.delete.warning_house"));
            deleteLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.delete.warning_upgrades"));
            deleteLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.delete.warning_storage"));
            deleteLore.add("");
            deleteLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.click_to_confirm_delete"));
            deleteLore.add(getLang("general.separator_lore"));
            deleteMeta.setLore(deleteLore);
            deleteItem.setItemMeta(deleteMeta);
            inventory.setItem(40, deleteItem);
        }
        
        // Called after every other write, so the filler only sees the final layout, including
        // slots left empty by permission checks and by external buttons.
        MenuHelper.fillEmptySlots(inventory);
    }
    
    /**
     * Places one admin tool, named and described by menus.clan_management.KEY.name_display and
     * KEY.description; InventoryListener serves it by its material and slot.
     */
    private void setAdminItem(int slot, Material material, String key) {
        // The button's lore is the description framed by two separator lines. The name and
        // description keys are built by joining the key argument into the menus.clan_management
        // prefix, so "give_kit" reads menus.clan_management.give_kit.name_display.
        inventory.setItem(slot, MenuHelper.createButton(material,
            plugin.getLanguageManager().getString(player, "menus.clan_management." + key + ".name_display"),
            getLang("general.separator_lore"),
            plugin.getLanguageManager().getString(player, "menus.clan_management." + key + ".description"),
            getLang("general.separator_lore")));
    }
    
}
