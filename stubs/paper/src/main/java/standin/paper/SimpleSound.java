// Stand-in server's value behind each org.bukkit.Sound constant.
package standin.paper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;

public final class SimpleSound implements Sound {

    private static final Map<String, Sound> BY_NAME = new ConcurrentHashMap<>();

    private final String name;
    private final NamespacedKey key;

    private SimpleSound(String name, String key) {
        this.name = name;
        this.key = NamespacedKey.minecraft(key);
    }

    public static Sound of(String name, String key) {
        return BY_NAME.computeIfAbsent(name, n -> new SimpleSound(n, key));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return name;
    }
}
