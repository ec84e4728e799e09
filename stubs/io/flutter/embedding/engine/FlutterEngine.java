/*
 * Stand-in for the Flutter engine's FlutterEngine (not served; no Dart code runs here). It holds
 * only the registry of the plugins attached to it.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {

	private final PluginRegistry plugins = new PluginRegistry();

	public PluginRegistry getPlugins() {
		return plugins;
	}
}
