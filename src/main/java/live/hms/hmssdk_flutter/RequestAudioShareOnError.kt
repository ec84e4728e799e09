/*
 * Completes the plugin's pending audio-share result through success with the error as a
 * dictionary, then sets the result to null.
 */
package live.hms.hmssdk_flutter

import live.hms.video.error.HMSException

class RequestAudioShareOnError(
    private val plugin: HmssdkFlutterPlugin,
    private val error: HMSException
) {
    fun execute() {
        plugin.androidAudioShareResult?.success(HMSExceptionExtension.toDictionary(error))
        // After this, a repeated call finds no result and does nothing.
        plugin.androidAudioShareResult = null
    }
}
