/*
 * Checks the main screen end to end. At start it is full screen with no action bar and shows a
 * screen-sized bitmap of one opaque colour, with every control visible. The tests then cover
 * random colours and picker touches, hiding the controls, and setting wallpapers for home, lock or
 * both. They also cover the renewal dialog and its hour and minute steppers, job scheduling and
 * cancelling, the pro link with its web fallback, and the switch after a restart. start launches
 * through the package's launcher Intent. The other tests act through click and answer, then read
 * back jobs, preferences, toasts and wallpapers.
 */
package com.evnetra.solidcolors.home

import android.app.WallpaperManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Switch
import android.widget.TextView
import com.evnetra.solidcolors.R
import com.evnetra.solidcolors.answer
import com.evnetra.solidcolors.click
import com.evnetra.solidcolors.colours
import com.evnetra.solidcolors.dialog
import com.evnetra.solidcolors.idle
import com.evnetra.solidcolors.pendingJobs
import com.evnetra.solidcolors.shownBitmap
import com.evnetra.solidcolors.tapTheImageTwice
import com.evnetra.solidcolors.wallpaper
import com.evnetra.solidcolors.utils_extentions.scheduleAutoJob
import com.evnetra.solidcolors.utils_extentions.screenMetrics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    /**
     * Every control expected to be visible at start and to be toggled by taps on the image.
     */
    private val controls = intArrayOf(R.id.aiGenerator, R.id.colorPicker, R.id.setButton, R.id.wallpapper_icon,
            R.id.randomColor, R.id.gradient, R.id.timlyRenewImgbtn, R.id.timeRenewSwitch)

    private fun start(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Confirms that the launcher Intent resolves to MainActivity, so the tests run the
        // activity a user would open.
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // setup brings the activity to resumed and visible, so views have their sizes before tests
        // measure or touch them.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun launch() = start().get()

    /**
     * Tapping gradient shows a support-library AlertDialog. The helpers' dialog() tracks only
     * framework AlertDialogs, so this reads the latest dialog through ShadowDialog and casts it.
     */
    private fun goPro(activity: MainActivity) {
        click(activity, R.id.gradient)
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun switch(activity: MainActivity) = activity.findViewById<Switch>(R.id.timeRenewSwitch)

    @Test
    fun startShowsOneOpaqueColourAtScreenSizeFullScreen() {
        val activity = launch()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertNull(activity.supportActionBar)
        val bitmap = shownBitmap(activity)
        assertEquals(activity.screenMetrics(), Pair(bitmap.width, bitmap.height))
        // A set holding only currentColor means every pixel has that colour.
        assertEquals(setOf(activity.currentColor), colours(bitmap))
        // Alpha 0xFF means the colour is fully opaque.
        assertEquals(0xFF, Color.alpha(activity.currentColor))
        for (id in controls) assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
    }

    @Test
    fun randomColorFillsTheImageWithANewColour() {
        val activity = launch()
        val before = activity.currentColor
        click(activity, R.id.randomColor)
        // The random pick must differ from the previous colour, and the image must be refilled
        // with it.
        assertNotEquals(before, activity.currentColor)
        assertEquals(setOf(activity.currentColor), colours(shownBitmap(activity)))
    }

    @Test
    fun touchingThePickerRightOfItsCentrePicksRed() {
        val activity = launch()
        val picker = activity.findViewById<View>(R.id.colorPicker)
        val time = SystemClock.uptimeMillis()
        // A touch at the right edge and the vertical centre lies at 0 degrees from the centre. For
        // a 400 by 400 picker that is x 399, y 200, giving dx 199 and dy 0, so atan2 is 0 and the
        // hue is 0, which is red.
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
                picker.width - 1f, picker.height / 2f, 0))
        assertEquals(Color.RED, activity.currentColor)
        assertEquals(setOf(Color.RED), colours(shownBitmap(activity)))
    }

    @Test
    fun tappingTheImageHidesTheControlsAndASecondTapShowsThem() {
        val activity = launch()
        tapTheImageTwice(activity, controls)
    }

    @Test
    fun setForBothSetsTheCurrentColourOnHomeAndLock() {
        val activity = launch()
        click(activity, R.id.setButton)
        // Both, at index 2, is preselected when the dialog opens.
        assertEquals(2, dialog().listView.checkedItemPosition)
        answer(null)
        for (which in intArrayOf(WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK)) {
            // Each screen's wallpaper must match the display size as well as the colour.
            assertEquals(activity.screenMetrics(), wallpaper(which)!!.let { Pair(it.width, it.height) })
            assertEquals(setOf(activity.currentColor), colours(wallpaper(which)))
        }
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.wallpaper_set)))
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.luck_screen_wallpaper_set)))
    }

    @Test
    fun setForHomeOrLockSetsThatScreenOnly() {
        val activity = launch()
        click(activity, R.id.setButton)
        // Index 1 picks the lock screen, so the home wallpaper must stay unset and only the lock
        // toast shows.
        answer(1)
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM))
        assertEquals(setOf(activity.currentColor), colours(wallpaper(WallpaperManager.FLAG_LOCK)))
        assertEquals(activity.getString(R.string.luck_screen_wallpaper_set), ShadowToast.getTextOfLatestToast())
        click(activity, R.id.setButton)
        answer(0)
        assertEquals(setOf(activity.currentColor), colours(wallpaper(WallpaperManager.FLAG_SYSTEM)))
        // Two toasts so far, one for each set.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(activity.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun switchingRenewalOnSchedulesThePeriodPicked() {
        val activity = launch()
        click(activity, R.id.timeRenewSwitch)
        // The expected period implies the steppers start at 24 h and 15 min. Two decH and five
        // incM then give 22 h and 20 min.
        repeat(2) { dialog().findViewById<View>(R.id.decH).performClick() }
        repeat(5) { dialog().findViewById<View>(R.id.incM).performClick() }
        answer(0)
        val job = activity.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(MainActivity.SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID, job.id)
        assertTrue(job.isPersisted)
        // 22 * 3600000 + 20 * 60000 = 79,200,000 + 1,200,000 = 80,400,000 ms.
        assertEquals(22 * 3600000L + 20 * 60000L, job.intervalMillis)
        // Index 0 is stored as autoType only because scheduling succeeded.
        assertEquals(0, activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("autoType", -1))
        assertEquals(activity.getString(R.string.auto_on) + " for Home", ShadowToast.getTextOfLatestToast())
        assertTrue(switch(activity).isChecked)
    }

    @Test
    fun theSteppersStayInsideTheirBounds() {
        val activity = launch()
        click(activity, R.id.timeRenewSwitch)
        val hour = dialog().findViewById<TextView>(R.id.hour)
        val min = dialog().findViewById<TextView>(R.id.min)
        // 24 incH taps reach the 24-hour cap from any start, and 60 decM taps reach the 15-minute
        // floor. The later 30 decH and 60 incM taps then hit 0 and 60.
        repeat(24) { dialog().findViewById<View>(R.id.incH).performClick() }
        repeat(60) { dialog().findViewById<View>(R.id.decM).performClick() }
        assertEquals("24" to "15", hour.text.toString() to min.text.toString())
        repeat(30) { dialog().findViewById<View>(R.id.decH).performClick() }
        repeat(60) { dialog().findViewById<View>(R.id.incM).performClick() }
        assertEquals("0" to "60", hour.text.toString() to min.text.toString())
    }

    @Test
    fun okCancelsTheOtherScreensJobAndSkipsSchedulingWhileTheJobIsPending() {
        val activity = launch()
        // With the main id already pending, OK must skip scheduling. It must still cancel the job
        // with the second id.
        activity.scheduleAutoJob(MainActivity.SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID, 3600000L) {}
        activity.scheduleAutoJob(543982, 3600000L) {}
        click(activity, R.id.timeRenewSwitch)
        answer(null)
        val job = activity.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        // The interval is still the 3600000 set here, so the pending job was not replaced.
        assertEquals(MainActivity.SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID to 3600000L, job.id to job.intervalMillis)
        // The success callback never ran, so no autoType was stored and no toast was shown.
        assertFalse(activity.getSharedPreferences("pref", Context.MODE_PRIVATE).contains("autoType"))
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun cancellingOrBackingOutLeavesNoJobAndTheSwitchOff() {
        val activity = launch()
        click(activity, R.id.timeRenewSwitch)
        // The negative button must turn the switch back off.
        answer(null, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(switch(activity).isChecked)
        click(activity, R.id.timeRenewSwitch)
        // Back cancels the dialog, which must also turn the switch off.
        dialog().onBackPressed()
        idle()
        assertFalse(switch(activity).isChecked)
        assertTrue(pendingJobs().isEmpty())
    }

    @Test
    fun switchingRenewalOffCancelsTheJob() {
        val activity = launch()
        click(activity, R.id.timeRenewSwitch)
        answer(null)
        click(activity, R.id.timeRenewSwitch)
        assertTrue(pendingJobs().isEmpty())
        assertEquals(activity.getString(R.string.auto_off), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun goProOpensTheStorePage() {
        val activity = launch()
        goPro(activity)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The store Intent uses the market scheme first.
        assertEquals("market://details?id=com.evnetra.solidcolors_pro", intent.dataString)
    }

    @Test
    fun goProFallsBackToTheWebStoreWithoutAMarketApp() {
        val activity = launch()
        val web = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.evnetra.solidcolors_pro"))
        // Only the web Intent resolves, and checkActivities makes starting an unresolvable Intent
        // throw. The market Intent therefore fails, and the activity must fall back to the web
        // one.
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo())
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        goPro(activity)
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun afterARestartTheSwitchShowsWhetherTheJobIsPending() {
        val controller = start()
        controller.get().scheduleAutoJob(MainActivity.SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID, 3600000L) {}
        // The job was scheduled outside the dialog, so the activity must read the pending jobs
        // again in one of these lifecycle steps to check the switch.
        controller.pause().stop().restart().start().resume()
        assertTrue(switch(controller.get()).isChecked)
    }
}
