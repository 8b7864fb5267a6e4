/*
 * Immutable quest definition: a type, a numeric goal and a text description. Depending on the
 * constructor it may also carry a Material for item and block quests or an EntityType for mob
 * quests. No constructor sets both, and whichever is not set stays null.
 */
package com.valnelix.models;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class Quest {
    
    public enum QuestType {
        KILL_PLAYERS, KILL_MOBS, COLLECT_ITEMS, MINE_BLOCKS, PLACE_BLOCKS,
        BREED_ANIMALS, CATCH_FISH, ENCHANT_ITEMS, TRADE_WITH_VILLAGERS,
        DEAL_DAMAGE, TRAVEL_DISTANCE, EAT_FOOD, BREW_POTIONS, TAME_ANIMALS,
        PLANT_CROPS, SHEAR_SHEEP, CRAFT_ITEMS, SMELT_ITEMS
    }
    
    private final QuestType type;
    private final int target;
    private final String description;
    
    // Dla questów z przedmiotami
    private Material material;
    
    // Dla questów z mobami
    private EntityType entityType;
    
    /**
     * Leaves both material and entityType null.
     */
    public Quest(QuestType type, int target, String description) {
        this.type = type;
        this.target = target;
        this.description = description;
    }
    
    /**
     * Sets only material; entityType stays null.
     */
    public Quest(QuestType type, int target, String description, Material material) {
        this.type = type;
        this.target = target;
        this.description = description;
        this.material = material;
    }
    
    /**
     * Sets only entityType; material stays null.
     */
    public Quest(QuestType type, int target, String description, EntityType entityType) {
        this.type = type;
        this.target = target;
        this.description = description;
        this.entityType = entityType;
    }
    
    public QuestType getType() {
        return type;
    }
    
    public int getTarget() {
        return target;
    }
    
    public String getDescription() {
        return description;
    }
    
    /**
     * Null unless the Material constructor was used.
     */
    public Material getMaterial() {
        return material;
    }
    
    /**
     * Null unless the EntityType constructor was used.
     */
    public EntityType getEntityType() {
        return entityType;
    }
}
