/*
 * Stand-in for the Flutter engine's FlutterActivity (not served; no Dart code or Flutter view runs
 * here). It does the host's part only: on create it makes a FlutterEngine and configures it, and
 * the default configuration attaches the app's plugins as Flutter does, through the generated
 * registrant.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configureFlutterEngine(new FlutterEngine());
	}

	public void configureFlutterEngine(FlutterEngine flutterEngine) {
		GeneratedPluginRegistrant.registerWith(flutterEngine);
	}
}
