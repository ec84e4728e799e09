/*
 * Completes the pending screen-share result with null, then sets it to null so a repeated call
 * does nothing.
 */
package live.hms.hmssdk_flutter

class RequestScreenShareOnSuccess(private val plugin: HmssdkFlutterPlugin) {
    fun execute() {
        plugin.androidScreenshareResult?.success(null)
        plugin.androidScreenshareResult = null
    }
}
