/*
 * Reports whether any network known to the ConnectivityManager is in the CONNECTED state. The
 * check is a companion function that takes its own Context.
 */
package com.zalberio.afcommonlibrary.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build

class NetworkChecker(private val context: Context?) {

    companion object {

        fun isConnected(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // From Lollipop on it walks allNetworks and reads each NetworkInfo, while earlier
            // releases read allNetworkInfo directly. The first connected entry returns true, and
            // an empty list falls through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val networks = connectivityManager.allNetworks
                for (network in networks) {
                    val networkInfo = connectivityManager.getNetworkInfo(network)
                    if (networkInfo?.state == NetworkInfo.State.CONNECTED) {
                        return true
                    }
                }
            } else {
                val networkInfo = connectivityManager.allNetworkInfo
                for (info in networkInfo) {
                    if (info.state == NetworkInfo.State.CONNECTED) {
                        return true
                    }
                }
            }
            return false
        }
    }
}
