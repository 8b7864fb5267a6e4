// Stand-in for Paper's org.bukkit.entity.EntityType (vanilla names: only those the plugin, its config, the stand-in
// server and the tests name, and WOLF for the console line tame).
package org.bukkit.entity;

import java.util.Locale;

/**
 * getEntityClass gives the broad interfaces listed here, such as Monster, Animals, Mob or
 * Tameable, whereas Paper names each type's own interface, such as Zombie or Wolf.
 */
public enum EntityType {
    ARMOR_STAND(ArmorStand.class, true),
    ARROW(Projectile.class, false),
    BLAZE(Monster.class, true),
    BLOCK_DISPLAY(BlockDisplay.class, false),
    CAVE_SPIDER(Monster.class, true),
    COW(Animals.class, true),
    CREEPER(Monster.class, true),
    DROWNED(Monster.class, true),
    ELDER_GUARDIAN(Monster.class, true),
    ENDERMAN(Monster.class, true),
    EVOKER(Monster.class, true),
    FISHING_BOBBER(FishHook.class, false),
    GHAST(Mob.class, true),
    HOGLIN(Animals.class, true),
    HUSK(Monster.class, true),
    INTERACTION(Interaction.class, false),
    ITEM(Item.class, false),
    ITEM_DISPLAY(ItemDisplay.class, false),
    MAGMA_CUBE(Mob.class, true),
    PIGLIN(Monster.class, true),
    PLAYER(Player.class, true),
    RAVAGER(Monster.class, true),
    SHEEP(Sheep.class, true),
    SKELETON(Monster.class, true),
    SPIDER(Monster.class, true),
    TEXT_DISPLAY(TextDisplay.class, false),
    VILLAGER(Villager.class, true),
    VINDICATOR(Monster.class, true),
    WITCH(Monster.class, true),
    WITHER(Monster.class, true),
    WITHER_SKELETON(Monster.class, true),
    WOLF(Tameable.class, true),
    ZOMBIE(Monster.class, true);

    private final Class<? extends Entity> clazz;
    private final boolean alive;

    EntityType(Class<? extends Entity> clazz, boolean alive) {
        this.clazz = clazz;
        this.alive = alive;
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }

    public boolean isAlive() {
        return alive;
    }

    public String getTranslationKey() {
        return "entity.minecraft." + name().toLowerCase(Locale.ROOT);
    }
}
