// Stand-in for Paper's org.bukkit.inventory.ItemStack: type, amount and a meta that is copied in and out.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.paper.StandinItemFactory;

public class ItemStack implements Cloneable, ConfigurationSerializable {

    private static final int DATA_VERSION = 4189;

    private Material type = Material.AIR;
    private int amount = 0;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public ItemMeta getItemMeta() {
        return meta == null ? StandinItemFactory.INSTANCE.getItemMeta(type) : meta.clone();
    }

    public boolean hasItemMeta() {
        return !StandinItemFactory.INSTANCE.equals(meta, null);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            this.meta = null;
            return true;
        }
        if (!StandinItemFactory.INSTANCE.isApplicable(itemMeta, type)) {
            return false;
        }
        this.meta = StandinItemFactory.INSTANCE.asMetaFor(itemMeta, type);
        return true;
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta != null) {
            itemMeta.addEnchant(ench, level, true);
            setItemMeta(itemMeta);
        }
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.getType() && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || StandinItemFactory.INSTANCE.equals(meta, stack.meta));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ItemStack stack)) {
            return false;
        }
        return amount == stack.getAmount() && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + type.hashCode();
        hash = hash * 31 + amount;
        hash = hash * 31 + (hasItemMeta() ? meta.hashCode() : 0);
        return hash;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack itemStack = (ItemStack) super.clone();
            if (meta != null) {
                itemStack.meta = meta.clone();
            }
            return itemStack;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        // The data version written is the fixed DATA_VERSION, whereas Paper writes the running
        // server's data version.
        result.put("v", DATA_VERSION);
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (hasItemMeta()) {
            result.put("meta", meta.clone());
        }
        return result;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        // The "v" entry is ignored here, whereas Paper reads it to upgrade items saved by older
        // game versions.
        Material type = Material.getMaterial(String.valueOf(args.get("type")));
        if (type == null) {
            type = Material.AIR;
        }
        int amount = args.get("amount") instanceof Number n ? n.intValue() : 1;
        ItemStack result = new ItemStack(type, amount);
        if (args.get("meta") instanceof ItemMeta itemMeta) {
            result.setItemMeta(itemMeta);
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder("ItemStack{").append(type.name()).append(" x ").append(amount);
        if (hasItemMeta()) {
            toString.append(", ").append(meta);
        }
        return toString.append('}').toString();
    }
}
