/*
 * Gson maps a session metadata result: nullable data string plus required version.
 */
package live.hms.video.signal.jsonrpc.models

import com.google.gson.annotations.SerializedName

data class SessionMetadataResult (
    @SerializedName("data")
    val data: String?,
    @SerializedName("version")
    val version: String
)
