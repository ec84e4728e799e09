/*
 * Keeps a zoom and pan transform in normalized coordinates, where the frame spans 0 to 1, and
 * reports it through Callback. onZoom and onPan do nothing until setContainerSize stores a
 * positive size; after that they change outputMatrix and pass through limitToBoundary, which
 * clamps the translation and notifies the callback. Zoom limits come from ZoomPanManager, and
 * reset returns the matrix to identity.
 */
package live.hms.video.video.utils.matrix

import android.graphics.Matrix
import android.graphics.PointF
import live.hms.videoview.ZoomPanManager

class MatrixManager(
  private val zoomPanManager: ZoomPanManager,
  private val callback: Callback
) {

  val TAG = "MatrixManager"

  interface Callback {
    fun onMatrixUpdate(matrix: Matrix)
  }

  private var containerWidth = 0F
  private var containerHeight = 0F

  private val scaleMatrix = Matrix()
  private val outputMatrix = Matrix()

  private val boundaryFixMatrix = Matrix()

  private val totalWidth = 1f
  private val value = FloatArray(9)

  /**
   * Non-positive sizes are ignored, so a zero size from an early layout keeps the previous values.
   */
  internal fun setContainerSize(width: Float, height: Float, forceReset: Boolean) {
    if (width <= 0 || height <= 0) return
    if ((width != this.containerWidth || height != this.containerHeight) || forceReset) {
      this.containerWidth = width
      this.containerHeight = height
    }
  }

  /**
   * Keeps the translated and scaled output inside the normalized [0, totalWidth] area
   * and reports the resulting matrix to the callback.
   */
  private fun limitToBoundary() {
    outputMatrix.getValues(value)

    var isChanged = false

    val x1 = value[Matrix.MTRANS_X]
    val y1 = value[Matrix.MTRANS_Y]

    val totalScale = 1f / value[Matrix.MSCALE_X]

    boundaryFixMatrix.reset()

    // lower x boundary
    if (x1 < 0) {
      boundaryFixMatrix.postTranslate(-x1, 0f)
      isChanged = true
    }

    // lower y boundary
    if (y1 < 0) {
      boundaryFixMatrix.postTranslate(0f, -y1)
      isChanged = true
    }

    // Largest allowed translation: with matrix scale 0.5, x2 = 1 - 0.5 = 0.5, so the translation
    // stays within [0, 0.5].
    val x2 = totalWidth - (totalWidth / totalScale)

    // upper x boundary
    if (x1 > x2) {
      boundaryFixMatrix.postTranslate(-(x1 - x2), 0f)
      isChanged = true
    }

    // Scale is uniform, so the same upper limit serves y.
    val y2 = x2
    // upper y boundary
    if (y1 > y2) {
      boundaryFixMatrix.postTranslate(0f, -(y1 - y2))
      isChanged = true
    }

    if (isChanged) {
      outputMatrix.postConcat(boundaryFixMatrix)
    }

    outputMatrix.getValues(value)

    callback.onMatrixUpdate(outputMatrix)
  }

  /**
   * Clamps the per-event factor so that startScaleFactor * factor stays within [min, max]; max is
   * checked first, so the minimum wins if both apply. Example: start 2, factor 3, max 4 gives 4 /
   * 2 = 2.
   */
  private fun applyScaleWithLimit(
    startScaleFactor: Float,
    actualScaleFactor: Float,
    maximumScaleFactor: Float = zoomPanManager.currentZoom,
    minimumScaleFactor: Float = ZoomPanManager.MIN_ZOOM
  ): Float {
    var actualScaleFactor = actualScaleFactor

    var targetScale = startScaleFactor * actualScaleFactor
    if (targetScale > maximumScaleFactor) {
      actualScaleFactor = maximumScaleFactor / startScaleFactor
    }

    targetScale = startScaleFactor * actualScaleFactor
    if (targetScale < minimumScaleFactor) {
      actualScaleFactor = minimumScaleFactor / startScaleFactor
    }

    return actualScaleFactor
  }

  private fun applyScale(currentFocusPoint: PointF, scaleMultiplier: Float) {

    val normalizedFocalPoint =
      PointF(currentFocusPoint.x / containerWidth, 1 - (currentFocusPoint.y / containerHeight))

    outputMatrix.getValues(value)

    // The inverse of the matrix scale is the zoom level that the limits are compared against.
    val startScaleFactor: Float = 1 / value[Matrix.MSCALE_X]

    // Inverts the clamped zoom factor back into a matrix scale.
    val actualScaleFactor = 1 / applyScaleWithLimit(startScaleFactor, scaleMultiplier)

    scaleMatrix.reset()
    // Translating, scaling and translating back scales around the focal point, so that point stays
    // in place.
    scaleMatrix.preTranslate(normalizedFocalPoint.x, normalizedFocalPoint.y)
    scaleMatrix.preScale(actualScaleFactor, actualScaleFactor)
    scaleMatrix.preTranslate(-normalizedFocalPoint.x, -normalizedFocalPoint.y)

    outputMatrix.preConcat(scaleMatrix)

    limitToBoundary()
  }

  internal fun onZoom(currentFocusPoint: PointF, scaleMultiplier: Float) {
    // Guards the divisions by container size in applyScale before any size is set.
    if (containerWidth == 0F || containerHeight == 0F) return
    applyScale(currentFocusPoint, scaleMultiplier)
  }

  internal fun onPan(distanceX: Float, distanceY: Float) {
    if (containerWidth == 0F || containerHeight == 0F) return
    // The pixel distance becomes a fraction of the container, capped at one full frame per event.
    val dY = (distanceY / containerHeight).coerceIn(-1f, 1f)
    val dX = (distanceX / containerWidth).coerceIn(-1f, 1f)
    val pivotPoint = PointF(dX, dY)

    outputMatrix.preTranslate(pivotPoint.x, pivotPoint.y)

    limitToBoundary()
  }

  internal fun reset() {
    outputMatrix.reset()
    callback.onMatrixUpdate(outputMatrix)
  }
}
