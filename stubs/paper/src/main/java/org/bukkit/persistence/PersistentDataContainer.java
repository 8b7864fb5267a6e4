// Stand-in for Paper's org.bukkit.persistence.PersistentDataContainer (only what the plugin calls).
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    boolean isEmpty();
}
