/*
 * Holds one clan's data and the small rules around it. The leader is put among the members at
 * creation, passes every permission check and outranks every priority. Money is taken only when
 * the balance covers it, and counters change under the object's lock. Three getters return live
 * maps that callers may edit. Arrays and item stacks are stored as they are handed in.
 */
package com.valnelix.models;

import com.valnelix.managers.ColorUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A clan's state: leader and members, per-member permissions and priorities, join requests,
 * invitations, house, coat of arms, armour, storage, kit, treasury, statistics and settings.
 * It is read from async save, ranking and chat threads as well, so collections are concurrent
 * and counters are updated under the clan's lock.
 */
public class Clan {

    /**
     * Read by hasAnySettingsPermission. A new permission that the settings menu handles must be
     * listed here, or a member holding only that permission fails the check.
     */
    private static final Set<ClanPermission> SETTINGS_PERMISSIONS = EnumSet.of(
            ClanPermission.CHANGE_COAT_OF_ARMS, ClanPermission.CHANGE_OPEN_CLOSED,
            ClanPermission.CHANGE_ARMOR, ClanPermission.CHANGE_NAME, ClanPermission.CHANGE_TAG,
            ClanPermission.CHANGE_PVP, ClanPermission.TOGGLE_HOLOGRAMS);

    /**
     * Volatile so a write made on one thread is seen by readers on other threads without locking.
     */
    private volatile String name;
    private volatile String tag;
    private volatile UUID leader;
    /**
     * Set once in the constructor from the current time in epoch milliseconds.
     */
    private final long createdAt;

    // Insertion-ordered, so member pages keep their order
    private final Set<UUID> members = new CopyOnWriteArraySet<>();
    /**
     * Kept apart from permissions: hasPermission and hasAnySettingsPermission never consult it.
     */
    private final Set<UUID> moderators = new CopyOnWriteArraySet<>();
    /**
     * Each value is the unmodifiable EnumSet copy made by setPermissionsFor.
     */
    private final Map<UUID, Set<ClanPermission>> memberPermissions = new ConcurrentHashMap<>();
    /**
     * Members without an entry rank at 0 in getPriorityFor.
     */
    private final Map<UUID, Integer> memberPriorities = new ConcurrentHashMap<>();
    private final Set<UUID> joinRequests = new CopyOnWriteArraySet<>();
    private final Map<UUID, Long> invitations = new ConcurrentHashMap<>();
    private final Map<String, Integer> upgrades = new ConcurrentHashMap<>();

    private volatile Location houseLocation;
    /**
     * Can be set on its own, so a world name may exist with no location.
     */
    private volatile String houseWorldName;
    private volatile ItemStack coatOfArms;
    private volatile ItemStack clanHelmet;
    private volatile ItemStack clanChestplate;
    private volatile ItemStack clanLeggings;
    private volatile ItemStack clanBoots;
    private volatile ItemStack clanOffhand;
    /**
     * These arrays are held as passed in, not copied, so changing an array after setting it
     * changes the clan's contents.
     */
    private volatile ItemStack[] storageContents;
    private volatile ItemStack[] kitContents;
    private volatile ItemStack[] kitArmor;

    /**
     * Volatile for lock-free reads; every change goes through a synchronized method, so concurrent
     * adds and removals are not lost.
     */
    private volatile double balance;
    /**
     * Starts at 1, not 0.
     */
    private volatile int level = 1;
    private volatile int kills;
    private volatile int deaths;

    /**
     * Defaults for a new clan: open, no friendly fire, holograms and armour on, and coat particles
     * off.
     */
    private volatile boolean open = true;
    private volatile boolean friendlyFireEnabled = false;
    private volatile boolean hologramsEnabled = true;
    private volatile boolean armorEnabled = true;
    private volatile boolean coatParticlesEnabled = false;

    /**
     * Most raid counters change under the lock like kills and deaths; totalRaidKills and
     * maxRaidWave have only plain setters.
     */
    private volatile int raidPoints;
    private volatile int totalRaids;
    private volatile int raidFirstPlaces;
    private volatile int raidSecondPlaces;
    private volatile int raidThirdPlaces;
    private volatile int totalRaidKills;
    private volatile int totalRaidPoints;
    private volatile int totalRaidWaves;
    private volatile int maxRaidWave;

    /**
     * The leader is added to the members at once. A null tag becomes "§f", the tag new clans get.
     */
    public Clan(String name, String tag, UUID leader) {
        this.name = name;
        // Only a null tag is replaced; an empty tag is kept as given.
        this.tag = tag != null ? tag : "§f";
        this.leader = leader;
        this.createdAt = System.currentTimeMillis();
        // The leader joins the member set here, so getTotalMembers starts at 1.
        this.members.add(leader);
    }

    // Identity
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The name led by the tag's colour codes only, so stripping the colours gives getName().
     */
    public String getColoredName() {
        // Example: the tag "&c&l[AB]" gives the leading codes "&c&l", which are colorized to
        // "§c§l". The result is "§c§l" followed by the name, and the tag's own text is dropped.
        return ColorUtil.colorize(ColorUtil.extractColorCodes(tag)) + name;
    }

    public String getPlainName() {
        // Strips codes in the name itself, so "&cWolves" becomes "Wolves".
        return ColorUtil.stripColorCodes(name);
    }

    public long getCreatedAt() {
        return createdAt;
    }

    // Leader and members
    public UUID getLeader() {
        return leader;
    }

    /**
     * Only the leader changes; the member set is left as it is.
     */
    public void setLeader(UUID newLeader) {
        // The old leader stays a member, and a new leader who was not a member passes isLeader but
        // fails isMember.
        this.leader = newLeader;
    }

    public boolean isLeader(UUID playerId) {
        // Every leader check, including those in hasPermission and getPriorityFor, goes through
        // this equality test.
        return leader.equals(playerId);
    }

    /**
     * Read-only view that includes the leader.
     */
    public Set<UUID> getMembers() {
        // The view reads through to the set, so it reflects later adds and removes; iterating it
        // walks a snapshot because the set is copy-on-write.
        return Collections.unmodifiableSet(members);
    }

    public void addMember(UUID playerId) {
        // Adding an existing member changes nothing and keeps that member's original place in the
        // order.
        members.add(playerId);
    }

    public void removeMember(UUID playerId) {
        // Only the set changes: moderator status, permissions and priority stay, and the leader's
        // id can be removed here too.
        members.remove(playerId);
    }

    public boolean isMember(UUID playerId) {
        return members.contains(playerId);
    }

    public int getTotalMembers() {
        // Counts the leader too.
        return members.size();
    }

    /**
     * A count of the members who are online now.
     */
    public int getOnlineMembers() {
        int count = 0;
        for (UUID memberId : members) {
            // Bukkit.getPlayer gives null for players who are not online.
            Player player = Bukkit.getPlayer(memberId);
            if (player != null && player.isOnline()) {
                count++;
            }
        }
        return count;
    }

    public Set<UUID> getModerators() {
        return Collections.unmodifiableSet(moderators);
    }

    public void addModerator(UUID playerId) {
        moderators.add(playerId);
    }

    public boolean isModerator(UUID playerId) {
        return moderators.contains(playerId);
    }

    // Permissions and priority
    /**
     * The leader holds every permission; anyone else only what was granted to them.
     */
    public boolean hasPermission(UUID playerId, ClanPermission permission) {
        // Checked first, so the leader needs no entry in memberPermissions.
        if (isLeader(playerId)) {
            return true;
        }
        Set<ClanPermission> perms = memberPermissions.get(playerId);
        return perms != null && perms.contains(permission);
    }

    /**
     * True for the leader, or for a member holding any permission the settings menu handles.
     */
    public boolean hasAnySettingsPermission(UUID playerId) {
        if (isLeader(playerId)) {
            return true;
        }
        // Moderator status does not count; only permissions stored for the player do.
        Set<ClanPermission> perms = memberPermissions.get(playerId);
        if (perms == null) {
            return false;
        }
        for (ClanPermission perm : perms) {
            if (SETTINGS_PERMISSIONS.contains(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The granted permissions, or an empty set. The leader's implicit ones are not listed.
     */
    public Set<ClanPermission> getPermissionsFor(UUID playerId) {
        Set<ClanPermission> perms = memberPermissions.get(playerId);
        // The returned set cannot be modified, whether it is the stored one or the empty one.
        return perms != null ? perms : Collections.emptySet();
    }

    public void setPermissionsFor(UUID playerId, Set<ClanPermission> permissions) {
        // Copied into a fresh EnumSet so later changes to the argument do not reach the clan; a
        // null argument makes addAll throw.
        Set<ClanPermission> copy = EnumSet.noneOf(ClanPermission.class);
        copy.addAll(permissions);
        // Replaces any earlier grant as a whole; an empty argument leaves the player with no
        // permissions.
        memberPermissions.put(playerId, Collections.unmodifiableSet(copy));
    }

    /**
     * The live map; removing an entry takes the member's permissions away.
     */
    public Map<UUID, Set<ClanPermission>> getMemberPermissions() {
        return memberPermissions;
    }

    /**
     * The leader ranks above every member (Integer.MAX_VALUE); others have their stored value,
     * 0 when none.
     */
    public int getPriorityFor(UUID playerId) {
        if (isLeader(playerId)) {
            // A member stored at Integer.MAX_VALUE would tie with the leader rather than rank
            // below them.
            return Integer.MAX_VALUE;
        }
        return memberPriorities.getOrDefault(playerId, 0);
    }

    public void setPriorityFor(UUID playerId, int priority) {
        memberPriorities.put(playerId, priority);
    }

    /**
     * The live map; removing an entry resets the member's priority to 0.
     */
    public Map<UUID, Integer> getMemberPriorities() {
        return memberPriorities;
    }

    // Join requests
    public Set<UUID> getJoinRequests() {
        return Collections.unmodifiableSet(joinRequests);
    }

    public void addJoinRequest(UUID playerId) {
        // Nothing checks whether the player is already a member or already invited.
        joinRequests.add(playerId);
    }

    public void removeJoinRequest(UUID playerId) {
        joinRequests.remove(playerId);
    }

    public boolean hasJoinRequest(UUID playerId) {
        return joinRequests.contains(playerId);
    }

    public int getJoinRequestsCount() {
        return joinRequests.size();
    }

    // Invitations
    public Set<UUID> getInvitations() {
        // A read-only view of the live keys, so it follows later invitations and removals.
        return Collections.unmodifiableSet(invitations.keySet());
    }

    /**
     * Invited player to the time of the invitation (epoch ms).
     */
    public Map<UUID, Long> getInvitationsMap() {
        return Collections.unmodifiableMap(invitations);
    }

    public void addInvitation(UUID playerId) {
        // Re-inviting a player overwrites the stored time with the current time rather than adding
        // an entry.
        invitations.put(playerId, System.currentTimeMillis());
    }

    public void removeInvitation(UUID playerId) {
        invitations.remove(playerId);
    }

    public boolean hasInvitation(UUID playerId) {
        return invitations.containsKey(playerId);
    }

    public int getInvitationsCount() {
        return invitations.size();
    }

    // House
    public Location getHouseLocation() {
        return houseLocation;
    }

    /**
     * Also remembers the world's name, which is kept when the location is cleared.
     */
    public void setHouseLocation(Location location) {
        this.houseLocation = location;
        // A location whose world is null also leaves the previous world name in place.
        if (location != null && location.getWorld() != null) {
            this.houseWorldName = location.getWorld().getName();
        }
    }

    public String getHouseWorldName() {
        return houseWorldName;
    }

    public void setHouseWorldName(String worldName) {
        this.houseWorldName = worldName;
    }

    // Coat of arms, armour, storage and kit
    public ItemStack getCoatOfArms() {
        return coatOfArms;
    }

    public void setCoatOfArms(ItemStack item) {
        this.coatOfArms = item;
    }

    public ItemStack getClanHelmet() {
        return clanHelmet;
    }

    public void setClanHelmet(ItemStack item) {
        this.clanHelmet = item;
    }

    public ItemStack getClanChestplate() {
        return clanChestplate;
    }

    public void setClanChestplate(ItemStack item) {
        this.clanChestplate = item;
    }

    public ItemStack getClanLeggings() {
        return clanLeggings;
    }

    public void setClanLeggings(ItemStack item) {
        this.clanLeggings = item;
    }

    public ItemStack getClanBoots() {
        return clanBoots;
    }

    public void setClanBoots(ItemStack item) {
        this.clanBoots = item;
    }

    public ItemStack getClanOffhand() {
        return clanOffhand;
    }

    public void setClanOffhand(ItemStack item) {
        this.clanOffhand = item;
    }

    /**
     * The 54 slots of the shared chest, nulls kept; null until first set.
     */
    public ItemStack[] getStorageContents() {
        return storageContents;
    }

    public void setStorageContents(ItemStack[] contents) {
        this.storageContents = contents;
    }

    public ItemStack[] getKitContents() {
        return kitContents;
    }

    public void setKitContents(ItemStack[] contents) {
        this.kitContents = contents;
    }

    public ItemStack[] getKitArmor() {
        return kitArmor;
    }

    public void setKitArmor(ItemStack[] armor) {
        this.kitArmor = armor;
    }

    public boolean hasKit() {
        // True as soon as either array is set, even if that array holds only nulls.
        return kitContents != null || kitArmor != null;
    }

    // Treasury
    public double getBalance() {
        return balance;
    }

    public synchronized void setBalance(double balance) {
        this.balance = balance;
    }

    public synchronized void addBalance(double amount) {
        // Synchronized so two concurrent deposits cannot overwrite each other's result.
        this.balance += amount;
    }

    /**
     * Takes the amount only when the balance covers it; otherwise nothing changes and false is
     * returned.
     */
    public synchronized boolean removeBalance(double amount) {
        // Example: with 50 held, removing 80 returns false and leaves 50; removing 50 leaves 0 and
        // returns true.
        if (balance < amount) {
            return false;
        }
        this.balance -= amount;
        return true;
    }

    // Level, statistics and upgrades
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        // A plain write; unlike the counters, level has no synchronized add.
        this.level = level;
    }

    public int getKills() {
        return kills;
    }

    public synchronized void setKills(int kills) {
        this.kills = kills;
    }

    public synchronized void addKill() {
        this.kills++;
    }

    public int getDeaths() {
        return deaths;
    }

    public synchronized void setDeaths(int deaths) {
        this.deaths = deaths;
    }

    public synchronized void addDeath() {
        this.deaths++;
    }

    /**
     * Kills per death; with no deaths it equals the kills.
     */
    public double getKDR() {
        // deaths is read once into d, so the zero check and the division use the same value.
        // Example: 10 kills and 4 deaths give 2.5; 7 kills and 0 deaths give 7.0.
        int d = deaths;
        return d == 0 ? kills : (double) kills / d;
    }

    /**
     * Upgrade id to purchased level.
     */
    public Map<String, Integer> getUpgrades() {
        // The live map, so callers' puts and removes change the clan's upgrades directly.
        return upgrades;
    }

    public int getUpgradeLevel(String upgradeId) {
        // An upgrade that was never bought reads as level 0.
        return upgrades.getOrDefault(upgradeId, 0);
    }

    public void setUpgradeLevel(String upgradeId, int level) {
        upgrades.put(upgradeId, level);
    }

    // Settings
    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isFriendlyFireEnabled() {
        return friendlyFireEnabled;
    }

    public void setFriendlyFireEnabled(boolean friendlyFireEnabled) {
        this.friendlyFireEnabled = friendlyFireEnabled;
    }

    public boolean isHologramsEnabled() {
        return hologramsEnabled;
    }

    public void setHologramsEnabled(boolean hologramsEnabled) {
        this.hologramsEnabled = hologramsEnabled;
    }

    public boolean isArmorEnabled() {
        return armorEnabled;
    }

    public void setArmorEnabled(boolean armorEnabled) {
        this.armorEnabled = armorEnabled;
    }

    public boolean isCoatParticlesEnabled() {
        return coatParticlesEnabled;
    }

    public void setCoatParticlesEnabled(boolean coatParticlesEnabled) {
        this.coatParticlesEnabled = coatParticlesEnabled;
    }

    // Raid statistics
    public int getRaidPoints() {
        return raidPoints;
    }

    public synchronized void setRaidPoints(int points) {
        this.raidPoints = points;
    }

    public synchronized void addRaidPoints(int points) {
        // Synchronized so concurrent raid results add up without losing points.
        this.raidPoints += points;
    }

    public int getTotalRaids() {
        return totalRaids;
    }

    public synchronized void setTotalRaids(int totalRaids) {
        this.totalRaids = totalRaids;
    }

    public synchronized void incrementTotalRaids() {
        this.totalRaids++;
    }

    public int getRaidFirstPlaces() {
        return raidFirstPlaces;
    }

    public synchronized void setRaidFirstPlaces(int raidFirstPlaces) {
        this.raidFirstPlaces = raidFirstPlaces;
    }

    public synchronized void incrementRaidFirstPlaces() {
        this.raidFirstPlaces++;
    }

    public int getRaidSecondPlaces() {
        return raidSecondPlaces;
    }

    public synchronized void setRaidSecondPlaces(int raidSecondPlaces) {
        this.raidSecondPlaces = raidSecondPlaces;
    }

    public synchronized void incrementRaidSecondPlaces() {
        this.raidSecondPlaces++;
    }

    public int getRaidThirdPlaces() {
        return raidThirdPlaces;
    }

    public synchronized void setRaidThirdPlaces(int raidThirdPlaces) {
        this.raidThirdPlaces = raidThirdPlaces;
    }

    public synchronized void incrementRaidThirdPlaces() {
        this.raidThirdPlaces++;
    }

    public int getTotalRaidKills() {
        return totalRaidKills;
    }

    public void setTotalRaidKills(int totalRaidKills) {
        this.totalRaidKills = totalRaidKills;
    }

    public int getTotalRaidPoints() {
        return totalRaidPoints;
    }

    public synchronized void setTotalRaidPoints(int totalRaidPoints) {
        this.totalRaidPoints = totalRaidPoints;
    }

    public synchronized void addTotalRaidPoints(int points) {
        this.totalRaidPoints += points;
    }

    public int getTotalRaidWaves() {
        return totalRaidWaves;
    }

    public synchronized void setTotalRaidWaves(int totalRaidWaves) {
        this.totalRaidWaves = totalRaidWaves;
    }

    public synchronized void addTotalRaidWaves(int waves) {
        this.totalRaidWaves += waves;
    }

    public int getMaxRaidWave() {
        return maxRaidWave;
    }

    public void setMaxRaidWave(int wave) {
        // Stores the value as given and does not compare it with the current maximum.
        this.maxRaidWave = wave;
    }
}
