package res

/** module_chat's layouts that other packages name. */
object Layout {
    const val activity_test_chat = com.brivonia.wzhxl.module_chat.R.layout.activity_test_chat
}
