/*
 * Hosts the main screen: a ViewPager of four web-page tab fragments with a bottom title indicator,
 * plus startup work and redirects to web pages. After the first window focus, a coroutine sets
 * notification defaults and analytics init on the IO dispatcher. It fetches the app version and
 * login state only for a launch source of -1 or 0, then may redirect and finish. initViewAndData
 * fills the tabs, picks one from the intent, and for a logged-in user lets the presenter's
 * consultant check choose between two redirects and loading user info. The inherited tab list is
 * shared state read by the adapter, indicator, event handler and getCurrentFragment.
 */
package com.brivonia.wzhprofessional.ui.main

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.umeng.commonsdk.UMConfigure
import com.brivonia.commonlibrary.initWechat
import com.brivonia.wzhprofessional.R
import com.brivonia.wzhprofessional.databinding.ActivityPmainBinding
import com.brivonia.wzhprofessional.ui.web.PH5Fragment
import com.brivonia.wzhprofessional.ui.web.SplashInitActivity
import com.melrenia.des.activity.BaseApplication
import com.melrenia.des.activity.BaseMainActivity
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.http.HttpBase
import com.melrenia.des.common.http.refreshLoginState
import com.melrenia.des.common.model.APPVersionBean
import com.melrenia.des.common.model.H5ParamBean
import com.melrenia.des.common.model.HomeTabBean
import com.melrenia.des.common.uplog.UpLogHelper
import com.melrenia.des.utils.LogUtils
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.utils.colorRes
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.getSpf
import com.melrenia.des.utils.isCanUpdateByRule
import com.melrenia.des.utils.isLogin
import com.melrenia.des.utils.jumpUrlWeb
import com.melrenia.des.utils.toBooleanNonNull
import com.melrenia.des.utils.toIntOrZero
import com.melrenia.des.widget.adapter.HomePagerAdapter
import com.melrenia.des.widget.dialog.AppUpdatePop2
import com.melrenia.des.common.http.ApiH5
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.karn.notify.Notify
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

@Route(path = "/p/Main")
class PMainActivity : BaseMainActivity() {
    /**
     * Set in bindView and null before that, so every access uses safe calls and quietly does
     * nothing while unbound.
     */
    private var binding: ActivityPmainBinding? = null
    /**
     * Stays false until the first onResume, so the first resume skips the tab refresh and every
     * later resume performs it.
     */
    private var hasResumed = false
    private val presenter: PresentPmain by lazy { PresentPmain() }
    private val layoutId = R.layout.activity_pmain

    override fun bindView(view: View) {
        super.bindView(view)
        binding = ActivityPmainBinding.bind(view)
    }

    override fun onFirstWindowFocus() {
        super.onFirstWindowFocus()
        lifecycleScope.launch {
            initWechat()
            // -1 when the extra is absent. A null intent gives null here, which fails both checks
            // at the branch below and so takes the analytics-only path.
            val sourceMain = intent?.getIntExtra("key_source_main", -1)
            // Notification setup and analytics run off the main thread. handleJumpPosition runs
            // only after this block returns, back on the lifecycleScope dispatcher.
            withContext(Dispatchers.IO) {
                // Default notification header and the chat message channel
                Notify.defaultConfig {
                    header {
                        headerText = getString(R.string.app_name)
                        icon = R.mipmap.ic_launcher
                        color = application.colorRes(R.color.colorPrimary)
                    }
                    // The vibration pattern is a list of two durations, 200 ms then 1000 ms.
                    alerting("application_notification") {
                        lightColor = Color.WHITE
                        vibrationPattern = listOf(200L, 1000L)
                        lockScreenVisibility = Notification.VISIBILITY_PUBLIC
                        channelImportance = 2
                        channelName = "聊天消息"
                        channelDescription = "IM消息通知"
                        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    }
                }
                // Only -1 or 0 triggers the version fetch and login refresh. For example, source
                // 50 only initializes analytics, then the jump below opens a page and finishes the
                // activity.
                if (sourceMain == -1 || sourceMain == 0) {
                    presenter.fetchAppVersion(this@PMainActivity)
                    refreshLoginState(true) {}
                    UMConfigure.init(BaseApplication.getAppContext(), "YOUR_UMENG_APP_KEY",
                        HttpBase.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null)
                } else {
                    UMConfigure.init(BaseApplication.getAppContext(), "YOUR_UMENG_APP_KEY",
                        HttpBase.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null)
                }
            }
            handleJumpPosition(sourceMain)
        }
    }

    /**
     * Clears the shared list before adding, so a repeated call rebuilds four tabs instead of
     * appending duplicates.
     */
    private fun initTabs() {
        BaseMainActivity.setMainAlive(true)
        val tabs = getTabList()
        tabs.clear()
        // The four tab ids are consecutive from this value. For example, rand = 10 gives "10",
        // "11", "12" and "13". Near Int.MAX_VALUE the additions wrap to negative numbers but stay
        // distinct.
        val rand = Random.nextInt()
        tabs.add(HomeTabBean().apply {
            name = "日程"
            fragment = PH5Fragment.FACTORY.newInstance(H5ParamBean().apply {
                url = ApiH5.getH5BaseUrl() + "zxs/index.html#/"
                tabPage = true
            })
            resImg = R.drawable.selector_tab_schedule
            id = "$rand"
        })
        tabs.add(HomeTabBean().apply {
            name = "APP咨询"
            fragment = PH5Fragment.FACTORY.newInstance(H5ParamBean().apply {
                url = ApiH5.getH5BaseUrl() + "zxs/index.html?#/onlineconsult"
                tabPage = true
            })
            resImg = R.drawable.selector_tab_consult
            id = "${rand + 1}"
        })
        tabs.add(HomeTabBean().apply {
            name = "社区"
            fragment = PH5Fragment.FACTORY.newInstance(H5ParamBean().apply {
                url = ApiH5.getH5BaseUrl() + ApiH5.getCommunityPath()
                tabPage = true
                immersive = 1
            })
            color = 0
            resImg = R.drawable.selector_tab_community
            id = "${rand + 2}"
        })
        tabs.add(HomeTabBean().apply {
            name = "我的"
            fragment = PH5Fragment.FACTORY.newInstance(H5ParamBean().apply {
                url = ApiH5.getH5BaseUrl() + "zxs/index.html#/profile"
                tabPage = true
                immersive = 1
            })
            resImg = R.drawable.selector_tab_mine
            id = "${rand + 3}"
        })
        // Setting the limit to the tab count (4) lets the pager keep all four web fragments alive,
        // so switching tabs does not rebuild their pages.
        binding?.viewPager?.let {
            it.offscreenPageLimit = getTabList().size
            it.adapter = HomePagerAdapter(supportFragmentManager, getTabList())
        }

        // Titles are built from the same list as the pager adapter, so index i names the same tab
        // in both.
        val navigator = CommonNavigator(this).apply {
            isAdjustMode = true
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return getTabList().size
                }

                // No indicator is drawn, so the activated flag set below is the only selection cue
                // on a title.
                override fun getIndicator(context: Context): IPagerIndicator? {
                    return null
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val view = CommonPagerTitleView(context)
                    val customLayout = LayoutInflater.from(context).inflate(R.layout.viewgroup_bottom_tab, null)
                    val tab = customLayout.findViewById<ImageView>(R.id.iv_tab_logo)
                    val title = customLayout.findViewById<TextView>(R.id.tv_tab_title)
                    // A missing image value becomes 0 through toIntOrZero.
                    tab.setImageResource(getTabList()[index].resImg.toIntOrZero())
                    title.text = getTabList()[index].name.getEmpty()
                    view.setContentView(customLayout)
                    // A click only moves the pager. ViewPagerHelper, bound below, forwards the
                    // resulting page change back to the navigator, which then fires onSelected.
                    view.setOnClickListener {
                        this@PMainActivity.binding?.viewPager?.currentItem = index
                    }
                    view.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                        override fun onDeselected(index: Int, totalCount: Int) {

                        }

                        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

                        }

                        override fun onSelected(index: Int, totalCount: Int) {
                            view.isActivated = true
                        }

                        // Clearing activated on leave and setting it on select keeps exactly one
                        // title activated after a swipe or a click.
                        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                            view.isActivated = false
                        }

                    }
                    return view
                }
            }
        }
        binding?.magicIndicator?.navigator = navigator
        ViewPagerHelper.bind(binding?.magicIndicator, binding?.viewPager)
        binding?.viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Logs one analytics event for each index 0 to 3. Any other position logs nothing.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> UpLogHelper.logEvent("zjapp_tabbar_schedule", "zjapp_tabbar_日程")
                    1 -> UpLogHelper.logEvent("zjapp_tabbar_remote", "zjapp_tabbar_远程")
                    2 -> UpLogHelper.logEvent("zjapp_tabbar_comminuty", "zjapp_tabbar_社区")
                    3 -> UpLogHelper.logEvent("zjapp_tabbar_my", "zjapp_tabbar_我的")
                }
            }
        })
        // The let runs without a safe call, so a null intent passes null to the block and falls to
        // the else branch. A non-negative position is handed to selectTabByIntent, which also
        // checks the upper bound.
        intent?.getIntExtra("key_main_position", -1).let {
            if (it != null && it >= 0) {
                selectTabByIntent(intent)
            } else {
                // 只有在没有特定跳转位置时，才使用SharedPreferences的默认主页
                val defaultHomePage = getSpf().getInt("spf_default_home", 0)
                binding?.viewPager?.setCurrentItem(defaultHomePage, false)
            }
        }
    }

    /**
     * Refreshes only when the pager shows index 1, the consult tab, and that page is a
     * PH5Fragment. Other tabs are left as they are on resume.
     */
    private fun refreshH5Tab(fragment: Fragment?) {
        if (fragment is PH5Fragment && binding?.viewPager?.currentItem == 1) {
            fragment.refresh(true)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Defaults to 0 here rather than -1. Only 50 and 71 trigger anything, so both defaults do
        // nothing, and the tab selection is not changed by the new intent.
        val sourceMain = intent.getIntExtra("key_source_main", 0)
        handleJumpPosition(sourceMain)
    }

    override fun onResume() {
        super.onResume()
        if (hasResumed) {
            refreshH5Tab(getCurrentFragment())
        } else {
            hasResumed = true
        }
    }

    /**
     * Source 50 opens the live-lecturer page and source 71 opens the join page, and each then
     * finishes this activity. Any other value, including null, does nothing. These are the same
     * two pages the consultant check in initViewAndData can open.
     */
    private fun handleJumpPosition(sourceMain: Int?) {
        if (sourceMain == 50) {
            "?#/liveLecturer?".jumpUrlWeb(this, null, 4, true)
            finish()
        } else if (sourceMain == 71) {
            "zxs/index.html?#/join".jumpUrlWeb(this, null, 4, true)
            finish()
        }
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event.what) {
            1 -> {
                // Disconnects MQTT through the provider; if no provider is registered, nothing
                // happens.
                ARouterUtil.getMqttProvider()?.disconnectMqtt(true)
            }
            2 -> {
                refreshLoginState(true) {}
            }
            7 -> {
                val position = event.msg
                // The message is used only if it is an Int inside the tab range. With four tabs, 3
                // selects the last tab, while 4 or -1 is ignored.
                if (position is Int && position >= 0 && position < getTabList().size) {
                    binding?.viewPager?.currentItem = position
                }
            }
            285 -> {
                LogUtils.logd("onRestart MSG_APP_FRONT")
                // Reports the return to foreground over MQTT, then asks the presenter for the
                // client's online status.
                ARouterUtil.getMqttProvider()?.reportConnectState("回到前台", "app_front")
                presenter.queryClientOnlineStatus()
            }
            // Refreshes whichever tab is current, unlike refreshH5Tab, which is limited to index
            // 1.
            450 -> {
                val f = getCurrentFragment()
                if (getTabList().size > 0 && f is PH5Fragment) {
                    f.refresh(true)
                }
            }
        }
    }

    override fun selectTabByIntent(intent: Intent?) {
        // Missing extras (-1) and out-of-range positions are ignored. Because of the range check,
        // this must run after initTabs, since an empty list rejects every position.
        intent?.getIntExtra("key_main_position", -1)?.let {
            if (it >= 0 && it < getTabList().size) {
                binding?.viewPager?.currentItem = it
            }
        }
    }

    override fun backToSplash() {
        // Starts the splash screen and finishes this one, so back does not return here.
        startActivity(Intent(this, SplashInitActivity::class.java))
        finish()
    }

    override fun initViewAndData() {
        // Tabs must exist before selectTabByIntent, which checks positions against the list size.
        initTabs()
        selectTabByIntent(intent)
        if (isLogin()) {
            // Code "2034" opens the live-lecturer page. Role "0" opens the join page unless
            // auditState is "2", in which case nothing happens. Any other role loads user info.
            // Each redirect finishes this activity.
            presenter.checkConsultantLogin { result ->
                if (result.code == "2034") {
                    "?#/liveLecturer?".jumpUrlWeb(this, null, 4, true)
                    finish()
                } else if (result.data?.role == "0") {
                    if (result.data?.auditState != "2") {
                        "zxs/index.html?#/join".jumpUrlWeb(this, null, 4, true)
                        finish()
                    }
                } else {
                    presenter.loadUserInfo()
                }
            }
        } else {
            // A logged-out user is sent to login, and this activity is not finished.
            ARouterUtil.toLogin(this)
        }
    }

    override fun getCurrentFragment(): Fragment? {
        // Returns null while binding is unset or the tab list is empty. Otherwise it returns the
        // fragment stored in the list at the pager's current index.
        val position = binding?.viewPager?.currentItem
        if (position != null && position >= 0) {
            if (getTabList().size > 0) {
                return getTabList()[position].fragment
            }
        }
        return null
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    fun getIndicatorView(): View? {
        return binding?.magicIndicator
    }

    fun getBinding(): ActivityPmainBinding? {
        return binding
    }

    /**
     * The popup is shown when (the rule allows it or force is set) and (needUpdate or force is
     * set). So force alone satisfies both: force true with needUpdate false still shows it.
     */
    fun checkAppUpdate(info: APPVersionBean?) {
        if ((isCanUpdateByRule(info) || info?.force.toBooleanNonNull())
            && (info?.needUpdate.toBooleanNonNull() || info?.force.toBooleanNonNull())) {
            val pop = AppUpdatePop2(this, info)
            pop.show()
            // Hands the shown popup to the base class through setUpdatePop.
            setUpdatePop(pop)
        }
    }

}
