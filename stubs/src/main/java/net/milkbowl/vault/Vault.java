// Stand-in for the Vault plug-in's main class net.milkbowl.vault.Vault (1.7.3) with an in-memory economy, for building and testing without the real plug-in.
package net.milkbowl.vault;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Real Vault only bridges to an installed economy plug-in, but this onEnable registers its own
 * in-memory economy, where balances start at 0 and are lost on restart.
 */
public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        Bukkit.getServicesManager().register(Economy.class, new MemoryEconomy(), this, ServicePriority.Normal);
    }

    private final class MemoryEconomy implements Economy {
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        public String currencyNamePlural() {
            return "Dollars";
        }

        public String format(double amount) {
            return String.format(Locale.ROOT, "$%,.2f", amount);
        }

        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
            double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
            return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
        }
    }
}
