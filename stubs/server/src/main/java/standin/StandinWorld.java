// Stand-in for Paper's World: a flat world (stone up to y=64, air above, changed blocks kept in a map) holding
// entities as plain data; sounds, particles and explosions do nothing.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Changed blocks are stored under "x,y,z" string keys, and every Block is a view that reads and
 * writes that map, so two Block objects at one position see the same changes. Unlike Paper,
 * getHighestBlockYAt scans every stored block on each call instead of reading loaded terrain.
 */
final class StandinWorld implements World {
    static final int GROUND = 64;

    private final StandinServer server;
    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    StandinWorld(StandinServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    Material typeAt(int x, int y, int z) {
        Material type = blocks.get(x + "," + y + "," + z);
        return type != null ? type : y <= GROUND ? Material.STONE : Material.AIR;
    }

    void setType(int x, int y, int z, Material type) {
        blocks.put(x + "," + y + "," + z, type);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandinBlock(x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        int top = GROUND;
        for (Map.Entry<String, Material> entry : blocks.entrySet()) {
            String[] pos = entry.getKey().split(",");
            if (Integer.parseInt(pos[0]) == x && Integer.parseInt(pos[2]) == z && !entry.getValue().isAir()) {
                top = Math.max(top, Integer.parseInt(pos[1]));
            }
        }
        while (top > -64 && typeAt(x, top, z).isAir()) {
            top--;
        }
        return top;
    }

    @Override
    public int getHighestBlockYAt(Location location) {
        return getHighestBlockYAt(location.getBlockX(), location.getBlockZ());
    }

    /** Live entities of this world, players first. */
    @Override
    public List<Entity> getEntities() {
        List<Entity> result = new ArrayList<>(getPlayers());
        for (Entity entity : entities) {
            if (!entity.isDead()) {
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> result = new ArrayList<>();
        for (StandinPlayer player : server.onlinePlayers()) {
            if (player.getWorld() == this) {
                result.add(player);
            }
        }
        return result;
    }

    void add(Entity entity) {
        entities.add(entity);
    }

    void remove(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return StandinEntity.spawn(server, location, type);
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        for (EntityType type : EntityType.values()) {
            if (type.getEntityClass() == clazz) {
                return clazz.cast(StandinEntity.spawn(server, location, type));
            }
        }
        throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Drops at the exact location given, whereas Paper's dropItemNaturally adds a small random
        // offset.
        Item entity = (Item) StandinEntity.spawn(server, location, EntityType.ITEM);
        entity.setItemStack(item.clone());
        return entity;
    }

    @Override
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks) {
        // Always false and changes no blocks, whereas Paper creates the explosion and reports
        // whether it happened.
        return false;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }

    /** A block position of this world; its type is read from and written to the world's block map. */
    private final class StandinBlock implements Block {
        private final int x;
        private final int y;
        private final int z;

        StandinBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Block getRelative(int modX, int modY, int modZ) {
            return new StandinBlock(x + modX, y + modY, z + modZ);
        }

        @Override
        public Block getRelative(BlockFace face) {
            return getRelative(face.getModX(), face.getModY(), face.getModZ());
        }

        @Override
        public Material getType() {
            return typeAt(x, y, z);
        }

        @Override
        public void setType(Material type) {
            StandinWorld.this.setType(x, y, z, type);
        }

        @Override
        public BlockState getState() {
            Material type = getType();
            return new BlockState() {
                @Override
                public Material getType() {
                    return type;
                }
            };
        }

        @Override
        public World getWorld() {
            return StandinWorld.this;
        }

        @Override
        public Location getLocation() {
            return new Location(StandinWorld.this, x, y, z);
        }

        @Override
        public boolean isLiquid() {
            return getType() == Material.WATER || getType() == Material.LAVA;
        }

        @Override
        public boolean isPassable() {
            return !getType().isSolid();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof StandinBlock b && b.getWorld() == getWorld() && b.x == x && b.y == y && b.z == z;
        }

        @Override
        public int hashCode() {
            return (x * 31 + y) * 31 + z;
        }

        @Override
        public String toString() {
            return "Block{" + name + "," + x + "," + y + "," + z + "=" + getType() + "}";
        }
    }
}
