// Stand-in for Paper's org.bukkit.permissions.Permissible (only what the plugin calls).
package org.bukkit.permissions;

import java.util.Set;

public interface Permissible extends ServerOperator {

    boolean hasPermission(String name);

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
