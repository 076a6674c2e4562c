// Stand-in for a player's inventory: it keeps what it received.
package org.bukkit.inventory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Inventory {
	private final List<ItemStack> contents = new CopyOnWriteArrayList<ItemStack>();

	public void addItem(ItemStack item) {
		contents.add(item);
	}

	public List<ItemStack> getContents() {
		return contents;
	}
}
