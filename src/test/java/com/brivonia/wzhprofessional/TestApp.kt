package com.brivonia.wzhprofessional

import android.content.Intent
import android.os.Looper
import com.brivonia.wzhprofessional.ui.main.PMainActivity
import com.brivonia.wzhprofessional.ui.web.SplashInitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendServer

/** The app as its manifest joins it, started from the launcher, against the backend stand-in. */
object TestApp {
    /** Started once; waits while another test run on this machine holds its port. */
    val backend: BackendServer by lazy {
        val end = System.currentTimeMillis() + 180_000
        var started = runCatching { BackendServer().start() }
        while (started.isFailure && System.currentTimeMillis() < end) {
            Thread.sleep(500)
            started = runCatching { BackendServer().start() }
        }
        started.getOrThrow()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until cond holds (the backend answers on other threads). */
    fun idleUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    fun startMain(focus: Boolean = true, extras: Intent.() -> Unit = {}): PMainActivity {
        val splash = Robolectric.buildActivity(SplashInitActivity::class.java, Intent().apply(extras)).setup().get()
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(PMainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        // The window gets focus once shown, as Android gives it.
        val main = Robolectric.buildActivity(PMainActivity::class.java, next).setup().windowFocusChanged(focus).get()
        idle()
        return main
    }
}
