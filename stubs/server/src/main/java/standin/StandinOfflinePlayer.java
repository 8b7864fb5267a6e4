// Stand-in for Paper's offline player: a name and UUID the server has never seen online.
package standin;

import org.bukkit.OfflinePlayer;

import java.util.UUID;

record StandinOfflinePlayer(String name, UUID uuid) implements OfflinePlayer {
    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean hasPlayedBefore() {
        return false;
    }
}
