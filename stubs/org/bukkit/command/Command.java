// Stand-in for the Bukkit API's plugin command from plugin.yml, with its executor.
package org.bukkit.command;

public class Command {
	private CommandExecutor executor;

	public CommandExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
}
