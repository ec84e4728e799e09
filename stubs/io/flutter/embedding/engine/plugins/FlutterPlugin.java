/*
 * Stand-in for the Flutter engine's FlutterPlugin (not served): a plugin that an engine attaches.
 */
package io.flutter.embedding.engine.plugins;

import android.content.Context;

public interface FlutterPlugin {

	void onAttachedToEngine(FlutterPluginBinding binding);

	final class FlutterPluginBinding {

		private final Context applicationContext;

		public FlutterPluginBinding(Context applicationContext) {
			this.applicationContext = applicationContext;
		}

		public Context getApplicationContext() {
			return applicationContext;
		}
	}
}
