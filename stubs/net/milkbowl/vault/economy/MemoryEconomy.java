// Stand-in for the economy plugin that Vault hands on: balances by player name, in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class MemoryEconomy implements Economy {

	private final Map<String, Double> balances = new HashMap<>();

	public double getBalance(String player) {
		return balances.getOrDefault(player, 0.0);
	}

	public void depositPlayer(String player, double amount) {
		balances.merge(player, amount, Double::sum);
	}

	public void withdrawPlayer(String player, double amount) {
		depositPlayer(player, -amount);
	}
}
