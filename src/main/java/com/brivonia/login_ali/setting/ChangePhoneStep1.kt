/*
 * First step of changing the bound phone number. The current number from the session is shown with
 * its middle digits masked. The next button checks the session's mobile against its openUserId.
 * Only when they differ does it ask the presenter, whose callback opens ChangePhoneStep2 with the
 * number as the "phone" argument; otherwise a toast refuses.
 */
package com.brivonia.login_ali.setting

import android.content.Intent
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.brivonia.login_ali.ColorIds
import com.brivonia.login_ali.LayoutIds
import com.brivonia.login_ali.databinding.ActivityChangePhoneStep1Binding
import com.melrenia.des.base.TitleActivity
import com.melrenia.des.common.UserSession
import com.melrenia.des.utils.colorRes
import com.melrenia.des.utils.fillIntentArguments
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.toSolidColor

@Route(path = "/login/changeMobile")
class ChangePhoneStep1 : TitleActivity<StepPresenter>(), StepView {
    private var binding: ActivityChangePhoneStep1Binding? = null

    private var showTitle = true
    override fun getLayoutId() = LayoutIds.activity_change_phone_step1

    override fun bindView(view: View) {
        super.bindView(view)
        binding = ActivityChangePhoneStep1Binding.bind(view)
    }

    override fun createPresenter(): StepPresenter {
        return StepPresenter(this)
    }

    override fun initViewAndData() {
        getNavigationBar()?.setTitle("更换手机号")
        val tel = UserSession.user?.mobile.getEmpty()
        // Requiring more than 3 characters keeps both substrings in range. "12345678901" becomes
        // "+86 123****8901", while for "12345" the prefix and suffix overlap as "123****2345".
        if (tel.length > 3) {
            // Shows the number with its middle digits masked
            binding?.tvPhone?.text = "+86 " + tel.substring(0, 3) + "****" + tel.substring(tel.length - 4, tel.length)
        }
        // The next button is given a rounded solid background in the main color.
        binding?.tvNext?.toSolidColor(colorRes(ColorIds.color_main), isRound = true)
        binding?.tvNext?.setOnClickListener {
            val user = UserSession.user
            val mobile = user?.mobile
            val openUserId = user?.openUserId
            // The session is read again at click time. A null mobile, or one equal to openUserId,
            // is refused with the toast.
            if (mobile != null && mobile != openUserId) {
                // The second step opens only if the presenter invokes this block.
                getPresenter().requestChangeMobile {
                    val intent = Intent(this, ChangePhoneStep2::class.java)
                    // This passes the value read in initViewAndData, which is an empty string when there
                    // was no mobile, not a fresh session read.
                    fillIntentArguments(intent, arrayOf("phone" to tel))
                    startActivity(intent)
                }
            } else {
                showToast("手机登录用户不允许解绑手机")
            }
        }
    }
}
