// Stand-in server's Inventory: slots (null when empty), title, holder and viewers.
// The server adds and removes viewers with addViewer/removeViewer when views open and close.
package standin.paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import org.bukkit.Location;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandinInventory implements Inventory {

    private final InventoryHolder holder;
    private final InventoryType type;
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();
    private String title;
    private int maxStackSize = 64;

    public StandinInventory(InventoryHolder holder, int size, String title) {
        this(holder, size, title, InventoryType.CHEST);
    }

    public StandinInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        // Only a negative size is rejected here, while Paper's createInventory also requires a
        // chest size that is a multiple of 9 from 9 to 54.
        if (size < 0) {
            throw new IllegalArgumentException("Inventory size must not be negative: " + size);
        }
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title == null ? type.getDefaultTitle() : title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void addViewer(HumanEntity viewer) {
        if (!viewers.contains(viewer)) {
            viewers.add(viewer);
        }
    }

    public void removeViewer(HumanEntity viewer) {
        viewers.remove(viewer);
    }

    protected int storageSize() {
        return items.length;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (isEmpty(item)) {
            items[index] = null;
            return null;
        }
        return item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = isEmpty(item) ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            if (toAdd[i] == null) {
                throw new IllegalArgumentException("ItemStack cannot be null");
            }
            ItemStack item = toAdd[i].clone();
            int maxStack = Math.min(maxStackSize, item.getMaxStackSize());
            while (item.getAmount() > 0) {
                int partial = firstPartial(item, maxStack);
                if (partial == -1) {
                    int empty = firstEmpty();
                    if (empty == -1) {
                        leftover.put(i, item);
                        break;
                    }
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(item.getAmount(), maxStack));
                    items[empty] = placed;
                    item.setAmount(item.getAmount() - placed.getAmount());
                } else {
                    ItemStack existing = items[partial];
                    int moved = Math.min(item.getAmount(), maxStack - existing.getAmount());
                    existing.setAmount(existing.getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
        }
        return leftover;
    }

    private int firstPartial(ItemStack item, int maxStack) {
        for (int i = 0; i < storageSize(); i++) {
            ItemStack existing = getItem(i);
            if (existing != null && existing.getAmount() < maxStack && existing.isSimilar(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... toRemove) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toRemove.length; i++) {
            if (toRemove[i] == null) {
                throw new IllegalArgumentException("ItemStack cannot be null");
            }
            ItemStack item = toRemove[i];
            int toDelete = item.getAmount();
            for (int slot = 0; slot < storageSize() && toDelete > 0; slot++) {
                ItemStack existing = getItem(slot);
                if (existing == null || !existing.isSimilar(item)) {
                    continue;
                }
                int taken = Math.min(toDelete, existing.getAmount());
                toDelete -= taken;
                if (taken == existing.getAmount()) {
                    items[slot] = null;
                } else {
                    existing.setAmount(existing.getAmount() - taken);
                }
            }
            if (toDelete > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(toDelete);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    @Override
    public void setContents(ItemStack[] newItems) {
        if (newItems.length > items.length) {
            throw new IllegalArgumentException(
                    "Invalid inventory size (" + newItems.length + "); expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < newItems.length ? newItems[i] : null);
        }
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void clear() {
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }
    }

    @Override
    public List<HumanEntity> getViewers() {
        return new ArrayList<>(viewers);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ListIterator<ItemStack> iterator() {
        return new SlotIterator(0);
    }

    @Override
    public Location getLocation() {
        return null;
    }

    @Override
    public String toString() {
        return "Inventory[" + type + ", " + items.length + " slots, title=" + title + "]";
    }

    private final class SlotIterator implements ListIterator<ItemStack> {

        private int next;
        private int last = -1;

        SlotIterator(int start) {
            this.next = start;
        }

        @Override
        public boolean hasNext() {
            return next < getSize();
        }

        @Override
        public ItemStack next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            last = next;
            return getItem(next++);
        }

        @Override
        public boolean hasPrevious() {
            return next > 0;
        }

        @Override
        public ItemStack previous() {
            if (!hasPrevious()) {
                throw new NoSuchElementException();
            }
            last = --next;
            return getItem(next);
        }

        @Override
        public int nextIndex() {
            return next;
        }

        @Override
        public int previousIndex() {
            return next - 1;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Can't change the size of an inventory!");
        }

        @Override
        public void set(ItemStack item) {
            if (last == -1) {
                throw new IllegalStateException("No current item!");
            }
            setItem(last, item);
        }

        @Override
        public void add(ItemStack item) {
            throw new UnsupportedOperationException("Can't change the size of an inventory!");
        }
    }
}
