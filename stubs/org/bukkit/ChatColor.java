// Stand-in for the Bukkit API's chat colours, as section-sign codes.
package org.bukkit;

public enum ChatColor {
	RED('c'), GOLD('6');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}
}
