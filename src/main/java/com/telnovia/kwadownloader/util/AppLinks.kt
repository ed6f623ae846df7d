/*
 * Holds the app's store and site links and a network check as companion members, so callers use
 * them as AppLinks.getBaseUrl() and so on without an instance.
 */
package com.telnovia.kwadownloader.util

import android.content.Context
import android.net.ConnectivityManager

class AppLinks {
    companion object Companion{

        private var primaryDeveloperUrl = "https://play.google.com/store/apps/developer?id=Sample+Studio"
        private var secondaryDeveloperUrl = "https://play.google.com/store/apps/developer?id=Demo+Studio"
        private var baseUrl = "https://kw.ai"
        /**
         * Built once when the companion is initialized; baseUrl must be declared above this line
         * or getBaseUrl would still return null here. The result ends in "key=", so a key has to
         * be appended.
         */
        private val shareInfoUrl = getBaseUrl() + "/rest/v2/musicals/shareInfo?key="


        fun getBaseUrl(): String {
            return baseUrl
        }

        fun getPrimaryDeveloperUrl(): String {
            return primaryDeveloperUrl
        }

        fun getSecondaryDeveloperUrl(): String {
            return secondaryDeveloperUrl
        }


        /**
         * True only when there is an active network that is both available and connected; a null
         * active network gives false.
         */
        fun isNetworkAvailable(context: Context): Boolean {
            val connMgr = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connMgr.activeNetworkInfo != null && connMgr.activeNetworkInfo
                .isAvailable && connMgr.activeNetworkInfo
                .isConnected
        }
    }

}
