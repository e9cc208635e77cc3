/*
 * Runs as a JobScheduler job that replaces the wallpaper with a freshly generated bitmap each time
 * it fires. The job id picks a plain fill or a fill with random shapes, and the saved "autoType"
 * preference picks the home screen, the lock screen, or both.
 */
package com.evnetra.solidcolors.jobservice

import android.annotation.TargetApi
import android.app.WallpaperManager
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.os.Build
import com.evnetra.solidcolors.home.MainActivity
import com.evnetra.solidcolors.utils_extentions.createAiImageBitmap
import com.evnetra.solidcolors.utils_extentions.createImageBitmap
import com.evnetra.solidcolors.utils_extentions.getRandomColor
import com.evnetra.solidcolors.utils_extentions.screenMetrics

@TargetApi(21)
class JobSchedulerService : JobService() {

    /**
     * The work finishes before this method returns, so returning false tells JobScheduler the job
     * is done.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        doInBackground(params)
        return false
    }

    private  fun doInBackground(params: JobParameters) {
        val  screenMetrics = screenMetrics()
        val wallpaperManager = WallpaperManager.getInstance(this)
        // Any job id other than the solid-color id gets the shape-filled bitmap.
        val setHome = {
            wallpaperManager.setBitmap(if (params.jobId == MainActivity.SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID) createImageBitmap(screenMetrics.first, screenMetrics.second, getRandomColor())  else createAiImageBitmap(screenMetrics.first, screenMetrics.second, getRandomColor()) )
        }
        // Setting only the lock screen needs API 24, so on older devices this lambda does nothing.
        val setLock = {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                wallpaperManager.setBitmap(if (params.jobId == MainActivity.SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID) createImageBitmap(screenMetrics.first, screenMetrics.second, getRandomColor())  else createAiImageBitmap(screenMetrics.first, screenMetrics.second, getRandomColor()), null,true,  WallpaperManager.FLAG_LOCK)
        }
        // 0 sets the home screen only and 1 the lock screen only; any other value, including the
        // default 2 when nothing was saved, sets both, and each screen gets its own random color.
        val autoType = getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("autoType", 2)
        if(autoType == 0) setHome()
        else if(autoType == 1) setLock()
        else { setHome(); setLock() }
        wallpaperManager.suggestDesiredDimensions(screenMetrics.first, screenMetrics.second)
    }

    /**
     * Returning true asks JobScheduler to reschedule the job if it is stopped before it finishes.
     */
    override fun onStopJob(params: JobParameters?) = true
}
