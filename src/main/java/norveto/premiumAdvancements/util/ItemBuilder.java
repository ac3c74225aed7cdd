/*
 * Makes a one-item stack of a material with a display name and lore lines in one call.
 */
package norveto.premiumAdvancements.util;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemBuilder {

    private ItemBuilder() {
    }

    public static ItemStack create(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Materials such as air have no item meta; they come back as a plain stack with no name or
        // lore.
        if (meta != null) {
            meta.setDisplayName(name);
            // The varargs become the lore list, and no lore arguments give an empty lore.
            meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }
}
