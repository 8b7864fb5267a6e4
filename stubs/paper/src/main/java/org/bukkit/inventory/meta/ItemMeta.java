// Stand-in for Paper's org.bukkit.inventory.meta.ItemMeta (only what the plugin and the stand-in server call).
package org.bukkit.inventory.meta;

import com.google.common.collect.Multimap;
import java.util.List;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends Cloneable, ConfigurationSerializable, PersistentDataHolder {

    boolean hasDisplayName();

    @Deprecated
    String getDisplayName();

    @Deprecated
    void setDisplayName(String name);

    boolean hasLore();

    @Deprecated
    List<String> getLore();

    @Deprecated
    void setLore(List<String> lore);

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    void addItemFlags(ItemFlag... itemFlags);

    void setEnchantmentGlintOverride(Boolean override);

    boolean hasAttributeModifiers();

    Multimap<Attribute, AttributeModifier> getAttributeModifiers();

    boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);

    void setAttributeModifiers(Multimap<Attribute, AttributeModifier> attributeModifiers);

    ItemMeta clone();
}
