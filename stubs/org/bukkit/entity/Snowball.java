// Stand-in for the Bukkit API's snowball.
package org.bukkit.entity;

public class Snowball extends Projectile {
	public Snowball(Entity shooter) {
		super(shooter);
	}
}
