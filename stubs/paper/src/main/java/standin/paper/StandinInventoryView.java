// Stand-in server's InventoryView: a top inventory (a menu, or the 5-slot crafting grid when nothing is open)
// over the player's inventory, with Bukkit's raw-slot numbering; the cursor is the player's.
package standin.paper;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandinInventoryView implements InventoryView {

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private String title;

    public StandinInventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    public static StandinInventoryView crafting(HumanEntity player) {
        return new StandinInventoryView(new StandinInventory(player, 5, "Crafting", InventoryType.CRAFTING),
                player.getInventory(), player, "Crafting");
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    private boolean isCrafting() {
        return top.getType() == InventoryType.CRAFTING;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        // A slot outside the view silently drops the item here, whereas Bukkit's InventoryView
        // drops it into the world at the player's location.
        if (inventory != null) {
            inventory.setItem(convertSlot(slot), item);
        }
    }

    @Override
    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    @Override
    public void setCursor(ItemStack item) {
        player.setItemOnCursor(item);
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        // A negative slot other than OUTSIDE, or one past countSlots, gives null here, while
        // Bukkit's getInventory throws IllegalArgumentException for these.
        if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        if (isCrafting()) {
            return rawSlot < 5 ? top : bottom;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (isCrafting()) {
            if (rawSlot < 5) {
                return rawSlot;
            }
            if (rawSlot < 9) {
                return 39 - (rawSlot - 5);
            }
            if (rawSlot < 36) {
                return rawSlot;
            }
            if (rawSlot < 45) {
                return rawSlot - 36;
            }
            return 40;
        }
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int slot = rawSlot - top.getSize();
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    @Override
    public InventoryType.SlotType getSlotType(int slot) {
        if (slot == OUTSIDE || slot < 0) {
            return InventoryType.SlotType.OUTSIDE;
        }
        if (isCrafting()) {
            if (slot == 0) {
                return InventoryType.SlotType.RESULT;
            }
            if (slot < 5) {
                return InventoryType.SlotType.CRAFTING;
            }
            if (slot < 9) {
                return InventoryType.SlotType.ARMOR;
            }
        } else if (slot < top.getSize()) {
            return InventoryType.SlotType.CONTAINER;
        }
        int converted = convertSlot(slot);
        return converted < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }

    @Override
    public int countSlots() {
        return isCrafting() ? 46 : top.getSize() + 36;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
