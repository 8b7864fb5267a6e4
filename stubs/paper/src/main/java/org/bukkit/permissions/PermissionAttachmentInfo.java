// Stand-in for Paper's org.bukkit.permissions.PermissionAttachmentInfo (attachment omitted: never read).
package org.bukkit.permissions;

public class PermissionAttachmentInfo {

    private final String permission;
    private final boolean value;

    /**
     * Drops the permissible and checks nothing for null, whereas Paper keeps it and rejects nulls.
     */
    public PermissionAttachmentInfo(Permissible permissible, String permission, boolean value) {
        this.permission = permission;
        this.value = value;
    }

    public String getPermission() {
        return permission;
    }

    public boolean getValue() {
        return value;
    }
}
