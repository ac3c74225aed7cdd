/*
 * Runs the /padv command (help, the admin GUI, resetting a player's advancements and progress, and
 * reloading) and its tab completion. Each branch checks its permission before acting, and every
 * path returns true, so Bukkit never prints the command's usage line. A reset revokes granted
 * advancements through the API advancement, records the revocation with the database manager,
 * clears progress through the progress manager, and clears the trigger listener's per-player
 * caches. Messages come from the language manager, looked up by key with placeholder and value
 * pairs.
 */
package norveto.premiumAdvancements.command;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.RegisteredListener;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.api.AdvancementManager;
import norveto.premiumAdvancements.gui.AdvancementMainGUI;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.listener.AdvancementTriggerListener;
import norveto.premiumAdvancements.model.CustomAdvancement;

public class PremiumAdvancementsCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();

        // An empty argument list or "help" in any case shows the help text; subcommand names are
        // matched case-insensitively throughout.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, lang);
            return true;
        }

        if (args[0].equalsIgnoreCase("gui")) {
            // The pattern binds the sender as a player; any other sender, such as the console,
            // gets the player-only message.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(lang.getMessage("messages.player-only"));
                return true;
            }

            // The GUI is gated by the admin permission, not by the reset permission.
            if (!player.hasPermission("premiumadvancements.admin")) {
                player.sendMessage(lang.getMessage("messages.no-permission"));
                return true;
            }

            new AdvancementMainGUI(player).open();
            return true;
        }

        if (args[0].equalsIgnoreCase("reset")) {
            if (!sender.hasPermission("premiumadvancements.reset")) {
                sender.sendMessage(lang.getMessage("messages.no-permission"));
                return true;
            }

            // Both the player name and the advancement id (or "all") are required; any further
            // arguments are ignored.
            if (args.length < 3) {
                sender.sendMessage(lang.getPrefix() + "§cUsage: /padv reset <player> <advancement|all>");
                return true;
            }

            String playerName = args[1];
            String advancementId = args[2];

            // Bukkit.getPlayer only finds online players, so an offline name ends in the not-found
            // message.
            Player target = Bukkit.getPlayer(playerName);
            if (target == null) {
                sender.sendMessage(lang.getMessage("messages.player-not-found", "{player}", playerName));
                return true;
            }

            AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
            // The listener can be null, and each later use checks for that before clearing caches.
            AdvancementTriggerListener listener = getAdvancementTriggerListener();

            // The literal "all" is tested before any id lookup, so it always means every
            // advancement.
            if (advancementId.equalsIgnoreCase("all")) {
                int resetCount = 0;
                // Only advancements that have an API advancement and are granted to the target are
                // counted: with five advancements and two granted, the message reports 2.
                for (CustomAdvancement adv : manager.getAdvancements().values()) {
                    if (adv.getApiAdvancement() != null && adv.getApiAdvancement().isGranted(target)) {
                        adv.getApiAdvancement().revoke(target);
                        PremiumAdvancements.getInstance().getDatabaseManager().revokeAdvancement(target.getUniqueId(), adv.getId());
                        resetCount++;
                    }
                }
                // Progress is reset even when nothing was granted, so partial progress is wiped as
                // well.
                manager.getProgressManager().resetAllProgress(target);
                if (listener != null) {
                    listener.clearPlayerCache(target.getUniqueId());
                }
                sender.sendMessage(lang.getMessage("messages.reset-success", "{count}", String.valueOf(resetCount), "{player}", target.getName()));
                target.sendMessage(lang.getMessage("messages.advancement-reset"));
                return true;
            }

            CustomAdvancement advancement = manager.getAdvancement(advancementId);
            if (advancement == null) {
                sender.sendMessage(lang.getMessage("messages.advancement-not-found", "{id}", advancementId));
                return true;
            }
            if (advancement.getApiAdvancement() == null) {
                sender.sendMessage(lang.getMessage("messages.advancement-not-initialized"));
                return true;
            }

            // When the advancement is not granted, any partial progress and cache are still
            // cleared, but only the sender is told and the target gets no message.
            if (!advancement.getApiAdvancement().isGranted(target)) {
                sender.sendMessage(lang.getMessage("messages.player-no-advancement", "{player}", target.getName()));
                if (listener != null) {
                    listener.clearAdvancementCache(target.getUniqueId(), advancementId);
                }
                manager.getProgressManager().resetProgress(target, advancementId);
                return true;
            }

            // Revocation, progress reset, database revoke and cache clearing all run before the
            // success messages are sent.
            advancement.getApiAdvancement().revoke(target);
            manager.getProgressManager().resetProgress(target, advancementId);
            PremiumAdvancements.getInstance().getDatabaseManager().revokeAdvancement(target.getUniqueId(), advancementId);

            if (listener != null) {
                listener.clearAdvancementCache(target.getUniqueId(), advancementId);
            }
            sender.sendMessage(lang.getMessage("messages.reset-single-success", "{title}", advancement.getTitle(), "{player}", target.getName()));
            target.sendMessage(lang.getMessage("messages.advancement-reset-single", "{title}", advancement.getTitle()));
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("premiumadvancements.admin")) {
                sender.sendMessage(lang.getMessage("messages.no-permission"));
                return true;
            }
            PremiumAdvancements.getInstance().reloadPlugin();
            sender.sendMessage(lang.getMessage("messages.config-reloaded"));
            return true;
        }

        sender.sendMessage(lang.getMessage("messages.unknown-command", "{command}", args[0]));
        sender.sendMessage(lang.getMessage("messages.unknown-command-help"));
        return true;
    }
    /**
     * Finds the first registered listener of this plugin that is an AdvancementTriggerListener;
     * returns null when none is registered or the lookup throws, logging a warning in the latter
     * case.
     */
    private AdvancementTriggerListener getAdvancementTriggerListener() {
        try {
            for (RegisteredListener listener : HandlerList.getRegisteredListeners(PremiumAdvancements.getInstance())) {
                if (listener.getListener() instanceof AdvancementTriggerListener triggerListener) {
                    return triggerListener;
                }
            }
        } catch (Exception e) {
            PremiumAdvancements.getInstance().getLogger().warning("Failed to get AdvancementTriggerListener: " + e.getMessage());
        }
        return null;
    }
    /**
     * The help lines are shown under the same permissions that gate the matching subcommands.
     */
    private void sendHelp(CommandSender sender, LanguageManager lang) {
        sender.sendMessage(lang.getMessage("help.header"));
        sender.sendMessage(lang.getMessage("help.title"));
        sender.sendMessage("");
        sender.sendMessage(lang.getMessage("help.commands.help"));

        if (sender.hasPermission("premiumadvancements.admin")) {
            sender.sendMessage(lang.getMessage("help.commands.gui"));
            sender.sendMessage(lang.getMessage("help.commands.reload"));
        }
        if (sender.hasPermission("premiumadvancements.reset")) {
            sender.sendMessage(lang.getMessage("help.commands.reset"));
        }

        sender.sendMessage(lang.getMessage("help.footer"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> suggestions = new ArrayList<>();

        // First-argument suggestions list only the subcommands the sender is permitted to use.
        if (args.length == 1) {
            suggestions.add("help");

            if (sender.hasPermission("premiumadvancements.admin")) {
                suggestions.add("gui");
                suggestions.add("reload");
            }

            if (sender.hasPermission("premiumadvancements.reset")) {
                suggestions.add("reset");
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("reset")) {
            // For the player argument, online player names are filtered by prefix and returned
            // directly, skipping the final filter below.
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 3 && args[0].equalsIgnoreCase("reset")) {
            suggestions.add("all");
            // The third argument offers "all" plus every registered advancement id.
            suggestions.addAll(PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().keySet());
        }

        // The last typed argument filters suggestions by case-insensitive prefix: "re" leaves
        // "reload" and "reset" if permitted; four or more arguments give an empty list.
        return suggestions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}
