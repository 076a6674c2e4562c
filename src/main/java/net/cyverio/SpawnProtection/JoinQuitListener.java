/*
 * Tracks one asynchronous protection countdown per online player in a shared static map keyed by
 * UUID. On join, a first-time player first gets a fresh protection entry, and a countdown starts
 * only if the player still has an entry. On quit the countdown is cancelled, and the cancel stores
 * the elapsed time back, so the countdown resumes on the next join. The static methods are
 * synchronized because timer threads call stopTimer themselves when protection ends.
 */
package net.cyverio.SpawnProtection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JoinQuitListener implements Listener {
	private static HashMap<UUID, ProtectionTimer> timers = new HashMap<UUID, ProtectionTimer>();

	@EventHandler(priority = EventPriority.LOWEST)
	public void onJoin(PlayerJoinEvent event) {
		UUID playerid = event.getPlayer().getUniqueId();

		if (!event.getPlayer().hasPlayedBefore()) {
			SpawnProtection.addProtection(playerid);
		}

		startTimer(playerid);
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onQuit(PlayerQuitEvent event) {
		stopTimer(event.getPlayer().getUniqueId());
	}

	/**
	 * Does nothing for unprotected players, so no entry is made and getRemainingTime keeps
	 * returning -1 for them.
	 */
	private static synchronized void startTimer(final UUID playerid) {
		if (SpawnProtection.isProtected(playerid)) {
			ProtectionTimer timer = new ProtectionTimer(playerid);
			timer.runTaskAsynchronously(SpawnProtection.getInstance());
			timers.put(playerid, timer);
		}
	}

	public static synchronized void stopTimer(UUID playerid) {
		if (timers.containsKey(playerid)) {
			timers.get(playerid).cancel();
			timers.remove(playerid);
		}
	}

	public static synchronized void stopTimers() {
		// iterate over a copy, stopTimer modifies the map
		for (UUID playerid : new ArrayList<UUID>(timers.keySet())) {
			stopTimer(playerid);
		}
	}

	/**
	 * Stopping first saves the elapsed counter, so the new timer continues from it with the
	 * current total time and interval.
	 */
	public static synchronized void restartTimer(UUID playerid) {
		stopTimer(playerid);
		startTimer(playerid);
	}

	public static synchronized void restartTimers() {
		// iterate over a copy, restartTimer modifies the map
		for (UUID playerid : new ArrayList<UUID>(timers.keySet())) {
			restartTimer(playerid);
		}
	}

	public static synchronized long getRemainingTime(UUID playerid) {
		if (timers.containsKey(playerid)) {
			return timers.get(playerid).remainingTime();
		}
		return -1;
	}
}
