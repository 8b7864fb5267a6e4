// Stand-in for Paper's org.bukkit.Material (vanilla names: only those the plugin, its config, the stand-in server and
// the tests name).
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;

public enum Material implements Keyed {
    AIR(true, false, false, false, 64),
    ANVIL(true, true, false, true, 64),
    ARROW(false, false, false, true, 64),
    BARRIER(true, true, false, true, 64),
    BEACON(true, true, false, true, 64),
    BEETROOTS(true, false, false, false, 64),
    BLACK_DYE(false, false, false, true, 64),
    BLAZE_POWDER(false, false, false, true, 64),
    BOOK(false, false, false, true, 64),
    BREAD(false, false, true, true, 64),
    BREWING_STAND(true, true, false, true, 64),
    CARROTS(true, false, false, false, 64),
    CAVE_AIR(true, false, false, false, 64),
    CHEST(true, true, false, true, 64),
    COCOA(true, false, false, false, 64),
    COD(false, false, true, true, 64),
    COMPARATOR(true, false, false, true, 64),
    COMPASS(false, false, false, true, 64),
    COPPER_BLOCK(true, true, false, true, 64),
    DIAMOND(false, false, false, true, 64),
    DIAMOND_CHESTPLATE(false, false, false, true, 1),
    DIAMOND_HELMET(false, false, false, true, 1),
    DIAMOND_SWORD(false, false, false, true, 1),
    DIRT(true, true, false, true, 64),
    ELYTRA(false, false, false, true, 1),
    EMERALD(false, false, false, true, 64),
    EMERALD_BLOCK(true, true, false, true, 64),
    ENCHANTED_BOOK(false, false, false, true, 1),
    ENCHANTING_TABLE(true, true, false, true, 64),
    ENDER_CHEST(true, true, false, true, 64),
    ENDER_EYE(false, false, false, true, 64),
    ENDER_PEARL(false, false, false, true, 16),
    EXPERIENCE_BOTTLE(false, false, false, true, 64),
    FEATHER(false, false, false, true, 64),
    GLASS(true, true, false, true, 64),
    GLISTERING_MELON_SLICE(false, false, false, true, 64),
    GLOWSTONE_DUST(false, false, false, true, 64),
    GOLDEN_APPLE(false, false, true, true, 64),
    GOLDEN_AXE(false, false, false, true, 1),
    GOLDEN_HELMET(false, false, false, true, 1),
    GOLDEN_SWORD(false, false, false, true, 1),
    GOLD_BLOCK(true, true, false, true, 64),
    GOLD_INGOT(false, false, false, true, 64),
    GRAY_STAINED_GLASS_PANE(true, true, false, true, 64),
    HOPPER(true, true, false, true, 64),
    IRON_BLOCK(true, true, false, true, 64),
    IRON_BOOTS(false, false, false, true, 1),
    IRON_CHESTPLATE(false, false, false, true, 1),
    IRON_DOOR(true, true, false, true, 64),
    IRON_INGOT(false, false, false, true, 64),
    IRON_SWORD(false, false, false, true, 1),
    ITEM_FRAME(false, false, false, true, 64),
    LAVA(true, false, false, false, 64),
    LAVA_BUCKET(false, false, false, true, 1),
    LEATHER(false, false, false, true, 64),
    LEATHER_BOOTS(false, false, false, true, 1),
    LEATHER_CHESTPLATE(false, false, false, true, 1),
    LEATHER_HELMET(false, false, false, true, 1),
    LEATHER_LEGGINGS(false, false, false, true, 1),
    LIGHT_BLUE_STAINED_GLASS_PANE(true, true, false, true, 64),
    LIME_DYE(false, false, false, true, 64),
    LIME_STAINED_GLASS_PANE(true, true, false, true, 64),
    LIME_TERRACOTTA(true, true, false, true, 64),
    LODESTONE(true, true, false, true, 64),
    MAP(false, false, false, true, 64),
    MELON_STEM(true, false, false, false, 64),
    NAME_TAG(false, false, false, true, 64),
    NETHERITE_SWORD(false, false, false, true, 1),
    NETHER_STAR(false, false, false, true, 64),
    NETHER_WART(true, false, false, true, 64),
    OAK_SIGN(true, false, false, true, 16),
    OBSIDIAN(true, true, false, true, 64),
    ORANGE_DYE(false, false, false, true, 64),
    PAPER(false, false, false, true, 64),
    PINK_STAINED_GLASS_PANE(true, true, false, true, 64),
    PITCHER_CROP(true, false, false, false, 64),
    PLAYER_HEAD(true, true, false, true, 64),
    POTATOES(true, false, false, false, 64),
    POTION(false, false, false, true, 1),
    PUMPKIN_STEM(true, false, false, false, 64),
    PURPLE_STAINED_GLASS_PANE(true, true, false, true, 64),
    REDSTONE_BLOCK(true, true, false, true, 64),
    RED_DYE(false, false, false, true, 64),
    RED_STAINED_GLASS_PANE(true, true, false, true, 64),
    RED_TERRACOTTA(true, true, false, true, 64),
    SHEARS(false, false, false, true, 1),
    SHIELD(false, false, false, true, 1),
    STONE(true, true, false, true, 64),
    SWEET_BERRY_BUSH(true, false, false, false, 64),
    TNT(true, true, false, true, 64),
    TORCHFLOWER_CROP(true, false, false, false, 64),
    VOID_AIR(true, false, false, false, 64),
    WATER(true, false, false, false, 64),
    WHEAT(true, false, false, true, 64),
    WHITE_BANNER(true, false, false, true, 16),
    WHITE_STAINED_GLASS_PANE(true, true, false, true, 64),
    WRITABLE_BOOK(false, false, false, true, 1),
    YELLOW_BANNER(true, false, false, true, 16),
    YELLOW_DYE(false, false, false, true, 64);

    private final boolean block;
    private final boolean solid;
    private final boolean edible;
    private final boolean item;
    private final int maxStack;
    private final NamespacedKey key;

    Material(boolean block, boolean solid, boolean edible, boolean item, int maxStack) {
        this.block = block;
        this.solid = solid;
        this.edible = edible;
        this.item = item;
        this.maxStack = maxStack;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isEdible() {
        return edible;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public String getTranslationKey() {
        return (block ? "block." : "item.") + key.getNamespace() + "." + key.getKey();
    }

    public BlockData createBlockData() {
        if (!block) {
            throw new IllegalArgumentException("Not a block type: " + this);
        }
        return new SimpleBlockData(this);
    }

    public static Material getMaterial(String name) {
        if (name == null) {
            return null;
        }
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private record SimpleBlockData(Material material) implements BlockData {

        /**
         * This stub returns the same instance, whereas Bukkit's clone returns a separate copy.
         */
        @Override
        public BlockData clone() {
            return this;
        }
    }
}
