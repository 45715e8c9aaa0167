/*
 * Single-method callback that receives an UpdateData value from its caller.
 */
package app.chat.util;

import com.ixnelin.moment.entity.UpdateData;


public interface UpdateListener {
    
    void onUpdate(UpdateData updateData);
    
    
}
