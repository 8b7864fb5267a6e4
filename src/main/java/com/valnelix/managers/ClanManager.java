/*
 * Keeps the server's in-memory registry of clans, plus reverse indexes from players to their clan,
 * their pending join requests and their pending invitations. Creating, deleting, renaming,
 * joining, leaving, kicking and inviting each change the Clan object and the matching index
 * entries together, then hand the clan to the data manager to be saved. loadClan rebuilds the
 * indexes from stored clans, and the lookups prune index entries that no longer agree with the
 * clan objects. Every map is keyed by the lower-cased clan name, so any method that re-keys a clan
 * must update all of them. Armor and hologram refreshes for online players are scheduled a few
 * ticks after membership changes.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanMember;
import com.valnelix.models.ClanPermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no lock of its own. Consistency comes from each method updating the Clan object and every
 * affected index in one sequence before saving.
 */
public class ClanManager {

    private final ValneLix plugin;
    /**
     * Keyed by the lower-cased name, while the stored Clan keeps its own casing; "Dragons" is
     * stored under "dragons".
     */
    private final Map<String, Clan> clans;
    /**
     * Maps a player to a lower-cased clan key. An entry can fall out of step with the clan's
     * member list, so getPlayerClan and cleanupStalePlayerClanRecords remove entries whose clan is
     * gone or no longer lists the player.
     */
    private final Map<UUID, String> playerClans;
    /**
     * Per-clan ClanMember records under the lower-cased key. Joins add a record, leaves and kicks
     * remove it, deletion drops the whole inner map, and getOrCreateClanMember fills gaps lazily.
     */
    private final Map<String, Map<UUID, ClanMember>> clanMembers;
    /**
     * Reverse index of Clan join requests, player to the set of clan keys requested. It lets
     * cancelAllJoinRequests reach only the clans involved instead of scanning every clan.
     */
    private final Map<UUID, Set<String>> playerJoinRequestsIndex;
    /**
     * Reverse index of invitations, player to clan key to the epoch-millisecond time of the
     * invite, taken from System.currentTimeMillis or from the clan's stored invitation map.
     */
    private final Map<UUID, Map<String, Long>> playerInvitationsIndex;

    public ClanManager(ValneLix plugin) {
        this.plugin = plugin;
        // getAllClans hands out this map's values view. ConcurrentHashMap lets that view be
        // iterated while clans are added or removed without a ConcurrentModificationException.
        this.clans = new ConcurrentHashMap<>();
        this.playerClans = new HashMap<>();
        this.clanMembers = new ConcurrentHashMap<>();
        this.playerJoinRequestsIndex = new HashMap<>();
        this.playerInvitationsIndex = new HashMap<>();
    }

    /**
     * True for operators, for holders of the valnelix.create node, and for holders of a node
     * literally named "*". The checks run in that order and stop at the first match.
     */
    private boolean hasExplicitCreatePermission(Player player) {
        if (player.isOp()) {
            return true;
        }
        
        if (player.hasPermission("valnelix.create")) {
            return true;
        }
        
        if (player.hasPermission("*")) {
            return true;
        }
        
        return false;
    }

    /**
     * The name checks run first, so a taken or rejected name leaves the leader in their clan.
     * Only then is the leader removed from any clan that still lists them.
     */
    public boolean createClan(Player leader, String name, String tag) {
        UUID leaderId = leader.getUniqueId();

        // Keys are lower-cased, so the duplicate check ignores case: "DRAGONS" is refused once
        // "Dragons" exists.
        if (clans.containsKey(name.toLowerCase())) {
            return false;
        }

        // The raw name later reaches the data manager's save and delete calls, so it must pass its
        // file-name check before any state changes.
        if (!plugin.getDataManager().isSafeClanFileName(name)) {
            plugin.getLogger().warning("Blocked clan creation: invalid name (path traversal?): " + name);
            return false;
        }
        
        // Remove the leader from any clan that still lists them before creating a new one
        Clan existingClan = getPlayerClan(leaderId);
        if (existingClan != null) {
            // Only a clan that really lists the leader is edited and saved. Otherwise the index
            // entry alone is dropped.
            if (existingClan.getMembers().contains(leaderId)) {
                existingClan.removeMember(leaderId);
                // Permissions and priorities are cleared with the membership so they are not found
                // again if the player later rejoins that clan.
                existingClan.getMemberPermissions().remove(leaderId);
                existingClan.getMemberPriorities().remove(leaderId);
                playerClans.remove(leaderId);
                Map<UUID, ClanMember> members = clanMembers.get(existingClan.getName().toLowerCase());
                if (members != null) {
                    members.remove(leaderId);
                }
                plugin.getDataManager().saveClan(existingClan);
            } else {
                playerClans.remove(leaderId);
            }
        }
        
        // Sweeps every clan for the leader's UUID, catching memberships that playerClans does not
        // point to.
        for (Clan clan : clans.values()) {
            if (clan.getMembers().contains(leaderId)) {
                clan.removeMember(leaderId);
                playerClans.remove(leaderId);
                Map<UUID, ClanMember> members = clanMembers.get(clan.getName().toLowerCase());
                if (members != null) {
                    members.remove(leaderId);
                }
                plugin.getDataManager().saveClan(clan);
            }
        }
        
        // getPlayerClan itself removes a stale entry, so a non-null result here means a clan still
        // lists the leader after the cleanup above.
        if (getPlayerClan(leaderId) != null || playerClans.containsKey(leaderId)) {
            playerClans.remove(leaderId);
            if (getPlayerClan(leaderId) != null) {
                plugin.getLogger().warning("Player " + leader.getName() + " (" + leaderId + ") is still in a clan after cleanup. Cannot create new clan.");
                return false;
            }
        }
        
        // Final scan of all clans; any remaining membership aborts creation before anything new is
        // registered.
        for (Clan clan : clans.values()) {
            if (clan.getMembers().contains(leaderId)) {
                plugin.getLogger().warning("Player " + leader.getName() + " (" + leaderId + ") found in clan " + clan.getName() + " after cleanup. Cannot create new clan.");
                return false;
            }
        }
        
        Clan clan = new Clan(name, tag, leaderId);
        // The new clan is registered in all three maps under the same lower-cased key, and its
        // leader gets a fresh ClanMember record.
        clans.put(name.toLowerCase(), clan);
        playerClans.put(leaderId, name.toLowerCase());
        clanMembers.putIfAbsent(name.toLowerCase(), new ConcurrentHashMap<>());
        clanMembers.get(name.toLowerCase()).put(leaderId, new ClanMember(leaderId));
        plugin.getDataManager().saveClan(clan);
        // The leader now belongs to a clan, so join requests pending in other clans are withdrawn
        // and each of those clans is saved.
        cancelAllJoinRequests(leaderId);
        return true;
    }

    /**
     * Resolves the clan case-insensitively, checks the actor's rights, notifies and clears the
     * members, then removes the clan from memory and storage. Returns false when no clan matches
     * or the actor lacks rights.
     */
    public boolean deleteClan(String clanName, UUID playerId) {
        Clan clan = clans.get(clanName.toLowerCase());
        
        if (clan == null) {
            // Fall back to a case-insensitive search when the key lookup misses
            for (Map.Entry<UUID, String> entry : playerClans.entrySet()) {
                Clan storedClan = clans.get(entry.getValue());
                if (storedClan != null && storedClan.getLeader().equals(entry.getKey()) && storedClan.getName().equalsIgnoreCase(clanName)) {
                    clan = storedClan;
                    clanName = storedClan.getName();
                    break;
                }
            }
            
            if (clan == null) {
                for (Clan c : clans.values()) {
                    if (c.getName().equalsIgnoreCase(clanName)) {
                        clan = c;
                        clanName = c.getName();
                        break;
                    }
                }
            }
        }
        
        if (clan == null) {
            plugin.getLogger().warning("Clan not found for deletion: " + clanName);
            return false;
        }

        // Allowed for the leader, for holders of UPGRADE_CLAN, or for an admin the plugin reports
        // as viewing the clan.
        if (!clan.isLeader(playerId) && !clan.hasPermission(playerId, ClanPermission.UPGRADE_CLAN) && !plugin.isAdminViewingClan(playerId)) {
            return false;
        }

        // Uses the stored name rather than the argument, because the argument may differ in case
        // from the name the data manager saved under.
        String actualClanName = clan.getName();
        String clanKey = actualClanName.toLowerCase();
        // getName can be null for a player the server has no name for; the notice then shows
        // "unknown".
        String leaderName = plugin.getServer().getOfflinePlayer(clan.getLeader()).getName();
        if (leaderName == null) {
            leaderName = "unknown";
        }
        
        // Members are notified before any index is cleared, while the member list is still intact.
        for (UUID memberId : clan.getMembers()) {
            Player member = plugin.getServer().getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage(plugin.getLanguageManager().getPlayerString(member, "messages.clan_deleted_notification", "leader", leaderName, "clan", actualClanName));
            }
        }
        
        // Each member's index entry is removed before the armor and hologram refresh for that
        // member runs, so getPlayerClan already returns null for them during the refresh.
        for (UUID memberId : clan.getMembers()) {
            playerClans.remove(memberId);
            Player onlinePlayer = plugin.getServer().getPlayer(memberId);
            if (onlinePlayer != null && onlinePlayer.isOnline()) {
                plugin.getClanArmorListener().refreshVisualArmor(onlinePlayer);
                plugin.getHologramManager().removeHolograms(onlinePlayer);
            }
        }

        // Join-request and invitation indexes may still hold this key. cancelAllJoinRequests,
        // cancelAllPlayerInvitations and getPlayerInvitations skip keys that clans no longer
        // resolves.
        clanMembers.remove(clanKey);
        clans.remove(clanKey);
        
        // The final state is written synchronously, then the data manager is asked to delete the
        // clan under its stored name.
        plugin.getDataManager().saveClanSyncPublic(clan);
        plugin.getDataManager().deleteClan(actualClanName);
        return true;
    }

    /**
     * Admin deletion: no permission check.
     */
    public boolean deleteClan(Clan clan) {
        // Passes the clan's own leader as the actor, so the leader check in deleteClan always
        // succeeds.
        return deleteClan(clan.getName(), clan.getLeader());
    }

    public Clan getClan(String name) {
        // Case-insensitive lookup; returns null for an unknown name.
        return clans.get(name.toLowerCase());
    }

    /**
     * Resolves the player's clan through the index and repairs it on the way. If the indexed clan
     * no longer exists, or no longer lists the player, the entry is removed and null is returned;
     * a player kicked elsewhere without an index update is pruned on the next call.
     */
    public Clan getPlayerClan(UUID playerId) {
        String clanName = playerClans.get(playerId);
        if (clanName == null) return null;
        
        Clan clan = clans.get(clanName);
        if (clan == null) {
            playerClans.remove(playerId);
            return null;
        }
        
        if (!clan.getMembers().contains(playerId)) {
            playerClans.remove(playerId);
            return null;
        }
        
        return clan;
    }

    /**
     * Returns the live map view: a clan created or deleted while a caller iterates it may or may
     * not be seen.
     */
    public Collection<Clan> getAllClans() {
        return clans.values();
    }

    /**
     * Returns null rather than creating anything when either the clan or its member map is
     * missing.
     */
    public ClanMember getClanMember(String clanName, UUID playerId) {
        Clan clan = getClan(clanName);
        if (clan == null) return null;
        
        Map<UUID, ClanMember> members = clanMembers.get(clanName.toLowerCase());
        if (members == null) return null;
        
        return members.get(playerId);
    }

    public ClanMember getOrCreateClanMember(String clanName, UUID playerId) {
        Clan clan = getClan(clanName);
        if (clan == null) return null;
        
        // Creates the clan's inner map and the player's record only when absent, so repeated calls
        // return the same ClanMember.
        clanMembers.computeIfAbsent(clanName.toLowerCase(), k -> new ConcurrentHashMap<>());
        return clanMembers.get(clanName.toLowerCase()).computeIfAbsent(playerId, k -> new ClanMember(playerId));
    }

    public Map<UUID, ClanMember> getClanMembers(String clanName) {
        // Returns the live inner map, or null. There is no check that the clan still exists.
        return clanMembers.get(clanName.toLowerCase());
    }

    /**
     * Registers a clan read from storage and rebuilds the player, join-request and invitation
     * indexes from it. playerClans entries are overwritten, so a player listed by two loaded clans
     * ends up mapped to the later one. clanMembers is not filled here; records appear through
     * getOrCreateClanMember.
     */
    public void loadClan(Clan clan) {
        clans.put(clan.getName().toLowerCase(), clan);
        for (UUID memberId : clan.getMembers()) {
            playerClans.put(memberId, clan.getName().toLowerCase());
        }

        for (UUID requesterId : clan.getJoinRequests()) {
            playerJoinRequestsIndex.computeIfAbsent(requesterId, k -> new HashSet<>()).add(clan.getName().toLowerCase());
        }

        // Original invitation times are kept, so loaded invitations carry the time they were first
        // sent.
        for (Map.Entry<UUID, Long> entry : clan.getInvitationsMap().entrySet()) {
            playerInvitationsIndex.computeIfAbsent(entry.getKey(), k -> new HashMap<>())
                    .put(clan.getName().toLowerCase(), entry.getValue());
        }
    }

    /**
     * Stores the new armor, saves synchronously, then refreshes the clan's holograms from the
     * updated clan.
     */
    public void updateClanCoatOfArms(Clan clan, ItemStack armor) {
        clan.setCoatOfArms(armor);
        plugin.getDataManager().saveClanSyncPublic(clan);
        plugin.getHologramManager().updateClanHolograms(clan);
    }

    /**
     * Re-keys the clan in every map from the old lower-cased name to the new one. Reverse-index
     * entries keep their contents and invitation timestamps. Does nothing when oldName is unknown.
     */
    public void updateClanName(String oldName, String newName) {
        Clan clan = getClan(oldName);
        if (clan != null) {
            // The name is set on the clan before re-keying, so every later call that reads
            // clan.getName() sees the new name.
            clan.setName(newName);
            clans.remove(oldName.toLowerCase());
            clans.put(newName.toLowerCase(), clan);
            for (UUID memberId : clan.getMembers()) {
                playerClans.put(memberId, newName.toLowerCase());
            }
            Map<UUID, ClanMember> members = clanMembers.remove(oldName.toLowerCase());
            if (members != null) {
                clanMembers.put(newName.toLowerCase(), members);
            }
            for (Set<String> requested : playerJoinRequestsIndex.values()) {
                if (requested.remove(oldName.toLowerCase())) {
                    requested.add(newName.toLowerCase());
                }
            }
            for (Map<String, Long> invited : playerInvitationsIndex.values()) {
                Long invitedAt = invited.remove(oldName.toLowerCase());
                if (invitedAt != null) {
                    invited.put(newName.toLowerCase(), invitedAt);
                }
            }
            // Quest data, plugin storage and rankings are told about the rename before the clan is
            // saved under its new name.
            plugin.getQuestManager().renameClan(oldName, newName);
            plugin.renameClanStorage(oldName, newName);
            plugin.getRankingManager().updateRankings();
            plugin.getDataManager().saveClanSyncPublic(clan);
            plugin.getHologramManager().updateClanHolograms(clan);
        }
    }

    /**
     * Fails when the name cannot be resolved, when the target already leads or belongs to another
     * clan, or when the caller is neither the leader nor an admin viewing the clan.
     */
    public boolean transferOwnership(Clan clan, String newLeaderName, UUID currentLeaderId) {
        UUID newLeaderId = resolveUUIDByName(newLeaderName);
        if (newLeaderId == null) return false;

        // The target may already be a plain member of this clan but not of another one;
        // getPlayerClan also prunes any stale index entry for them.
        if (clan.isLeader(newLeaderId)) return false;
        Clan newLeaderClan = getPlayerClan(newLeaderId);
        if (newLeaderClan != null && newLeaderClan != clan) return false;

        boolean isAdmin = plugin.isAdminViewingClan(currentLeaderId);
        if (!clan.isLeader(currentLeaderId) && !isAdmin) return false;

        UUID oldLeader = clan.getLeader();
        // The old leader is added as a member so they stay in the clan after losing leadership.
        clan.setLeader(newLeaderId);
        clan.addMember(oldLeader);
        clan.addMember(newLeaderId);

        // getPlayerClan above already removed a stale entry, so any entry left here points to this
        // clan and is kept as it is.
        if (!playerClans.containsKey(newLeaderId)) {
            playerClans.put(newLeaderId, clan.getName().toLowerCase());
        }

        plugin.getDataManager().saveClanSyncPublic(clan);
        return true;
    }

    public boolean transferOwnershipAsAdmin(Clan clan, String newLeaderName) {
        // Passes the current leader as the caller, so the caller check always passes; the target
        // checks still apply.
        return transferOwnership(clan, newLeaderName, clan.getLeader());
    }

    /**
     * Tries the online player lookup first, then scans every offline player the server knows for a
     * name match ignoring case. Returns null when none matches. The scan grows with the number of
     * known players.
     */
    public UUID resolveUUIDByName(String name) {
        Player player = plugin.getServer().getPlayer(name);
        if (player != null) return player.getUniqueId();
        for (OfflinePlayer op : plugin.getServer().getOfflinePlayers()) {
            if (op.getName() != null && op.getName().equalsIgnoreCase(name)) {
                return op.getUniqueId();
            }
        }
        return null;
    }

    /**
     * Removals are collected first and applied after the loop, because removing from the HashMap
     * while iterating its entry set would throw ConcurrentModificationException.
     */
    public void cleanupStalePlayerClanRecords() {
        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, String> entry : playerClans.entrySet()) {
            UUID playerId = entry.getKey();
            String clanKey = entry.getValue();
            Clan clan = clans.get(clanKey);
            if (clan == null) {
                toRemove.add(playerId);
            } else if (!clan.getMembers().contains(playerId)) {
                toRemove.add(playerId);
            }
        }
        for (UUID playerId : toRemove) {
            playerClans.remove(playerId);
            plugin.getLogger().fine("Removed stale playerClan record for " + playerId);
        }
        if (!toRemove.isEmpty()) {
            plugin.getLogger().info("Cleaned up " + toRemove.size() + " stale playerClan record(s)");
        }
    }

    /**
     * Returns true only when the player joins at once. For a closed clan it records a join
     * request, messages both sides and still returns false.
     */
    public boolean joinClan(Player player, String clanName) {
        Clan clan = getClan(clanName);
        if (clan == null) return false;

        if (playerClans.containsKey(player.getUniqueId())) {
            return false;
        }

        int maxMembers = plugin.getLevelManager().getMaxMembers(clan.getLevel());
        // Capacity comes from the clan level; with a maximum of 10 and 10 current members the join
        // is refused with the errors.max_members message.
        if (clan.getTotalMembers() >= maxMembers) {
            player.sendMessage(plugin.getLanguageManager().getPlayerString(player, "errors.max_members", "max", String.valueOf(maxMembers)));
            return false;
        }

        if (!clan.isOpen()) {
            // A second request to the same clan is refused. Requests to other clans are
            // independent and may be pending at once.
            if (clan.hasJoinRequest(player.getUniqueId())) {
                player.sendMessage(plugin.getLanguageManager().getPlayerString(player, "errors.already_requested"));
                return false;
            }
            clan.addJoinRequest(player.getUniqueId());
            playerJoinRequestsIndex.computeIfAbsent(player.getUniqueId(), k -> new HashSet<>()).add(clanName.toLowerCase());
            plugin.getDataManager().saveClan(clan);
            player.sendMessage(plugin.getLanguageManager().getPlayerString(player, "messages.request_sent"));
            player.sendMessage(plugin.getLanguageManager().getPlayerString(player, "messages.request_sent_title"));
            player.sendMessage("");
            player.sendMessage(plugin.getLanguageManager().getPlayerString(player, "messages.request_sent_name", "name", clan.getName()));
            player.sendMessage(plugin.getLanguageManager().getPlayerString(player, "messages.request_sent_wait"));
            
            Player leader = plugin.getServer().getPlayer(clan.getLeader());
            if (leader != null && leader.isOnline()) {
                leader.sendMessage(plugin.getLanguageManager().getPlayerString(leader, "messages.request_notification", "player", player.getName()));
            }
            return false;
        } else {
            // Pending requests elsewhere are withdrawn before the player is added, so no other
            // clan can still accept them.
            cancelAllJoinRequests(player.getUniqueId());
            clan.addMember(player.getUniqueId());
            playerClans.put(player.getUniqueId(), clanName.toLowerCase());
            clanMembers.putIfAbsent(clanName.toLowerCase(), new ConcurrentHashMap<>());
            clanMembers.get(clanName.toLowerCase()).put(player.getUniqueId(), new ClanMember(player.getUniqueId()));
            plugin.getDataManager().saveClan(clan);
            broadcastToClan(clan, "messages.player_joined", "player", player.getName());

            // Runs five ticks later (a quarter second at 20 ticks per second) and checks again
            // that the player is still online.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    plugin.getClanArmorListener().updateClanArmor(clan);
                    plugin.getClanArmorListener().refreshVisualArmor(player);
                    plugin.getHologramManager().createHolograms(player);
                }
            }, 5L);
            return true;
        }
    }

    /**
     * The request must exist, and the approver must be the leader or hold MANAGE_REQUESTS. A full
     * clan, or a requester who is in a clan by now, returns false and leaves the request pending.
     */
    public boolean acceptJoinRequest(Clan clan, UUID requesterId, UUID approverId) {
        if (!clan.hasJoinRequest(requesterId)) return false;
        if (!clan.isLeader(approverId) && !clan.hasPermission(approverId, ClanPermission.MANAGE_REQUESTS)) return false;
        if (getPlayerClan(requesterId) != null) return false;

        int maxMembers = plugin.getLevelManager().getMaxMembers(clan.getLevel());
        if (clan.getTotalMembers() >= maxMembers) return false;

        // The request is removed from this clan and its index first. Requests to other clans are
        // then withdrawn, and those clans are saved.
        clan.removeJoinRequest(requesterId);
        removeFromJoinIndex(requesterId, clan.getName());
        cancelAllJoinRequests(requesterId);
        clan.addMember(requesterId);
        playerClans.put(requesterId, clan.getName().toLowerCase());
        clanMembers.putIfAbsent(clan.getName().toLowerCase(), new ConcurrentHashMap<>());
        clanMembers.get(clan.getName().toLowerCase()).put(requesterId, new ClanMember(requesterId));
        plugin.getDataManager().saveClan(clan);

        // The broadcast follows the add, so the new member receives it too; it is skipped when the
        // server has no name for the requester.
        String joinerName = plugin.getServer().getOfflinePlayer(requesterId).getName();
        if (joinerName != null) {
            broadcastToClan(clan, "messages.player_joined", "player", joinerName);
        }

        Player requester = plugin.getServer().getPlayer(requesterId);
        if (requester != null && requester.isOnline()) {
            requester.sendMessage(plugin.getLanguageManager().getPlayerString(requester, "messages.request_accepted", "clan", clan.getName()));
            requester.sendMessage(plugin.getLanguageManager().getPlayerString(requester, "messages.request_accepted_title"));
            requester.sendMessage("");
            requester.sendMessage(plugin.getLanguageManager().getPlayerString(requester, "messages.request_accepted_name", "name", clan.getName()));
            requester.sendMessage(plugin.getLanguageManager().getPlayerString(requester, "messages.request_accepted_welcome"));
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (requester.isOnline()) plugin.getClanArmorListener().refreshVisualArmor(requester);
            }, 5L);
        }
        return true;
    }

    /**
     * Uses the clan leader as approver so the permission check always passes; the other conditions
     * still apply.
     */
    public boolean acceptJoinRequestAsAdmin(Clan clan, UUID requesterId) {
        return acceptJoinRequest(clan, requesterId, clan.getLeader());
    }

    public boolean rejectJoinRequestAsAdmin(Clan clan, UUID requesterId) {
        return rejectJoinRequest(clan, requesterId, clan.getLeader());
    }

    /**
     * Requires a pending request and an approver who is the leader or holds MANAGE_REQUESTS.
     * Removes the request from the clan and the index, saves, and notifies the requester if
     * online.
     */
    public boolean rejectJoinRequest(Clan clan, UUID requesterId, UUID approverId) {
        if (!clan.hasJoinRequest(requesterId)) return false;
        if (!clan.isLeader(approverId) && !clan.hasPermission(approverId, ClanPermission.MANAGE_REQUESTS)) return false;

        clan.removeJoinRequest(requesterId);
        removeFromJoinIndex(requesterId, clan.getName());
        plugin.getDataManager().saveClan(clan);

        Player requester = plugin.getServer().getPlayer(requesterId);
        if (requester != null && requester.isOnline()) {
            requester.sendMessage(plugin.getLanguageManager().getPlayerString(requester, "messages.request_rejected"));
            requester.sendMessage(plugin.getLanguageManager().getPlayerString(requester, "messages.request_rejected_title"));
            requester.sendMessage("");
            requester.sendMessage(plugin.getLanguageManager().getPlayerString(requester, "messages.request_rejected_name", "name", clan.getName()));
            requester.sendMessage("\u00a7c\u00a7l\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac");
        }
        return true;
    }

    /**
     * The leader is refused. Leadership leaves only through transferOwnership or deleteClan.
     */
    public boolean leaveClan(UUID playerId) {
        Clan clan = getPlayerClan(playerId);
        if (clan == null) return false;
        if (clan.isLeader(playerId)) return false;

        String clanName = clan.getName();
        clan.removeMember(playerId);
        playerClans.remove(playerId);
        clan.getMemberPermissions().remove(playerId);
        clan.getMemberPriorities().remove(playerId);
        Map<UUID, ClanMember> members = clanMembers.get(clanName.toLowerCase());
        if (members != null) members.remove(playerId);
        plugin.getDataManager().saveClanSyncPublic(clan);

        Player leaverPlayer = plugin.getServer().getPlayer(playerId);
        // The name comes from the online player, else from the offline record; a null name skips
        // the broadcast. The player is already removed, so they do not receive it.
        String leaverName = leaverPlayer != null ? leaverPlayer.getName() : plugin.getServer().getOfflinePlayer(playerId).getName();
        if (leaverName != null) {
            broadcastToClan(clan, "messages.player_left", "player", leaverName);
        }

        Player onlinePlayer = plugin.getServer().getPlayer(playerId);
        if (onlinePlayer != null && onlinePlayer.isOnline()) {
            // Real equipment is sent at once and again three ticks later, once the client has
            // settled.
            plugin.getClanArmorListener().sendRealEquipmentToSelf(onlinePlayer);
            plugin.getHologramManager().removeHolograms(onlinePlayer);
            // Resend real equipment in both directions once the client has settled
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (onlinePlayer.isOnline()) {
                    plugin.getClanArmorListener().sendRealEquipmentToSelf(onlinePlayer);
                    // Remaining online members receive the leaver's real equipment, and the leaver
                    // receives every other online player's.
                    for (UUID memberId : clan.getMembers()) {
                        Player member = plugin.getServer().getPlayer(memberId);
                        if (member != null && member.isOnline() && !member.getUniqueId().equals(playerId)) {
                            plugin.getClanArmorListener().sendRealEquipment(member, onlinePlayer);
                        }
                    }
                    for (Player other : Bukkit.getOnlinePlayers()) {
                        if (!other.getUniqueId().equals(playerId)) {
                            plugin.getClanArmorListener().sendRealEquipment(onlinePlayer, other);
                        }
                    }
                }
            }, 3L);
        }

        return true;
    }

    /**
     * The kicker must belong to a clan and be its leader or hold KICK_MEMBER. Only a member of that
     * clan can be kicked, and never the leader.
     */
    public boolean kickMember(UUID kicker, UUID target) {
        Clan clan = getPlayerClan(kicker);
        if (clan == null) return false;
        if (!clan.isLeader(kicker) && !clan.hasPermission(kicker, ClanPermission.KICK_MEMBER)) return false;
        return kickMemberFromClan(clan, kicker, target);
    }

    /**
     * Kicks from the given clan without checking the kicker, for admins who are not members.
     */
    public boolean kickMemberFromClan(Clan clan, UUID kicker, UUID target) {
        // The leader, and anyone the clan does not list, cannot be kicked. The target gets no
        // message.
        if (clan.isLeader(target) || !clan.isMember(target)) return false;

        clan.removeMember(target);
        playerClans.remove(target);
        clan.getMemberPermissions().remove(target);
        clan.getMemberPriorities().remove(target);
        Map<UUID, ClanMember> members = clanMembers.get(clan.getName().toLowerCase());
        if (members != null) members.remove(target);
        plugin.getDataManager().saveClanSyncPublic(clan);

        Player targetPlayer = plugin.getServer().getPlayer(target);
        if (targetPlayer != null && targetPlayer.isOnline()) {
            plugin.getClanArmorListener().sendRealEquipmentToSelf(targetPlayer);
            plugin.getHologramManager().removeHolograms(targetPlayer);
        }

        return true;
    }

    /**
     * The inviter must belong to a clan and be its leader or hold MANAGE_INVITATIONS.
     */
    public boolean invitePlayer(UUID inviter, UUID target) {
        Clan clan = getPlayerClan(inviter);
        if (clan == null) return false;
        if (!clan.isLeader(inviter) && !clan.hasPermission(inviter, ClanPermission.MANAGE_INVITATIONS)) return false;
        return invitePlayerToClan(clan, inviter, target);
    }

    /**
     * Invites to the given clan without checking the inviter, for admins who are not members.
     */
    public boolean invitePlayerToClan(Clan clan, UUID inviter, UUID target) {
        if (getPlayerClan(target) != null) return false;
        if (clan.hasInvitation(target)) return false;

        int maxMembers = plugin.getLevelManager().getMaxMembers(clan.getLevel());
        // Invitations do not reserve a slot. With a maximum of 10 and 9 members, two invitations
        // both succeed, and the second player to accept is refused by acceptInvitation's own
        // capacity check.
        if (clan.getTotalMembers() >= maxMembers) return false;

        clan.addInvitation(target);
        playerInvitationsIndex.computeIfAbsent(target, k -> new HashMap<>())
                .put(clan.getName().toLowerCase(), System.currentTimeMillis());
        plugin.getDataManager().saveClan(clan);

        return true;
    }

    public boolean acceptInvitation(UUID playerId, String clanName) {
        Clan clan = getClan(clanName);
        if (clan == null) return false;
        if (!clan.hasInvitation(playerId)) return false;
        // A player who is already in a clan, or who finds the clan full, loses the invitation. It
        // is removed and saved before returning false, so it cannot be accepted later.
        if (getPlayerClan(playerId) != null) {
            clan.removeInvitation(playerId);
            removeFromInviteIndex(playerId, clan.getName());
            plugin.getDataManager().saveClan(clan);
            return false;
        }

        int maxMembers = plugin.getLevelManager().getMaxMembers(clan.getLevel());
        if (clan.getTotalMembers() >= maxMembers) {
            clan.removeInvitation(playerId);
            removeFromInviteIndex(playerId, clan.getName());
            plugin.getDataManager().saveClan(clan);
            return false;
        }

        clan.removeInvitation(playerId);
        removeFromInviteIndex(playerId, clan.getName());
        // Accepting withdraws every pending join request the player made, as joining does.
        cancelAllJoinRequests(playerId);
        clan.addMember(playerId);
        playerClans.put(playerId, clan.getName().toLowerCase());
        clanMembers.putIfAbsent(clan.getName().toLowerCase(), new ConcurrentHashMap<>());
        clanMembers.get(clan.getName().toLowerCase()).put(playerId, new ClanMember(playerId));
        plugin.getDataManager().saveClan(clan);

        Player player = plugin.getServer().getPlayer(playerId);
        if (player != null && player.isOnline()) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    plugin.getClanArmorListener().refreshVisualArmor(player);
                    plugin.getHologramManager().createHolograms(player);
                }
            }, 5L);
        }

        return true;
    }

    /**
     * Removes the invitation from the clan and the index and saves. Returns false when the clan or
     * the invitation is missing.
     */
    public boolean declineInvitation(UUID playerId, String clanName) {
        Clan clan = getClan(clanName);
        if (clan == null) return false;
        if (!clan.hasInvitation(playerId)) return false;

        clan.removeInvitation(playerId);
        removeFromInviteIndex(playerId, clan.getName());
        plugin.getDataManager().saveClan(clan);

        return true;
    }

    /**
     * Builds a new map keyed by each clan's stored name, not the lower-cased key. Clans that no
     * longer exist are skipped, and changes to the result do not reach the index.
     */
    public Map<String, Long> getPlayerInvitations(UUID playerId) {
        Map<String, Long> invited = playerInvitationsIndex.get(playerId);
        if (invited == null || invited.isEmpty()) return new HashMap<>();
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> entry : invited.entrySet()) {
            Clan c = clans.get(entry.getKey());
            if (c != null) {
                result.put(c.getName(), entry.getValue());
            }
        }
        return result;
    }

    public void cancelAllPlayerInvitations(UUID playerId) {
        // The whole index entry is removed first, then each still-existing clan drops the
        // invitation and is saved.
        Map<String, Long> invited = playerInvitationsIndex.remove(playerId);
        if (invited == null) return;
        for (String clanKey : invited.keySet()) {
            Clan clan = clans.get(clanKey);
            if (clan != null) {
                clan.removeInvitation(playerId);
                plugin.getDataManager().saveClan(clan);
            }
        }
    }

    public void cancelAllJoinRequests(UUID playerId) {
        // The whole set is removed from the index first, then each still-existing clan drops the
        // request and is saved. Players with no pending requests return at once.
        Set<String> requested = playerJoinRequestsIndex.remove(playerId);
        if (requested == null) return;
        for (String clanKey : requested) {
            Clan clan = clans.get(clanKey);
            if (clan != null) {
                clan.removeJoinRequest(playerId);
                plugin.getDataManager().saveClan(clan);
            }
        }
    }

    /**
     * An emptied set is dropped, so the index holds only players with pending requests.
     */
    private void removeFromJoinIndex(UUID playerId, String clanName) {
        Set<String> requested = playerJoinRequestsIndex.get(playerId);
        if (requested != null) {
            requested.remove(clanName.toLowerCase());
            if (requested.isEmpty()) {
                playerJoinRequestsIndex.remove(playerId);
            }
        }
    }

    /**
     * An emptied map is dropped, so the index holds only players with pending invitations.
     */
    private void removeFromInviteIndex(UUID playerId, String clanName) {
        Map<String, Long> invited = playerInvitationsIndex.get(playerId);
        if (invited != null) {
            invited.remove(clanName.toLowerCase());
            if (invited.isEmpty()) {
                playerInvitationsIndex.remove(playerId);
            }
        }
    }

    /**
     * Sends to online members only, each in their own language, with one placeholder replaced.
     */
    private void broadcastToClan(Clan clan, String langKey, String replacementKey, String replacementValue) {
        for (UUID memberId : clan.getMembers()) {
            Player member = plugin.getServer().getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage(plugin.getLanguageManager().getPlayerString(member, langKey, replacementKey, replacementValue));
            }
        }
    }
}
