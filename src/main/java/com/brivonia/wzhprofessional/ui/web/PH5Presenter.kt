/*
 * Fetches the call room's config for an order from the MQTT API on behalf of the H5 page, and
 * passes the result to onSuccess.
 */
package com.brivonia.wzhprofessional.ui.web

import com.melrenia.des.common.http.mqttApiService
import com.melrenia.des.common.model.LiveConfigBean
import com.melrenia.des.common.web.BaseH5Presenter

class PH5Presenter(view: PH5View) : BaseH5Presenter<PH5View>(view) {
    /** The consult room's config for this order and call vendor. */
    fun getLiveConfig(liveFactoryType: String?, orderNo: String, onSuccess: (LiveConfigBean?) -> Unit) {
        val params = hashMapOf("orderNo" to orderNo)
        // liveFactoryType is sent only when it is given, so a null leaves the vendor out of the
        // query.
        liveFactoryType?.let { params["liveFactoryType"] = it }
        // A null error action leaves failures to BaseH5Presenter's execute.
        execute<LiveConfigBean>(mqttApiService().getLiveConfig(params), false, false, null, onSuccess)
    }
}
