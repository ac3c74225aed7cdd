/*
 * Looks up a Vault Economy service and keeps it in one static field. Every other method checks
 * that field, so money rewards do nothing, and formatting falls back to plain numbers, when Vault
 * or an economy provider is missing. setup() must run before the others give real results, and
 * calling it again redoes the lookup.
 */
package norveto.premiumAdvancements.hook;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Optional Vault economy for money rewards
 */
public final class VaultHook {

    private static Economy economy;

    private VaultHook() {
    }

    public static boolean setup() {
        // Cleared first so a repeated setup that finds no provider leaves the hook disabled.
        economy = null;
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (provider != null) {
            economy = provider.getProvider();
        }
        return economy != null;
    }

    public static boolean isEnabled() {
        return economy != null;
    }

    public static String getCurrencyName() {
        return isEnabled() ? economy.currencyNamePlural() : "";
    }

    public static String format(double amount) {
        // The fallback keeps two decimals in the default locale, e.g. 12.5 becomes 12.50.
        return isEnabled() ? economy.format(amount) : String.format("%.2f", amount);
    }

    public static boolean giveMoney(Player player, double amount) {
        // False both without an economy and when the deposit is not successful.
        return isEnabled() && economy.depositPlayer(player, amount).transactionSuccess();
    }
}
