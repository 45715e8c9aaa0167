/*
 * Adds a nullable OssToken payload to the fields inherited from BaseResData.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.OssToken

class AliTokenData : BaseResData() {
    var data: OssToken? = null
}
