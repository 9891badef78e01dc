package com.brivonia.wzhprofessional

import android.os.Looper
import com.brivonia.wzhprofessional.ui.main.PMainActivity
import com.brivonia.wzhprofessional.ui.web.PH5Fragment
import com.brivonia.wzhprofessional.ui.web.SplashInitActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendServer

/**
 * The app's start (no test): Robolectric, standing for Android, starts the manifest's Application
 * and launcher with the backend stand-in running, and this prints what the main screen shows. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        BackendServer().start()
        val splash = Robolectric.buildActivity(SplashInitActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(PMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().windowFocusChanged(true).get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Main screen: ${main.javaClass.simpleName}, tab ${main.getBinding()?.viewPager?.currentItem} selected")
        main.getTabList().forEach { tab ->
            val web = (tab.fragment as PH5Fragment).getAgentWeb()?.getWebCreator()?.getWebView()
            println("tab ${tab.name}: ${web?.let { shadowOf(it).lastLoadedUrl }}")
        }
        println("then opened: ${shadowOf(main).nextStartedActivity?.component?.className}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
