/*
 * Passes the stored argument map to the plugin's event sink, skipping it when no sink is set.
 */
package live.hms.hmssdk_flutter

class OnTrackUpdateEvent(private val plugin: HmssdkFlutterPlugin, private val args: HashMap<String, Any?>){
    fun execute(){
        plugin.eventSink?.success(args)
    }
}
