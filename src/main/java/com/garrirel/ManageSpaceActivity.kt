/*
 * Shows a screen whose main button asks for Yes/No confirmation and then wipes all of this app's
 * user data through ActivityManager. A second button and its label are hidden when the screen
 * opens. That button's handler resets two proxy entries in the Flutter shared-preferences file and
 * shows a toast. clearAppData is reached only from the dialog's Yes button.
 */
package com.garrirel

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

class ManageSpaceActivity: Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_space)

        findViewById<TextView>(R.id.proxymanText).visibility = View.GONE
        findViewById<Button>(R.id.clearProxyManData).visibility = View.GONE

        findViewById<Button>(R.id.clearData).setOnClickListener {
            val alertBuilder = AlertDialog.Builder(this)
            alertBuilder.setMessage("This app's data, including files and settings, will be permanently deleted from this device")
            // Because the dialog is cancelable, back or an outside tap dismisses it with the same
            // effect as No.
            alertBuilder.setCancelable(true)
            // The dialog is closed before clearing starts.
            alertBuilder.setPositiveButton("Yes") { dialog, which ->
                dialog.cancel()
                clearAppData()
            }

            alertBuilder.setNegativeButton("No") { dialog, which ->
                dialog.cancel()
            }

            alertBuilder.create().show()
        }


        findViewById<Button>(R.id.clearProxyManData).setOnClickListener {
            val sharedPreferences: SharedPreferences =
                this.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            // Flutter's shared_preferences plugin keeps its values in this file under keys
            // prefixed "flutter.", so the Dart side sees these writes as an empty host and a false
            // flag. apply() saves asynchronously, so the toast can appear before the write reaches
            // disk.
            sharedPreferences.edit().putString("flutter.proxyManIP", "")
                .putBoolean("flutter.proxyManEnabled", false).apply()
                Toast.makeText(this, "Proxyman Data Cleared", Toast.LENGTH_SHORT).show()
        }
    }

    private fun clearAppData() {
        val pm: PackageManager = this.getPackageManager()
        val packageInfo: PackageInfo? = pm.getPackageInfo(this.getPackageName(), 0)
        if (packageInfo != null) {
            val am = this.getSystemService(ACTIVITY_SERVICE) as ActivityManager;
            // The toast comes first because clearApplicationUserData deletes the app's data and
            // kills its process, so no code after it can be relied on.
            Toast.makeText(this, "App data cleared", Toast.LENGTH_SHORT).show()
            am.clearApplicationUserData();
        }
    }
}
