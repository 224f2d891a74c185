/*
 * Finds the launcher activity by resolving the launcher intent against the package manager, builds
 * it through Robolectric, and lets the main looper run two seconds of posted work before the first
 * snapshot. Tap names are looked up as id resources only when each tap comes, so a dialog opened
 * by one tap becomes the root searched for the next. After each click the looper runs five seconds
 * before the next snapshot. show prints the activity's view tree, then the showing dialog's tree
 * and the latest toast, and draws whichever root is in front into a PNG.
 */
package com.alnoren.quizgame

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does, in Robolectric: the manifest's Application (created by
 * Robolectric before this runs), then the launcher activity from the launcher intent. Prints what
 * the screen shows and saves it as target/start.png. -Dtaps=btn_start,... taps those views, one
 * after another, on the dialog in front or else the screen, and shows the result of each (its
 * PNG: target/start-1.png, ...). Not part of the test run:
 *
 *     mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dtaps=btn_start]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() throws unless exactly one activity in this package answers the launcher intent,
        // so an app with no launcher entry or with several fails here instead of starting one of
        // them.
        val component = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        // Setting the class name makes the intent explicit, so the activity receives a component
        // intent rather than a bare MAIN/LAUNCHER one.
        launcher.setClassName(component.packageName, component.name)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(component.name) as Class<Activity>, launcher).setup().get()
        // Advancing the paused main looper two seconds runs everything posted with a delay up to
        // that point, so the first snapshot shows the screen after those delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        show(activity, "target/start.png")
        // An unset property gives [""] after split, which the blank filter drops, so no taps run;
        // "a,,b" gives two taps, and i + 1 numbers their PNGs from 1.
        System.getProperty("taps", "").split(',').filter { it.isNotBlank() }.forEachIndexed { i, name ->
            val root = frontDialog()?.window?.decorView ?: activity.window.decorView
            // A name that matches no view under the front root ends the run with the exception
            // below rather than skipping the tap.
            val view = root.findViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName))
                ?: throw IllegalArgumentException("no view #$name in front")
            println("Tap #$name")
            view.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            show(activity, "target/start-${i + 1}.png")
        }
    }

    /**
     * getLatestDialog keeps returning the last dialog created even after it is dismissed; the
     * isShowing filter stops a closed dialog from counting as in front.
     */
    private fun frontDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun show(activity: Activity, png: String) {
        println("Screen of ${activity.javaClass.simpleName} (title: ${activity.title}):")
        describe(activity.window.decorView, "  ")
        val dialog = frontDialog()
        if (dialog != null) {
            println("In front, ${dialog.javaClass.simpleName}:")
            describe(dialog.window!!.decorView, "  ")
        }
        // The latest toast stays recorded until another is shown, so the one printed may come from
        // an earlier step.
        ShadowToast.getTextOfLatestToast()?.let { println("Latest toast: \"$it\"") }
        val root = dialog?.window?.decorView ?: activity.window.decorView
        // The size comes from the root's last layout; a root with zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value 100 has no effect. The path is relative to the
        // working directory, so target/ must already exist there.
        File(png).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
    }

    private fun describe(view: View, indent: String) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // id > 0 skips views without an id. An id that has no resource entry, for example one
        // generated at runtime, makes getResourceEntryName throw, and runCatching turns that into
        // null.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // Empty text counts as no text, so a TextView with neither id nor text is not printed.
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        // Views with neither name nor text print nothing, but their children are still walked,
        // each level indented by two more spaces.
        if (id != null || text != null) {
            println(indent + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) describe(view.getChildAt(i), "$indent  ")
        }
    }
}
