/*
 * List adapter that binds each CastDevice to an item_devices row by writing its name into tv_name.
 * If reading the name throws, the field is set to blank instead.
 */
package com.ixnelin.moment.core.adapter

import android.content.Context
import com.ixnelin.moment.R
import com.ixnelin.moment.utils.cast_screen.device.CastDevice

class DeviceAdapter(context: Context, data: List<CastDevice>) : QuickAdapter<CastDevice>(context, R.layout.item_devices, data) {
    override fun convert(helper: BaseAdapterHelper?, item: CastDevice?) {
        try {
            helper!!.getTextView(R.id.tv_name).text = item!!.getName()
        } catch (e: Exception) {
            helper!!.getTextView(R.id.tv_name).text = ""
        }
    }

}
