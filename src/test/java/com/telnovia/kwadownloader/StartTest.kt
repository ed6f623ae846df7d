/*
 * Robolectric tests of MainActivity's start. Launched as the launcher does, it puts an ad banner
 * in its banner slot and asks for storage permission. Recreating it, as a rotation does, builds a
 * new instance whose download button is hidden again, because no page has been fetched in it.
 */
package com.telnovia.kwadownloader

import android.Manifest
import android.view.View
import android.widget.LinearLayout
import com.facebook.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsFromLauncherWithBannerAndAsksForStorage() {
        val activity = launchMain()
        val banner = activity.findViewById<LinearLayout>(R.id.banner_container)
        assertTrue(banner.getChildAt(0) is AdView)
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    @Test
    fun rotationBuildsTheScreenAgain() {
        val main = startMain()
        val before = main.get()
        // As a rotation does: the screen is destroyed while its configuration changes.
        main.recreate()
        assertNotSame(before, main.get())
        assertEquals(View.GONE, main.get().findViewById<View>(R.id.downloadBTN).visibility)
    }
}
