// Stand-in for the ad SDK (package com.facebook.ads), which is not rebuilt here: only the members
// the app calls. No ad ever loads: loadAd() reports an error, isAdLoaded stays false.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

interface Ad

class AdError(val errorMessage: String)

enum class AdSize(val height: Int) { BANNER_HEIGHT_50(50) }

interface InterstitialAdListener {
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
    fun onError(ad: Ad, adError: AdError)
}

/** An empty view of the banner's height in the banner slot. */
class AdView(context: Context, placementId: String, private val adSize: AdSize) : View(context), Ad {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(
        getDefaultSize(0, widthMeasureSpec), (adSize.height * resources.displayMetrics.density).toInt()
    )

    /**
     * Empty here, so the banner stays blank; the Audience Network AdView's loadAd requests an ad
     * and shows it when one arrives.
     */
    fun loadAd() {}
}

class InterstitialAd(context: Context, placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null
    val isAdLoaded = false

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener?.onError(this, AdError("No ad service here")) }
    }

    fun show(): Boolean = isAdLoaded
}
