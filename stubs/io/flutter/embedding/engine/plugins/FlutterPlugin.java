/*
 * Stand-in for the Flutter engine's FlutterPlugin (not served): a plugin that an engine attaches.
 */
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {

	void onAttachedToEngine(FlutterPluginBinding binding);

	final class FlutterPluginBinding {
	}
}
