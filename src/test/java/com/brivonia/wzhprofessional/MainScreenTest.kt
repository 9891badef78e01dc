package com.brivonia.wzhprofessional

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.brivonia.wzhprofessional.ui.main.PMainActivity
import com.brivonia.wzhprofessional.ui.web.PH5Fragment
import com.brivonia.wzhprofessional.ui.web.SplashInitActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun startMain(): PMainActivity {
        val splash = Robolectric.buildActivity(SplashInitActivity::class.java).setup().get()
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(PMainActivity::class.java.name, next.component?.className)
        val main = Robolectric.buildActivity(PMainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    @Test
    fun launcherOpensMainWithFourWebTabs() {
        val main = startMain()
        assertEquals(listOf("日程", "APP咨询", "社区", "我的"), main.getTabList().map { it.name })
        val web = (main.getTabList()[0].fragment as PH5Fragment).getAgentWeb()!!.getWebCreator().getWebView()
        assertEquals("http://127.0.0.1:8765/zxs/index.html#/", shadowOf(web).lastLoadedUrl)
    }
}
