// Stand-in for Vault's economy API: what the plugin calls of it.
package net.milkbowl.vault.economy;

public interface Economy {

	double getBalance(String player);

	/**
	 * Vault's method returns an EconomyResponse; this one returns nothing.
	 */
	void depositPlayer(String player, double amount);

	void withdrawPlayer(String player, double amount);
}
