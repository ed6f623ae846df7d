/*
 * Robolectric tests of navigation around the main screen. Each drawer item starts its activity or
 * view intent and closes the drawer. The launch menu item opens the external video app only when a
 * launcher entry for its package exists. GuideActivity alternates two screenshots and captions
 * every four seconds until it is destroyed. The clear button empties the link field, and back
 * needs a second press to exit. App delays run only when a test moves the main looper's clock with
 * idleFor.
 */
package com.telnovia.kwadownloader

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import com.telnovia.kwadownloader.util.AppLinks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * A getter, so each use takes the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** Lets the drawer's closing slide run to its end, as the frames of a device would. */
    private fun settle(drawer: DrawerLayout) {
        looper.idleFor(Duration.ofSeconds(1))
        // computeScroll moves the drawer to where its scroller stands after that second, so the
        // closed state takes hold.
        drawer.computeScroll()
        looper.idle()
    }

    @Test
    fun drawerItemsStartTheirScreensAndPages() {
        grantStorage()
        val activity = launchMain()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // Each selection starts from an open drawer and must leave it closed; it returns the
        // intent the item started, or null when it started none.
        fun select(id: Int): Intent? {
            drawer.openDrawer(Gravity.START, false)
            menu.performIdentifierAction(id, 0)
            settle(drawer)
            assertFalse(drawer.isDrawerOpen(Gravity.START))
            return shadowOf(activity).nextStartedActivity
        }
        val pkg = activity.packageName
        assertEquals(GalleryActivity::class.java.name, select(R.id.nav_myGallery)!!.component!!.className)
        assertEquals(GuideActivity::class.java.name, select(R.id.nav_howToUse)!!.component!!.className)
        val chooser = select(R.id.nav_share)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=$pkg"))
        // Robolectric does not check by default whether anything takes an intent, so the market
        // link is accepted as it is.
        assertEquals("market://details?id=$pkg", select(R.id.nav_rate_us)!!.dataString)
        assertEquals(AppLinks.getSecondaryDeveloperUrl(), select(R.id.nav_other_apps)!!.dataString)
        assertEquals(AppLinks.getPrimaryDeveloperUrl(), select(R.id.nav_more_apps)!!.dataString)
        // Home only closes the drawer and starts nothing.
        assertNull(select(R.id.nav_home))

        // With no store app to take the market link, rate-us opens the store's web page.
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        val packages = shadowOf(activity.packageManager)
        packages.addActivityIfNotPresent(browser)
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        // From here on, starting an intent that no activity takes throws ActivityNotFoundException
        // as on a device, and the only taker is the https browser added above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertEquals("https://play.google.com/store/apps/details?id=$pkg", select(R.id.nav_rate_us)!!.dataString)
    }

    @Test
    fun launchItemOpensTheVideoAppOnlyWhenInstalled() {
        val main = launchMain()
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // No package answers the launch yet: the main screen shows the missing-app message among
        // its views, and the guide shows it as a toast.
        shadowOf(main).clickMenuItem(R.id.launchMlyBTN)
        looper.idle()
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.notHaveApp)))
        shadowOf(guide).clickMenuItem(R.id.launchMlyBTN)
        assertEquals(guide.getString(R.string.notHaveApp), ShadowToast.getTextOfLatestToast())

        // The package that both screens name, with a launcher activity.
        val app = ComponentName("com.kwai.video", "com.kwai.video.Main")
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.addActivityIfNotPresent(app)
        // A MAIN action with the LAUNCHER category is the entry that Android's launch intents for
        // a package resolve to.
        packages.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        shadowOf(main).clickMenuItem(R.id.launchMlyBTN)
        assertEquals(app, shadowOf(main).nextStartedActivity.component)
        shadowOf(guide).clickMenuItem(R.id.launchMlyBTN)
        assertEquals(app, shadowOf(guide).nextStartedActivity.component)
    }

    @Test
    fun guideAlternatesItsTwoScreenshotsUntilLeft() {
        val controller = Robolectric.buildActivity(GuideActivity::class.java).setup()
        val guide = controller.get()
        val image = guide.findViewById<ImageSwitcher>(R.id.guideIV)
        val text = guide.findViewById<TextView>(R.id.guideTV)
        // The screenshots the switcher's views hold (under Robolectric one view takes every image).
        fun shown() = (0 until image.childCount).mapNotNull { (image.getChildAt(it) as ImageView).drawable }
            .map { shadowOf(it).createdFromResId } to text.text.toString()
        val first = listOf(R.drawable.screenshot_2) to guide.getString(R.string.guideTV1)
        assertEquals(first, shown())
        // Four seconds per screenshot: after one step the second image and caption show, and after
        // two the first ones return.
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(listOf(R.drawable.screenshot_6) to guide.getString(R.string.guideTV2), shown())
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(first, shown())

        // After destroy the cycle must stop. The caption is set by hand, and eight more seconds
        // leave it unchanged, so no pending callback ran.
        controller.pause().stop().destroy()
        text.text = "left"
        looper.idleFor(Duration.ofSeconds(8))
        assertEquals("left", text.text.toString())
    }

    @Test
    fun clearEmptiesTheFieldAndBackExitsOnSecondPress() {
        val activity = launchMain()
        val input = activity.findViewById<EditText>(R.id.inputUrlET)
        input.setText("https://kw.ai/page.html")
        activity.findViewById<View>(R.id.discardBTN).performClick()
        // Gives the clear button's handler time to run before the field is checked.
        looper.idleFor(Duration.ofMillis(100))
        assertEquals("", input.text.toString())

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(Gravity.START, false)
        // The first back press with the drawer open only closes the drawer and shows no toast.
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        assertEquals(0, ShadowToast.shownToastCount())
        activity.onBackPressed()
        // With the drawer closed, a single back press only warns.
        assertEquals("Tap twice to exit", ShadowToast.getTextOfLatestToast())
        // After 2.1 s the warning has lapsed, so the next press counts as a first press again: a
        // second toast and no exit. The press right after it exits.
        looper.idleFor(Duration.ofMillis(2100))
        activity.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
