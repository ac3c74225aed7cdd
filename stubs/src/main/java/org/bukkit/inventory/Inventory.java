// Stand-in for Paper's org.bukkit.inventory.Inventory (Paper 1.21 API; the title rides along for the view), for building and testing without a Paper server.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    final String title;
    private final InventoryType type;
    private final ItemStack[] contents;

    public Inventory(InventoryType type, int size, String title) {
        this.type = type;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public InventoryType getType() {
        return type;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    /**
     * A null item throws a NullPointerException in this stub, whereas Bukkit's addItem rejects it
     * with an IllegalArgumentException.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int amount = item.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < contents.length && amount > 0; s++) {
                    ItemStack here = contents[s];
                    boolean empty = here == null || here.getAmount() <= 0;
                    if (pass == 0 ? empty || !here.isSimilar(item) : !empty) continue;
                    int move = Math.min(amount, item.getMaxStackSize() - (empty ? 0 : here.getAmount()));
                    if (move <= 0) continue;
                    if (empty) {
                        contents[s] = item.clone();
                        contents[s].setAmount(move);
                    } else {
                        here.setAmount(here.getAmount() + move);
                    }
                    amount -= move;
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }
}
