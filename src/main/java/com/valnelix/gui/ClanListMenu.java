/*
 * Builds one page of the 54-slot clan browser. setupItems copies every clan from the clan manager
 * and cuts out the 21 clans for the current page. It lays them into a 7-by-3 block of slots, each
 * with a coat-of-arms item and localized stats lore. The lore's action hints depend on whether the
 * viewer already belongs to a clan and, if not, on whether the shown clan is open. The bottom rows
 * hold decorations, previous and next page arrows shown only when such pages exist, an info
 * compass, an invitations book, a create button for players with the permission or enough money,
 * and a close barrier. Page numbers are kept 0-based and shown 1-based.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ClanListMenu extends GUIMenu {

    private final ValneLix plugin;
    /**
     * Held here as well so the language lookups, invitation count and create checks below all use
     * the player this page was built for.
     */
    private final Player player;
    /**
     * Zero-based page index fixed at construction; moving to another page means building a new
     * menu with a different index.
     */
    private final int currentPage;
    /**
     * Matches the 21 entries of the slot array in setupItems, so a full page fills every clan slot
     * exactly.
     */
    private static final int CLANS_PER_PAGE = 21;

    public ClanListMenu(ValneLix plugin, Player player) {
        // Opening without a page index starts on the first page, index 0.
        this(plugin, player, 0);
    }

    public ClanListMenu(ValneLix plugin, Player player, int page) {
        // The title gets the page as a 1-based number, so index 0 shows as page 1.
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.clan_list.title", new String[]{"page", String.valueOf(page + 1)}));
        this.plugin = plugin;
        this.player = player;
        this.currentPage = page;
    }

    @Override
    public void setupItems() {
        // Obtener lista de clanes
        List<Clan> allClans = new ArrayList<>(plugin.getClanManager().getAllClans());

        // Calcular índices para paginación
        int startIndex = currentPage * CLANS_PER_PAGE;
        // Clamping to the list size lets the last page be short; with 50 clans, index 2 gives
        // start 42 and end 50, so 8 clans. An index past the end gives an end below the start, and
        // the loop adds nothing.
        int endIndex = Math.min(startIndex + CLANS_PER_PAGE, allClans.size());

        // Añadir clanes a la lista
        int[] allowedSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        // Counts clan slots used so far; it moves with i, so the page's first clan always lands in
        // slot 10.
        int slotIndex = 0;

        // Stops at whichever ends first, the page range or the 21 slots; the slots are columns 1
        // to 7 of rows 1 to 3.
        for (int i = startIndex; i < endIndex && slotIndex < allowedSlots.length; i++, slotIndex++) {
            Clan clan = allClans.get(i);

            // Crear ítem con el escudo del clan
            ItemStack clanItem;
            if (clan.getCoatOfArms() != null) {
                // The banner is cloned and set to a single item so the list never shows a stack
                // count or changes the clan's stored banner.
                clanItem = clan.getCoatOfArms().clone();
                clanItem.setAmount(1);
            } else {
                // Clans without a coat of arms fall back to a plain white banner.
                clanItem = new ItemStack(Material.WHITE_BANNER);
            }

            ItemMeta clanMeta = clanItem.getItemMeta();
            // The clan's colored name becomes the item name, and tag and level are passed as
            // placeholders to their lore lines.
            clanMeta.setDisplayName(clan.getColoredName());

            List<String> clanLore = new ArrayList<>();
            clanLore.add(getLang("general.separator_lore"));
            clanLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.tag", new String[]{"tag", clan.getTag()}));
            clanLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.level", new String[]{"level", String.valueOf(clan.getLevel())}));
            clanLore.add("");
            clanLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.members_title"));
            clanLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.members_total", new String[]{"total", String.valueOf(clan.getTotalMembers())}));
            clanLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.members_online", new String[]{"online", String.valueOf(clan.getOnlineMembers())}));
            clanLore.add("");
            clanLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.stats_title"));
            clanLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.kills", new String[]{"kills", String.valueOf(clan.getKills())}));
            // The balance is formatted with two decimals, so 1234.5 appears as 1234.50.
            clanLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.balance", new String[]{"balance", String.format("%.2f", clan.getBalance())}));
            clanLore.add("");
            clanLore.add(getLang("general.separator_lore"));

            // Verificar si el jugador ya está en un clan
            boolean playerInClan = plugin.getClanManager().getPlayerClan(player.getUniqueId()) != null;

            // A player already in any clan only gets the members hint, since joining or requesting
            // is offered to clanless players alone.
            if (playerInClan) {
                // Jugador ya tiene clan
                clanLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.click_right_members")));
            } else {
                // Jugador no tiene clan
                if (clan.isOpen()) {
                    // Open clans get a left-click join hint; closed clans at the next branch get a
                    // request hint instead, and both keep the right-click members hint.
                    clanLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.open")));
                    clanLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.click_left_join")));
                    clanLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.click_right_members")));
                } else {
                    clanLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.closed")));
                    clanLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.click_left_request")));
                    clanLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.clan_item.click_right_members")));
                }
            }

            clanMeta.setLore(clanLore);
            clanItem.setItemMeta(clanMeta);
            // Each clan goes to the slot at the same position in the slot array as its order on
            // this page.
            inventory.setItem(allowedSlots[slotIndex], clanItem);
        }

        // Calcular total de páginas
        int totalPages = (int) Math.ceil((double) allClans.size() / CLANS_PER_PAGE);

        // Decoración izquierda
        ItemStack leftDeco = MenuHelper.createGlassPane(Material.PURPLE_STAINED_GLASS_PANE, "§5✦");
        // Slots 35 and 45 get the same purple pane, framing the page arrows at 36 and 44.
        inventory.setItem(35, leftDeco);

        // Botón página anterior (slot 36)
        if (currentPage > 0) {
            // The previous arrow appears only from the second page on.
            ItemStack previousPage = new ItemStack(Material.ARROW);
            ItemMeta prevPageMeta = previousPage.getItemMeta();
            prevPageMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.previous_page_button")));
            List<String> prevLore = new ArrayList<>();
            prevLore.add(getLang("general.separator_lore"));
            // Here currentPage itself is the 1-based number of the previous page; on index 2 of 3
            // pages this reads 2 / 3.
            prevLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.page_label") + " §e" + currentPage + " §7/ §e" + totalPages);
            prevLore.add("");
            prevLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.click_to_previous")));
            prevPageMeta.setLore(prevLore);
            previousPage.setItemMeta(prevPageMeta);
            inventory.setItem(36, previousPage);
        }

        // Slot 38 - Información
        ItemStack infoItem = new ItemStack(Material.COMPASS);
        ItemMeta infoMeta = infoItem.getItemMeta();
        infoMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.info.name_display")));
        List<String> infoLore = new ArrayList<>();
        infoLore.add(getLang("general.separator_lore"));
        // Counts all clans, not only those on this page; page_info gets the same 1-based page and
        // the ceiling of clans divided by 21, so 50 clans give 3.
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.info.total_clans", new String[]{"total", String.valueOf(allClans.size())}));
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.info.page_info", new String[]{"page", String.valueOf(currentPage + 1), "total", String.valueOf(totalPages)}));
        infoLore.add("");
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.info.open_clans"));
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.info.closed_clans"));
        infoMeta.setLore(infoLore);
        infoItem.setItemMeta(infoMeta);
        inventory.setItem(38, infoItem);

        // Slot 39 - Mis invitaciones (siempre visible)
        int invitesCount = plugin.getClanManager().getPlayerInvitations(player.getUniqueId()).size();

        // The invitations book is placed whatever the count; the count only chooses its name and
        // status line.
        ItemStack invitationsItem = new ItemStack(Material.BOOK);
        ItemMeta invitesMeta = invitationsItem.getItemMeta();

        // With pending invitations, the name shows the count, and the lore below repeats it
        // through the active_count key.
        if (invitesCount > 0) {
            invitesMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
                    plugin.getLanguageManager().getString(player, "menus.clan_list.my_invitations.name_with_count",
                            new String[]{"count", String.valueOf(invitesCount)})));
        } else {
            invitesMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.my_invitations.name_display")));
        }

        List<String> invitesLore = new ArrayList<>();
        invitesLore.add(getLang("general.separator_lore"));
        invitesLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.my_invitations.description")));
        invitesLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.my_invitations.description2")));
        invitesLore.add("");

        // Zero invitations switches the status line to the no_invites text.
        if (invitesCount > 0) {
            invitesLore.add(ChatColor.translateAlternateColorCodes('&',
                    plugin.getLanguageManager().getString(player, "menus.clan_list.my_invitations.active_count",
                            new String[]{"count", String.valueOf(invitesCount)})));
        } else {
            invitesLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.my_invitations.no_invites")));
        }

        invitesLore.add("");
        invitesLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.click_to_open")));
        invitesMeta.setLore(invitesLore);
        invitationsItem.setItemMeta(invitesMeta);
        inventory.setItem(39, invitationsItem);

        // Slot 41 - Crear clan (solo si tiene permiso o tiene dinero)
        boolean hasPermission = player.hasPermission("valnelix.create");
        // Reads the creation price from config, falling back to 1000.0 when the key is unset.
        double price = plugin.getConfig().getDouble("clan_creation.price", 1000.0);
        // A price of zero or less never counts as affordable, so at such a price the button shows
        // only to holders of valnelix.create.
        boolean canAfford = price > 0 && plugin.getEconomyManager().hasMoney(player, price);
        // Either the permission or enough money shows the button; with neither, slot 41 is left
        // for the filler.
        boolean canCreate = hasPermission || canAfford;

        if (canCreate) {
            ItemStack createItem = new ItemStack(Material.EMERALD_BLOCK);
            ItemMeta createMeta = createItem.getItemMeta();
            createMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.create.name_display")));
            List<String> createLore = new ArrayList<>();
            createLore.add(getLang("general.separator_lore"));
            createLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.create.description")));
            createLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.create.description2")));
            createLore.add("");

            // Mostrar información de costo solo si no tiene el permiso de creación
            if (!hasPermission) {
                // The price is put into the text by replacing the literal {price} token, formatted
                // to two decimals, rather than through a placeholder array.
                createLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.create.price_label").replace("{price}", String.format("%.2f", price))));
                createLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.create.enough_money")));
            } else {
                createLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.create.free_create")));
            }

            createLore.add("");
            createLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.create.input_label")));
            createLore.add("");
            createLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.click_to_create")));
            createMeta.setLore(createLore);
            createItem.setItemMeta(createMeta);
            inventory.setItem(41, createItem);
        }

        // Botón cerrar (slot 40)
        ItemStack closeItem = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = closeItem.getItemMeta();
        closeMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.close.name_display")));
        List<String> closeLore = new ArrayList<>();
        closeLore.add(getLang("general.separator_lore"));
        closeLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.close.description")));
        closeMeta.setLore(closeLore);
        closeItem.setItemMeta(closeMeta);
        // The close barrier is placed at 40 between the info item at 38 and the create slot at 41,
        // and appears on every page.
        inventory.setItem(40, closeItem);

        // Botón página siguiente (slot 44)
        if (endIndex < allClans.size()) {
            // The next arrow appears only when clans remain past this page's end index.
            ItemStack nextPage = new ItemStack(Material.ARROW);
            ItemMeta nextPageMeta = nextPage.getItemMeta();
            nextPageMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.next_page_button")));
            List<String> nextLore = new ArrayList<>();
            nextLore.add(getLang("general.separator_lore"));
            // currentPage plus 2 turns the 0-based index into the 1-based number of the next page;
            // on index 0 of 3 pages it reads 2 / 3.
            nextLore.add(plugin.getLanguageManager().getString(player, "menus.clan_list.page_label") + " §e" + (currentPage + 2) + " §7/ §e" + totalPages);
            nextLore.add("");
            nextLore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.clan_list.click_to_next")));
            nextPageMeta.setLore(nextLore);
            nextPage.setItemMeta(nextPageMeta);
            inventory.setItem(44, nextPage);
        }

        // Decoración derecha
        ItemStack rightDeco = MenuHelper.createGlassPane(Material.PURPLE_STAINED_GLASS_PANE, "§5✦");
        // Pairs with the pane at 35; both decorations are placed before the empty-slot filler
        // runs.
        inventory.setItem(45, rightDeco);

        // Rellenar espacios vacíos
        MenuHelper.fillEmptySlots(inventory);
    }

    /**
     * Returns the zero-based index, one less than the page number shown in the title.
     */
    public int getCurrentPage() {
        return currentPage;
    }
}
