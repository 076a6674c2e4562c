// Stand-in for the Minecraft server, which is not rebuilt here: its folder, the online players,
// the plugin manager and the commands of the plugin that it loads through plugin.yml.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final Map<String, Player> players = new ConcurrentHashMap<String, Player>();
	private final Map<String, Command> commands = new HashMap<String, Command>();

	public Server(File folder) {
		this.folder = folder;
		folder.mkdirs();
		Bukkit.setServer(this);
	}

	public File getWorldContainer() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	/**
	 * Reads plugin.yml from the classpath, registers its commands and aliases, creates the main
	 * class and enables it.
	 */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin() throws Exception {
		Map<String, Object> description;
		try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
			description = new Yaml().load(in);
		}
		Map<String, Map<String, List<String>>> commandList = (Map<String, Map<String, List<String>>>) description.get("commands");
		for (Map.Entry<String, Map<String, List<String>>> entry : commandList.entrySet()) {
			Command command = new Command();
			commands.put(entry.getKey(), command);
			for (String alias : entry.getValue().get("aliases")) {
				commands.put(alias, command);
			}
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, (String) description.get("name"));
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	public void shutdown() {
		pluginManager.disablePlugins();
	}

	/**
	 * Exact name in any case; Bukkit's getPlayer also accepts the start of a name.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public Player getPlayer(UUID id) {
		for (Player player : players.values()) {
			if (player.getUniqueId().equals(id)) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Brings a player online; a name kept in players.txt of the server's folder has played before.
	 */
	public Player join(String name) throws IOException {
		File played = new File(folder, "players.txt");
		boolean playedBefore = played.exists() && Files.readAllLines(played.toPath()).contains(name);
		if (!playedBefore) {
			Files.write(played.toPath(), (name + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		Player player = new Player(name, playedBefore);
		players.put(name.toLowerCase(), player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player.getName().toLowerCase());
	}

	/**
	 * Hands a command line without its slash to the executor of the command it names.
	 */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			return false;
		}
		return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
