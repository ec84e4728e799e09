/*
 * Completes the plugin's pending screen-share result through success with the error as a
 * dictionary, then sets the result to null.
 */
package live.hms.hmssdk_flutter

import live.hms.video.error.HMSException

class RequestScreenShareOnError(
    private val plugin: HmssdkFlutterPlugin,
    private val error: HMSException
) {
    fun execute() {
        plugin.androidScreenshareResult?.success(HMSExceptionExtension.toDictionary(error))
        // After this, a repeated call finds no result and does nothing.
        plugin.androidScreenshareResult = null
    }
}
