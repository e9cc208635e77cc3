/*
 * Builds full-screen bitmaps for the wallpaper code, either a single-color fill or the same fill
 * overlaid with random shapes. createAiImageBitmap paints the background and then hands its canvas
 * to drawRandoms. drawRandoms draws ten rounds of a circle, an oval and a pie wedge, each in a
 * color from getRandomColor.
 */
package com.evnetra.solidcolors.utils_extentions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import java.util.Random

fun createImageBitmap(width: Int, height: Int, col: Int): Bitmap {
    // ARGB_8888 uses 4 bytes per pixel, so 1080x1920 takes 8,294,400 bytes.
    val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(image)
    val paint = Paint()
    paint.color = col
    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    return image
}

fun createAiImageBitmap(width: Int, height: Int, col: Int): Bitmap {
    val baseBitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(baseBitmap)
    val paint = Paint()
    paint.color = col
    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    //draw random circle, oval and arch
    drawRandoms(canvas, width, height)
    return baseBitmap
}

/**
 * Needs a width of at least 2 and a height of at least 1, because Random.nextInt throws for a
 * bound of zero or less; later shapes paint over earlier ones.
 */
fun drawRandoms(canvas: Canvas, width: Int, height: Int) {
    for (i in 1..10) {
        val rand = Random()

        //circle
        var cx = rand.nextInt(width).toFloat()
        val cy = rand.nextInt(height).toFloat()
        // The radius runs from 0 to width/2 - 1, e.g. under 540 on a 1080-wide screen.
        val radius = rand.nextInt(width / 2).toFloat()
        val cPainter = Paint()
        cPainter.color = getRandomColor()
        canvas.drawCircle(cx, cy, radius, cPainter)

        // oval
        val rectFR = RectF(rand.nextInt(width).toFloat(), rand.nextInt(height).toFloat(), rand.nextInt(width).toFloat(), rand.nextInt(height).toFloat())
        val rectPainter = Paint()
        rectPainter.color = getRandomColor()
        canvas.drawOval(rectFR, rectPainter)


        // Arch
        val rectFA = RectF(rand.nextInt(width).toFloat(), rand.nextInt(height).toFloat(), rand.nextInt(width).toFloat(), rand.nextInt(height).toFloat())
        // startAngle falls in 1..360 degrees and sweepAngle in 0..359; with useCenter true, the
        // arc is closed into a wedge through the oval's center.
        val startAngle = (360 - rand.nextInt(360)).toFloat()
        val sweepAngle = rand.nextInt(360).toFloat()
        val aPainter = Paint()
        aPainter.color = getRandomColor()
        canvas.drawArc(rectFA, startAngle, sweepAngle, true, aPainter)
    }
}

/**
 * Alpha is fixed at 255, so every color is opaque, and each channel is 0..255.
 */
fun getRandomColor() = with(Random()) {
    Color.argb(255, nextInt(256), nextInt(256), nextInt(256))
}
