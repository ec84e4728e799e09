/*
 * Downloads one image on a background thread from the URL passed as the first execute argument.
 * The connection is wrapped for Firebase Performance tracing. The body is decoded as an SVG
 * picture or a bitmap and returned in ImageDetails with a DrawableType tag. Every failure returns
 * an ImageDetails whose fields are all null.
 */
package com.payu.assetprovider.task

import android.graphics.BitmapFactory
import android.graphics.drawable.PictureDrawable
import android.os.AsyncTask
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.payu.assetprovider.enums.DrawableType
import com.payu.assetprovider.enums.ImageType
import com.payu.assetprovider.model.ImageDetails
import com.payu.assetprovider.svgHandler.SvgDecoder
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

internal class ImageFetchTask : AsyncTask<String, Void, ImageDetails>() {
    override fun doInBackground(vararg urls: String): ImageDetails {
        val url: URL
        val urlConnection: HttpURLConnection
        var inputStream: InputStream? = null

        try {
            url = URL(urls[0])
            urlConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
        } catch (e: Exception) {
            Log.d(ImageFetchTask::class.simpleName, "Exception while Fetching Image : " + e.message)
            // A malformed URL ends here too. This returns before the try/finally because no
            // connection exists yet that would need disconnecting.
            return ImageDetails(null, null, null, null, null)
        }


        try {
            urlConnection.connect()
            inputStream = urlConnection.inputStream
            var pictureDrawable: PictureDrawable? = null
            // Only the path is tested, without the query. "/icons/card.svg?v=2" has the path
            // "/icons/card.svg" and takes the SVG branch, while "/icons/card.png" falls through to
            // the bitmap.
            if (url.path.endsWith(ImageType.SVG.name.toLowerCase(Locale.ROOT))) {
                pictureDrawable = PictureDrawable(SvgDecoder.decode(inputStream).picture)
                return ImageDetails(null, null, null, DrawableType.PictureDrawable, pictureDrawable)
            }

            // decodeStream returns null for data it cannot decode, so a Bitmap-tagged result can
            // still carry a null image.
            return ImageDetails(null, null, null, DrawableType.Bitmap, BitmapFactory.decodeStream(inputStream))

        } catch (e: Exception) {
            Log.d(ImageFetchTask::class.simpleName, "Exception while Fetching Image : " + e.message)
        } finally {
            // This runs after either successful return and after a caught exception.
            urlConnection.disconnect()
        }
        return ImageDetails(null, null, null, null, null)
    }
}
