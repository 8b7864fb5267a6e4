/*
 * Handles the /clan command and its tab completion. With no argument it opens the management menu
 * for a clan member and the clan list menu for anyone else. Otherwise the first argument,
 * lower-cased, selects a branch of one switch. Most branches check input and permissions, hand the
 * action to a plugin manager (clan, economy, treasury, house or raid) and reply with localized
 * text. The rest open a GUI menu. Accept and decline first map the typed name onto the player's
 * pending invitations. The invite branch uses the public static builder at the end, which sends
 * the invited player clickable accept and decline lines.
 */
package com.valnelix.commands;

import com.valnelix.ValneLix;
import com.valnelix.api.IClanSubCommand;
import com.valnelix.gui.AdminDashboardMenu;
import com.valnelix.gui.ClanListMenu;
import com.valnelix.gui.ClanManagementMenu;
import com.valnelix.gui.ClanStorageMenu;
import com.valnelix.gui.CoatOfArmsMenu;
import com.valnelix.gui.RankingMenu;
import com.valnelix.gui.TpHereClanListMenu;
import com.valnelix.gui.TreasuryMenu;
import com.valnelix.gui.UpgradeMenu;
import com.valnelix.managers.ColorUtil;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Registered as both executor and tab completer. Its only field is the plugin, so every read of
 * clans, money or config goes through the plugin's managers at call time.
 */
public class ClanCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Entry point to every manager used here; the admin branch's scheduled lambda also captures
     * it.
     */
    private final ValneLix plugin;

    public ClanCommand(ValneLix plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never prints the command's usage text; all feedback comes
     * from the messages sent here.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Senders that are neither a player nor the console, such as command blocks, are refused
        // before any argument is read.
        if (!(sender instanceof Player) && !(sender instanceof ConsoleCommandSender)) {
            sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "general.only_players"));
            return true;
        }

        // For the console this stays null. Only the no-argument check below and the help, reload
        // and raids paths are written with a null player in mind; the sub-commands that need a
        // player answer the console with only_players.
        Player player = (sender instanceof Player) ? (Player) sender : null;
        // Admin mode belongs to the menus opened from /clan admin; a new command leaves it
        if (player != null) {
            // This runs before dispatch, so the flag is also cleared for help, for unknown
            // sub-commands and for sub-commands that go on to fail.
            plugin.setAdminViewingClan(player.getUniqueId(), false);
        }
        
        // Se não for player e não tiver subcomando, mostra erro
        if (player == null && args.length == 0) {
            // A fixed English string, not a language key, so it is the same whatever locale the
            // sender has.
            sender.sendMessage("Usage: /clans <subcommand>");
            return true;
        }

        // A player with no arguments never reaches the switch; the clan lookup alone chooses
        // between the two menus.
        if (player != null && args.length == 0) {
            Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
            
            if (clan != null) {
                // Player has clan - open management menu
                new ClanManagementMenu(plugin, player, clan).open();
            } else {
                // No clan - open clan list menu
                new ClanListMenu(plugin, player).open();
            }
            return true;
        }

        // Only the sub-command name is lower-cased; later arguments such as clan names and tags
        // keep the case the sender typed.
        String subCommand = args[0].toLowerCase();
        // This list matches, case by case, every switch branch that uses the player variable. The
        // branches left to the console are help, reload, raids and the default, and these use only
        // sender, so the null player is never dereferenced.
        if (player == null && Arrays.asList("create", "delete", "join", "leave", "invite", "kick", "house",
                "deposit", "treasury", "storage", "upgrade", "top", "ranking", "rankings", "info", "accept",
                "decline", "coat", "emblem", "logo", "admin", "tphere").contains(subCommand)) {
            sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "general.only_players"));
            return true;
        }

        switch (subCommand) {
            case "create":
                // Needs at least the name. The tag is an optional third argument, and both usage
                // lines are sent together.
                if (args.length < 2) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.usage"));
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.tag_info"));
                    return true;
                }
                
                // Valida nome do clan
                if (!plugin.getDataManager().isSafeClanFileName(args[1])) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.invalid_name"));
                    return true;
                }
                
                if (!plugin.getDataManager().isValidClanName(args[1])) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.invalid_pattern"));
                    return true;
                }

                if (args[1].length() > 7) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.too_long"));
                    return true;
                }

                // Verifica se pode criar clan
                double price = plugin.getConfig().getDouble("clan_creation.price", 1000);
                boolean onlyByPermission = (price == -1);
                // Ops count as permitted even without the valnelix.create node.
                boolean hasPermission = player.hasPermission("valnelix.create") || player.isOp();
                // When creation is permission-only, short-circuiting skips the balance query and
                // canBuy stays false, so no charge can follow.
                boolean canBuy = !onlyByPermission && plugin.getEconomyManager().hasMoney(player, price);
                
                // Debug
                plugin.getLogger().info("=== Clan Creation Check for " + player.getName() + " ===");
                plugin.getLogger().info("Price: " + price);
                plugin.getLogger().info("onlyByPermission: " + onlyByPermission);
                plugin.getLogger().info("hasPermission (valnelix.create or OP): " + hasPermission);
                plugin.getLogger().info("isOp: " + player.isOp());
                plugin.getLogger().info("hasPermission(valnelix.create): " + player.hasPermission("valnelix.create"));
                plugin.getLogger().info("canBuy: " + canBuy);
                plugin.getLogger().info("Balance: " + plugin.getEconomyManager().getBalance(player));
                
                // Se não tem permissão e não pode comprar, nega acesso
                if (!hasPermission && !canBuy) {
                    if (onlyByPermission) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.no_permission"));
                    } else {
                        String balanceStr = String.format("%.2f", plugin.getEconomyManager().getBalance(player));
                        String priceStr = String.format("%.2f", price);
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.not_enough_money", 
                            "price", priceStr,
                            "balance", balanceStr));
                    }
                    return true;
                }

                // This runs after the access check but before any withdrawal, so a clan leader is
                // turned away without being charged. A member who is not the leader passes here,
                // and createClan decides that case.
                Clan ledClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                if (ledClan != null && ledClan.isLeader(player.getUniqueId())) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.leader_cant_create_new"));
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.leader_cant_create_help"));
                    return true;
                }

                // Se não tem permissão (nem OP), cobra o preço
                if (!hasPermission && canBuy && price > 0) {
                    // The balance was checked earlier but can still fall short here; a failed
                    // withdrawal ends the command before any clan is created.
                    if (!plugin.getEconomyManager().withdrawPlayer(player, price)) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.not_enough_money",
                            "price", String.format("%.2f", price),
                            "balance", String.format("%.2f", plugin.getEconomyManager().getBalance(player))));
                        return true;
                    }
                }

                // Pega a tag do argumento, ou usa padrão vazia
                String tag = "\u00a7f"; // Tag padrão vazia (branco)
                // The third argument is used as typed, with no check in this method; words after
                // it are ignored.
                if (args.length >= 3) {
                    tag = args[2];
                }

                // Cria o clan
                if (plugin.getClanManager().createClan(player, args[1], tag)) {
                    // The success message depends on permission, not on whether money was taken; a
                    // permission holder who could also pay gets the plain success line.
                    if (hasPermission) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.success"));
                    } else {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.success_paid", 
                            "price", String.format("%.2f", price)));
                    }
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.name", "name", args[1]));
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.tag", "tag", tag));
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.change_tag"));
                } else {
                    // Same condition as the withdrawal above, so the refund fires exactly when a
                    // charge was made and never otherwise.
                    if (!hasPermission && canBuy && price > 0) {
                        plugin.getEconomyManager().depositPlayer(player, price);
                    }
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.failed"));
                }
                break;

            case "delete":
                // Only the leader of the player's own clan may delete it; the clan name and leader
                // id are handed to deleteClan.
                Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                if (clan == null || !clan.isLeader(player.getUniqueId())) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.delete.no_permission"));
                    return true;
                }

                if (plugin.getClanManager().deleteClan(clan.getName(), player.getUniqueId())) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.delete.success"));
                } else {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.delete.failed"));
                }
                break;

            case "join":
                if (args.length < 2) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.join.usage"));
                    return true;
                }

                // If the join succeeds, the player's other pending invitations are dropped as
                // well.
                if (plugin.getClanManager().joinClan(player, args[1])) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.join.success"));
                    // Cancela todos os convites pendentes quando entra em um clan
                    plugin.getClanManager().cancelAllPlayerInvitations(player.getUniqueId());
                } else if (plugin.getClanManager().getClan(args[1]) == null
                        || !plugin.getClanManager().getClan(args[1]).hasJoinRequest(player.getUniqueId())) {
                    // A closed clan answers with the request it recorded, which is no failure.
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.join.failed"));
                }
                break;

            case "leave":
                // leaveClan decides on its own whether the player can leave, for example a player
                // with no clan; this branch only reports the result.
                if (plugin.getClanManager().leaveClan(player.getUniqueId())) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.leave.success"));
                } else {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.leave.failed"));
                }
                break;

            case "invite":
                if (args.length < 2) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.invite.usage"));
                    return true;
                }

                // The checks run in order: the inviter has a clan, is its leader or holds
                // MANAGE_INVITATIONS, and the target is an online player.
                Clan inviterClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                if (inviterClan == null) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.invite.no_clan"));
                    return true;
                }

                // Verifica se pode convidar (líder ou administrador)
                if (!inviterClan.isLeader(player.getUniqueId()) && 
                    !inviterClan.hasPermission(player.getUniqueId(), ClanPermission.MANAGE_INVITATIONS)) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.invite.no_permission"));
                    return true;
                }

                Player targetPlayer = plugin.getServer().getPlayer(args[1]);
                if (targetPlayer == null || !targetPlayer.isOnline()) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.invite.player_not_found"));
                    return true;
                }

                // On success the inviter gets a framed confirmation. The target then gets the
                // clickable lines built by sendClickableInviteMessages, carrying the inviter's
                // name and clan.
                if (plugin.getClanManager().invitePlayer(player.getUniqueId(), targetPlayer.getUniqueId())) {
                    // Mensagem bonita para quem enviou
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.invite.success_header"));
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.invite.success_title"));
                    player.sendMessage("");
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.invite.success_message", "player", targetPlayer.getName()));
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.invite.success_header"));
                    
                    // Mensagem bonita aviso de invite para o target player
                    sendClickableInviteMessages(plugin, targetPlayer, player.getName(), inviterClan);
                } else {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.invite.failed"));
                }
                break;

            case "kick":
                if (args.length < 2) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.kick.usage"));
                    return true;
                }

                // The server's name lookup finds only online players, so an offline member cannot
                // be kicked from this command; kickMember checks the rest.
                Player target = plugin.getServer().getPlayer(args[1]);
                if (target == null) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.kick.player_not_found"));
                    return true;
                }

                if (plugin.getClanManager().kickMember(player.getUniqueId(), target.getUniqueId())) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.kick.success"));
                } else {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.kick.failed"));
                }
                break;

            case "house":
                if (args.length < 2) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.house.usage"));
                    return true;
                }

                // Only "set" and "tp" do anything. Any other second word ends the branch without a
                // message. "set" stores the player's current location.
                if (args[1].equalsIgnoreCase("set")) {
                    if (plugin.getHouseManager().setHouse(player, player.getLocation())) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.house.set_success"));
                    } else {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.house.set_failed"));
                    }
                } else if (args[1].equalsIgnoreCase("tp")) {
                    plugin.getHouseManager().teleportToHouse(player);
                }
                break;

            case "help":
                sendHelp(sender);
                break;

            // Clan membership is checked before the usage line, so a player with no clan gets
            // no_clan even without an amount.
            case "deposit":
                Clan depositClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                if (depositClan == null) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.deposit.no_clan"));
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.deposit.usage"));
                    return true;
                }

                double amount;
                try {
                    // Double.parseDouble accepts forms such as "2.5" and "1e3" (1000.0); text that
                    // is not a number gets invalid_amount.
                    amount = Double.parseDouble(args[1]);
                } catch (NumberFormatException e) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.deposit.invalid_amount"));
                    return true;
                }

                // Zero and negative amounts are refused before the treasury is called.
                if (amount <= 0) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.deposit.negative_amount"));
                    return true;
                }

                // Only the player and the amount are passed; the treasury manager finds the clan
                // and moves the money.
                if (plugin.getTreasuryManager().deposit(player, amount)) {
                    // The echoed amount is rounded to two decimals, so 12.345 is shown as "12.35"
                    // whatever amount was stored.
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.deposit.success", 
                        "amount", String.format("%.2f", amount)));
                } else {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.deposit.failed"));
                }
                break;

            case "treasury":
                // Unlike storage, no clan check happens here; the menu gets only the plugin and
                // the player. The same holds for upgrade, the ranking aliases and the coat
                // aliases.
                new TreasuryMenu(plugin, player).open();
                break;

            case "storage":
                Clan storageClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                if (storageClan == null) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.storage.no_clan"));
                    return true;
                }
                // The clan found here is passed into the storage menu, which therefore opens for
                // the player's current clan.
                new ClanStorageMenu(plugin, player, storageClan).open();
                break;

            case "upgrade":
                new UpgradeMenu(plugin, player).open();
                break;

            case "top":
            case "ranking":
            case "rankings":
                new RankingMenu(plugin, player).open();
                break;

            case "info":
                // A player with no clan gets the message text stored under the invite branch's
                // no_clan key.
                Clan playerClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                if (playerClan == null) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.invite.no_clan"));
                    return true;
                }
                // The info lines are built by sendClanInfo from the clan and the ranking manager.
                sendClanInfo(player, playerClan);
                break;

            case "accept":
                if (args.length < 2) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.accept.usage"));
                    return true;
                }
                // All words after "accept" are joined, so a clan name with spaces works, and the
                // result is matched against pending invitations.
                String acceptClanName = resolveClanNameForInvitation(player.getUniqueId(), args);
                
                if (plugin.getClanManager().acceptInvitation(player.getUniqueId(), acceptClanName)) {
                    // The clan is looked up again by the resolved name, only after
                    // acceptInvitation succeeded, and is used both for the message and for the
                    // notification loop below.
                    Clan acceptedClan = plugin.getClanManager().getClan(acceptClanName);
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.accept.success_header"));
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.accept.success_title"));
                    player.sendMessage("");
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.accept.success_message", "clan", acceptedClan.getName()));
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.accept.welcome"));
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.accept.success_header"));
                    
                    // Cancela todos os convites pendentes para este jogador (já que agora está em um clan)
                    plugin.getClanManager().cancelAllPlayerInvitations(player.getUniqueId());
                    
                    // Notifica membros do clan
                    for (UUID memberId : acceptedClan.getMembers()) {
                        // Looking up a player by UUID returns null for offline members. Only
                        // online leaders and MANAGE_INVITATIONS holders are told, and the new
                        // member is skipped.
                        Player member = plugin.getServer().getPlayer(memberId);
                        if (member != null && member.isOnline() && !member.equals(player)) {
                            // Verifica se é leader ou administrador
                            boolean isLeader = acceptedClan.isLeader(memberId);
                            boolean isAdmin = acceptedClan.hasPermission(memberId, ClanPermission.MANAGE_INVITATIONS);
                            if (isLeader || isAdmin) {
                                member.sendMessage(plugin.getLanguageManager().getStringForSender(member, "commands.clan.accept.member_notification", "player", player.getName()));
                            }
                        }
                    }
                } else {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.accept.failed"));
                }
                break;

            case "decline":
                if (args.length < 2) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.decline.usage"));
                    return true;
                }
                // Resolved the same way as in accept, so the clan name in the success message is
                // the name stored with the invitation, not always the words typed.
                String declineClanName = resolveClanNameForInvitation(player.getUniqueId(), args);
                
                if (plugin.getClanManager().declineInvitation(player.getUniqueId(), declineClanName)) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.decline.success_header"));
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.decline.success_title"));
                    player.sendMessage("");
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.decline.success_message", "clan", declineClanName));
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.decline.success_header"));
                } else {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.decline.failed"));
                }
                break;

            case "coat":
            case "emblem":
            case "logo":
                new CoatOfArmsMenu(plugin, player).open();
                break;

            case "admin":
                // Access needs op or valnelix.admin, the same rule used to offer "admin" in tab
                // completion.
                if (!player.isOp() && !player.hasPermission("valnelix.admin")) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "general.no_permission"));
                    return true;
                }
                // Abre o menu no próximo tick
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    new AdminDashboardMenu(plugin, player).open();
                });
                break;

            case "tphere":
                // Same op-or-node rule as the admin branch; this menu opens at once, without the
                // scheduler.
                if (!player.isOp() && !player.hasPermission("valnelix.admin")) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "general.no_permission"));
                    return true;
                }
                new TpHereClanListMenu(plugin, player).open();
                break;

            case "reload":
                // Reload checks only the valnelix.reload node.
                if (!sender.hasPermission("valnelix.reload")) {
                    sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "general.no_permission"));
                    return true;
                }
                
                try {
                    // The plugin config is reloaded first, then the language files, then each
                    // manager re-reads its settings. If any step throws, the later ones are
                    // skipped and the sender gets the error text followed by the exception
                    // message.
                    plugin.reloadConfig();
                    plugin.getLanguageManager().reload();
                    plugin.getLevelManager().loadConfig();
                    plugin.getRaidManager().loadConfig();
                    plugin.getRaidManager().getRaidRankingManager().loadConfig();
                    plugin.getRaidMobLevelManager().loadConfig();
                    plugin.getRaidListener().reloadConfigCache();
                    sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.reload.success"));
                    plugin.getLogger().info("Plugin reloaded by " + sender.getName());
                } catch (Exception e) {
                    sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.reload.error") + " " + e.getMessage());
                    plugin.getLogger().severe("Error reloading plugin: " + e.getMessage());
                    e.printStackTrace();
                }
                break;

            case "raids":
                // Delega para o sub-comando externo se disponível
                IClanSubCommand raidHandler = plugin.getAPI().getClanSubCommands().get("raids");
                // With no handler, the missing break is deliberate: control falls into default and
                // the sender gets help.
                if (raidHandler != null) {
                    raidHandler.execute(sender, label, args);
                    return true;
                }
                // Se não houver handler, cai no default (help)
            default:
                sendHelp(sender); // Show help for unknown subcommand
                break;
        }

        return true;
    }

    /**
     * Sends one line per help key in a fixed order; the reload line appears only for senders who
     * hold the reload permission.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.header"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.create"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.join"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.leave"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.invite"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.accept"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.decline"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.deposit"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.clan_chat"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.house_set"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.house_tp"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.treasury"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.upgrade"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.top"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.info"));
        sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.coat"));
        if (sender.hasPermission("valnelix.reload")) {
            sender.sendMessage(plugin.getLanguageManager().getStringForSender(sender, "commands.clan.help.reload"));
        }
    }

    /**
     * Shows the clan's stored values as one line each; kill/death ratio and balance are formatted
     * to two decimals.
     */
    private void sendClanInfo(Player player, Clan clan) {
        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.info.header", "clan", clan.getName()));
        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.info.tag", "tag", clan.getTag()));
        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.info.level", "level", String.valueOf(clan.getLevel())));
        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.info.members", 
            "total", String.valueOf(clan.getTotalMembers()),
            "online", String.valueOf(clan.getOnlineMembers())));
        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.info.kills", "kills", String.valueOf(clan.getKills())));
        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.info.deaths", "deaths", String.valueOf(clan.getDeaths())));
        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.info.kdr", "kdr", String.format("%.2f", clan.getKDR())));
        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.info.balance", "balance", String.format("%.2f", clan.getBalance())));
        
        // A rank of 0 or below hides the ranking line, so a clan with no rank just shows one line
        // fewer.
        int rank = plugin.getRankingManager().getRank(clan);
        if (rank > 0) {
            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.info.ranking", "rank", String.valueOf(rank)));
        }
    }
    
    /**
     * Suggests names only for the first and second arguments; for any other count the list comes
     * back empty.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // The first-argument list is not filtered by what has been typed so far; the invite player
        // names below are filtered.
        if (args.length == 1) {
            // Autocompleta subcomandos básicos + externos
            List<String> baseCommands = new ArrayList<>(Arrays.asList(
                    "create", "join", "leave", "invite", "accept", "decline",
                    "house", "treasury", "upgrade", "top", "info", "kick", "reload",
                    "cc", "ct", "help", "deposit", "storage", "chat"
            ));

            // Adiciona subcomandos externos se existirem
            if (plugin.getAPI().getClanSubCommands().containsKey("raids")) {
                baseCommands.add("raids");
            }

            completions.addAll(baseCommands);

            // Admin entries are offered only to ops or holders of valnelix.admin, matching the
            // checks in onCommand.
            if (sender.isOp() || (sender instanceof Player && sender.hasPermission("valnelix.admin"))) {
                completions.add("admin");
                completions.add("tphere");
            }
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("house")) {
                completions.addAll(Arrays.asList("set", "tp"));
            } else if (args[0].equalsIgnoreCase("invite")) {
                // Player names are matched case-insensitively by prefix, so "st" suggests both
                // "Steve" and "STORM".
                String partial = args[1].toLowerCase();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Não sugerir a si mesmo
                    if (sender instanceof Player && p.getUniqueId().equals(((Player)sender).getUniqueId())) continue;
                    
                    if (p.getName().toLowerCase().startsWith(partial)) {
                        completions.add(p.getName());
                    }
                }
            } else if (args[0].equalsIgnoreCase("cc")) {
                // Only "on" and "off" are suggested after "cc"; "house" gets its two actions.
                completions.addAll(Arrays.asList("on", "off"));
            }
        }

        return completions;
    }

    /**
     * Turns what was typed after accept or decline into the clan name the managers expect.
     * Arguments from index 1 on are joined with single spaces, so ["accept", "Red", "Wolves"]
     * gives "Red Wolves". If getClan finds that name it is returned as is. Otherwise each of the
     * player's pending invitation names is compared with color codes stripped from both sides and
     * case ignored, or raw with case ignored. The first match returns the stored name, so "red
     * wolves" finds an invitation saved under a colored "Red Wolves".
     */
    private String resolveClanNameForInvitation(UUID playerId, String[] args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            if (i > 1) sb.append(' ');
            sb.append(args[i]);
        }

        String requested = sb.toString().trim();
        if (plugin.getClanManager().getClan(requested) != null) {
            return requested;
        }

        String requestedPlain = ColorUtil.stripColorCodes(requested).trim();
        
        for (String invitedClanName : plugin.getClanManager().getPlayerInvitations(playerId).keySet()) {
            String plain = ColorUtil.stripColorCodes(invitedClanName).trim();
            if (plain.equalsIgnoreCase(requestedPlain) || invitedClanName.equalsIgnoreCase(requested)) {
                return invitedClanName;
            }
        }

        // With no match the typed text is returned unchanged, and the accept or decline call that
        // follows reports the failure.
        return requested;
    }

    /**
     * Public and static, so it takes the plugin as a parameter instead of using the field. It
     * sends a framed invitation with two lines, accept and decline. Each line is a prefix, a
     * clickable middle part and a suffix. The text shown uses the clan's plain name, while the
     * click commands use getName.
     */
    public static void sendClickableInviteMessages(ValneLix plugin, Player targetPlayer, String inviterName, Clan clan) {
        targetPlayer.sendMessage(plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_header"));
        targetPlayer.sendMessage(plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_title"));
        targetPlayer.sendMessage("");
        targetPlayer.sendMessage(plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_message", 
            "clan", clan.getPlainName(), 
            "tag", clan.getTag()));
        targetPlayer.sendMessage(plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_inviter", "inviter", inviterName));
        targetPlayer.sendMessage("");
        
        String acceptPrefix = plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_accept_prefix");
        String acceptClick = plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_accept_click");
        String acceptSuffix = plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_accept_suffix", "clan", clan.getPlainName());
        String acceptHover = plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_accept_hover");
        
        // fromLegacyText turns the legacy color codes in the language strings into components, so
        // colors carry over into the chat component.
        TextComponent acceptComponent = new TextComponent(TextComponent.fromLegacyText(acceptPrefix));
        TextComponent acceptClickComponent = new TextComponent(TextComponent.fromLegacyText(acceptClick));
        // RUN_COMMAND makes the client send this command as the player when the text is clicked. A
        // name with spaces arrives as several arguments, and resolveClanNameForInvitation joins
        // them again.
        acceptClickComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/clan accept " + clan.getName()));
        // The hover text is wrapped directly in a TextComponent instead of going through
        // fromLegacyText.
        acceptClickComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent(acceptHover)}));
        acceptComponent.addExtra(acceptClickComponent);
        acceptComponent.addExtra(new TextComponent(TextComponent.fromLegacyText(acceptSuffix)));
        // Components have to go through spigot().sendMessage; the plain sendMessage used for the
        // other lines takes only strings.
        targetPlayer.spigot().sendMessage(acceptComponent);
        
        String declinePrefix = plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_decline_prefix");
        String declineClick = plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_decline_click");
        String declineSuffix = plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_decline_suffix", "clan", clan.getPlainName());
        String declineHover = plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_decline_hover");
        
        TextComponent declineComponent = new TextComponent(TextComponent.fromLegacyText(declinePrefix));
        TextComponent declineClickComponent = new TextComponent(TextComponent.fromLegacyText(declineClick));
        // Built the same way as the accept line, but the click runs the decline sub-command with
        // the same clan name.
        declineClickComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/clan decline " + clan.getName()));
        declineClickComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent(declineHover)}));
        declineComponent.addExtra(declineClickComponent);
        declineComponent.addExtra(new TextComponent(TextComponent.fromLegacyText(declineSuffix)));
        targetPlayer.spigot().sendMessage(declineComponent);
        
        // The header key is sent again as the closing line, so the invitation is framed the same
        // at top and bottom.
        targetPlayer.sendMessage(plugin.getLanguageManager().getStringForSender(targetPlayer, "commands.clan.invite.received_header"));
    }
}
