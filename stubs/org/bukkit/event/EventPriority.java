// Stand-in for the Bukkit API's handler priorities, called lowest first.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, NORMAL
}
