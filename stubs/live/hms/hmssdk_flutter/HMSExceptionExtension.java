/*
 * Stand-in for the 100ms Flutter plugin's HMSExceptionExtension (not served): turns an
 * HMSException into the map that is sent to the Dart side.
 */
package live.hms.hmssdk_flutter;

import java.util.HashMap;

import live.hms.video.error.HMSException;

public final class HMSExceptionExtension {

	private HMSExceptionExtension() {
	}

	/**
	 * @return {"error": {"name": ..., "message": ...}}
	 */
	public static HashMap<String, Object> toDictionary(HMSException exception) {
		HashMap<String, Object> error = new HashMap<String, Object>();
		error.put("name", exception.getName());
		error.put("message", exception.getMessage());
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("error", error);
		return args;
	}
}
