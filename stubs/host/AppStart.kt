// The start command's host stand-in: Robolectric plays the Android device. It starts the stub
// server, launches the manifest's launcher activity (with the manifest's Application), lets the
// app run until it leaves the splash, then prints the screen it shows with its texts and writes a
// screenshot to target/start-screen.png. Run: see README.md ("Start").
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = StubServer.start(Integer.getInteger("port", 0))
        System.setProperty("eyenak.server", "http://127.0.0.1:${server.port()}/")
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = launch(intent)
        println("Launched: " + activity.javaClass.simpleName)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            intent = shadowOf(activity).nextStartedActivity ?: continue
            activity = launch(intent)
            break
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("Screen: " + activity.javaClass.simpleName)
        texts(activity.window.decorView).forEach { println("  " + it) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
        server.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.javaClass.simpleName + ": " + (view.text.ifEmpty { view.hint ?: "" }))
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
