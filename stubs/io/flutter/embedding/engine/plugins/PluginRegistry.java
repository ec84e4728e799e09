/*
 * Stand-in for the Flutter engine's PluginRegistry (not served): the plugins attached to one
 * engine, one of each class.
 */
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginRegistry {

	private final Context applicationContext;
	private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins =
			new LinkedHashMap<Class<? extends FlutterPlugin>, FlutterPlugin>();

	public PluginRegistry(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * Attaches the plugin, unless one of its class is attached already.
	 */
	public void add(FlutterPlugin plugin) {
		if (plugins.containsKey(plugin.getClass())) {
			return;
		}
		plugins.put(plugin.getClass(), plugin);
		plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(applicationContext));
	}
}
