/*
 * Moves money between a player's economy account and their clan's treasury. A deposit takes funds
 * from the player, adds them to the clan balance and credits the member's contribution. A
 * withdrawal checks leader or TREASURY_WITHDRAW permission unless an admin is acting, takes from
 * the clan and pays the player, refunding the clan if that payment fails. Both paths save the clan
 * and notify other online members, returning true once the money has moved.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanMember;
import com.valnelix.models.ClanPermission;

import java.util.UUID;

import org.bukkit.entity.Player;

public class TreasuryManager {
    
    private final ValneLix plugin;
    
    public TreasuryManager(ValneLix plugin) {
        this.plugin = plugin;
    }
    
    public boolean deposit(Player player, double amount) {
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        return clan != null && deposit(clan, player, amount);
    }
    
    public boolean deposit(Clan clan, Player player, double amount) {
        // Funds are checked, then taken from the player, and only after both succeed is the clan
        // credited, so either failure returns false with the treasury unchanged.
        if (clan == null) return false;
        
        // Check if player has enough money
        if (!plugin.getEconomyManager().hasMoney(player, amount)) {
            return false;
        }
        
        // Withdraw from player
        if (!plugin.getEconomyManager().withdrawPlayer(player, amount)) {
            return false;
        }
        
        // Add to clan treasury
        clan.addBalance(amount);
        
        // Update member stats
        ClanMember member = plugin.getClanManager().getClanMember(clan.getName(), player.getUniqueId());
        // Contribution is only credited to an existing member record, unlike withdraw, which
        // creates one; this total feeds the money check in RankManager.calculateRank.
        if (member != null) {
            member.addContributedMoney(amount);
            plugin.getRankManager().updateMemberRank(plugin, clan.getName(), player.getUniqueId());
        }
        
        // Save data
        plugin.getDataManager().saveClan(clan);

        // Notify online clan members (except the depositor) about the deposit
        try {
            // Notification errors are swallowed, so the deposit still returns true after the money
            // has moved and the clan was saved.
            String formattedAmount = plugin.getEconomyManager().format(amount);
            for (UUID memberId : clan.getMembers()) {
                Player recipient = plugin.getServer().getPlayer(memberId);
                if (recipient != null && recipient.isOnline() && !recipient.getUniqueId().equals(player.getUniqueId())) {
                    recipient.sendMessage(plugin.getLanguageManager().getPlayerString(recipient, "inventory.treasury_deposit_notification", "player", player.getName(), "amount", formattedAmount));
                }
            }
        } catch (Exception ignored) {}

        return true;
    }
    
    public boolean withdraw(Player player, double amount) {
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        return clan != null && withdraw(clan, player, amount);
    }
    
    public boolean withdraw(Clan clan, Player player, double amount) {
        // Admin status comes from plugin.isAdminViewingClan for this player, so an admin viewing a
        // clan skips both the permission check and the withdrawn-money tracking.
        return withdraw(clan, player, amount, plugin.isAdminViewingClan(player.getUniqueId()));
    }

    public boolean withdrawAsAdmin(Clan clan, Player player, double amount) {
        return withdraw(clan, player, amount, true);
    }

    private boolean withdraw(Clan clan, Player player, double amount, boolean admin) {
        // Admins skip the permission test; anyone else must be leader or hold TREASURY_WITHDRAW,
        // the same test canWithdraw applies. A false from removeBalance ends the call with nothing
        // moved, and a failed payout puts the amount back before returning false.
        if (clan == null) return false;
        
        // Check permissions (admin bypass)
        if (!admin && !clan.isLeader(player.getUniqueId()) &&
            !clan.hasPermission(player.getUniqueId(), ClanPermission.TREASURY_WITHDRAW)) {
            return false;
        }
        
        // Check if clan has enough money
        if (!clan.removeBalance(amount)) {
            return false;
        }
        
        // Give money to player
        if (!plugin.getEconomyManager().depositPlayer(player, amount)) {
            // Refund to clan if deposit failed
            clan.addBalance(amount);
            return false;
        }
        
        // Track withdrawn money (skip if admin)
        if (!admin) {
            // Non-admin withdrawals are recorded against a member record created on demand, so the
            // total is kept even if none existed before.
            ClanMember member = plugin.getClanManager().getOrCreateClanMember(clan.getName(), player.getUniqueId());
            member.addWithdrawnMoney(amount);
        }

        // Save data
        plugin.getDataManager().saveClan(clan);

        // Notify online clan members (except the withdrawer) about the withdrawal
        try {
            // As with deposits, a failure while notifying neither undoes nor fails the withdrawal.
            String formattedAmount = plugin.getEconomyManager().format(amount);
            for (UUID memberId : clan.getMembers()) {
                Player recipient = plugin.getServer().getPlayer(memberId);
                if (recipient != null && recipient.isOnline() && !recipient.getUniqueId().equals(player.getUniqueId())) {
                    recipient.sendMessage(plugin.getLanguageManager().getPlayerString(recipient, "inventory.treasury_withdraw_notification", "player", player.getName(), "amount", formattedAmount));
                }
            }
        } catch (Exception ignored) {}

        return true;
    }
    
    public double getBalance(Clan clan) {
        return clan != null ? clan.getBalance() : 0;
    }
    
    public boolean canWithdraw(Player player) {
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        // Checks only the player's own clan and ignores admin status, so it can be false for a
        // player whom withdrawAsAdmin would still let through.
        return clan != null && (clan.isLeader(player.getUniqueId())
                || clan.hasPermission(player.getUniqueId(), ClanPermission.TREASURY_WITHDRAW));
    }
}
