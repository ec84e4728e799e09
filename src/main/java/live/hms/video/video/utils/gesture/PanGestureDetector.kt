/*
 * Turns scroll gestures into MatrixManager.onPan calls; the owning view must pass its touch events
 * through interceptTouch.
 */
package live.hms.video.video.utils.gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import live.hms.video.video.utils.matrix.MatrixManager

class PanGestureDetector(context: Context, private val matrixManager: MatrixManager) :
  GestureDetector.SimpleOnGestureListener() {

  private val detector = GestureDetector(context, this)

  override fun onScroll(
    e1: MotionEvent?,
    e2: MotionEvent?,
    distanceX: Float,
    distanceY: Float
  ): Boolean {
    // Y is negated to match MatrixManager's flipped vertical axis, where the focal y is 1 - y /
    // height.
    matrixManager.onPan(distanceX, -distanceY)
    return true
  }

  internal fun interceptTouch(event: MotionEvent): Boolean {
    return detector.onTouchEvent(event)
  }
}
