// Stand-in for Paper's org.bukkit.attribute.Attribute (an interface since 1.21.3; the 1.21.3+ names the plugin uses).
package org.bukkit.attribute;

import org.bukkit.Keyed;
import standin.paper.SimpleAttribute;

public interface Attribute extends Keyed {

    Attribute ARMOR = SimpleAttribute.of("ARMOR");

    Attribute ARMOR_TOUGHNESS = SimpleAttribute.of("ARMOR_TOUGHNESS");

    Attribute ATTACK_DAMAGE = SimpleAttribute.of("ATTACK_DAMAGE");

    Attribute KNOCKBACK_RESISTANCE = SimpleAttribute.of("KNOCKBACK_RESISTANCE");

    Attribute MOVEMENT_SPEED = SimpleAttribute.of("MOVEMENT_SPEED");

    String name();
}
