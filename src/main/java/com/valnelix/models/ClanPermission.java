/*
 * Lists the actions a clan member can be granted, each paired with a lowercase key and a Bukkit
 * Material used as its icon. The key builds the language-file paths for the permission's name and
 * description and is the string fromKey matches to turn text back into a constant.
 */
package com.valnelix.models;

import org.bukkit.Material;

public enum ClanPermission {
    TREASURY_DEPOSIT("treasury_deposit", Material.EMERALD_BLOCK),
    TREASURY_WITHDRAW("treasury_withdraw", Material.REDSTONE_BLOCK),
    SET_HOME("set_home", Material.LODESTONE),
    TELEPORT_HOME("teleport_home", Material.ENDER_PEARL),
    DELETE_HOME("delete_home", Material.TNT),
    ACCESS_STORAGE("access_storage", Material.CHEST),
    MANAGE_INVITATIONS("manage_invitations", Material.PAPER),
    MANAGE_REQUESTS("manage_requests", Material.WRITABLE_BOOK),
    START_RAID("start_raid", Material.BEACON),
    KICK_MEMBER("kick_member", Material.IRON_BOOTS),
    EDIT_PERMISSIONS("edit_permissions", Material.COMPARATOR),
    UPGRADE_CLAN("upgrade_clan", Material.ENCHANTING_TABLE),
    CHANGE_COAT_OF_ARMS("change_coat_of_arms", Material.ITEM_FRAME),
    CHANGE_NAME("change_name", Material.NAME_TAG),
    CHANGE_OPEN_CLOSED("change_open_closed", Material.IRON_DOOR),
    CHANGE_ARMOR("change_armor", Material.DIAMOND_CHESTPLATE),
    CHANGE_PVP("change_pvp", Material.DIAMOND_SWORD),
    CHANGE_TAG("change_tag", Material.YELLOW_BANNER),
    TOGGLE_HOLOGRAMS("toggle_holograms", Material.GLASS),
    EDIT_PRIORITY("edit_priority", Material.EXPERIENCE_BOTTLE);
    
    /**
     * Changing a key changes both its language paths and the text fromKey accepts for it.
     */
    private final String key;
    private final Material icon;
    
    ClanPermission(String key, Material icon) {
        this.key = key;
        this.icon = icon;
    }
    
    public String getKey() {
        return key;
    }
    
    public Material getIcon() {
        return icon;
    }
    
    /**
     * For UPGRADE_CLAN this yields "permissions.upgrade_clan.name".
     */
    public String getLangNameKey() {
        return "permissions." + key + ".name";
    }
    
    public String getLangDescKey() {
        return "permissions." + key + ".description";
    }
    
    /**
     * Linear scan with an exact, case-sensitive match; an unknown or null key returns null instead
     * of throwing.
     */
    public static ClanPermission fromKey(String key) {
        for (ClanPermission p : values()) {
            if (p.key.equals(key)) {
                return p;
            }
        }
        return null;
    }
}
