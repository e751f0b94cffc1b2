/*
 * Drives everything from start(). launch builds MainActivity, follow pops each started activity
 * and builds it in turn, and idle lets queued and background work finish. show prints a window's
 * visible texts and saves the window as a numbered PNG. Between the two launches, a token from
 * BackendServer is stored so that the second launch finds it in preferences.
 */
package com.brivoro.data

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.api.ApiClient
import com.brivoro.data.context.PreferencesManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start command (README): does the host's part and no more. Starts the backend stand-in, points the app at it,
 * launches MainActivity as the launcher does, follows each activity the app starts, and prints and saves each screen.
 * First run: the consent dialog, agreed; the guide, entered. Later run: the token login of the stored account.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {
    /**
     * Counter for the file-name prefix, increased by every show.
     */
    private var shot = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        AppBuildConfig.BASE_URL = BackendServer.start()
        ApiClient.getInstance().init(app)

        println("== First run")
        var screen = follow(launch())
        // When no dialog is shown, the consent and guide steps are skipped.
        ShadowDialog.getLatestDialog()?.let { dialog ->
            show(screen, "consent dialog", dialog.window!!.decorView)
            dialog.findViewById<View>(R.id.btn_confirm).performClick()
            idle()
            show(screen, "guide")
            // ?. skips the click when the screen has no tv_enter view.
            screen.findViewById<View>(R.id.tv_enter)?.performClick()
            idle()
        }
        screen = follow(screen)

        // login returns a token, which is stored under SP_USER_TOKEN before the second launch; the
        // let block yields the account number for the printed line.
        println("== Later run, with the stored token of " + BackendServer.get().login("13800138000").let { token ->
            PreferencesManager.putString(Constants.SP_USER_TOKEN, token); "13800138000" })
        follow(launch())
        BackendServer.stop()
    }

    private fun launch(): Activity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle(); show(it, "") }
    }

    /** Follows the activities the app starts from this one until none is started. */
    private fun follow(from: Activity): Activity {
        var current = from
        while (true) {
            // nextStartedActivity pops one intent per call; null ends the walk and returns the
            // last activity built.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return current
            val component = next.component
            if (component == null) {
                println("-- (the app asked Android for: $next)")
                // An intent with no component names no class to build, so it is only printed.
                continue
            }
            val cls = Class.forName(component.className).asSubclass(Activity::class.java)
            current = Robolectric.buildActivity(cls, next).setup().get()
            idle()
            show(current, "")
        }
    }

    private fun idle() {
        repeat(5) {
            // Advances the main looper's clock by 2 s per round, and the real 200 ms sleep lets
            // other threads post results back before the next round.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
            Thread.sleep(200)
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // A hidden view hides its whole subtree; children are read in order, depth first.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun show(activity: Activity, note: String, decor: View = activity.window.decorView) {
        println("-- " + activity.javaClass.simpleName + (if (note.isEmpty()) "" else " ($note)"))
        println("   " + texts(decor).joinToString(" | "))
        // 1080 x 1920 is the configured 360 x 640 dp at xxhdpi, density 3.
        val w = 1080
        val h = 1920
        // Exact measure and layout size the window, or a dialog's decor passed in, before drawing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, w, h)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val dir = File("target/screens").apply { mkdirs() }
        // For example, the first shot from launch is 01-MainActivity.png, and a note of consent
        // dialog adds -consent-dialog.
        val file = File(dir, "%02d-%s.png".format(++shot, activity.javaClass.simpleName + note.replace(' ', '-').let { if (it.isEmpty()) "" else "-$it" }))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved " + file.path)
    }
}
