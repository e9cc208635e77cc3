// Stand-in, empty: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which android-all 15 lacks;
// with it on the class path the shadow loads.
package android.app.wallpaper

class WallpaperDescription
