/*
 * Launches the app the way a launcher does, renders the main screen, taps aiGenerator, renders the
 * screen that tap starts, and writes each render as a PNG. start drives the sequence; open turns
 * an Intent into a fully set up Activity, and save draws that Activity's window into a bitmap and
 * writes it out.
 */
package com.evnetra.solidcolors

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: starts the app under Robolectric, its host here, the way a launcher does, taps aiGenerator, and saves
 * both screens as PNGs in target/screens. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val main = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        save(main, "main.png")
        main.findViewById<View>(R.id.aiGenerator).performClick()
        // The tap only records the started Intent on the shadow; nothing runs until open builds an
        // Activity from it.
        save(open(shadowOf(main).nextStartedActivity), "ai.png")
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity {
        // The class comes from the Intent's component, so the Intent must be explicit or the !!
        // throws.
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens", name).absoluteFile
        // Creates target/screens on the first run, so the write below has a folder to go into.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${activity.javaClass.simpleName}'s screen: $file")
    }
}
