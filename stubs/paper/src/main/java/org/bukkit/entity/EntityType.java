// Stand-in for Paper's org.bukkit.entity.EntityType (vanilla names; only what the plugin and the stand-in server use).
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    ALLAY(Mob.class, true),
    AREA_EFFECT_CLOUD(Entity.class, false),
    ARMADILLO(Animals.class, true),
    ARMOR_STAND(ArmorStand.class, true),
    ARROW(Projectile.class, false),
    AXOLOTL(Animals.class, true),
    BAT(Mob.class, true),
    BEE(Animals.class, true),
    BLAZE(Monster.class, true),
    BLOCK_DISPLAY(BlockDisplay.class, false),
    BOAT(Entity.class, false),
    BOGGED(Monster.class, true),
    BREEZE(Monster.class, true),
    CAMEL(Tameable.class, true),
    CAT(Tameable.class, true),
    CAVE_SPIDER(Monster.class, true),
    CHICKEN(Animals.class, true),
    COD(Mob.class, true),
    COW(Animals.class, true),
    CREAKING(Monster.class, true),
    CREEPER(Monster.class, true),
    DOLPHIN(Mob.class, true),
    DONKEY(Tameable.class, true),
    DROWNED(Monster.class, true),
    EGG(Projectile.class, false),
    ELDER_GUARDIAN(Monster.class, true),
    ENDERMAN(Monster.class, true),
    ENDERMITE(Monster.class, true),
    ENDER_DRAGON(Mob.class, true),
    ENDER_PEARL(Projectile.class, false),
    END_CRYSTAL(Entity.class, false),
    EVOKER(Monster.class, true),
    EVOKER_FANGS(Entity.class, false),
    EXPERIENCE_BOTTLE(Projectile.class, false),
    EXPERIENCE_ORB(Entity.class, false),
    FALLING_BLOCK(Entity.class, false),
    FIREBALL(Projectile.class, false),
    FIREWORK_ROCKET(Projectile.class, false),
    FISHING_BOBBER(FishHook.class, false),
    FOX(Animals.class, true),
    FROG(Animals.class, true),
    GHAST(Mob.class, true),
    GIANT(Monster.class, true),
    GLOW_ITEM_FRAME(Entity.class, false),
    GLOW_SQUID(Mob.class, true),
    GOAT(Animals.class, true),
    GUARDIAN(Monster.class, true),
    HAPPY_GHAST(Mob.class, true),
    HOGLIN(Animals.class, true),
    HORSE(Tameable.class, true),
    HUSK(Monster.class, true),
    ILLUSIONER(Monster.class, true),
    INTERACTION(Interaction.class, false),
    IRON_GOLEM(Mob.class, true),
    ITEM(Item.class, false),
    ITEM_DISPLAY(ItemDisplay.class, false),
    ITEM_FRAME(Entity.class, false),
    LEASH_KNOT(Entity.class, false),
    LIGHTNING_BOLT(Entity.class, false),
    LLAMA(Tameable.class, true),
    MAGMA_CUBE(Mob.class, true),
    MARKER(Entity.class, false),
    MINECART(Entity.class, false),
    MOOSHROOM(Animals.class, true),
    MULE(Tameable.class, true),
    OCELOT(Animals.class, true),
    PAINTING(Entity.class, false),
    PANDA(Animals.class, true),
    PARROT(Tameable.class, true),
    PHANTOM(Mob.class, true),
    PIG(Animals.class, true),
    PIGLIN(Monster.class, true),
    PIGLIN_BRUTE(Monster.class, true),
    PILLAGER(Monster.class, true),
    PLAYER(Player.class, true),
    POLAR_BEAR(Animals.class, true),
    POTION(Projectile.class, false),
    PUFFERFISH(Mob.class, true),
    RABBIT(Animals.class, true),
    RAVAGER(Monster.class, true),
    SALMON(Mob.class, true),
    SHEEP(Sheep.class, true),
    SHULKER(Mob.class, true),
    SILVERFISH(Monster.class, true),
    SKELETON(Monster.class, true),
    SKELETON_HORSE(Tameable.class, true),
    SLIME(Mob.class, true),
    SMALL_FIREBALL(Projectile.class, false),
    SNIFFER(Animals.class, true),
    SNOWBALL(Projectile.class, false),
    SNOW_GOLEM(Mob.class, true),
    SPECTRAL_ARROW(Projectile.class, false),
    SPIDER(Monster.class, true),
    SQUID(Mob.class, true),
    STRAY(Monster.class, true),
    STRIDER(Animals.class, true),
    TADPOLE(Mob.class, true),
    TEXT_DISPLAY(TextDisplay.class, false),
    TNT(Entity.class, false),
    TRADER_LLAMA(Tameable.class, true),
    TRIDENT(Projectile.class, false),
    TROPICAL_FISH(Mob.class, true),
    TURTLE(Animals.class, true),
    VEX(Monster.class, true),
    VILLAGER(Villager.class, true),
    VINDICATOR(Monster.class, true),
    WANDERING_TRADER(AbstractVillager.class, true),
    WARDEN(Monster.class, true),
    WITCH(Monster.class, true),
    WITHER(Monster.class, true),
    WITHER_SKELETON(Monster.class, true),
    WITHER_SKULL(Projectile.class, false),
    WOLF(Tameable.class, true),
    ZOGLIN(Monster.class, true),
    ZOMBIE(Monster.class, true),
    ZOMBIE_HORSE(Tameable.class, true),
    ZOMBIE_VILLAGER(Monster.class, true),
    ZOMBIFIED_PIGLIN(Monster.class, true),
    UNKNOWN(null, false);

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

    public boolean isSpawnable() {
        return this != PLAYER && this != UNKNOWN;
    }

    public String getTranslationKey() {
        return "entity.minecraft." + name().toLowerCase(Locale.ROOT);
    }
}
