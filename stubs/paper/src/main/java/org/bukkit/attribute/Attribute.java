// Stand-in for Paper's org.bukkit.attribute.Attribute (an interface since 1.21.3; 1.21.3+ names).
package org.bukkit.attribute;

import org.bukkit.Keyed;
import standin.paper.SimpleAttribute;

public interface Attribute extends Keyed {

    Attribute ARMOR = SimpleAttribute.of("ARMOR");

    Attribute ARMOR_TOUGHNESS = SimpleAttribute.of("ARMOR_TOUGHNESS");

    Attribute ATTACK_DAMAGE = SimpleAttribute.of("ATTACK_DAMAGE");

    Attribute ATTACK_KNOCKBACK = SimpleAttribute.of("ATTACK_KNOCKBACK");

    Attribute ATTACK_SPEED = SimpleAttribute.of("ATTACK_SPEED");

    Attribute BLOCK_INTERACTION_RANGE = SimpleAttribute.of("BLOCK_INTERACTION_RANGE");

    Attribute ENTITY_INTERACTION_RANGE = SimpleAttribute.of("ENTITY_INTERACTION_RANGE");

    Attribute FOLLOW_RANGE = SimpleAttribute.of("FOLLOW_RANGE");

    Attribute GRAVITY = SimpleAttribute.of("GRAVITY");

    Attribute JUMP_STRENGTH = SimpleAttribute.of("JUMP_STRENGTH");

    Attribute KNOCKBACK_RESISTANCE = SimpleAttribute.of("KNOCKBACK_RESISTANCE");

    Attribute LUCK = SimpleAttribute.of("LUCK");

    Attribute MAX_ABSORPTION = SimpleAttribute.of("MAX_ABSORPTION");

    Attribute MAX_HEALTH = SimpleAttribute.of("MAX_HEALTH");

    Attribute MOVEMENT_SPEED = SimpleAttribute.of("MOVEMENT_SPEED");

    Attribute SAFE_FALL_DISTANCE = SimpleAttribute.of("SAFE_FALL_DISTANCE");

    Attribute SCALE = SimpleAttribute.of("SCALE");

    Attribute STEP_HEIGHT = SimpleAttribute.of("STEP_HEIGHT");

    String name();
}
