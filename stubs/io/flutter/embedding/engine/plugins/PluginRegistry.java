/*
 * Stand-in for the Flutter engine's PluginRegistry (not served): the plugins attached to one
 * engine, one of each class.
 */
package io.flutter.embedding.engine.plugins;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginRegistry {

	private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins =
			new LinkedHashMap<Class<? extends FlutterPlugin>, FlutterPlugin>();

	/**
	 * Attaches the plugin, unless one of its class is attached already.
	 */
	public void add(FlutterPlugin plugin) {
		if (plugins.containsKey(plugin.getClass())) {
			return;
		}
		plugins.put(plugin.getClass(), plugin);
		plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding());
	}
}
