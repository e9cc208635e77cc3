/*
 * Shows a full-screen generated image that the user can set as wallpaper or have renewed
 * automatically. onCreate sets up the window and layout, then setUpViews draws the first image, so
 * the image view already holds a bitmap before any click handler reads it. The set button hands
 * that bitmap and the screen metrics to the wallpaper helpers. The switch schedules or cancels the
 * job keyed by AI_IMAGE_JOB_SCHEDULER_SERVICE_ID, and tapping the image hides or restores the
 * controls.
 */
package com.evnetra.solidcolors.ai

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import com.evnetra.solidcolors.R
import com.evnetra.solidcolors.home.MainActivity
import com.evnetra.solidcolors.utils_extentions.cancelAutoJob
import com.evnetra.solidcolors.utils_extentions.createAiImageBitmap
import com.evnetra.solidcolors.utils_extentions.getRandomColor
import com.evnetra.solidcolors.utils_extentions.isJobServiceOn
import com.evnetra.solidcolors.utils_extentions.screenMetrics
import com.evnetra.solidcolors.utils_extentions.setHomeWallpaper
import com.evnetra.solidcolors.utils_extentions.setLockWallpaper
import com.evnetra.solidcolors.utils_extentions.showSchedulingDialog
import com.evnetra.solidcolors.utils_extentions.showSetOptionsDialog

import kotlinx.android.synthetic.main.activity_ai_generator.*

class AiGeneratorActivity : AppCompatActivity() {

    companion object {

        /**
         * The same ID is used to schedule the job, cancel it and check its state for the switch,
         * so all three act on one job.
         */
        const val AI_IMAGE_JOB_SCHEDULER_SERVICE_ID = 543982

        fun start(context: Context) {
            context.startActivity(Intent(context, AiGeneratorActivity::class.java))
        }
    }


    // Computed on first access, which comes in setUpViews after the layout is set. first and
    // second are passed as the two size arguments to every image and wallpaper call.
    private val screen by lazy { screenMetrics() }
    private var showModeFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_ai_generator)
        setUpViews()
        loadBannerAd()
    }

    private fun setUpViews() {
        setAImageBitmap()
        setButton.setOnClickListener {
            showSetOptionsDialog(
                    {
                        // The cast holds because setAImageBitmap fills colorImage through
                        // setImageBitmap, which wraps the bitmap in a BitmapDrawable.
                        setHomeWallpaper(screen.first, screen.second, (colorImage.drawable as BitmapDrawable).bitmap)
                    },
                    {
                        // The lock screen is only set on API 24 and up, so on older devices this
                        // option does nothing.
                        if (SDK_INT >= Build.VERSION_CODES.N) {
                            setLockWallpaper(screen.first, screen.second, (colorImage.drawable as BitmapDrawable).bitmap)
                        }
                    },
                    {
                        setHomeWallpaper(screen.first, screen.second, (colorImage.drawable as BitmapDrawable).bitmap)
                        if (SDK_INT >= Build.VERSION_CODES.N) {
                            setLockWallpaper(screen.first, screen.second, (colorImage.drawable as BitmapDrawable).bitmap)
                        }
                    }
            )
        }
        randomAImage.setOnClickListener { setAImageBitmap() }
        displayAutoViews(View.VISIBLE)
        // Syncing the switch before its listener is attached keeps this initial state from
        // scheduling or cancelling the job.
        updateSwitch()
        timeRenewSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Passes this screen's job ID, MainActivity's job ID and updateSwitch, the
                // callback that reads this job's state back into the switch.
                showSchedulingDialog(AI_IMAGE_JOB_SCHEDULER_SERVICE_ID, MainActivity.SOLID_COLOR_JOB_SCHEDULER_SERVICE_ID, updateSwitch,getString(R.string.auto_ai_on))
            } else {
                cancelAutoJob(AI_IMAGE_JOB_SCHEDULER_SERVICE_ID)
                Toast.makeText(this, getString(R.string.auto_ai_off), Toast.LENGTH_SHORT).show()
            }
        }
        colorImage.setOnClickListener { toggleShowMode() }
    }

    // Kept as a lambda property so it can be handed over as a callback.
    private val updateSwitch = {
        with(timeRenewSwitch) {
            isChecked = this@AiGeneratorActivity.isJobServiceOn(AI_IMAGE_JOB_SCHEDULER_SERVICE_ID)
        }
    }

    private fun setAImageBitmap() {
        colorImage.setImageBitmap(createAiImageBitmap(screen.first, screen.second, getRandomColor()))
    }

    private fun displayAutoViews(visibility: Int) {
        // Below API 21 the auto-renew controls keep their layout visibility, both here and in show
        // mode.
        if(SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            timlyRenewImgbtn.visibility = visibility
            timeRenewSwitch.visibility = visibility
        }
    }

    // Hides or shows the controls so the image can be previewed alone
    private fun toggleShowMode() {
        // True means the controls are hidden. Each tap inverts it, so two taps restore the
        // original screen.
        if (showModeFlag) {
            setButton.visibility = View.VISIBLE
            wallpapper_icon.visibility = View.VISIBLE
            randomAImage.visibility = View.VISIBLE
            displayAutoViews(View.VISIBLE)
            showModeFlag = false
        } else {
            setButton.visibility = View.GONE
            wallpapper_icon.visibility = View.GONE
            randomAImage.visibility = View.GONE
            displayAutoViews(View.GONE)
            showModeFlag = true
        }
    }


    private fun loadBannerAd() {
    }

}
