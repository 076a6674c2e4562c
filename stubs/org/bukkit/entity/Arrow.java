// Stand-in for the Bukkit API's arrow.
package org.bukkit.entity;

public class Arrow extends Projectile {
	public Arrow(Entity shooter) {
		super(shooter);
	}
}
