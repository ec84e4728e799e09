package live.hms.videoview

/*
 * The zoom state that MatrixManager reads: the zoom now, and the smallest one allowed.
 */
class ZoomPanManager {
    var currentZoom: Float = MIN_ZOOM

    companion object {
        const val MIN_ZOOM = 1f
    }
}
