/*
 * Feeds pinch gestures to MatrixManager.onZoom as a focus point and scale factor; the owning view
 * must pass its touch events through interceptTouch.
 */
package live.hms.video.video.utils.gesture

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import live.hms.video.video.utils.matrix.MatrixManager

class ZoomGestureDetector(context: Context, private val matrixManager: MatrixManager) :
    ScaleGestureDetector.OnScaleGestureListener {

  private val detector = ScaleGestureDetector(context, this)
  private val currentFocusPoint = PointF(0f, 0f)

  override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
    // Returning true lets the detector keep sending onScale for this gesture.
    return true
  }

  override fun onScale(detector: ScaleGestureDetector): Boolean {
    // One PointF is reused for every event instead of being allocated per call.
    currentFocusPoint.set(detector.focusX, detector.focusY)
    val scaleFactor = detector.scaleFactor
    matrixManager.onZoom(currentFocusPoint, scaleFactor)
    return true
  }

  override fun onScaleEnd(detector: ScaleGestureDetector?) {
    // no-op
  }

  internal fun interceptTouch(event: MotionEvent): Boolean {
    return detector.onTouchEvent(event)
  }
}
