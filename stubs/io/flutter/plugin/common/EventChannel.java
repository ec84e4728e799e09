/*
 * Stand-in for the Flutter engine's EventChannel (not served), reduced to its EventSink type: where
 * a plugin sends events to the Dart side.
 */
package io.flutter.plugin.common;

public final class EventChannel {

	private EventChannel() {
	}

	public interface EventSink {
		void success(Object event);
	}
}
