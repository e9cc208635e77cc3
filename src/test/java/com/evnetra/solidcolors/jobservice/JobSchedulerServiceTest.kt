/*
 * Calls JobSchedulerService.onStartJob directly with hand-built JobParameters and checks the
 * wallpapers it sets. Id 121314 gives a screen-sized image of one colour, and any other id gives
 * an image with more than one colour. The autoType preference decides which screens get the image.
 * run can write autoType first, as the scheduling dialog does, so the service reads it on that
 * call.
 */
package com.evnetra.solidcolors.jobservice

import android.app.WallpaperManager
import android.app.job.JobParameters
import android.content.Context
import android.os.PersistableBundle
import com.evnetra.solidcolors.colours
import com.evnetra.solidcolors.utils_extentions.screenMetrics
import com.evnetra.solidcolors.wallpaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobSchedulerServiceTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own created service.
     */
    private val service = Robolectric.buildService(JobSchedulerService::class.java).create().get()

    /** Runs the job as JobScheduler does, after storing autoType as the scheduling dialog does, when one is given. */
    private fun run(jobId: Int, autoType: Int? = null): Boolean {
        if (autoType != null)
            service.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("autoType", autoType).commit()
        // Only the job id and an empty extras bundle are given; the remaining arguments are null,
        // false or 0.
        return service.onStartJob(JobParameters(null, null, jobId, PersistableBundle(), null, null, 0,
                false, false, false, null, null, null))
    }

    @Test
    fun theSolidColourJobSetsANewColourOnHomeAndLock() {
        // false tells the scheduler that no work continues after onStartJob returns.
        assertFalse("the job is done when onStartJob returns", run(121314))
        val home = wallpaper(WallpaperManager.FLAG_SYSTEM)!!
        val lock = wallpaper(WallpaperManager.FLAG_LOCK)!!
        // Home and lock hold separate bitmaps when no autoType is stored.
        assertNotSame(home, lock)
        assertEquals(service.screenMetrics(), Pair(home.width, home.height))
        assertEquals(1, colours(home).size)
        assertEquals(1, colours(lock).size)
    }

    @Test
    fun anyOtherJobSetsAnAiImage() {
        assertFalse(run(543982))
        assertTrue(colours(wallpaper(WallpaperManager.FLAG_SYSTEM)).size > 1)
        assertTrue(colours(wallpaper(WallpaperManager.FLAG_LOCK)).size > 1)
    }

    @Test
    fun autoTypeChoosesTheScreens() {
        // autoType 1 sets only the lock screen, so home stays unset.
        run(121314, 1)
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM))
        val lock = wallpaper(WallpaperManager.FLAG_LOCK)
        run(121314, 0)
        // Setting home alone is one setBitmap without a flag, which the platform applies to both screens.
        assertSame(wallpaper(WallpaperManager.FLAG_SYSTEM), wallpaper(WallpaperManager.FLAG_LOCK))
        // The second run must replace the lock bitmap from the first run.
        assertNotSame(lock, wallpaper(WallpaperManager.FLAG_LOCK))
    }
}
