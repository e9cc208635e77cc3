/*
 * Gathers wallpaper setting, screen-size lookup, job scheduling and the two choice dialogs as
 * Context extensions. showSchedulingDialog reads an hour and minute interval and a target screen,
 * then calls scheduleAutoJob. On success, the target is saved as the "autoType" preference that
 * JobSchedulerService reads, and the job under the other id is then cancelled. isJobServiceOn
 * scans the pending jobs, and both scheduling and cancelling depend on it. showSetOptionsDialog
 * maps the same three choices to caller callbacks for setting the wallpaper at once.
 */
package com.evnetra.solidcolors.utils_extentions

import android.app.AlertDialog
import android.app.WallpaperManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.DisplayMetrics
import android.util.Log
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.view.WindowManager
import com.evnetra.solidcolors.R
import com.evnetra.solidcolors.jobservice.JobSchedulerService

fun Context.setHomeWallpaper(width: Int, height: Int, bitmap: Bitmap) {
    val wallpaperManager = WallpaperManager.getInstance(this)
    wallpaperManager.setBitmap(bitmap)
    wallpaperManager.suggestDesiredDimensions(width, height)
    Toast.makeText(this, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show()
}

/**
 * FLAG_LOCK targets only the lock screen, which needs API 24; the null crop hint uses the whole
 * bitmap, and true allows it to be backed up.
 */
@RequiresApi(24)
fun Context.setLockWallpaper(width: Int, height: Int, bitmap: Bitmap) {
    val wallpaperManager = WallpaperManager.getInstance(this)
    wallpaperManager.setBitmap(bitmap,null,true, WallpaperManager.FLAG_LOCK)
    wallpaperManager.suggestDesiredDimensions(width, height)
    Toast.makeText(this, getString(R.string.luck_screen_wallpaper_set), Toast.LENGTH_SHORT).show()
}

/**
 * Returns (width, height) of the default display in pixels, e.g. (1080, 1920) on a portrait phone;
 * callers read first as width and second as height.
 */
fun Context.screenMetrics(): Pair<Int, Int> {
    val metrics = DisplayMetrics()
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    windowManager.defaultDisplay.getMetrics(metrics)
    return Pair(metrics.widthPixels, metrics.heightPixels)
}

/**
 * Does nothing below API 21 or when a job with this id is already pending, so a second call keeps
 * the first schedule. duration is the period in milliseconds, setPersisted keeps the job across
 * reboots, and onSuccess runs only on RESULT_SUCCESS.
 */
fun Context.scheduleAutoJob (jobId: Int, duration: Long, onSuccess: () -> Unit) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isJobServiceOn(jobId)) {
        val componentName = ComponentName(this, JobSchedulerService::class.java)
        val info = JobInfo.Builder(jobId, componentName)
                .setPersisted(true)
                .setPeriodic(duration)
                .build()
        val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val resultCode = scheduler.schedule(info)
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.e("@@@@@", "Job scheduling SUCCESS")
            onSuccess()
        } else {
            Log.e("@@@@@", "Job scheduling failed")
        }
    }
}

/**
 * Cancels only when a job with that id is pending, so cancelling a missing job does nothing.
 */
fun Context.cancelAutoJob(jobId: Int) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isJobServiceOn(jobId)) {
        val scheduler: JobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        scheduler.cancel(jobId)
        Log.e("@@@@@", "Job cancelled")
    }
}

/**
 * Scans this app's pending jobs in order; below API 21 it always reports false.
 */
fun Context.isJobServiceOn(jobId: Int): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val scheduler: JobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val jobsArray = scheduler.allPendingJobs
        for (job in jobsArray) if (job.id == jobId) return true
    }
    return false
}

fun Context.showSchedulingDialog(jobId: Int, jobIdCancel: Int, updateSwitch: () -> Unit, confirmationMsg: String) {

    val li = LinearLayout.inflate(this, R.layout.periodic_schedual_dialoge, null)
    val hour = li.findViewById<TextView>(R.id.hour)
    val min = li.findViewById<TextView>(R.id.min)

    // Hours step between 0 and 24; the bound is checked before the increment, so 23 becomes 24 and
    // 24 stays 24.
    li.findViewById<ImageButton>(R.id.incH).setOnClickListener { v ->
        var h = hour.text.toString().toInt()
        if(h < 24) hour.text = (++h).toString()
    }

    li.findViewById<ImageButton>(R.id.decH).setOnClickListener { v ->
        var h = hour.text.toString().toInt()
        if(h > 0) hour.text = (--h).toString()
    }

    li.findViewById<ImageButton>(R.id.incM).setOnClickListener { v ->
        var mins = min.text.toString().toInt()
        if(mins < 60) min.text = (++mins).toString()
    }

    // Minutes can be raised to 60 but never lowered below 15.
    li.findViewById<ImageButton>(R.id.decM).setOnClickListener { v ->
        var mins = min.text.toString().toInt()
        if(mins > 15) min.text = (--mins).toString()
    }

    val setOptionList = ArrayList<String>()
    setOptionList.add(getString(R.string.home_screen))
    setOptionList.add(getString(R.string.lock_screen))
    setOptionList.add("Both")
    // Option indexes 0, 1 and 2 match the autoType values JobSchedulerService reads, and the last
    // option, Both, starts checked.
    AlertDialog.Builder(this).setTitle("Periodic Wallpaper")
            .setSingleChoiceItems(setOptionList.toTypedArray(), setOptionList.size - 1, null)
            .setView(li)
            .setPositiveButton("OK") { dialog, which ->
                var delay = min.text.toString().toLong() * 60000L
                // Interval in milliseconds: for 1 hour 30 minutes it is 30*60000 + 1*3600000 =
                // 5,400,000.
                delay += hour.text.toString().toLong() * 3600000L
                scheduleAutoJob(jobId, delay) {
                    // Runs only after a successful schedule, so a skipped or failed schedule
                    // leaves the saved autoType unchanged and shows no toast.
                    val checkedItemPosition = (dialog as AlertDialog).listView.checkedItemPosition
                    getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("autoType", checkedItemPosition).commit()
                    Toast.makeText(this, confirmationMsg+" for "+setOptionList[checkedItemPosition], Toast.LENGTH_SHORT).show()
                }
                // Runs even when scheduling was skipped or failed, stopping any pending job under
                // the other id.
                cancelAutoJob(jobIdCancel)
            }
                    .setNegativeButton("Cancel") { dialogInterface, which ->
                        updateSwitch()
                        dialogInterface.dismiss()
                    }
                .setOnCancelListener {
                    // Both the Cancel button and a back-press dismissal call updateSwitch, so the
                    // caller can reset its toggle.
                    updateSwitch()
                }
            .show()
}
/**
 * OK runs setHome for index 0 and setLock for 1, and setBoth for anything else, which is also the
 * preselected choice.
 */
fun Context.showSetOptionsDialog(setHome: () -> Unit, setLock: () -> Unit, setBoth: () -> Unit){
    val setOptionList = ArrayList<String>()
    setOptionList.add(getString(R.string.home_screen))
    setOptionList.add(getString(R.string.lock_screen))
    setOptionList.add("Both")
    AlertDialog.Builder(this).setTitle(R.string.set_for)
            .setSingleChoiceItems(setOptionList.toTypedArray(), setOptionList.size - 1, null)
            .setPositiveButton("OK") { dialog, which ->
                val checkedItemPosition = (dialog as AlertDialog).listView.checkedItemPosition
                    when (checkedItemPosition) {
                        0 -> setHome()
                        1 -> setLock()
                        else -> setBoth()
                    } }
            .show()

}
