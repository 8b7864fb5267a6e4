// Stand-in server's LeatherArmorMeta: the dye colour.
package standin.paper;

import java.util.Map;
import java.util.Objects;
import org.bukkit.Color;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.inventory.meta.LeatherArmorMeta;

@SerializableAs("ItemMeta")
public class StandinLeatherArmorMeta extends StandinItemMeta implements LeatherArmorMeta {

    private Color color;

    @Override
    protected String metaType() {
        return "LEATHER_ARMOR";
    }

    @Override
    void copyFrom(StandinItemMeta other) {
        super.copyFrom(other);
        if (other instanceof StandinLeatherArmorMeta leather) {
            color = leather.color;
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && color == null;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public StandinLeatherArmorMeta clone() {
        return (StandinLeatherArmorMeta) super.clone();
    }

    @Override
    protected void serializeExtra(Map<String, Object> map) {
        if (color != null) {
            // Written as an RGB int; Bukkit's leather meta serializes the Color object itself
            // under this key.
            map.put("color", color.asRGB());
        }
    }

    @Override
    protected void deserializeExtra(Map<String, Object> map) {
        if (map.get("color") instanceof Number rgb) {
            color = Color.fromRGB(rgb.intValue());
        }
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(color, ((StandinLeatherArmorMeta) obj).color);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(color);
    }
}
