// Stand-in for the server's console: loads the plugin in a server folder (first argument, default
// "server") and reads lines from standard input until "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class Console {
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args.length > 0 ? args[0] : "server"));
		server.loadPlugin();
		System.out.println("join NAME | quit NAME | perm NAME NODE | hit ATTACKER VICTIM | shoot SHOOTER VICTIM arrow|snowball|egg | [NAME] /COMMAND ARGS | stop");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split(" +");
			Player player = words.length > 1 ? server.getPlayer(words[1]) : null;
			Player victim = words.length > 2 ? server.getPlayer(words[2]) : null;
			if (words[0].isEmpty()) {
				continue;
			} else if (words[0].startsWith("/")) {
				command(server, server.getConsoleSender(), line.trim().substring(1));
			} else if (words[0].equals("join") && words.length == 2) {
				server.join(words[1]);
				System.out.println(words[1] + " joined the game");
			} else if (words[0].equals("quit") && player != null) {
				server.quit(player);
				System.out.println(words[1] + " left the game");
			} else if (words[0].equals("perm") && player != null && words.length == 3) {
				player.addPermission(words[2]);
			} else if (words[0].equals("hit") && player != null && victim != null) {
				damage(server, player, victim);
			} else if (words[0].equals("shoot") && player != null && victim != null && words.length == 4) {
				Projectile projectile = words[3].equals("arrow") ? new Arrow(player) : words[3].equals("snowball") ? new Snowball(player) : new Projectile(player);
				int before = player.getInventory().getContents().size();
				damage(server, projectile, victim);
				System.out.println("Projectile removed: " + projectile.isDead() + "; " + words[1] + " received " + player.getInventory().getContents().subList(before, player.getInventory().getContents().size()));
			} else if (words.length > 1 && words[1].startsWith("/") && server.getPlayer(words[0]) != null) {
				command(server, server.getPlayer(words[0]), line.trim().substring(words[0].length()).trim().substring(1));
			} else {
				System.out.println("Unknown line, or a player who is not online: " + line);
			}
		}
		server.shutdown();
	}

	private static void damage(Server server, Entity damager, Player victim) {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim);
		server.getPluginManager().callEvent(event);
		System.out.println("Hit cancelled: " + event.isCancelled());
	}

	private static void command(Server server, CommandSender sender, String line) {
		if (!server.dispatchCommand(sender, line)) {
			System.out.println("Unknown command: " + line);
		}
	}
}
