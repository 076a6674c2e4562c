/*
 * Handles the spawnprotection command by dispatching on the first argument to the time, remove,
 * add, settime, setnotify and reload subcommands. Each subcommand is guarded by its own
 * permission, with separate .others permissions for acting on another player. Remaining time is
 * read from JoinQuitListener's running timer, while adding and removing change both the timer map
 * and SpawnProtection's protection entries. Every path returns true, so the server never prints
 * its own usage text. An empty argument list prints the usage lines the sender may use, and an
 * unrecognized subcommand gets no reply.
 */
package net.cyverio.SpawnProtection;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpCommandExecutor implements CommandExecutor {
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] args) {
		if (args.length == 0) {
			usage(sender);
		} else if (args[0].equalsIgnoreCase("time")) {
			// time, time <player>
			if (args.length > 1) {
				if (sender.hasPermission("spawnprotection.time.others")) {
					// Bukkit.getPlayer finds online players only, so an offline name is reported
					// as not found even if it still holds a protection entry.
					Player p = Bukkit.getPlayer(args[1]);
					if (p != null) {
						UUID playerid = p.getUniqueId();
						long remainingTime = JoinQuitListener.getRemainingTime(playerid);

						// -1 means no timer is running for the player; a timer that has just
						// passed its end can also give a negative value.
						if (remainingTime < 0) {
							sender.sendMessage(SpawnProtection.getLang("playerNotProtected", new String[]{args[1]}));
						} else {
							String minutes = String.valueOf(msToMinutes(remainingTime));
							sender.sendMessage(SpawnProtection.getLang("remainingTimeOther", new String[]{args[1], minutes}));
						}
					} else {
						sender.sendMessage(SpawnProtection.getLang("playerNotFound", new String[]{args[1]}));
					}
				} else {
					sender.sendMessage(SpawnProtection.getLang("missingPermission", new String[]{"spawnprotection.time.others"}));
				}
			} else {
				if (sender.hasPermission("spawnprotection.time")) {
					if (sender instanceof Player) {
						Player p = (Player) sender;
						long remainingTime = JoinQuitListener.getRemainingTime(p.getUniqueId());

						if (remainingTime < 0) {
							sender.sendMessage(SpawnProtection.getLang("protectionEnd"));
						} else {
							String minutes = String.valueOf(msToMinutes(remainingTime));
							sender.sendMessage(SpawnProtection.getLang("remainingTime", new String[]{minutes}));
						}
					} else {
						// The console has no protection of its own, so it is shown the form that
						// names a player.
						sender.sendMessage(SpawnProtection.getLang("usageTimeOther"));
					}
				} else {
					sender.sendMessage(SpawnProtection.getLang("missingPermission", new String[]{"spawnprotection.time"}));
				}
			}
		} else if (args[0].equalsIgnoreCase("remove")) {
			// remove, remove <player>
			if (args.length > 1) {
				// The player is resolved before the permission check, so an unknown name gets
				// playerNotFound even when the sender lacks the permission.
				Player p = Bukkit.getPlayer(args[1]);
				if (p != null) {
					UUID playerid = p.getUniqueId();
					if (sender.hasPermission("spawnprotection.remove.others")) {
						if (SpawnProtection.isProtected(playerid)) {
							// The timer is stopped first, because its cancel writes the counter
							// back; removing the entry afterwards leaves the player unprotected.
							JoinQuitListener.stopTimer(playerid);
							SpawnProtection.removeProtection(playerid);
							sender.sendMessage(SpawnProtection.getLang("removedOtherProtection", new String[]{args[1]}));
						} else {
							sender.sendMessage(SpawnProtection.getLang("playerNotProtected", new String[]{args[1]}));
						}
					} else {
						sender.sendMessage(SpawnProtection.getLang("missingPermission", new String[]{"spawnprotection.remove.others"}));
					}
				} else {
					sender.sendMessage(SpawnProtection.getLang("playerNotFound", new String[]{args[1]}));
				}
			} else {
				if (sender instanceof Player) {
					Player p = (Player) sender;
					if (sender.hasPermission("spawnprotection.remove")) {
						if (SpawnProtection.isProtected(p.getUniqueId())) {
							// Same order as the path for another player: stop and save the timer,
							// then drop the entry.
							JoinQuitListener.stopTimer(p.getUniqueId());
							SpawnProtection.removeProtection(p.getUniqueId());
							sender.sendMessage(SpawnProtection.getLang("removedProtection"));
						} else {
							sender.sendMessage(SpawnProtection.getLang("notProtected"));
						}
					} else {
						sender.sendMessage(SpawnProtection.getLang("missingPermission", new String[]{"spawnprotection.remove"}));
					}
				} else {
					sender.sendMessage(SpawnProtection.getLang("usageRemoveOther"));
				}
			}
		} else if (args[0].equalsIgnoreCase("add")) {
			// add <player>
			if (args.length < 2) {
				usage(sender, "add");
				return true;
			}

			Player p = Bukkit.getPlayer(args[1]);
			if (p != null) {
				if (sender.hasPermission("spawnprotection.add")) {
					if (SpawnProtection.isProtected(p.getUniqueId())) {
						// The message is chosen from the state before the protection is reset
						// below.
						sender.sendMessage(SpawnProtection.getLang("timerReset", new String[]{args[1]}));
					} else {
						sender.sendMessage(SpawnProtection.getLang("protectionAdded", new String[]{args[1]}));
					}
					// The old timer is stopped before the counter is reset to zero, because its
					// cancel writes the elapsed time back; so "add" also restarts a running
					// protection from the start.
					JoinQuitListener.stopTimer(p.getUniqueId());
					SpawnProtection.addProtection(p.getUniqueId());
					// The new timer reads the zero counter through addProtection.
					JoinQuitListener.restartTimer(p.getUniqueId());
				} else {
					sender.sendMessage(SpawnProtection.getLang("missingPermission", new String[]{"spawnprotection.add"}));
				}
			} else {
				sender.sendMessage(SpawnProtection.getLang("playerNotFound", new String[]{args[1]}));
			}
		} else if (args[0].equalsIgnoreCase("settime")) {
			// settime <time>
			if (args.length < 2) {
				usage(sender, "settime");
				return true;
			}

			if (sender.hasPermission("spawnprotection.settime")) {
				try {
					// Input is in whole minutes, and 60L makes the product a long, so 30 becomes
					// 1,800,000 ms and large values do not overflow int.
					int time = Integer.parseInt(args[1]);
					// setProtectionTime restarts every running timer, so the new total applies at
					// once against each player's stored counter.
					SpawnProtection.setProtectionTime(time * 60L * 1000);
					sender.sendMessage(SpawnProtection.getLang("configUpdated"));
				} catch (NumberFormatException e) {
					sender.sendMessage(SpawnProtection.getLang("invalidArgument", new String[]{args[1]}));
				}
			} else {
				sender.sendMessage(SpawnProtection.getLang("missingPermission", new String[]{"spawnprotection.settime"}));
			}
		} else if (args[0].equalsIgnoreCase("setnotify")) {
			// setnotify <time>
			if (args.length < 2) {
				usage(sender, "setnotify");
				return true;
			}

			if (sender.hasPermission("spawnprotection.setnotify")) {
				try {
					int time = Integer.parseInt(args[1]);
					// A value of 0 or below turns reminders off in ProtectionTimer, because its
					// loop requires a positive interval.
					SpawnProtection.setNotifyInterval(time * 60L * 1000);
					sender.sendMessage(SpawnProtection.getLang("configUpdated"));
				} catch (NumberFormatException e) {
					sender.sendMessage(SpawnProtection.getLang("invalidArgument", new String[]{args[1]}));
				}
			} else {
				sender.sendMessage(SpawnProtection.getLang("missingPermission", new String[]{"spawnprotection.setnotify"}));
			}
		} else if (args[0].equalsIgnoreCase("reload")) {
			// reload
			if (sender.hasPermission("spawnprotection.reload")) {
				sender.sendMessage(SpawnProtection.getLang("reload"));
				// The message goes out first; reload then rereads the config file and restarts all
				// timers.
				SpawnProtection.reload();
			} else {
				sender.sendMessage(SpawnProtection.getLang("missingPermission", new String[]{"spawnprotection.reload"}));
			}
		}
		return true;
	}

	/**
	 * Lists only the subcommands the sender has permission for, under a header line.
	 */
	private void usage(CommandSender sender) {
		sender.sendMessage(SpawnProtection.getLang("usageHeader"));
		if (sender.hasPermission("spawnprotection.time")) {
			usage(sender, "time");
		}
		if (sender.hasPermission("spawnprotection.add")) {
			usage(sender, "add");
		}
		if (sender.hasPermission("spawnprotection.remove")) {
			usage(sender, "remove");
		}
		if (sender.hasPermission("spawnprotection.settime")) {
			usage(sender, "settime");
		}
		if (sender.hasPermission("spawnprotection.setnotify")) {
			usage(sender, "setnotify");
		}
		if (sender.hasPermission("spawnprotection.reload")) {
			usage(sender, "reload");
		}
	}

	/**
	 * For time and remove, a sender with the .others permission sees the form that takes a player
	 * name.
	 */
	private void usage(CommandSender sender, String cmd) {
		if (cmd.equals("time")) {
			if (sender.hasPermission("spawnprotection.time.others")) {
				sender.sendMessage(SpawnProtection.getLang("usageTimeOther"));
			} else {
				sender.sendMessage(SpawnProtection.getLang("usageTime"));
			}
		} else if (cmd.equals("add")) {
			sender.sendMessage(SpawnProtection.getLang("usageAdd"));
		} else if (cmd.equals("remove")) {
			if (sender.hasPermission("spawnprotection.remove.others")) {
				sender.sendMessage(SpawnProtection.getLang("usageRemoveOther"));
			} else {
				sender.sendMessage(SpawnProtection.getLang("usageRemove"));
			}
		} else if (cmd.equals("settime")) {
			sender.sendMessage(SpawnProtection.getLang("usageSetTime"));
		} else if (cmd.equals("setnotify")) {
			sender.sendMessage(SpawnProtection.getLang("usageSetNotify"));
		} else if (cmd.equals("reload")) {
			sender.sendMessage(SpawnProtection.getLang("usageReload"));
		}
	}

	/**
	 * Rounds to the nearest minute through float division: 90,000 ms gives 1.5 and rounds to 2,
	 * while 29,999 ms gives about 0.5 and rounds to 0.
	 */
	public static int msToMinutes(long ms) {
		return Math.round((float) ms / (1000 * 60));
	}
}
