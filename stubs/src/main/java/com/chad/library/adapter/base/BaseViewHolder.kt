// Stand-in for BaseRecyclerViewAdapterHelper 2.x's view holder (see BaseQuickAdapter.kt).
package com.chad.library.adapter.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    internal var adapter: BaseQuickAdapter<*, *>? = null

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T = itemView.findViewById<View>(id) as T

    /** A tap on these children reaches the adapter's OnItemChildClickListener with the item's index. */
    fun addOnClickListener(vararg ids: Int): BaseViewHolder {
        for (id in ids) getView<View>(id).setOnClickListener { v ->
            val a = adapter ?: return@setOnClickListener
            val index = layoutPosition - a.headerLayoutCount
            if (index >= 0) a.onItemChildClickListener?.onItemChildClick(a, v, index)
        }
        return this
    }
}
