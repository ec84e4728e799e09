/*
 * Stand-in for the GeneratedPluginRegistrant that the Flutter tool writes into a Flutter app: it
 * attaches the app's plugins (here the one plugin, HmssdkFlutterPlugin) to an engine.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import live.hms.hmssdk_flutter.HmssdkFlutterPlugin;

public final class GeneratedPluginRegistrant {

	private GeneratedPluginRegistrant() {
	}

	public static void registerWith(FlutterEngine flutterEngine) {
		flutterEngine.getPlugins().add(new HmssdkFlutterPlugin());
	}
}
