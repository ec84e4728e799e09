package com.payu.crashlogger.network

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.payu.crashlogger.CrashLogger
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

object SentryClient {

    internal fun postJson(urlEndPoint : String, postBody: JSONObject?, timeOutinMs : Int, sentryKey: String): JSONObject {
        val postData = postBody?.toString()
        var conn : HttpsURLConnection ? = null
        var respObj = JSONObject();

        try {
            val apiURL = URL(urlEndPoint)
            val connection = FirebasePerfUrlConnection.instrument(apiURL.openConnection()) as HttpsURLConnection
            with(connection) {
                doOutput = true
                requestMethod = "POST"
                // -1 means keep the platform default connect timeout; the read timeout is never
                // set.
                if (timeOutinMs != -1) {
                    connectTimeout = timeOutinMs
                }
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                setRequestProperty(
                    "X-Sentry-Auth",
                    "Sentry sentry_version=7,sentry_client=com.payu.crashlogger/1.1.2,sentry_key=$sentryKey"
                )
                if (postData != null) {
                    // Content-Length counts the UTF-8 bytes that are written below.
                    setRequestProperty("Content-Length", postData.toByteArray(Charsets.UTF_8).size.toString())
                }

                // Writing to outputStream sends the request, so every header must be set before
                // this line.
                postData?.toByteArray(Charsets.UTF_8)?.also { bytes -> outputStream.use { it.write(bytes) } }
            }
            // only a connection whose request was written completely is used below
            conn = connection
        } catch (ex: Exception) {
            // Any failure while opening or writing leaves conn null, so the method returns an
            // empty JSONObject.
            CrashLogger.log("Ex ${ex.message}")
        }
        if (conn != null) {
            CrashLogger.log("Http Call to Server")
            try {
                // Reading responseCode waits for the server reply and can throw an IOException.
                if (conn.responseCode == HttpsURLConnection.HTTP_OK) {

                    val inputStream = BufferedInputStream(conn.inputStream)
                    val responseStr = StringBuilder()
                    BufferedReader(InputStreamReader(inputStream)).forEachLine { responseStr.append(it) }
                    // Throws JSONException if a 200 response body is not a JSON object.
                    respObj = JSONObject(responseStr.toString())
                    CrashLogger.log("Data $responseStr")
                    CrashLogger.log("response $respObj")
                    CrashLogger.log("Http Response ${conn.responseCode}")

                } else {
                    CrashLogger.log("Error ")
                    // On a non-200 status the request body itself is returned; a null postBody ends
                    // in the catch below.
                    return postBody!!
                }
            } catch (ex: Exception) {
                // A failed reply or a body that is not a JSON object leaves respObj empty.
                CrashLogger.log("Ex ${ex.message}")
            } finally {
                conn.disconnect()
            }
        } else {
            CrashLogger.log("Http null")
        }
        return respObj
    }
}
