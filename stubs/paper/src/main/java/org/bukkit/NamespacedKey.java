// Stand-in for Paper's org.bukkit.NamespacedKey.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {

    public static final String MINECRAFT = "minecraft";

    private static final Pattern VALID_NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !VALID_NAMESPACE.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (key == null || !VALID_KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    public static NamespacedKey fromString(String string) {
        // Null or empty input gives null in this stub, whereas Bukkit rejects it with
        // IllegalArgumentException.
        if (string == null || string.isEmpty()) {
            return null;
        }
        String[] parts = string.split(":", 3);
        try {
            if (parts.length == 1) {
                return minecraft(parts[0]);
            }
            if (parts.length == 2) {
                return new NamespacedKey(parts[0].isEmpty() ? MINECRAFT : parts[0], parts[1]);
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int hashCode() {
        return 47 * (47 * 7 + namespace.hashCode()) + key.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NamespacedKey other)) {
            return false;
        }
        return namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
