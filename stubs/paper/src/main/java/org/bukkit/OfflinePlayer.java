// Stand-in for Paper's org.bukkit.OfflinePlayer (only what the plugin calls).
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean hasPlayedBefore();
}
