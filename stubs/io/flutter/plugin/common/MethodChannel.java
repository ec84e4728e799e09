/*
 * Stand-in for the Flutter engine's MethodChannel (not served), reduced to its Result type: the
 * pending answer to a call from the Dart side.
 */
package io.flutter.plugin.common;

public final class MethodChannel {

	private MethodChannel() {
	}

	public interface Result {
		void success(Object result);
	}
}
