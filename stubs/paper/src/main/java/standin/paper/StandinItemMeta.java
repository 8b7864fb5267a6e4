// Stand-in server's ItemMeta: display name, lore, enchantments, flags, attribute modifiers and
// persistent data, copied on clone and written to/read from YAML as a "==: ItemMeta" map.
package standin.paper;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

@SerializableAs("ItemMeta")
public class StandinItemMeta implements ItemMeta {

    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Boolean glintOverride;
    private Multimap<Attribute, AttributeModifier> attributeModifiers;
    private StandinPersistentDataContainer persistentData = new StandinPersistentDataContainer();

    public StandinItemMeta() {
    }

    protected String metaType() {
        return "UNSPECIFIC";
    }

    void copyFrom(StandinItemMeta other) {
        displayName = other.displayName;
        lore = other.lore == null ? null : new ArrayList<>(other.lore);
        enchants = new LinkedHashMap<>(other.enchants);
        flags = other.flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(other.flags);
        glintOverride = other.glintOverride;
        attributeModifiers = other.attributeModifiers == null ? null
                : LinkedHashMultimap.create(other.attributeModifiers);
        persistentData = other.persistentData.copy();
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty() && flags.isEmpty() && glintOverride == null
                && !hasAttributeModifiers() && persistentData.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        if (lore == null || lore.isEmpty()) {
            this.lore = null;
        } else {
            List<String> copy = new ArrayList<>(lore.size());
            for (String line : lore) {
                copy.add(line == null ? "" : line);
            }
            this.lore = copy;
        }
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (ignoreLevelRestriction || (level >= ench.getStartLevel() && level <= ench.getMaxLevel())) {
            Integer old = enchants.put(ench, level);
            return old == null || old != level;
        }
        return false;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        this.glintOverride = override;
    }

    @Override
    public boolean hasAttributeModifiers() {
        return attributeModifiers != null && !attributeModifiers.isEmpty();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers() {
        return hasAttributeModifiers() ? ImmutableMultimap.copyOf(attributeModifiers) : null;
    }

    @Override
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        // A null argument throws NullPointerException here, while Paper's precondition check
        // throws IllegalArgumentException.
        Objects.requireNonNull(attribute, "Attribute cannot be null");
        Objects.requireNonNull(modifier, "AttributeModifier cannot be null");
        if (attributeModifiers == null) {
            attributeModifiers = LinkedHashMultimap.create();
        }
        for (AttributeModifier existing : attributeModifiers.get(attribute)) {
            if (existing.getKey().equals(modifier.getKey())) {
                throw new IllegalArgumentException(
                        "Cannot register AttributeModifier. Modifier is already applied! " + modifier);
            }
        }
        return attributeModifiers.put(attribute, modifier);
    }

    @Override
    public void setAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        if (modifiers == null || modifiers.isEmpty()) {
            attributeModifiers = null;
            return;
        }
        attributeModifiers = LinkedHashMultimap.create();
        for (Map.Entry<Attribute, AttributeModifier> entry : modifiers.entries()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                // Entries go through addAttributeModifier, so a repeated modifier key for one
                // attribute throws here; Paper's setter puts entries straight in and drops null
                // entries from the given multimap.
                addAttributeModifier(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    @Override
    public StandinItemMeta clone() {
        try {
            StandinItemMeta clone = (StandinItemMeta) super.clone();
            clone.copyFrom(this);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", metaType());
        if (displayName != null) {
            // The name is written as plain text here, whereas Paper stores display name and lore
            // as JSON text components.
            map.put("display-name", displayName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (!enchants.isEmpty()) {
            Map<String, Object> ench = new LinkedHashMap<>();
            enchants.forEach((e, level) -> ench.put(e.getKey().toString(), level));
            map.put("enchants", ench);
        }
        if (!flags.isEmpty()) {
            map.put("ItemFlags", flags.stream().map(Enum::name).toList());
        }
        if (glintOverride != null) {
            map.put("enchantment-glint-override", glintOverride);
        }
        if (hasAttributeModifiers()) {
            Map<String, Object> mods = new LinkedHashMap<>();
            for (Attribute attribute : attributeModifiers.keySet()) {
                mods.put(attribute.name(), new ArrayList<>(attributeModifiers.get(attribute)));
            }
            map.put("attribute-modifiers", mods);
        }
        if (!persistentData.isEmpty()) {
            map.put("PublicBukkitValues", persistentData.serialize());
        }
        serializeExtra(map);
        return map;
    }

    protected void serializeExtra(Map<String, Object> map) {
    }

    protected void deserializeExtra(Map<String, Object> map) {
    }

    public static StandinItemMeta deserialize(Map<String, Object> map) {
        String type = String.valueOf(map.get("meta-type"));
        StandinItemMeta meta = switch (type) {
            case "SKULL" -> new StandinSkullMeta();
            case "LEATHER_ARMOR" -> new StandinLeatherArmorMeta();
            // An unknown or missing meta-type falls back to plain meta here, while Paper rejects
            // it with IllegalArgumentException.
            default -> new StandinItemMeta();
        };
        if (map.get("display-name") != null) {
            meta.displayName = String.valueOf(map.get("display-name"));
        }
        if (map.get("lore") instanceof List<?> list) {
            meta.setLore(list.stream().map(o -> o == null ? "" : String.valueOf(o)).toList());
        }
        if (map.get("enchants") instanceof Map<?, ?> ench) {
            for (Map.Entry<?, ?> entry : ench.entrySet()) {
                Enchantment enchantment = Enchantment.getByKey(NamespacedKey.fromString(entry.getKey().toString()));
                if (enchantment != null && entry.getValue() instanceof Number level) {
                    meta.enchants.put(enchantment, level.intValue());
                }
            }
        }
        if (map.get("ItemFlags") instanceof List<?> list) {
            for (Object flag : list) {
                try {
                    meta.flags.add(ItemFlag.valueOf(String.valueOf(flag)));
                } catch (IllegalArgumentException ignored) {
                    // unknown flag names are dropped
                }
            }
        }
        if (map.get("enchantment-glint-override") instanceof Boolean glint) {
            meta.glintOverride = glint;
        }
        if (map.get("attribute-modifiers") instanceof Map<?, ?> mods) {
            for (Map.Entry<?, ?> entry : mods.entrySet()) {
                Attribute attribute = SimpleAttribute.byName(entry.getKey().toString());
                if (attribute != null && entry.getValue() instanceof List<?> list) {
                    for (Object modifier : list) {
                        if (modifier instanceof AttributeModifier attributeModifier) {
                            meta.addAttributeModifier(attribute, attributeModifier);
                        }
                    }
                }
            }
        }
        if (map.get("PublicBukkitValues") instanceof Map<?, ?> values) {
            meta.persistentData = StandinPersistentDataContainer.deserialize(values);
        }
        meta.deserializeExtra(map);
        return meta;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        StandinItemMeta other = (StandinItemMeta) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && enchants.equals(other.enchants) && flags.equals(other.flags)
                && Objects.equals(glintOverride, other.glintOverride)
                && Objects.equals(hasAttributeModifiers() ? attributeModifiers : null,
                        other.hasAttributeModifiers() ? other.attributeModifiers : null)
                && persistentData.equals(other.persistentData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, flags, glintOverride, persistentData);
    }

    @Override
    public String toString() {
        return metaType() + "_META:" + serialize();
    }
}
