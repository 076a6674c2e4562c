// Stand-in for the Bukkit API's plugin manager: enabled plugins by name, and the registered
// listeners that callEvent hands each event to.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	/**
	 * The plugin argument is ignored here, while Bukkit records which plugin owns each listener.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugins.put(plugin.getName(), plugin);
		plugin.onEnable();
	}

	public void disablePlugins() {
		for (JavaPlugin plugin : new ArrayList<JavaPlugin>(plugins.values())) {
			plugin.onDisable();
		}
		plugins.clear();
		listeners.clear();
	}

	/**
	 * Calls each @EventHandler method whose parameter takes the event, lowest priority first.
	 */
	public void callEvent(Event event) {
		for (EventPriority priority : EventPriority.values()) {
			for (Listener listener : listeners) {
				for (Method method : listener.getClass().getMethods()) {
					EventHandler handler = method.getAnnotation(EventHandler.class);
					if (handler != null && handler.priority() == priority && method.getParameterTypes()[0].isInstance(event)) {
						try {
							method.invoke(listener, event);
						} catch (ReflectiveOperationException e) {
							// Bukkit logs a handler's exception and goes on to the other handlers;
							// this stub throws it to the caller.
							throw new RuntimeException(e);
						}
					}
				}
			}
		}
	}
}
