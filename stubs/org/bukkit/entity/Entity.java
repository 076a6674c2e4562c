// Stand-in for the Bukkit API's entity; a plain one stands for any that is not a player.
package org.bukkit.entity;

import java.util.UUID;

public class Entity {
	private final UUID uniqueId;
	private boolean dead;

	public Entity() {
		this(UUID.randomUUID());
	}

	public Entity(UUID uniqueId) {
		this.uniqueId = uniqueId;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public void remove() {
		dead = true;
	}

	public boolean isDead() {
		return dead;
	}
}
