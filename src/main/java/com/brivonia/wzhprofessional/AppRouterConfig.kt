/*
 * Implements the common layer's RouterConfig for this app, found by ARouter at "/p/routerConfig".
 * It supplies the H5 fragment, the home intent, the version pair, the cache size and its clearing,
 * and saving of the user key. Most other hooks answer a fixed default (false, 0 or null) or do
 * nothing.
 */
package com.brivonia.wzhprofessional

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.brivonia.wzhprofessional.ui.main.PMainActivity
import com.brivonia.wzhprofessional.ui.web.PH5Fragment
import com.melrenia.des.activity.BaseApplication
import com.melrenia.des.base.BaseH5Fragment2
import com.melrenia.des.common.UserSession
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.arouter.RouterConfig
import com.melrenia.des.common.model.H5ParamBean
import com.melrenia.des.common.model.JsCallBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.utils.ImageLoadUtil
import com.melrenia.des.utils.PopPriorityBean
import com.melrenia.des.utils.jumpUrlWeb

/** The app's answers to the common layer (ARouterUtil.getRouterConfig()). */
@Route(path = "/p/routerConfig")
class AppRouterConfig : RouterConfig {

    /**
     * Needs no setup when ARouter creates it.
     */
    override fun init(context: Context?) {}

    /**
     * Every H5 page the common layer asks for is a PH5Fragment built from the given params.
     */
    override fun openH5Fragment(h5Param: H5ParamBean): BaseH5Fragment2<*> = PH5Fragment.newInstance(h5Param)

    /** Empties the cache whose size getLastSyncTime gives. */
    override fun clearRouterCache() = ImageLoadUtil.clean(BaseApplication.context())

    /**
     * Returns false for every action.
     */
    override fun handleDarkModeCallback(action: Int, mMonitorDarkModeCallBean: JsCallBean, activity: FragmentActivity) = false

    /** The bytes in the app's cache folder: the size the settings' cache row shows and its clear row empties. */
    override fun getLastSyncTime(): Long = BaseApplication.context().cacheDir.walk().filter { it.isFile }.sumOf { it.length() }

    override fun updateUserKey(userKey: String, isLeader: Boolean) {
        // Replaces only userKey on the stored user and saves it again; with no stored user, null
        // is passed on.
        UserSession.saveUserInfo(UserSession.getUserInfo()?.apply { this.userKey = userKey })
    }

    /**
     * Every URL counts as type 0.
     */
    override fun getUrlType(url: String) = 0

    /**
     * A pair of version code and version name, in that order.
     */
    override fun getVersion() = ARouterUtil.appVersionCode() to ARouterUtil.versionName()

    /**
     * Reports no badge count.
     */
    override fun getUnreadBadge(): Int? = null

    /**
     * Reports no current URL.
     */
    override fun getCurrentUrl(): String? = null

    override fun getHomeIntent() = Intent(BaseApplication.context(), PMainActivity::class.java)

    /**
     * No incoming message is ever held back.
     */
    override fun isMessageBlocked(msgInfoBean: MsgInfoBean) = false

    /**
     * No popup is shown, whatever the priority.
     */
    override fun showPopupByPriority(activity: FragmentActivity, popPriorityParam: PopPriorityBean) {}

    override fun openItem(activity: FragmentActivity, any: Any) {
        // Only a String item opens, as a web link; items of any other type are ignored.
        if (any is String) any.jumpUrlWeb(activity)
    }
}
