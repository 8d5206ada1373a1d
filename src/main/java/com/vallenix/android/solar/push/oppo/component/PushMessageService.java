/*
 * Handles OPPO push data messages after the SDK's default processing.
 */
package com.vallenix.android.solar.push.oppo.component;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

import unnamed.OppoPushTarget;
import unnamed.PushListener;
import unnamed.PushMessageData;

/**
 * OPPO's compatible message service: a data message reaches the app's push listener as a pass-through message.
 */
public class PushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        // The base handling runs first, so the listener hears of the message only after it
        // returns.
        super.processMessage(context, dataMessage);
        PushListener listener = OppoPushTarget.Companion.getPushListener();
        // With no listener registered, the message is dropped without error after the base
        // handling.
        if (listener != null) {
            listener.onPassThrough(context, new PushMessageData(dataMessage.getContent(), dataMessage.getTitle(), dataMessage.getDescription()));
        }
    }
}
