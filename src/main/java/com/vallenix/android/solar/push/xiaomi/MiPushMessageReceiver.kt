/*
 * Receives Mi Push SDK callbacks and passes them to the app through MiPushCenter. Arrived, clicked
 * and pass-through messages go to pushListener as PushMessageData. A registration id goes to
 * callback, tagged with channel number 4. Server command results are matched by command name. On
 * result code 0 their arguments are stored in per-instance fields; otherwise the server's reason
 * is logged. Only mRegId is read back to drive a callback, and all fields last only as long as
 * this receiver instance.
 */
package com.vallenix.android.solar.push.xiaomi

import android.content.Context
import unnamed.Logger
import unnamed.MiPushCenter
import unnamed.PushMessageData
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class MiPushMessageReceiver : PushMessageReceiver() {
    private val TAG: String = "MIPushReceiver"
    /**
     * Last alias taken from a successful set-alias or unset-alias result, or from an incoming
     * message that has no topic. It is null until one of these arrives.
     */
    private var mAlias: String? = null
    private var mTopic: String? = null
    private var mStartTime: String? = null
    private var mEndTime: String? = null
    private var mAccount: String? = null
    /**
     * Registration id from a successful register result, set by either onCommandResult or
     * onReceiveRegisterResult.
     */
    private var mRegId: String? = null

    /**
     * 后台返回结果{@link MiPushCommandMessage}后的回调方法
     */
    override fun onCommandResult(context: Context, miPushCommandMessage: MiPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage)
        Logger.log(TAG, "onCommandResult: $miPushCommandMessage")

        val command = miPushCommandMessage.getCommand()
        val arguments: List<String>? = miPushCommandMessage.getCommandArguments()
        // getOrNull returns null instead of throwing when the list is short. For example, a
        // one-element argument list gives cmdArg1 that element and cmdArg2 null.
        val cmdArg1: String? = if (arguments != null) arguments.getOrNull(0) else null
        val cmdArg2: String? = if (arguments != null) arguments.getOrNull(1) else null

        var log = ""
        if ("register" == command) {
            // A result code of 0L takes the success branch and stores the argument. Any other code
            // leaves every field unchanged and logs getReason().
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1
                log = "COMMAND_REGISTER_SUCCESS"
            } else {
                log = "COMMAND_REGISTER_FAIL:" + miPushCommandMessage.getReason()
            }
        } else if ("set-alias" == command) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1
                log = "COMMAND_SET_ALIAS_SUCCESS"
            } else {
                log = "COMMAND_SET_ALIAS_FAIL:" + miPushCommandMessage.getReason()
            }
        } else if ("unset-alias" == command) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1
                log = "COMMAND_UNSET_ALIAS_SUCCESS"
            } else {
                log = "COMMAND_UNSET_ALIAS_FAIL:" + miPushCommandMessage.getReason()
            }
        } else if ("set-account" == command) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAccount = cmdArg1
                log = "COMMAND_SET_ACCOUNT_SUCCESS"
            } else {
                log = "COMMAND_SET_ACCOUNT_FAIL:" + miPushCommandMessage.getReason()
            }
        } else if ("unset-account" == command) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAccount = cmdArg1
                log = "COMMAND_UNSET_ACCOUNT_SUCCESS"
            } else {
                log = "COMMAND_UNSET_ACCOUNT_FAIL:" + miPushCommandMessage.getReason()
            }
        } else if ("subscribe-topic" == command) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1
                log = "COMMAND_SUBSCRIBE_TOPIC_SUCCESS"
            } else {
                log = "COMMAND_SUBSCRIBE_TOPIC_FAIL:" + miPushCommandMessage.getReason()
            }
        } else if ("unsubscibe-topic" == command) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1
                log = "COMMAND_UNSUBSCRIBE_TOPIC_SUCCESS"
            } else {
                log = "COMMAND_UNSUBSCRIBE_TOPIC_FAIL: " + miPushCommandMessage.getReason()
            }
        } else if ("accept-time" == command) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mStartTime = cmdArg1
                mEndTime = cmdArg2
                // The two times are joined with no separator before endTime. For example, 09:00
                // and 18:00 log as startTime:09:00endTime:18:00.
                log = "COMMAND_SET_ACCEPT_TIME:startTime:" + mStartTime + "endTime:" + mEndTime
            } else {
                log = "COMMAND_SET_ACCEPT_TIME_FAIL:" + miPushCommandMessage.getReason()
            }
        } else {
            // Any other command name changes no field and logs only the server's reason.
            log = miPushCommandMessage.getReason()
        }
        Logger.log(TAG, "onCommandResult: $log")
    }

    /**
     * 通知消息到达应用处理的回调方法
     */
    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        // Logs the message, then forwards content, title and description in that argument order.
        // Afterwards it records the message's topic or alias.
        super.onNotificationMessageArrived(context, message)

        Logger.log(
            TAG,
            "time:" + System.currentTimeMillis() +
                    " title:" + message.title +
                    " desc:" + message.description +
                    " content:" + message.content
        )

        val title = message.title
        val description = message.description
        val content = message.content

        Logger.log(TAG, "onNotificationMessageArrived: $message")
        Logger.log(TAG, "onNotificationMessageArrived: $content")
        MiPushCenter.pushListener?.onArrived(context, PushMessageData(content, title, description))

        // Topic takes priority over alias: a message that carries both updates only mTopic. A
        // message with neither updates nothing.
        if (!message.topic.isNullOrEmpty()) {
            mTopic = message.topic
        } else if (!message.alias.isNullOrEmpty()) {
            mAlias = message.alias
        }
    }

    /**
     * 通知消息点击回调方法
     */
    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        // Same relay and topic/alias rule as onNotificationMessageArrived, but the listener's
        // onClicked is called.
        super.onNotificationMessageClicked(context, message)

        val title = message.title
        val description = message.description
        val content = message.content

        Logger.log(TAG, "onNotificationMessageClicked: $message")
        Logger.log(TAG, "onNotificationMessageClicked: $content")

        MiPushCenter.pushListener?.onClicked(context, PushMessageData(content, title, description))

        if (!message.topic.isNullOrEmpty()) {
            mTopic = message.topic
        } else if (!message.alias.isNullOrEmpty()) {
            mAlias = message.alias
        }
    }

    /**
     * 接收服务器发送的透传消息
     */
    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        // Pass-through messages use the same argument order and topic/alias rule, and go to
        // onPassThrough.
        super.onReceivePassThroughMessage(context, message)

        val title = message.title
        val description = message.description
        val content = message.content

        Logger.log(TAG, "onReceivePassThroughMessage: $message")
        Logger.log(TAG, "onReceivePassThroughMessage: $content")
        MiPushCenter.pushListener?.onPassThrough(context, PushMessageData(content, title, description))

        if (!message.topic.isNullOrEmpty()) {
            mTopic = message.topic
        } else if (!message.alias.isNullOrEmpty()) {
            mAlias = message.alias
        }
    }

    /**
     * 生命周期函数：获取客户端向服务器发送注册命令后的返回结果
     */
    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        super.onReceiveRegisterResult(context, message)

        Logger.log(TAG, "onReceiveRegisterResult: $message")
        val command = message.command

        val arguments: List<String>? = message.commandArguments
        val cmdArg1: String? = if (arguments != null) arguments.getOrNull(0) else null

        var log: String = ""
        // Only the register command is handled here. A failure logs a fixed text without the
        // reason, and any other command logs the reason alone.
        if ("register" == command) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1
                log = "COMMAND_REGISTER_SUCCESS"
            } else {
                log = "COMMAND_REGISTER_FAIL"
            }
        } else {
            log = message.getReason()
        }
        Logger.log(TAG, "onReceiveRegisterResult: $log")
        Logger.log(TAG, "onReceiveRegisterResult: $mRegId")

        // 4: xiaomi push channel id
        mRegId?.let {
            MiPushCenter.callback?.onRegId(
                it,
                4
            )
        }
    }
}
