package live.hms.videoview

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import live.hms.video.media.tracks.HMSLocalVideoTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.HmsVideoFrameListener
import org.webrtc.EglRenderer
import org.webrtc.SurfaceViewRenderer

/**
 * HMSVideoView renders the video track. It can be either a local or a remote video track.
 */
public class HMSVideoView : SurfaceViewRenderer {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Lazy, because it needs this, and is created on first use.
     */
    private val videoTrackManager by lazy {
        VideoTrackManager(this)
    }

    public fun addTrack(track: HMSVideoTrack) {
        videoTrackManager.addTrack(track)
    }

    public fun getTrack(): HMSVideoTrack? {
        return videoTrackManager.currentTrack
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // abs keeps the size positive whatever the order of the edges.
        videoTrackManager.onSizeChanged(
            Math.abs(left - right),
            Math.abs(top - bottom)
        )
    }

    /**
     * Use this method to disable Auto simulcast layer selection for video view.
     */
    public fun disableAutoSimulcastLayerSelect(isDisabled: Boolean){
        videoTrackManager.disableAutoSimulcastLayerSelect(isDisabled)
    }

    public fun removeTrack() {
        videoTrackManager.removeTrack()
    }

    public fun addVideoViewStateChangeListener(videoViewStateChangeListener: VideoViewStateChangeListener) {
        videoTrackManager.setVideoViewStateChangeListener(videoViewStateChangeListener)
    }

    public fun captureBitmap(onBitmap: (Bitmap) -> Unit, scale: Float = 1f) {

        // a local video track can capture the image at its max publish resolution
        val track = videoTrackManager.currentTrack
        // The scale argument is not used on this path.
        if (track is HMSLocalVideoTrack){
            track.captureImageAtMaxPublishResolution(object: HmsVideoFrameListener {
                override fun onFrameCaptured(bitmap: Bitmap) {
                    onBitmap(bitmap)
                }
            })
        } else {
            val listener = object:EglRenderer.FrameListener{
                // onFrame runs on the renderer thread, where WebRTC forbids removeFrameListener,
                // so removal is posted to the main looper. onBitmap is called on the renderer
                // thread.
                override fun onFrame(bitmap: Bitmap) {
                    onBitmap(bitmap)
                    // one-shot listener: remove it after the first frame
                    Handler(Looper.getMainLooper()).post { removeFrameListener(this) }
                }
            }
            // scale resizes the captured frame relative to the rendered size.
            addFrameListener(listener, scale)
        }


    }
}
