// Stand-in for the server console as a command sender: it has every permission and prints each
// message it gets behind "[console]", keeping it.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleCommandSender implements CommandSender {
	private final List<String> messages = new CopyOnWriteArrayList<String>();

	public void sendMessage(String message) {
		System.out.println("[console] " + message);
		messages.add(message);
	}

	public boolean hasPermission(String permission) {
		return true;
	}

	public List<String> getMessages() {
		return messages;
	}
}
