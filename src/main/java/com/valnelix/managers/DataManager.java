/*
 * Stores each clan as its own YAML file in a "clans" folder under the plugin's data folder, and
 * reads those files back into the clan manager at startup. loadData parses every .yml file through
 * loadClan, which builds a Clan, registers it with the clan manager and then restores per-member
 * data and quest progress into the clan and quest managers. All writes funnel into saveClanSync,
 * either directly or from a scheduler worker thread. saveClanSync and deleteClan are synchronized
 * on this object, and the async save task locks the same monitor, so those writes and deletes run
 * one at a time. A concurrent map caches each clan's file under its lowercase name.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanMember;
import com.valnelix.models.ClanPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * A single instance is shared by loading, saving and deleting, and the instance itself serves as
 * the lock that serializes file writes and deletes.
 */
public class DataManager {
    
    /**
     * Source of the config, logger, scheduler owner, clan manager and quest manager used
     * throughout.
     */
    private final ValneLix plugin;
    private File dataFolder;
    private File clansFolder;
    /**
     * Filled by loadData from file names and by saveClanSync on a cache miss, and read or changed
     * from both the main thread and async save tasks, hence the concurrent map; loadData itself
     * touches it without holding the save lock.
     */
    private final Map<String, File> clanFileCache; // Cache for clan file paths (lowercase name -> File)
    
    /**
     * Only resolves paths and makes sure the folder exists; no clan is read until loadData is
     * called.
     */
    public DataManager(ValneLix plugin) {
        this.plugin = plugin;
        this.dataFolder = plugin.getDataFolder();
        this.clansFolder = new File(dataFolder, "clans");
        this.clanFileCache = new ConcurrentHashMap<>();
        
        // The result of mkdirs is not checked; if the folder still does not exist, listFiles
        // returns null and loadData returns early.
        if (!clansFolder.exists()) {
            clansFolder.mkdirs();
        }
    }
    
    /** Clan name is safe to use as a single filename (no path traversal). */
    public boolean isSafeClanFileName(String name) {
        // Null or whitespace-only names are rejected before any path is built.
        if (name == null || name.trim().isEmpty()) return false;
        String trimmed = name.trim();
        // Checks the trimmed name, so "a/b", "..\x" and even "a..b" are all rejected, while a name
        // with surrounding spaces passes and is trimmed again when the file is built.
        return !trimmed.contains("..") && !trimmed.contains("/") && !trimmed.contains("\\");
    }

    /** Validates clan name according to config (clan_name.pattern). */
    public boolean isValidClanName(String name) {
        if (name == null || name.trim().isEmpty()) return false;
        // The pattern comes from the plugin config, with the built-in default used when the key is
        // absent.
        String pattern = plugin.getConfig().getString("clan_name.pattern", "^[a-zA-Z\u0430-\u044f\u0410-\u042f0-9]+$");
        // Convert length spec {a,b} from config to a generic "+" quantifier for String.matches;
        // here we only enforce the allowed characters.
        pattern = pattern.replaceAll("\\{[0-9,]+\\}", "+");
        // String.matches must cover the whole input and runs on the untrimmed name, so " abc"
        // fails under the default pattern because a space is not in its character class; after the
        // rewrite above, "^[a-z]{3,16}$" becomes "^[a-z]+$", so any length from one character up
        // passes.
        return name.matches(pattern);
    }

    /** Returns clan file only if clan name is safe (no path traversal). */
    public File getClanFileSafe(String clanName) {
        // Returns null rather than throwing; every caller in this class treats null as a refusal
        // and logs it.
        if (!isSafeClanFileName(clanName)) return null;
        try {
            File dir = clansFolder.getAbsoluteFile();
            // The file is named after the clan with its original case, so "Wolves" maps to
            // clans/Wolves.yml while the cache key is "wolves".
            File f = new File(dir, clanName.trim() + ".yml");
            // Canonical paths resolve "." and ".." segments and symbolic links, so the containment
            // check below compares real locations rather than the raw strings.
            String canonical = f.getCanonicalPath();
            String dirCanonical = dir.getCanonicalPath();
            // The separator is appended so that a sibling folder whose name only starts with
            // "clans", such as "clans2", does not count as inside the clans folder.
            if (!canonical.startsWith(dirCanonical + File.separator) && !canonical.equals(dirCanonical))
                return null;
            return f;
        } catch (IOException e) {
            return null;
        }
    }
    
    /**
     * Load all clans from files
     */
    public void loadData() {
        // Rebuild cache on load
        clanFileCache.clear();
        
        // The filter is case-sensitive, so a file ending in ".YML" is neither cached nor loaded.
        File[] clanFiles = clansFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles returns null when the folder is missing or cannot be read; in that case no
        // clans are loaded and the cleanup and count log below are skipped.
        if (clanFiles == null) return;
        
        for (File file : clanFiles) {
            String fileName = file.getName();
            // The cache key is the file name without its extension, lowercased: "Wolves.yml"
            // becomes "wolves"; a file named just ".yml" has its dot at index 0, so it is still
            // loaded but never cached.
            int dot = fileName.lastIndexOf('.');
            if (dot > 0) {
                String baseName = fileName.substring(0, dot);
                clanFileCache.put(baseName.toLowerCase(), file);
            }
            try {
                // Bukkit's loadConfiguration reports a malformed file itself and returns an empty
                // configuration; loadClan then fails on the missing leader and returns null, so
                // that file contributes no clan.
                FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                Clan clan = loadClan(config);
                if (clan != null) {
                    // loadClan has already registered this clan once, before restoring member
                    // data; this call passes the same object to the manager again.
                    plugin.getClanManager().loadClan(clan);
                }
            } catch (Exception e) {
                // One bad file is logged and skipped, and loading continues with the next.
                plugin.getLogger().severe("Error loading clan from " + file.getName() + ": " + e.getMessage());
            }
        }
        
        // Clean up stale player-to-clan records left after loading
        plugin.getClanManager().cleanupStalePlayerClanRecords();
        
        // The count is whatever the clan manager holds after loading and cleanup, not the number
        // of files read.
        plugin.getLogger().info("Loaded " + plugin.getClanManager().getAllClans().size() + " clan(s)");
    }
    
    /**
     * Save all clans to files
     */
    public void saveData() {
        // Runs on the calling thread and writes clans one by one, each write taking the save lock,
        // so it waits for any async save already in progress.
        for (Clan clan : plugin.getClanManager().getAllClans()) {
            saveClanSync(clan);
        }
    }
    
    /**
     * Schedule saving clan data. Sync or async depending on config (performance.save-clan-async).
     */
    public void saveClan(Clan clan) {
        // Async saving is the default when the config key is missing.
        boolean async = plugin.getConfig().getBoolean("performance.save-clan-async", true);
        // A disabled plugin may not schedule tasks, so saves made while disabling are written at once.
        if (async && plugin.isEnabled()) {
            // The clan is read later on a scheduler worker thread, so the file reflects the clan's
            // state when the task runs, not when saveClan was called. Under the save lock, a clan
            // deleted since the save was queued is not written back.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                // Takes the same monitor as saveClanSync and deleteClan, so the check below and
                // the write happen with no delete in between.
                synchronized (this) {
                    // Compares by identity: if the clan was deleted or replaced by another Clan
                    // object under the same name, the queued save writes nothing.
                    if (plugin.getClanManager().getClan(clan.getName()) == clan) saveClanSync(clan);
                }
            });
        } else {
            // Immediate save in the same thread
            saveClanSync(clan);
        }
    }

    /**
     * Public entry point for a synchronous save.
     */
    public void saveClanSyncPublic(Clan clan) {
        // Skips the config check and the scheduler, so the file is written before this returns and
        // on the calling thread.
        saveClanSync(clan);
    }
    
    /**
     * Synchronously save a clan to YAML file. Saves run one at a time, so an async save and a save
     * on the main thread never write a file together.
     */
    private synchronized void saveClanSync(Clan clan) {
        // Look up the cached file path, resolving it again if missing or no longer on disk
        String clanKey = clan.getName().toLowerCase();
        // A cached file that has since been removed from disk is treated as a miss; for a new clan
        // "Wolves", the first save resolves clans/Wolves.yml and caches it under "wolves".
        File file = clanFileCache.get(clanKey);
        if (file == null || !file.exists()) {
            file = getClanFileSafe(clan.getName());
            if (file == null) {
                plugin.getLogger().warning("Blocked save: invalid clan name (path traversal?): " + clan.getName());
                return;
            }
            clanFileCache.put(clanKey, file);
        }
        
        // If clan was renamed, delete old file
        File[] clanFiles = clansFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (clanFiles != null) {
            for (File oldFile : clanFiles) {
                // Compared ignoring case, so the target file is never deleted here even if its
                // name differs from the clan name only in case.
                if (!oldFile.getName().equalsIgnoreCase(file.getName())) {
                    try {
                        FileConfiguration oldConfig = YamlConfiguration.loadConfiguration(oldFile);
                        String oldLeaderStr = oldConfig.getString("leader");
                        if (oldLeaderStr != null && oldLeaderStr.equals(clan.getLeader().toString())) {
                            // The result of delete is not checked, so the log line below is
                            // written even if the file stays on disk.
                            oldFile.delete();
                            // Drops the cache entry so the next save resolves the path again; this
                            // save still writes to the file already chosen above.
                            clanFileCache.remove(clanKey);
                            plugin.getLogger().info("Deleted old clan file: " + oldFile.getName() + " (clan renamed to " + clan.getName() + ")");
                            // Only the first matching file is removed; any further file with the
                            // same leader stays.
                            break;
                        }
                    } catch (Exception e) {
                        // Ignore errors
                    }
                }
            }
        }
        
        // A fresh configuration is built and then written over the whole file, so any key not set
        // below, such as a house that was removed, disappears from the file.
        FileConfiguration config = new YamlConfiguration();
        
        // Basic info
        config.set("name", clan.getName());
        config.set("tag", clan.getTag());
        config.set("leader", clan.getLeader().toString());
        config.set("members", clan.getMembers().stream().map(UUID::toString).toList());
        config.set("moderators", clan.getModerators().stream().map(UUID::toString).toList());
        
        // House location (with world name from clan for persistence)
        if (clan.getHouseLocation() != null) {
            Location loc = clan.getHouseLocation();
            // When the house location has no loaded world, the world name kept on the clan is
            // written instead, so the house survives a save while its world is unloaded.
            config.set("house.world", loc.getWorld() != null ? loc.getWorld().getName() : clan.getHouseWorldName());
            config.set("house.x", loc.getX());
            config.set("house.y", loc.getY());
            config.set("house.z", loc.getZ());
            config.set("house.yaw", loc.getYaw());
            config.set("house.pitch", loc.getPitch());
        }
        
        // Coat of arms (serialize ItemStack properly)
        if (clan.getCoatOfArms() != null) {
            // ItemStack is configuration-serializable, so Bukkit writes it as a nested map that
            // getItemStack reads back in loadClan.
            config.set("coatOfArms", clan.getCoatOfArms());
        }
        
        // Clan armor (serialize ItemStack properly)
        if (clan.getClanHelmet() != null) config.set("armor.helmet", clan.getClanHelmet());
        if (clan.getClanChestplate() != null) config.set("armor.chestplate", clan.getClanChestplate());
        if (clan.getClanLeggings() != null) config.set("armor.leggings", clan.getClanLeggings());
        if (clan.getClanBoots() != null) config.set("armor.boots", clan.getClanBoots());
        if (clan.getClanOffhand() != null) config.set("armor.offhand", clan.getClanOffhand());
        
        // Clan storage (chest contents)
        ItemStack[] storageContents = clan.getStorageContents();
        if (storageContents != null) {
            // Null entries are kept so item positions are preserved
            config.set("storage", storageContents);
        }
        
        // Clan kit
        if (clan.getKitContents() != null) {
            // Kit contents and kit armor are written as lists and read back into fixed arrays of
            // 36 and 4 slots, so entries past those sizes are dropped on load.
            config.set("kit.contents", Arrays.asList(clan.getKitContents()));
        }
        if (clan.getKitArmor() != null) {
            config.set("kit.armor", Arrays.asList(clan.getKitArmor()));
        }
        
        // Stats
        config.set("balance", clan.getBalance());
        config.set("level", clan.getLevel());
        config.set("kills", clan.getKills());
        config.set("deaths", clan.getDeaths());
        // loadClan reads this key back as a section of upgrade name to integer level.
        config.set("upgrades", clan.getUpgrades());
        config.set("createdAt", clan.getCreatedAt());
        
        // Settings
        config.set("isOpen", clan.isOpen());
        config.set("friendlyFire", clan.isFriendlyFireEnabled());
        config.set("holograms", clan.isHologramsEnabled());
        config.set("armorEnabled", clan.isArmorEnabled());
        config.set("coatParticles", clan.isCoatParticlesEnabled());
        
        // Join requests
        config.set("joinRequests", clan.getJoinRequests().stream().map(UUID::toString).toList());
        
        // Save member permissions
        // Clear old permissions first to remove stale data
        config.set("member_permissions", null);
        // Each member's permission set becomes a list of keys, written at
        // "member_permissions.<uuid>"; an empty set writes an empty list, which loads back as an
        // empty set.
        for (Map.Entry<UUID, Set<ClanPermission>> entry : clan.getMemberPermissions().entrySet()) {
            List<String> permKeys = new ArrayList<>();
            for (ClanPermission perm : entry.getValue()) {
                permKeys.add(perm.getKey());
            }
            config.set("member_permissions." + entry.getKey().toString(), permKeys);
        }
        
        // Save member priorities
        // Clear old priorities first
        config.set("member_priorities", null);
        for (Map.Entry<UUID, Integer> entry : clan.getMemberPriorities().entrySet()) {
            // Written as "member_priorities.<uuid>: <int>", matching the section loadClan reads.
            config.set("member_priorities." + entry.getKey().toString(), entry.getValue());
        }
        // Save invitations
        List<String> invitationsList = new ArrayList<>();
        for (UUID invitedPlayer : clan.getInvitations()) {
            invitationsList.add(invitedPlayer.toString());
        }
        // Always written, even as an empty list, so an older invitation list in the file never
        // survives a save.
        config.set("invitations", invitationsList);
        
        // Save raid system data
        config.set("raidPoints", clan.getRaidPoints());
        config.set("totalRaids", clan.getTotalRaids());
        config.set("raidFirstPlaces", clan.getRaidFirstPlaces());
        config.set("raidSecondPlaces", clan.getRaidSecondPlaces());
        config.set("raidThirdPlaces", clan.getRaidThirdPlaces());
        config.set("totalRaidKills", clan.getTotalRaidKills());
        config.set("totalRaidPoints", clan.getTotalRaidPoints());
        config.set("totalRaidWaves", clan.getTotalRaidWaves());
        config.set("maxRaidWave", clan.getMaxRaidWave());
        
        // Save member data (rank, contributions, kills/deaths, online time, join time)
        Map<UUID, ClanMember> members = plugin.getClanManager().getClanMembers(clan.getName());
        if (members != null && !members.isEmpty()) {
            for (Map.Entry<UUID, ClanMember> entry : members.entrySet()) {
                String memberPath = "members_data." + entry.getKey().toString();
                ClanMember member = entry.getValue();
                config.set(memberPath + ".onlineTime", member.getOnlineTime());
                config.set(memberPath + ".contributedMoney", member.getContributedMoney());
                config.set(memberPath + ".withdrawnMoney", member.getWithdrawnMoney());
                // Stored per member under members_data, apart from the clan-wide kill and death
                // counts written above.
                config.set(memberPath + ".kills", member.getKills()); // Member-specific kills (separate from clan kills)
                config.set(memberPath + ".deaths", member.getDeaths()); // Member-specific deaths
                config.set(memberPath + ".rank", member.getRank());
                config.set(memberPath + ".joinedAt", member.getJoinedAt()); // Join timestamp
            }
        }
        
        // Save quest progress
        Map<Integer, Integer> questProgress = plugin.getQuestManager().getQuestProgress(clan.getName());
        if (questProgress != null && !questProgress.isEmpty()) {
            for (Map.Entry<Integer, Integer> entry : questProgress.entrySet()) {
                config.set("quest_progress." + entry.getKey(), entry.getValue());
            }
        }
        
        try {
            // A failed write is logged and the save ends; it is not retried.
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Error saving clan " + clan.getName() + ": " + e.getMessage());
        }
    }
    
    /**
     * Load a clan from YAML configuration
     */
    private Clan loadClan(FileConfiguration config) {
        // Any exception not caught by an inner handler ends up here, so the whole clan is skipped
        // rather than loaded in part.
        try {
            String name = config.getString("name");
            String tag = config.getString("tag");
            // A missing or malformed leader makes UUID.fromString throw, so a file without a valid
            // leader never yields a clan.
            UUID leader = UUID.fromString(config.getString("leader"));
            
            Clan clan = new Clan(name, tag, leader);
            
            // Load members
            for (String memberStr : config.getStringList("members")) {
                // Members and moderators have no per-entry handler: one malformed UUID in either
                // list drops the whole clan.
                clan.addMember(UUID.fromString(memberStr));
            }
            
            // Load moderators
            for (String modStr : config.getStringList("moderators")) {
                clan.addModerator(UUID.fromString(modStr));
            }
            
            // Load house location (with world name)
            if (config.contains("house")) {
                String worldName = config.getString("house.world");
                double x = config.getDouble("house.x");
                double y = config.getDouble("house.y");
                double z = config.getDouble("house.z");
                float yaw = (float) config.getDouble("house.yaw");
                float pitch = (float) config.getDouble("house.pitch");
                
                // Always store world name for future reference
                clan.setHouseWorldName(worldName);
                
                // Try to get world
                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    // World might not be loaded yet: load it when its folder exists, never generate a new one
                    if (new File(Bukkit.getWorldContainer(), worldName).isDirectory()) {
                        // createWorld is reached only when a folder with that name already exists
                        // in the world container, so a missing world is loaded from disk but never
                        // generated.
                        world = Bukkit.createWorld(new WorldCreator(worldName));
                    }
                    if (world == null) {
                        plugin.getLogger().warning("Clan house world '" + worldName + "' not found! " +
                            "House location will not be loaded.");
                    }
                }
                
                // Only set location if world exists
                if (world != null) {
                    // Without a loaded world the clan keeps its house world name but has no house
                    // location.
                    clan.setHouseLocation(new Location(world, x, y, z, yaw, pitch));
                }
            }
            
            // Load coat of arms (deserialize ItemStack properly)
            if (config.contains("coatOfArms")) {
                // getItemStack returns null when the value is not an item, which leaves the coat
                // of arms unset.
                clan.setCoatOfArms(config.getItemStack("coatOfArms"));
            }
            
            // Load clan armor (deserialize ItemStack properly)
            if (config.contains("armor.helmet")) {
                clan.setClanHelmet(config.getItemStack("armor.helmet"));
            }
            if (config.contains("armor.chestplate")) {
                clan.setClanChestplate(config.getItemStack("armor.chestplate"));
            }
            if (config.contains("armor.leggings")) {
                clan.setClanLeggings(config.getItemStack("armor.leggings"));
            }
            if (config.contains("armor.boots")) {
                clan.setClanBoots(config.getItemStack("armor.boots"));
            }
            if (config.contains("armor.offhand")) {
                clan.setClanOffhand(config.getItemStack("armor.offhand"));
            }
            
            // Load clan storage (deserialize ItemStack array properly)
            if (config.contains("storage")) {
                // The list is read by position; slots saved as null come back as null.
                List<ItemStack> storageList = (List<ItemStack>) config.getList("storage");
                if (storageList != null) {
                    // A saved list longer than 54 is cut at 54, and a shorter one is padded with
                    // nulls: a 27-entry list fills slots 0 to 26 and leaves 27 to 53 empty.
                    ItemStack[] storageArray = new ItemStack[54]; // Standard double chest size
                    for (int i = 0; i < Math.min(storageList.size(), 54); i++) {
                        ItemStack item = storageList.get(i);
                        storageArray[i] = item; // Can be null, which is fine - preserves slot positions
                    }
                    clan.setStorageContents(storageArray);
                }
            }
            
            // Load clan kit
            if (config.contains("kit.contents")) {
                List<ItemStack> kitList = (List<ItemStack>) config.getList("kit.contents");
                if (kitList != null) {
                    // Same positional rebuild for the kit with 36 slots; null entries are skipped,
                    // so those slots stay empty.
                    ItemStack[] kitArray = new ItemStack[36];
                    for (int i = 0; i < Math.min(kitList.size(), 36); i++) {
                        ItemStack item = kitList.get(i);
                        if (item != null) {
                            kitArray[i] = item;
                        }
                    }
                    clan.setKitContents(kitArray);
                }
            }
            if (config.contains("kit.armor")) {
                List<ItemStack> armorList = (List<ItemStack>) config.getList("kit.armor");
                if (armorList != null) {
                    // Kit armor uses four slots; extra entries are dropped.
                    ItemStack[] armorArray = new ItemStack[4];
                    for (int i = 0; i < Math.min(armorList.size(), 4); i++) {
                        ItemStack item = armorList.get(i);
                        if (item != null) {
                            armorArray[i] = item;
                        }
                    }
                    clan.setKitArmor(armorArray);
                }
            }
            
            // Load stats
            clan.setBalance(config.getDouble("balance"));
            clan.setLevel(config.getInt("level"));
            clan.setKills(config.getInt("kills"));
            clan.setDeaths(config.getInt("deaths"));
            
            // Load raid system data
            clan.setRaidPoints(config.getInt("raidPoints", 0));
            clan.setTotalRaids(config.getInt("totalRaids", 0));
            clan.setRaidFirstPlaces(config.getInt("raidFirstPlaces", 0));
            clan.setRaidSecondPlaces(config.getInt("raidSecondPlaces", 0));
            clan.setRaidThirdPlaces(config.getInt("raidThirdPlaces", 0));
            clan.setTotalRaidKills(config.getInt("totalRaidKills", 0));
            clan.setTotalRaidPoints(config.getInt("totalRaidPoints", 0));
            // totalRaidPoints is never lower than the current raidPoints
            if (clan.getTotalRaidPoints() < clan.getRaidPoints()) {
                // Example: raidPoints 120 with totalRaidPoints 80 in the file loads
                // totalRaidPoints as 120.
                clan.setTotalRaidPoints(clan.getRaidPoints());
            }
            clan.setTotalRaidWaves(config.getInt("totalRaidWaves", 0));
            clan.setMaxRaidWave(config.getInt("maxRaidWave", 0));
            
            // Load settings
            clan.setOpen(config.getBoolean("isOpen", true));
            clan.setFriendlyFireEnabled(config.getBoolean("friendlyFire", false));
            clan.setHologramsEnabled(config.getBoolean("holograms", true));
            // Try new key first, then legacy key for backwards compatibility
            clan.setArmorEnabled(config.getBoolean("armorEnabled", config.getBoolean("armor", true)));
            clan.setCoatParticlesEnabled(config.getBoolean("coatParticles", false));
            
            // Load join requests (with error handling)
            if (config.contains("joinRequests")) {
                // Unlike members, each join request and invitation has its own handler, so one
                // malformed UUID is logged and skipped without dropping the clan.
                for (String requestIdStr : config.getStringList("joinRequests")) {
                    try {
                        UUID requestId = UUID.fromString(requestIdStr);
                        clan.addJoinRequest(requestId);
                    } catch (Exception e) {
                        plugin.getLogger().warning("Error loading join request: " + e.getMessage());
                    }
                }
            }
            
            // Load invitations (with error handling)
            if (config.contains("invitations")) {
                for (String invitationIdStr : config.getStringList("invitations")) {
                    try {
                        UUID invitationId = UUID.fromString(invitationIdStr);
                        clan.addInvitation(invitationId);
                    } catch (Exception e) {
                        plugin.getLogger().warning("Error loading invitation: " + e.getMessage());
                    }
                }
            }
            
            // Load member permissions
            if (config.contains("member_permissions")) {
                ConfigurationSection permSection = config.getConfigurationSection("member_permissions");
                if (permSection != null) {
                    for (String uuidStr : permSection.getKeys(false)) {
                        try {
                            UUID memberUuid = UUID.fromString(uuidStr);
                            Set<ClanPermission> perms = new HashSet<>();
                            
                            List<String> permKeys = permSection.getStringList(uuidStr);
                            for (String permKey : permKeys) {
                                // Keys that fromKey does not recognize are silently dropped, so a
                                // member can load with fewer permissions than the file lists.
                                ClanPermission perm = ClanPermission.fromKey(permKey);
                                if (perm != null) {
                                    perms.add(perm);
                                }
                            }
                            
                            // A member whose section key is not a valid UUID is skipped without a
                            // log entry.
                            clan.setPermissionsFor(memberUuid, perms);
                        } catch (Exception e) {
                            // Skip invalid UUID
                        }
                    }
                }
            }
            
            // Load member priorities
            if (config.contains("member_priorities")) {
                ConfigurationSection priSection = config.getConfigurationSection("member_priorities");
                if (priSection != null) {
                    for (String uuidStr : priSection.getKeys(false)) {
                        try {
                            UUID memberUuid = UUID.fromString(uuidStr);
                            // A priority that is not an integer reads as 0.
                            int priority = priSection.getInt(uuidStr, 0);
                            clan.setPriorityFor(memberUuid, priority);
                        } catch (Exception e) {
                            // Skip invalid UUID
                        }
                    }
                }
            }
            
            // Load upgrades
            if (config.contains("upgrades")) {
                // If "upgrades" exists but is not a section, getConfigurationSection returns null
                // and the resulting exception drops the whole clan.
                for (String key : config.getConfigurationSection("upgrades").getKeys(false)) {
                    clan.setUpgradeLevel(key, config.getInt("upgrades." + key));
                }
            }
            
            // Load member data (rank, contributions, kills/deaths, etc.)
            // The clan is registered first, as getOrCreateClanMember only finds registered clans.
            plugin.getClanManager().loadClan(clan);
            if (config.contains("members_data")) {
                for (String memberIdStr : config.getConfigurationSection("members_data").getKeys(false)) {
                    try {
                        UUID memberId = UUID.fromString(memberIdStr);
                        String memberPath = "members_data." + memberIdStr;
                        // Values are parsed into a temporary member first and then copied onto the
                        // instance the clan manager holds.
                        ClanMember member = new ClanMember(memberId);
                        member.setOnlineTime(config.getLong(memberPath + ".onlineTime", 0L));
                        member.setContributedMoney(config.getDouble(memberPath + ".contributedMoney", 0.0));
                        member.setWithdrawnMoney(config.getDouble(memberPath + ".withdrawnMoney", 0.0));
                        member.setKills(config.getInt(memberPath + ".kills", 0));
                        member.setDeaths(config.getInt(memberPath + ".deaths", 0));
                        // Load rank
                        member.setRankFromString(config.getString(memberPath + ".rank", "NOVICE"));
                        // Load joinedAt (with fallback to current time if missing)
                        member.setJoinedAt(config.getLong(memberPath + ".joinedAt", System.currentTimeMillis()));
                        
                        // Update or create clan member data in ClanManager
                        ClanMember existing = plugin.getClanManager().getOrCreateClanMember(clan.getName(), memberId);
                        if (existing != null) {
                            existing.setOnlineTime(member.getOnlineTime());
                            existing.setContributedMoney(member.getContributedMoney());
                            existing.setWithdrawnMoney(member.getWithdrawnMoney());
                            existing.setKills(member.getKills());
                            existing.setDeaths(member.getDeaths());
                            existing.setRank(member.getRank());
                            existing.setJoinedAt(member.getJoinedAt());
                        }
                    } catch (Exception e) {
                        // A bad member entry is logged and skipped; other members still load.
                        plugin.getLogger().warning("Error loading member data for " + memberIdStr + ": " + e.getMessage());
                    }
                }
            }
            
            // Load quest progress
            if (config.contains("quest_progress")) {
                Map<Integer, Integer> questProgress = new HashMap<>();
                for (String key : config.getConfigurationSection("quest_progress").getKeys(false)) {
                    try {
                        // Section keys must be integers; a non-numeric key is logged and skipped.
                        int questIndex = Integer.parseInt(key);
                        int progress = config.getInt("quest_progress." + key);
                        questProgress.put(questIndex, progress);
                    } catch (Exception e) {
                        plugin.getLogger().warning("Error loading quest progress: " + e.getMessage());
                    }
                }
                // Called whenever the section exists, even if every key failed and the map is
                // empty.
                plugin.getQuestManager().loadQuestProgress(clan.getName(), questProgress);
            }
            
            // The same object was already handed to the clan manager above, so a caller that
            // registers it again is passing an instance the manager already holds.
            return clan;
        } catch (Exception e) {
            plugin.getLogger().severe("Error loading clan: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Delete a clan file
     */
    public synchronized void deleteClan(String clanName) {
        // Remove from cache first
        clanFileCache.remove(clanName.toLowerCase());
        
        // The direct path uses the name's original case; on a case-sensitive file system a file
        // saved under a different case is not found here.
        File file = getClanFileSafe(clanName);
        if (file != null && file.exists()) {
            // The result of delete is not checked, and the method returns either way.
            file.delete();
            return;
        }
        if (file == null) {
            plugin.getLogger().warning("Blocked delete: invalid clan name (path traversal?): " + clanName);
            // A name that fails the path checks deletes nothing, not even a file found by leader.
            return;
        }
        // Fallback: if file was renamed, find by leader
        Clan clan = plugin.getClanManager().getClan(clanName);
        if (clan != null) {
            UUID leaderId = clan.getLeader();
            File[] clanFiles = clansFolder.listFiles((dir, name) -> name.endsWith(".yml"));
            if (clanFiles != null) {
                for (File clanFile : clanFiles) {
                    try {
                        FileConfiguration config = YamlConfiguration.loadConfiguration(clanFile);
                        String leaderStr = config.getString("leader");
                        // As in saveClanSync, the file is matched by leader UUID, and only the
                        // first match is deleted.
                        if (leaderStr != null && leaderStr.equals(leaderId.toString())) {
                            clanFile.delete();
                            plugin.getLogger().info("Deleted clan file by leader UUID: " + clanFile.getName() + " (clan: " + clanName + ")");
                            break;
                        }
                    } catch (Exception ignored) {}
                }
            }
        }
    }
}
