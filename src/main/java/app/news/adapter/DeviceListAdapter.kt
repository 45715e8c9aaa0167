/*
 * Fills the tv_name text of each item_devices row with the DeviceItem's name. If reading the name
 * throws, for example on a null item, the text is cleared instead.
 */
package app.news.adapter;

import android.content.Context;

import com.ixnelin.moment.R;

import app.util2.dlna.control.DeviceItem;

/**
 * 设备列表适配器
 */
class DeviceListAdapter(
        context: Context,
        data: List<DeviceItem>) : BaseHeaderQuickAdapter<DeviceItem>(context, R.layout.item_devices, data) {

    override fun convert(vh: SparseViewHolder?, item: DeviceItem?) {
            try {
                vh!!.getTextView(R.id.tv_name).text = item!!.name
            } catch (e: Exception) {
                vh!!.getTextView(R.id.tv_name).text = ""
            }
    }
}
