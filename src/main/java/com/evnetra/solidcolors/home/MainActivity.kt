/*
 * Shows a full-screen preview of a single solid color and lets the user apply it as the home
 * and/or lock screen wallpaper. The color comes from a random pick or from the HSL picker, is
 * stored in currentColor, and is redrawn as a screen-sized bitmap using the width and height read
 * in onCreate. A switch schedules or cancels a recurring job under
 * SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID, and its checked state is always re-read from
 * isJobServiceOn rather than kept locally. Tapping the preview hides or shows all the controls.
 */
package com.evnetra.solidcolors.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.Toast

import at.markushi.ui.CircleButton

import com.madrapps.pikolo.HSLColorPicker
import com.madrapps.pikolo.listeners.SimpleColorSelectionListener
import com.evnetra.solidcolors.R
import com.evnetra.solidcolors.ai.AiGeneratorActivity
import com.evnetra.solidcolors.utils_extentions.cancelAutoJob
import com.evnetra.solidcolors.utils_extentions.createImageBitmap
import com.evnetra.solidcolors.utils_extentions.getRandomColor
import com.evnetra.solidcolors.utils_extentions.isJobServiceOn
import com.evnetra.solidcolors.utils_extentions.screenMetrics
import com.evnetra.solidcolors.utils_extentions.setHomeWallpaper
import com.evnetra.solidcolors.utils_extentions.setLockWallpaper
import com.evnetra.solidcolors.utils_extentions.showSchedulingDialog
import com.evnetra.solidcolors.utils_extentions.showSetOptionsDialog

class MainActivity : AppCompatActivity() {


    /**
     * Color shared by the picker, the random button and the Set actions, which rebuild the
     * wallpaper bitmap from it each time.
     */
    var currentColor = 0
    private var showModeFlag = false
    /**
     * Stay 0 until onCreate fills them from screenMetrics, so any bitmap built before that step
     * would use zero sizes.
     */
    var width = 0
    var height = 0

    companion object {
        /**
         * Job id used to schedule, query and cancel this screen's recurring color job.
         */
        const val SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID = 121314
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_main)

        // screenMetrics returns a pair whose first value is used as width and second as height;
        // this must run before setRandomColor, which draws with them.
        screenMetrics().let { sizes ->
            width = sizes.first
            height = sizes.second
        }

        setUpViews()
        loadBannerAd()

        setRandomColor()
        setUpColorPicker()
    }

    private fun goPro() {
        AlertDialog.Builder(this)
            .setTitle("Gradient Wallpapers")
            .setPositiveButton(getString(R.string.go_pro)) { _, _ ->
                try {
                    // Opens the store app through the market scheme; if no activity handles it,
                    // the catch retries with the web URL instead.
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.evnetra.solidcolors_pro")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.evnetra.solidcolors_pro")))
                }
            }
            .show()
    }

    private fun setUpViews() {
        //color image to toggle modes
        findViewById<ImageView>(R.id.colorImage).setOnClickListener { toggleShowMode() }
        //random color button
        findViewById<ImageButton>(R.id.randomColor).setOnClickListener { setRandomColor() }
        //Ai generator button
        findViewById<Button>(R.id.aiGenerator).setOnClickListener { AiGeneratorActivity.start(this) }
        //Set button
        findViewById<CircleButton>(R.id.setButton).setOnClickListener {
            // Three callbacks, in order home, lock, both; lock wallpaper is only set on API 24 (N)
            // and above, so on older devices the lock option does nothing and both sets only home.
            showSetOptionsDialog(
                { setHomeWallpaper(
                    width, height, createImageBitmap(width, height, currentColor)) },
                { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    setLockWallpaper(width, height, createImageBitmap(width, height, currentColor)) },
                {
                    setHomeWallpaper(width, height, createImageBitmap(width, height, currentColor))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        setLockWallpaper(width, height, createImageBitmap(width, height, currentColor))
                }
            )
        }

        //Show the timely renew views if the device is on api 21 or above
        displayDailyViews(View.VISIBLE)
        //Switch for turning on and off long run jobs
        //making sure to get the correct state
        updateSwitch()
        //Switch to turn on scheduling solid colors
        findViewById<Switch>(R.id.timeRenewSwitch).setOnCheckedChangeListener { _, checked ->
            if (checked)
                // Passes this job's id, the AI image job's id and updateSwitch so the dialog can
                // resync the switch with the real job state.
                showSchedulingDialog(SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID, AiGeneratorActivity.AI_IMAGE_JOB_SCHEDULER_SERVICE_ID, updateSwitch, getString(R.string.auto_on))
            else if (isJobServiceOn(SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID)) {
                // Only cancels when a job is actually running, so unchecking with no job gives no
                // toast.
                cancelAutoJob(SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID)
                Toast.makeText(this, getString(R.string.auto_off), Toast.LENGTH_SHORT).show()
            }
        }
        //Displaying a dialog for the pro version
        findViewById<ImageButton>(R.id.gradient).setOnClickListener { goPro() }
    }

    /**
     * A property rather than a method so it can be passed as a function value; it is set during
     * construction, so it exists before onCreate calls it, but it may only be invoked after
     * setContentView.
     */
    private val updateSwitch: () -> Unit = {
        with(findViewById<Switch>(R.id.timeRenewSwitch)) {
            //making sure to get the correct state
            isChecked = this@MainActivity.isJobServiceOn(SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID)
        }
    }

    /**
     * Making sure switch is updated on restart even from the time chaser
     */
    override fun onRestart() {
        super.onRestart()
        // Resyncs the switch, since the job may have been turned on or off while the activity was
        // stopped.
        updateSwitch()
    }

    /**
     * The timely renew views are only changed on lollipop and above
    */
    private fun displayDailyViews(visibility: Int) {
        // Below Lollipop the views keep their layout visibility, so toggling show mode leaves them
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val timeRenewImgBtn = findViewById<ImageButton>(R.id.timlyRenewImgbtn)
            timeRenewImgBtn.visibility = visibility
            // Perform switch modes for daily renew
            val timeRenewSwitch = findViewById<Switch>(R.id.timeRenewSwitch)
            timeRenewSwitch.visibility = visibility
        }
    }

    /**
     * Loads a simple colorPicker with a listener to update our imageview
     */
    private fun setUpColorPicker() {
        findViewById<HSLColorPicker>(R.id.colorPicker).setColorSelectionListener(object : SimpleColorSelectionListener() {
            override fun onColorSelected(color: Int) {
                // Stores the picked color so a later Set action applies it, not the earlier random
                // one.
                currentColor = color
                findViewById<ImageView>(R.id.colorImage).setImageBitmap(createImageBitmap(width, height, color))
            }
        })
    }

    private fun setRandomColor() {
        // Replaces any color chosen with the picker; the picker itself is not moved to match.
        currentColor = getRandomColor()
        findViewById<ImageView>(R.id.colorImage).setImageBitmap(createImageBitmap(width, height, currentColor))
    }

    /**
     * The preview image is never hidden, so tapping it again always restores the controls;
     * showModeFlag tracks which state is active.
     */
    private fun toggleShowMode() {
        //showModeFlag is true while the controls are hidden
        if (showModeFlag) {
            //turn on edit mode
            findViewById<Button>(R.id.aiGenerator).visibility = View.VISIBLE
            findViewById<HSLColorPicker>(R.id.colorPicker).visibility = View.VISIBLE
            findViewById<CircleButton>(R.id.setButton).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.wallpapper_icon).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.randomColor).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.gradient).visibility = View.VISIBLE
            displayDailyViews(View.VISIBLE)
            showModeFlag = false
        } else {
            //turn on show mode
            findViewById<Button>(R.id.aiGenerator).visibility = View.GONE
            findViewById<HSLColorPicker>(R.id.colorPicker).visibility = View.GONE
            findViewById<CircleButton>(R.id.setButton).visibility = View.GONE
            findViewById<ImageButton>(R.id.wallpapper_icon).visibility = View.GONE
            findViewById<ImageButton>(R.id.randomColor).visibility = View.GONE
            findViewById<ImageButton>(R.id.gradient).visibility = View.GONE
            displayDailyViews(View.GONE)
            showModeFlag = true
        }
    }

    private fun loadBannerAd() {
    }
}
