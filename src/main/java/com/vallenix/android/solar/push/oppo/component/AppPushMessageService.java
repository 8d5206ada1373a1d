/*
 * Receives data messages from the push SDK's callback service, lets the base class handle each one
 * first, and then writes the message's string form to the log under a fixed tag.
 */
package com.vallenix.android.solar.push.oppo.component;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

import unnamed.Logger;

public class AppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);

        dataMessage.getContent();
        Logger.log("AppPushMessageService", "command message command: " + dataMessage.toString());
    }
}
