/*
 * Completes the pending audio-share result with null, then sets it to null so a repeated call does
 * nothing.
 */
package live.hms.hmssdk_flutter

class RequestAudioShareOnSuccess(private val plugin: HmssdkFlutterPlugin) {
    fun execute() {
        plugin.androidAudioShareResult?.success(null)
        plugin.androidAudioShareResult = null
    }
}
