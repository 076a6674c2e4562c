// Stand-in for the Bukkit API's player: the UUID derives from the name, permissions are granted
// one by one, and each message is printed behind the player's name and kept.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends Entity implements CommandSender {
	private final String name;
	private final boolean playedBefore;
	private final Set<String> permissions = new CopyOnWriteArraySet<String>();
	private final Inventory inventory = new Inventory();
	private final List<String> messages = new CopyOnWriteArrayList<String>();

	public Player(String name, boolean playedBefore) {
		super(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
		this.name = name;
		this.playedBefore = playedBefore;
	}

	public String getName() {
		return name;
	}

	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}

	/**
	 * Only added nodes count here; a real player also gets plugin defaults and op rights.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}
}
