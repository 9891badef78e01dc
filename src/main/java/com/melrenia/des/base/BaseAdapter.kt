package com.melrenia.des.base

import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import multiitem.ItemEntity

/**
 * A list of rows of several kinds: subclasses register a layout per itemType (registerItemTypes,
 * addItemType) and bind each row in convert, with the payloads of a partial rebind.
 */
open class BaseAdapter : BaseQuickAdapter<ItemEntity, BaseViewHolder>(0) {
    private val layouts = SparseIntArray()

    init {
        registerItemTypes()
    }

    open fun registerItemTypes() {}

    fun addItemType(type: Int, layout: Int) {
        layouts.put(type, layout)
    }

    override fun getDefItemViewType(position: Int) = data[position].itemType

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        createBaseViewHolder(inflate(parent, layouts[viewType]))

    override fun convert(helper: BaseViewHolder, item: ItemEntity) =
        convert(helper, item, helper.itemView, helper.layoutPosition - headerLayoutCount, emptyList())

    override fun convertPayloads(helper: BaseViewHolder, item: ItemEntity, payloads: List<Any>) =
        convert(helper, item, helper.itemView, helper.layoutPosition - headerLayoutCount, payloads)

    open fun convert(helper: BaseViewHolder, item: ItemEntity, itemView: View, position: Int, payloads: List<Any>) {}
}
