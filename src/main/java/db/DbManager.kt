package db

import com.melrenia.des.common.model.MsgSaveNumBean
import io.objectbox.Box

object DbManager {
    fun msgSaveNumBox(): Box<MsgSaveNumBean>? = null
}
