/*
 * Plugin entry point that keeps all shared state in static fields: the total protection time, the
 * reminder interval, the language strings, and a protections section. That section maps each
 * protected player's UUID string to the milliseconds of protection already used, and the presence
 * of a key is what marks a player as protected. onEnable loads these values from the config and
 * registers the listeners and command. onDisable stops all timers first, so their counters land in
 * the section before it is written back and saved.
 */
package net.cyverio.SpawnProtection;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

public class SpawnProtection extends JavaPlugin {
	private static long protectionTime;
	private static ConfigurationSection protections;
	private static ConfigurationSection lang;
	private static long notifyInterval;

	public void onEnable() {
		// The defaults are 30 minutes and 5 minutes, in milliseconds.
		protectionTime = getConfig().getLong("protectionTime", 1800000);
		notifyInterval = getConfig().getLong("notifyInterval", 300000);
		protections = getConfig().getConfigurationSection("protections");
		lang = getConfig().getConfigurationSection("lang");

		getServer().getPluginManager().registerEvents(new JoinQuitListener(), this);
		getServer().getPluginManager().registerEvents(new PlayerDamageListener(), this);
		getCommand("spawnprotection").setExecutor(new SpCommandExecutor());

		saveDefaultConfig();
	}

	public void onDisable() {
		JoinQuitListener.stopTimers();

		getConfig().set("protectionTime", protectionTime);
		getConfig().set("protections", protections);
		getConfig().set("notifyInterval", notifyInterval);
		getConfig().set("lang", lang);

		saveConfig();
	}

	public void onReload() {
		reload();
		saveConfig();
	}

	public static void reload() {
		getInstance().reloadConfig();
		lang = getInstance().getConfig().getConfigurationSection("lang");
		// Only the language section and the protection time are reread; notifyInterval and the
		// in-memory protections section are kept, and restarting the timers writes their current
		// counters into that section.
		protectionTime = getInstance().getConfig().getLong("protectionTime");
		JoinQuitListener.restartTimers();
	}

	public static long getProtectionTime() {
		return protectionTime;
	}

	public static synchronized boolean isProtected(UUID playerid) {
		return protections.contains(playerid.toString());
	}

	public static synchronized void addProtection(UUID playerid) {
		// A counter of 0 grants the full protection time and also resets an existing entry.
		protections.set(playerid.toString(), 0L);
	}

	public static synchronized void removeProtection(UUID playerid) {
		// Setting null removes the key, which makes isProtected return false.
		protections.set(playerid.toString(), null);
	}

	public static synchronized long getCounter(UUID playerid) {
		return protections.getLong(playerid.toString());
	}

	public static SpawnProtection getInstance() {
		return (SpawnProtection) Bukkit.getPluginManager().getPlugin("SpawnProtection");
	}

	public static synchronized void setCounter(UUID playerid, long counter) {
		protections.set(playerid.toString(), counter);
	}

	public static String getLang(String key) {
		if (lang.contains(key)) {
			// An & or # followed by a colour or format code becomes a section-sign code, so &a
			// turns into §a.
			return lang.getString(key).replaceAll("([&#]([a-fk-or0-9]))", "\u00a7$2");
		}
		return ChatColor.RED + "Missing language key: " + ChatColor.GOLD + key;
	}

	public static String getLang(String key, String[] replacements) {
		String message = getLang(key);
		// Placeholders are numbered from 1: %arg1% takes replacements[0], and %arg2% takes
		// replacements[1].
		for (int i = 1; i <= replacements.length; i++) {
			message = message.replaceAll("%arg" + i + "%", replacements[i - 1]);
		}
		return message;
	}

	public static void setProtectionTime(long time) {
		protectionTime = time;
		JoinQuitListener.restartTimers();
	}

	public static long getNotifyInterval() {
		return notifyInterval;
	}

	public static void setNotifyInterval(long interval) {
		notifyInterval = interval;
		JoinQuitListener.restartTimers();
	}
}
