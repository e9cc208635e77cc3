/*
 * Checks the AI image screen, reached from the main screen the way a user reaches it. The shown
 * image is screen-sized and has more than one colour, and the random button replaces it. Set for
 * Both writes it to both screens, taps on the image toggle the controls, and the renewal switch
 * schedules or cancels the periodic job. Each test opens a fresh screen through open and reads
 * wallpapers, jobs and toasts back through the shared helpers.
 */
package com.evnetra.solidcolors.ai

import android.app.WallpaperManager
import android.widget.Switch
import com.evnetra.solidcolors.R
import com.evnetra.solidcolors.answer
import com.evnetra.solidcolors.click
import com.evnetra.solidcolors.colours
import com.evnetra.solidcolors.home.MainActivity
import com.evnetra.solidcolors.pendingJobs
import com.evnetra.solidcolors.shownBitmap
import com.evnetra.solidcolors.tapTheImageTwice
import com.evnetra.solidcolors.wallpaper
import com.evnetra.solidcolors.utils_extentions.scheduleAutoJob
import com.evnetra.solidcolors.utils_extentions.screenMetrics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiGeneratorActivityTest {

    /**
     * The views that one tap on the image hides and the next tap shows again.
     */
    private val controls = intArrayOf(R.id.setButton, R.id.wallpapper_icon, R.id.randomAImage,
            R.id.timlyRenewImgbtn, R.id.timeRenewSwitch)

    /** Opens the AI screen as a user does, through the main screen's aiGenerator button. */
    private fun open(): AiGeneratorActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main, R.id.aiGenerator)
        val intent = shadowOf(main).nextStartedActivity
        // Fails early if the aiGenerator button starts any activity but AiGeneratorActivity.
        assertEquals(AiGeneratorActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AiGeneratorActivity::class.java, intent).setup().get()
    }

    @Test
    fun aiGeneratorShowsShapesOverABaseColourAtScreenSize() {
        val activity = open()
        val bitmap = shownBitmap(activity)
        assertEquals(activity.screenMetrics(), Pair(bitmap.width, bitmap.height))
        // More than one distinct colour shows that something is drawn over the base colour; a
        // plain fill would give a set of one.
        assertTrue(colours(bitmap).size > 1)
    }

    @Test
    fun randomAImageShowsAnotherImage() {
        val activity = open()
        val before = shownBitmap(activity)
        click(activity, R.id.randomAImage)
        // sameAs compares pixels, so a new bitmap with identical pixels would still fail this.
        assertFalse(before.sameAs(shownBitmap(activity)))
    }

    @Test
    fun setForBothSetsTheShownImage() {
        val activity = open()
        click(activity, R.id.setButton)
        // Keeps the preselected Both, so both screens and both toasts are expected.
        answer(null)
        assertTrue(shownBitmap(activity).sameAs(wallpaper(WallpaperManager.FLAG_SYSTEM)))
        assertTrue(shownBitmap(activity).sameAs(wallpaper(WallpaperManager.FLAG_LOCK)))
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.wallpaper_set)))
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.luck_screen_wallpaper_set)))
    }

    @Test
    fun tappingTheImageHidesTheControlsAndASecondTapShowsThem() {
        val activity = open()
        tapTheImageTwice(activity, controls)
    }

    @Test
    fun switchingRenewalOnSchedulesTheAiJobAndCancelsTheMainScreensJob() {
        val activity = open()
        // A job under the main screen's id is pending first. Because only the AI id remains
        // afterwards, OK must also cancel the main screen's job.
        activity.scheduleAutoJob(MainActivity.SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID, 3600000L) {}
        click(activity, R.id.timeRenewSwitch)
        answer(null)
        assertEquals(listOf(AiGeneratorActivity.AI_IMAGE_JOB_SCHEDULER_SERVICE_ID), pendingJobs())
        // The toast is the confirmation text, then " for ", then the chosen item's label; Both is
        // the default at index 2.
        assertEquals(activity.getString(R.string.auto_ai_on) + " for Both", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun switchingRenewalOffCancelsTheAiJob() {
        val activity = open()
        click(activity, R.id.timeRenewSwitch)
        answer(null)
        // The second tap turns the switch off, which must cancel the job, leave the switch
        // unchecked and show the off toast.
        click(activity, R.id.timeRenewSwitch)
        assertTrue(pendingJobs().isEmpty())
        assertFalse(activity.findViewById<Switch>(R.id.timeRenewSwitch).isChecked)
        assertEquals(activity.getString(R.string.auto_ai_off), ShadowToast.getTextOfLatestToast())
    }
}
