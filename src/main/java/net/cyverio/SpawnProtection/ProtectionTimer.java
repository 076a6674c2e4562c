/*
 * Counts down one player's remaining protection on a background thread, sleeping between reminder
 * messages and removing the protection when the time runs out. Elapsed protected time is kept as a
 * per-player counter in SpawnProtection: the constructor reads it and cancel writes it back, so
 * protection time only passes while a timer runs.
 */
package net.cyverio.SpawnProtection;

import java.util.UUID;

import org.bukkit.scheduler.BukkitRunnable;

public class ProtectionTimer extends BukkitRunnable {
	private long startupTime, protectedTime, remainingTime, notifyInterval;
	private UUID playerid;
	private volatile boolean canceled = false;

	public ProtectionTimer(UUID playerid) {
		this.playerid = playerid;
		// Also set here, so a timer cancelled before its thread starts keeps the stored counter.
		startupTime = System.currentTimeMillis();
		protectedTime = SpawnProtection.getCounter(playerid);
		remainingTime = SpawnProtection.getProtectionTime() - protectedTime;
		notifyInterval = SpawnProtection.getNotifyInterval();
	}

	public void run() {
		startupTime = System.currentTimeMillis();

		if (remainingTime < 0) {
			SpawnProtection.removeProtection(playerid);
			SpawnProtection.getInstance().getServer().getPlayer(playerid).sendMessage(SpawnProtection.getLang("protectionEnd"));
			canceled = true;
			return;
		}

		try {
			// An interval of 0 or less sends no reminders.
			while (notifyInterval > 0 && notifyInterval < remainingTime) {
				int i = 0;
				long nextNotification;

				do {
					nextNotification = notifyInterval * i;
					i++;
				} while (nextNotification + notifyInterval < remainingTime);
				Thread.sleep(remainingTime - nextNotification);

				if (canceled) {
					return;
				}

				// Recomputed from the clock rather than decremented, so oversleeping does not add
				// up across reminders.
				remainingTime = SpawnProtection.getProtectionTime() - protectedTime - System.currentTimeMillis() + startupTime;
				int minutes = SpCommandExecutor.msToMinutes(remainingTime);
				SpawnProtection.getInstance().getServer().getPlayer(playerid).sendMessage(SpawnProtection.getLang("remainingTime", new String[]{String.valueOf(minutes)}));
			}
			if (remainingTime > 0) {
				Thread.sleep(remainingTime);
			}
			if (canceled) {
				return;
			}
			SpawnProtection.getInstance().getServer().getPlayer(playerid).sendMessage(SpawnProtection.getLang("protectionEnd"));
			SpawnProtection.removeProtection(playerid);
			// Set before stopTimer so that its cancel skips setCounter, which would otherwise
			// recreate the entry just removed.
			canceled = true;
			JoinQuitListener.stopTimer(playerid);
		} catch (InterruptedException e) {
		}
	}

	public void cancel() {
		if (!canceled) {
			SpawnProtection.setCounter(playerid, protectedTime + System.currentTimeMillis() - startupTime);
		}

		canceled = true;
		super.cancel();
	}

	public long remainingTime() {
		return SpawnProtection.getProtectionTime() - protectedTime - System.currentTimeMillis() + startupTime;
	}
}
