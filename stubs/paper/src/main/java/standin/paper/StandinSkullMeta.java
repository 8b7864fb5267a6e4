// Stand-in server's SkullMeta: the owning player (kept by reference, saved as UUID and name).
package standin.paper;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.inventory.meta.SkullMeta;

@SerializableAs("ItemMeta")
public class StandinSkullMeta extends StandinItemMeta implements SkullMeta {

    private OfflinePlayer owner;
    private UUID ownerId;
    private String ownerName;

    @Override
    protected String metaType() {
        return "SKULL";
    }

    @Override
    void copyFrom(StandinItemMeta other) {
        super.copyFrom(other);
        if (other instanceof StandinSkullMeta skull) {
            owner = skull.owner;
            ownerId = skull.ownerId;
            ownerName = skull.ownerName;
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && ownerId == null;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        if (owner == null && ownerId != null) {
            // With no server running, the owner becomes a detached record built from the saved
            // UUID and name, which always reports offline and having played before; Paper's meta
            // looks the player up through the server.
            owner = Bukkit.getServer() != null ? Bukkit.getOfflinePlayer(ownerId)
                    : new DetachedOfflinePlayer(ownerId, ownerName);
        }
        return owner;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.getUniqueId();
        this.ownerName = owner == null ? null : owner.getName();
        return true;
    }

    @Override
    public StandinSkullMeta clone() {
        return (StandinSkullMeta) super.clone();
    }

    @Override
    protected void serializeExtra(Map<String, Object> map) {
        if (ownerId != null) {
            map.put("skull-owner", ownerId.toString());
            if (ownerName != null) {
                map.put("skull-owner-name", ownerName);
            }
        }
    }

    @Override
    protected void deserializeExtra(Map<String, Object> map) {
        if (map.get("skull-owner") != null) {
            ownerId = UUID.fromString(String.valueOf(map.get("skull-owner")));
            ownerName = map.get("skull-owner-name") == null ? null : String.valueOf(map.get("skull-owner-name"));
        }
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(ownerId, ((StandinSkullMeta) obj).ownerId);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(ownerId);
    }

    private record DetachedOfflinePlayer(UUID getUniqueId, String getName) implements OfflinePlayer {

        @Override
        public boolean isOnline() {
            return false;
        }

        @Override
        public boolean hasPlayedBefore() {
            return true;
        }
    }
}
