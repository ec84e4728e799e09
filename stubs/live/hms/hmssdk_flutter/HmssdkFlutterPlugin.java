/*
 * Stand-in for the 100ms Flutter plugin's HmssdkFlutterPlugin (not served; the video SDK that would
 * run the share is not here either), with the members that MainActivity and the plugin's result and
 * event classes use. Attaching it to an engine makes it the plugin instance that MainActivity
 * reaches. A capture result from the system's screen or audio capture dialog answers the pending
 * share request through RequestScreenShareOnSuccess / RequestAudioShareOnSuccess, or through the
 * ...OnError classes when the result carries no capture data.
 */
package live.hms.hmssdk_flutter;

import android.content.Intent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import live.hms.video.error.HMSException;

public class HmssdkFlutterPlugin implements FlutterPlugin {

	/** The plugin attached to the running engine, null before one is attached. */
	public static HmssdkFlutterPlugin hmssdkFlutterPlugin;

	/** Where room and track events go to the Dart side; null while nothing listens. */
	public EventChannel.EventSink eventSink;
	/** The pending answer to a screen share request. */
	public MethodChannel.Result androidScreenshareResult;
	/** The pending answer to an audio share request. */
	public MethodChannel.Result androidAudioShareResult;

	@Override
	public void onAttachedToEngine(FlutterPluginBinding binding) {
		hmssdkFlutterPlugin = this;
	}

	/**
	 * Takes the result of the screen capture dialog that the user accepted.
	 */
	public void requestScreenShare(Intent data) {
		if (data == null) {
			new RequestScreenShareOnError(this, new HMSException("ScreenShareNoData",
					"The screen capture result carries no data")).execute();
		} else {
			new RequestScreenShareOnSuccess(this).execute();
		}
	}

	/**
	 * Takes the result of the audio capture dialog that the user accepted.
	 */
	public void requestAudioShare(Intent data) {
		if (data == null) {
			new RequestAudioShareOnError(this, new HMSException("AudioShareNoData",
					"The audio capture result carries no data")).execute();
		} else {
			new RequestAudioShareOnSuccess(this).execute();
		}
	}
}
