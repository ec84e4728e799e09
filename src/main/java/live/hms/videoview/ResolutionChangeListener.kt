package live.hms.videoview

/**
 * Listener for changes of the rendered frame resolution.
 */
internal interface ResolutionChangeListener {
    /**
     * The callback that will be called if the resolution changed
     */
    fun onResolutionChange(width: Int, height: Int)
}
