/*
 * Captures chat from players who are in a creation, edit or world-selection prompt, cancels it so
 * it is not broadcast, strips colour and formatting codes, and handles it on the main server
 * thread. The world prompts toggle a typed world name in an advancement's allowed-world list until
 * the player types done, which reopens the create or edit GUI. Other prompts go to the create or
 * edit GUI's own chat handler. Prompt state is read on the chat thread but acted on later, so each
 * world branch fetches its map entry again and stops if it has gone.
 */
package norveto.premiumAdvancements.listener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.gui.AdvancementCreateGUI;
import norveto.premiumAdvancements.gui.AdvancementEditGUI;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.model.CustomAdvancement;

public class PlayerChatInputListener implements Listener {
    // Read by the async chat thread, changed by main-thread tasks
    public static final Map<UUID, CustomAdvancement> pendingWorldInput = new ConcurrentHashMap<>();
    /**
     * The key is the advancement whose world list is changed, and the value is the advancement
     * handed back to the edit GUI when the player types done.
     */
    public static final Map<UUID, Map.Entry<CustomAdvancement, CustomAdvancement>> pendingWorldInputEdit = new ConcurrentHashMap<>();

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // These flags are captured on the chat thread before scheduling. If several are true, the
        // task below picks world input, then world edit input, then creation, then edit.
        boolean inCreation = AdvancementCreateGUI.isInCreation(uuid);
        boolean inEdit = AdvancementEditGUI.isEditing(uuid);
        boolean inWorldInput = pendingWorldInput.containsKey(uuid);
        boolean inWorldEditInput = pendingWorldInputEdit.containsKey(uuid);

        if (!inCreation && !inEdit && !inWorldInput && !inWorldEditInput) {
            return;
        }

        // Cancelling hides the prompt answer from other players.
        event.setCancelled(true);

        // Strip ALL color codes from input
        String message = stripAllColors(event.getMessage());

        // Bukkit world lookups, messages and inventory opening are done in a main-thread task, run
        // on a later tick.
        Bukkit.getScheduler().runTask(PremiumAdvancements.getInstance(), () -> {
            if (inWorldInput) {
                CustomAdvancement advancement = pendingWorldInput.get(uuid);
                if (advancement == null) return; // an earlier message ended the input
                String input = message.trim();
                LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();

                // The message was already trimmed by stripAllColors, and case is ignored, so "
                // DONE " also ends the prompt.
                if (message.equalsIgnoreCase("done")) {
                    pendingWorldInput.remove(uuid);
                    new AdvancementCreateGUI(player).open();
                    return;
                }

                // The world must exist under exactly the typed name. Typing a world that is
                // already listed removes it, so repeated entries toggle.
                if (Bukkit.getWorld(input) != null) {
                    if (advancement.getAllowedWorlds().contains(input)) {
                        advancement.getAllowedWorlds().remove(input);
                        player.sendMessage(lang.getMessage("worlds.removed", "{world}", input));
                    } else {
                        advancement.getAllowedWorlds().add(input);
                        player.sendMessage(lang.getMessage("worlds.added", "{world}", input));
                    }
                } else {
                    player.sendMessage(lang.getMessage("worlds.not-found", "{world}", input));
                }

                // An empty list is reported with the worlds.current-all message rather than as an
                // empty join.
                if (advancement.getAllowedWorlds().isEmpty()) {
                    player.sendMessage(lang.getMessage("worlds.current-all"));
                } else {
                    // The list is joined for display: ["world", "world_nether"] becomes "world,
                    // world_nether".
                    player.sendMessage(lang.getMessage("worlds.current",
                            "{worlds}", String.join(", ", advancement.getAllowedWorlds())));
                }

                player.sendMessage(lang.getMessage("worlds.type-another"));

            } else if (inWorldEditInput) {
                Map.Entry<CustomAdvancement, CustomAdvancement> entry = pendingWorldInputEdit.get(uuid);
                if (entry == null) return; // an earlier message ended the input
                CustomAdvancement toEdit = entry.getKey();
                CustomAdvancement originalReturn = entry.getValue();
                String input = message.trim();
                LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();

                if (message.equalsIgnoreCase("done")) {
                    pendingWorldInputEdit.remove(uuid);
                    // Done reopens the editor with the entry's value, not with the advancement
                    // whose worlds were changed.
                    new AdvancementEditGUI(player, originalReturn).open();
                    return;
                }

                if (Bukkit.getWorld(input) != null) {
                    if (toEdit.getAllowedWorlds().contains(input)) {
                        toEdit.getAllowedWorlds().remove(input);
                        player.sendMessage(lang.getMessage("worlds.removed", "{world}", input));
                    } else {
                        toEdit.getAllowedWorlds().add(input);
                        player.sendMessage(lang.getMessage("worlds.added", "{world}", input));
                    }
                } else {
                    player.sendMessage(lang.getMessage("worlds.not-found", "{world}", input));
                }

                if (toEdit.getAllowedWorlds().isEmpty()) {
                    player.sendMessage(lang.getMessage("worlds.current-all"));
                } else {
                    player.sendMessage(lang.getMessage("worlds.current",
                            "{worlds}", String.join(", ", toEdit.getAllowedWorlds())));
                }

                player.sendMessage(lang.getMessage("worlds.type-another"));

            } else if (inCreation) {
                // Creation is handled before edit if a player is in both.
                AdvancementCreateGUI.handleChatInput(player, message);
            } else if (inEdit) {
                AdvancementEditGUI.handleChatInput(player, message);
            }
        });
    }

    /**
     * Strip color codes including:
     * - &0-&9, &a-&f, &k-&o and &r (legacy)
     * - &#RRGGBB (hex)
     * - any <...> tags
     * - #RRGGBB (bare hex)
     * - &x&R&R&G&G&B&B (extended hex)
     */
    private String stripAllColors(String input) {
        // Null or empty input is returned unchanged, so the caller can receive null.
        if (input == null || input.isEmpty()) return input;

        // First pass: Bukkit's built-in color stripping
        String result = ChatColor.stripColor(input);

        // Second pass: Remove &x&R&R&G&G&B&B patterns
        result = result.replaceAll("(&x)?(&[0-9a-fA-F]){6}", "");

        // Third pass: Remove any remaining <...> tags
        result = result.replaceAll("<[^>]+>", "");

        // Fourth pass: Remove any remaining &#xxxxxx patterns
        result = result.replaceAll("&#[0-9a-fA-F]{6}", "");

        // Fifth pass: Remove standalone #xxxxxx patterns
        result = result.replaceAll("#[0-9a-fA-F]{6}", "");

        // Sixth pass: Remove any remaining & codes
        result = result.replaceAll("&[0-9a-fk-or]", "");

        // For example, "&x&f&f&0&0&0&0Nether" loses its six code pairs in the second pass and
        // becomes "Nether". Because &#RRGGBB is removed before bare #RRGGBB, no stray "&" is left
        // behind. The final trim lets callers compare the text directly.
        return result.trim();
    }
}
