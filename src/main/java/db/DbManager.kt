package db

import com.melrenia.des.activity.BaseApplication
import com.melrenia.des.common.model.MsgDbBean
import com.melrenia.des.common.model.MsgSaveNumBean
import io.objectbox.Box
import io.objectbox.BoxStore
import java.io.File

/** The app's ObjectBox store, in its files folder, opened on first use. */
object DbManager {
    private val store: BoxStore by lazy {
        MyObjectBox.builder().directory(File(BaseApplication.context().filesDir, "objectbox")).build()
    }

    fun msgSaveNumBox(): Box<MsgSaveNumBean>? = store.boxFor(MsgSaveNumBean::class.java)

    /** The chat messages kept on this device. */
    fun msgBox(): Box<MsgDbBean>? = store.boxFor(MsgDbBean::class.java)
}
