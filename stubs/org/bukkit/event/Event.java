// Stand-in for the Bukkit API's event base class.
package org.bukkit.event;

public abstract class Event {
}
