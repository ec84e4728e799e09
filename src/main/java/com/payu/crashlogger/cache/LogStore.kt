/*
 * Holds a JSON array of logs as one string in private shared preferences; saveLogs replaces it,
 * drainLogs returns and empties it, and PROVIDER hands out one shared instance.
 */
package com.payu.crashlogger.cache

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

class LogStore(context : Context?) {
    private var context : Context?=null
    private var preferences : SharedPreferences?

    private var editor : SharedPreferences.Editor

    init {
        this.context = this.context
        this.preferences = context?.getSharedPreferences("PAYU_CRASHLYTICS_APP_PREF", Context.MODE_PRIVATE)
        // A null context leaves preferences null, so this !! throws and no store is built.
        this.editor = preferences?.edit()!!
    }

    /**
     * Both methods lock this instance, so a save cannot land between the read and the clear.
     */
    fun drainLogs() : JSONArray = synchronized(this) {
        var logs = JSONArray()
        val logStr = preferences!!.getString("KEY_PAYU_LOGS", "")!!
        if (logStr.isNotEmpty()) {
            logs = JSONArray(logStr)
        }
        editor.putString("KEY_PAYU_LOGS", "")
        editor.commit()
        logs
    }

    fun saveLogs(logs: JSONArray) {
        synchronized(this) {
            editor.putString("KEY_PAYU_LOGS", logs.toString())
            editor.commit()
        }
    }

    class LogStoreProvider {
        fun getInstance(context: Context) : LogStore {
            // Double-checked creation: only the first context passed is used, and later calls
            // return that same instance.
            return instance ?: synchronized(this) {
                instance ?: LogStore(context).also { instance = it }
            }
        }

    }

    companion object {
        @Volatile
        private var instance : LogStore? = null

        val PROVIDER = LogStoreProvider()
    }
}
