// Stand-in for the Bukkit API: the colours the plugin uses, with Bukkit's codes.
package org.bukkit;

public enum ChatColor {
	/**
	 * Bukkit also defines the other colours and the formatting codes; only these four exist here.
	 */
	DARK_GREEN('2'), GOLD('6'), BLUE('9'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
