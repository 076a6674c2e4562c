// Stand-in for the Bukkit API's plugin base class: its config lives in plugins/<name>/config.yml
// under the server's folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	private Server server;
	private String name;
	private ConfigurationSection config;

	/**
	 * Called by the stand-in server when it loads the plugin.
	 */
	public void init(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Server getServer() {
		return server;
	}

	public Command getCommand(String name) {
		return server.getCommand(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	private File getConfigFile() {
		return new File(server.getWorldContainer(), "plugins/" + name + "/config.yml");
	}

	public ConfigurationSection getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/**
	 * Reads config.yml from the data folder, or the bundled one while that file does not exist.
	 */
	public void reloadConfig() {
		File file = getConfigFile();
		// Bukkit reads the file and uses the bundled config.yml as defaults for missing keys; this
		// stub reads only one of the two, so keys missing from the file have no fallback.
		try (InputStream in = file.exists() ? new FileInputStream(file) : getClass().getResourceAsStream("/config.yml")) {
			config = new ConfigurationSection(new Yaml().load(in));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig() {
		File file = getConfigFile();
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void saveConfig() {
		File file = getConfigFile();
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(getConfig().getValues(), out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
