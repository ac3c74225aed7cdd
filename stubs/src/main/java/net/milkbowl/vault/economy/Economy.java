// Stand-in for Vault's net.milkbowl.vault.economy.Economy (VaultAPI 1.7), for building and testing without the real plug-in.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    String currencyNamePlural();

    String format(double amount);

    double getBalance(OfflinePlayer player);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
