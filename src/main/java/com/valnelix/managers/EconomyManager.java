package com.valnelix.managers;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Player money through the Economy service registered with Vault. The service is looked up on
 * first use, so an economy plugin enabled after this one is still found. Without one the manager
 * is disabled: balances read 0 and every charge or payment is refused.
 */
public class EconomyManager {

    private Economy economy;

    private Economy getEconomy() {
        if (economy == null) {
            RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
            if (provider != null) {
                economy = provider.getProvider();
            }
        }
        return economy;
    }

    public boolean isEnabled() {
        Economy eco = getEconomy();
        return eco != null && eco.isEnabled();
    }

    public boolean hasMoney(Player player, double amount) {
        return isEnabled() && economy.has(player, amount);
    }

    public double getBalance(Player player) {
        return isEnabled() ? economy.getBalance(player) : 0;
    }

    public boolean withdrawPlayer(Player player, double amount) {
        return isEnabled() && economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public boolean depositPlayer(Player player, double amount) {
        return isEnabled() && economy.depositPlayer(player, amount).transactionSuccess();
    }

    public String format(double amount) {
        return isEnabled() ? economy.format(amount) : String.format("%.2f", amount);
    }
}
