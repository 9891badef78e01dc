package com.melrenia.des.common.arouter

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.melrenia.des.activity.BaseApplication
import com.melrenia.des.activity.QuickLoginSettingActivity
import com.melrenia.des.common.model.LiveConfigBean
import com.melrenia.des.common.model.OrderInfoBean

/** The app's routes: screens and providers are reached by their @Route paths. */
object ARouterUtil {

    /**
     * Starts ARouter with the route tables that arouter-compiler wrote for this app and for
     * arouter-api itself. ARouter finds them by scanning the APK's dex files, which a JVM run has
     * not, so they are registered first the way ARouter's Gradle plugin registers them
     * (LogisticsCenter.register, which that plugin calls from loadRouterMap).
     */
    fun init(app: Application) {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (module in listOf("app", "arouterapi")) {
            for (kind in listOf("Root", "Providers", "Interceptors")) {
                val name = "com.alibaba.android.arouter.routes.ARouter\$\$$kind\$\$$module"
                if (runCatching { Class.forName(name) }.isSuccess) register.invoke(null, name)
            }
        }
        ARouter.init(app)
    }

    /** The installed app's version code and name. */
    fun appVersionCode(): Int = packageInfo().versionCode

    fun versionName(): String = packageInfo().versionName.orEmpty()

    private fun packageInfo() = BaseApplication.context().let { it.packageManager.getPackageInfo(it.packageName, 0) }

    /** The kind of app this build is (the app_type setting): 2 is a lecturer's, which hosts live rooms. */
    fun getAppType(): Int = BaseApplication.context().resources.getInteger(com.kdegrupo.kcr.baselibs.R.integer.app_type)

    fun getMqttProvider(): MqttProvider? = ARouter.getInstance().build("/mqtt/mqttImpl").navigation() as? MqttProvider

    fun mqttProvider(): MqttProvider? = getMqttProvider()

    fun getMqttServiceProvider(): MqttServiceProvider? = ARouter.getInstance().build("/mylib/mqttservice").navigation() as? MqttServiceProvider

    fun getRouterConfig(): RouterConfig? = ARouter.getInstance().navigation(RouterConfig::class.java)

    /** The chat module's provider; null until a module implements it. */
    fun getChatProvider(): ChatProvider? = ARouter.getInstance().navigation(ChatProvider::class.java)

    /** The biometric (quick) login settings. */
    fun toQuickLoginSetting() {
        val context = BaseApplication.context()
        context.startActivity(Intent(context, QuickLoginSettingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun toLogin(activity: Activity) {
        ARouter.getInstance().build("/login/login").navigation(activity)
    }

    /** Opens the call screen (VideoActivity) of this order with its live config. */
    fun jumpLiveRoom(liveConfig: LiveConfigBean?, orderInfo: OrderInfoBean?) {
        ARouter.getInstance().build("/chat/video")
            .withSerializable("liveConfig", liveConfig)
            .withSerializable("orderInfo", orderInfo)
            .navigation(BaseApplication.context())
    }
}
