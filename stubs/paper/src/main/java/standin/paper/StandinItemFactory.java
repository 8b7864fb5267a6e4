// Stand-in server's ItemFactory: hands out the meta kind each material carries (skull, leather armour, plain).
package standin.paper;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public final class StandinItemFactory implements ItemFactory {

    public static final StandinItemFactory INSTANCE = new StandinItemFactory();

    private StandinItemFactory() {
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material == null || material.isAir()) {
            return null;
        }
        return switch (material) {
            case PLAYER_HEAD -> new StandinSkullMeta();
            case LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS -> new StandinLeatherArmorMeta();
            // Every other material, potions and books included, gets plain meta here, unlike
            // Paper, which gives those materials their own meta kinds.
            default -> new StandinItemMeta();
        };
    }

    @Override
    public boolean isApplicable(ItemMeta meta, Material material) {
        return material != null && !material.isAir() && meta instanceof StandinItemMeta;
    }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        boolean empty1 = meta1 == null || ((StandinItemMeta) meta1).isEmpty();
        boolean empty2 = meta2 == null || ((StandinItemMeta) meta2).isEmpty();
        if (empty1 || empty2) {
            return empty1 && empty2;
        }
        return meta1.equals(meta2);
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        ItemMeta target = getItemMeta(material);
        if (target == null) {
            return null;
        }
        if (target.getClass() == meta.getClass()) {
            return meta.clone();
        }
        ((StandinItemMeta) target).copyFrom((StandinItemMeta) meta);
        return target;
    }
}
