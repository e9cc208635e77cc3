package com.evnetra.solidcolors.home

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.evnetra.solidcolors.R
import com.evnetra.solidcolors.utils_extentions.screenMatrices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    private fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun startShowsOneOpaqueColourAtScreenSizeFullScreen() {
        val activity = launch()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertNull(activity.supportActionBar)
        val bitmap = (activity.findViewById<ImageView>(R.id.colorImage).drawable as BitmapDrawable).bitmap
        assertEquals(activity.screenMatrices(), Pair(bitmap.width, bitmap.height))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        assertEquals(setOf(activity.currentColor), pixels.toSet())
        assertEquals(0xFF, activity.currentColor ushr 24)
        for (id in intArrayOf(R.id.aiGenerator, R.id.colorPicker, R.id.setButton, R.id.wallpapper_icon,
                R.id.randomColor, R.id.gradient, R.id.timlyRenewImgbtn, R.id.timeRenewSwitch))
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
    }
}
