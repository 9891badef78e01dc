/*
 * Gathers this module's layout, color and view ids as constants grouped by kind, so that code
 * elsewhere can name them through LayoutIds, ColorIds and ViewIds. Each value is copied one to one
 * from the generated resource class and adds no logic. If a resource is renamed or removed, the
 * matching line here fails to compile.
 */
package com.brivonia.login_ali

/** This module's resource ids, by kind. */
object LayoutIds {
    /**
     * The layout ids; ChangePhoneStep2 returns activity_change_phone_step2 from getLayoutId.
     */
    const val activity_psetting = R.layout.activity_psetting
    const val activity_bind_phone = R.layout.activity_bind_phone
    const val activity_changename = R.layout.activity_changename
    const val activity_change_phone_step1 = R.layout.activity_change_phone_step1
    const val activity_change_phone_step2 = R.layout.activity_change_phone_step2
    const val fragment_msg = R.layout.fragment_msg
}

/**
 * Two color ids. Only the references are held here, not the colour values.
 */
object ColorIds {
    const val color_main = R.color.color_main
    const val text_main = R.color.text_main
}

/**
 * The view ids, grouped by prefix: img_, rel_ or rly_, and tv_. The img_setting_*_bind and
 * tv_setting_*_bind ids share the suffixes email, home, tel and wechat with their rel_setting_
 * rows.
 */
object ViewIds {
    const val rly_mine_tip = R.id.rly_mine_tip
    const val rel_setting_quick_login = R.id.rel_setting_quick_login
    /**
     * AdapterMsg wires the item's delete button and the item itself to child clicks, and its doc
     * names con_msg as the item's tap target.
     */
    const val tv_msg_delete = R.id.tv_msg_delete
    const val con_msg = R.id.con_msg
    /**
     * The avatar image and the four binding icons of the settings screen, each next to its own row
     * id further down.
     */
    const val img_setting_avatar = R.id.img_setting_avatar
    const val img_setting_avatar_photo = R.id.img_setting_avatar_photo
    const val img_setting_email_bind = R.id.img_setting_email_bind
    const val img_setting_home_bind = R.id.img_setting_home_bind
    const val img_setting_tel_bind = R.id.img_setting_tel_bind
    const val img_setting_wechat_bind = R.id.img_setting_wechat_bind
    const val rel_setting_account = R.id.rel_setting_account
    const val rel_setting_agree = R.id.rel_setting_agree
    const val rel_setting_avatar = R.id.rel_setting_avatar
    const val rel_setting_clear = R.id.rel_setting_clear
    const val rel_setting_email = R.id.rel_setting_email
    const val rel_setting_home = R.id.rel_setting_home
    const val rel_setting_privacy = R.id.rel_setting_privacy
    const val rel_setting_system = R.id.rel_setting_system
    const val rel_setting_version = R.id.rel_setting_version
    const val rel_setting_wechat = R.id.rel_setting_wechat
    const val rel_setting_widget = R.id.rel_setting_widget
    const val rly_setting_name = R.id.rly_setting_name
    const val rly_setting_reset_tel = R.id.rly_setting_reset_tel
    /**
     * The text views of the settings rows, the logout text among them.
     */
    const val tv_setting_clear = R.id.tv_setting_clear
    const val tv_setting_email_bind = R.id.tv_setting_email_bind
    const val tv_setting_home_bind = R.id.tv_setting_home_bind
    const val tv_setting_logout = R.id.tv_setting_logout
    const val tv_setting_name = R.id.tv_setting_name
    const val tv_setting_tel_bind = R.id.tv_setting_tel_bind
    const val tv_setting_version = R.id.tv_setting_version
    const val tv_setting_wechat_bind = R.id.tv_setting_wechat_bind
    /**
     * The tv_tel_ ids share their suffixes with the setting rows above.
     */
    const val tv_tel_email = R.id.tv_tel_email
    const val tv_tel_home = R.id.tv_tel_home
    const val tv_tel_title = R.id.tv_tel_title
    const val tv_tel_wechat = R.id.tv_tel_wechat
    const val tv_tel_widget = R.id.tv_tel_widget
}
