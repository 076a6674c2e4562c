// Stand-in for the Bukkit API's scheduled task: an asynchronous task runs on a thread of its own.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	private Thread thread;

	public synchronized void runTaskAsynchronously(JavaPlugin plugin) {
		// Unlike Bukkit, which throws IllegalStateException, scheduling again here simply starts
		// another thread.
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void cancel() {
		if (thread != null) {
			thread.interrupt();
		}
	}
}
