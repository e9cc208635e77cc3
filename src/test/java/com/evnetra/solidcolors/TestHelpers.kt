/*
 * Helpers shared by the screen and service tests. They press views and dialog buttons, then drain
 * the main looper so the effects are in place before a test asserts. They also read back the shown
 * image, the wallpaper set for each screen and the pending job ids, and reduce a bitmap to its
 * distinct colours.
 */
package com.evnetra.solidcolors

import android.app.Activity
import android.app.WallpaperManager
import android.app.job.JobScheduler
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Runs the tasks queued on the main looper now; click and answer call it so a tap's effects show
 * at once.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun click(activity: Activity, id: Int) {
    activity.findViewById<View>(id).performClick()
    idle()
}

fun shownBitmap(activity: Activity): Bitmap =
        (activity.findViewById<ImageView>(R.id.colorImage).drawable as BitmapDrawable).bitmap

/** Taps colorImage twice: the controls hide, then show again. */
fun tapTheImageTwice(activity: Activity, controls: IntArray) {
    for (visibility in intArrayOf(View.GONE, View.VISIBLE)) {
        click(activity, R.id.colorImage)
        for (id in controls) assertEquals(visibility, activity.findViewById<View>(id).visibility)
    }
}

fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

/** Picks an item of the latest dialog's list, when one is given, then presses a button. */
fun answer(item: Int?, button: Int = DialogInterface.BUTTON_POSITIVE) {
    // With a null item the dialog's preselected choice stays as it is.
    if (item != null) shadowOf(dialog().listView).performItemClick(item)
    dialog().getButton(button).performClick()
    idle()
}

/**
 * A bitmap filled with one colour gives a set of size one. The !! makes a null bitmap, such as a
 * screen with no wallpaper, fail the test.
 */
fun colours(bitmap: Bitmap?): Set<Int> {
    val pixels = IntArray(bitmap!!.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    return pixels.toSet()
}

/**
 * Null for a screen with no bitmap set, which tests check with assertNull.
 */
fun wallpaper(which: Int): Bitmap? =
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(which)

fun pendingJobs(): List<Int> =
        RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java).allPendingJobs.map { it.id }
