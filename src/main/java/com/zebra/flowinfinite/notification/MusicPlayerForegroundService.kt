/*
 * Shows a music player as a foreground-service notification whose title comes from the intent
 * extra "key_title". On Android O and later, start uses startForegroundService, and that call
 * requires startForeground soon after. onStartCommand meets this by building and posting the
 * notification on every start, always with id 1024, so a repeated start replaces the title of the
 * same notification. The custom layout has a separate MIUI variant. stopService on this service
 * and task removal both drop the foreground state and remove the notification.
 */
package com.zebra.flowinfinite.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.zebra.flowinfinite.classicalpoetry.R
import com.zebra.flowinfinite.flowinfinite.MainActivity
import unnamed.AppContextHolder
import unnamed.RomUtils

/**
 * 以前台服务的形式在通知栏显示音乐播放器
 */
class MusicPlayerForegroundService : Service() {
    companion object {
        fun start(context : Context, title : String) {
            val intent = Intent(context, MusicPlayerForegroundService::class.java).apply {
                putExtra("key_title", title)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            val intent = Intent(context, MusicPlayerForegroundService::class.java)
            context.stopService(intent)
        }
    }

    /**
     * The channel is only needed on O and later and uses low importance, so the notification
     * appears without sound. It is recreated on every start with the same id.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "小鹿童谣播放器"
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel("channel_1024", name, importance)
            mChannel.description = name
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    private fun createContentIntent() : PendingIntent {
        //点击notification进入到App
        val intent = Intent(this, MainActivity::class.java)
        // Tapping the notification opens MainActivity. FLAG_UPDATE_CURRENT reuses the
        // PendingIntent for this request code, and FLAG_IMMUTABLE is set for the newer Android
        // versions that require an explicit mutability flag.
        return PendingIntent.getActivity(this, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun getTitle(intent : Intent?) : String {
        val title = intent?.getStringExtra("key_title") ?: ""
        if (title.isEmpty()) {
            return "小鹿童谣"
        }
        return title
    }

    private fun showNotification(title : String) {
        //创建通知渠道
        createNotificationChannel()

        //点击notification进入到App
        val contentIntent = createContentIntent()
        val layout = if (RomUtils.isMiui()) {
            R.layout.notification_music_player_for_miui
        } else {
            R.layout.notification_music_player
        }
        val customView = RemoteViews(AppContextHolder.getAppContext().packageName, layout)
        customView.setTextViewText(R.id.notification_title, title)
        val largerIcon: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.notification_icon_music_player)
        customView.setImageViewBitmap(R.id.notification_icon, largerIcon)

        val notification: Notification
        //发送Notification
        notification = NotificationCompat.Builder(this, "channel_1024")
            .setSmallIcon(R.drawable.notification_small_icon_for_zebraenglish)
            .setLargeIcon(largerIcon)
            .setCustomContentView(customView)
            .setContentIntent(contentIntent)
            .setOnlyAlertOnce(true)
            .build()
        // The fixed id 1024 makes each later start replace this notification instead of adding
        // another one.
        startForeground(1024, notification)
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification(getTitle(intent))
        // START_STICKY lets the system recreate the service after it is killed and call this again
        // with a null intent; getTitle turns that into the default title.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Swiping the app away removes the notification and the foreground state, but the service
        // itself keeps running.
        stopForeground(true)
        super.onTaskRemoved(rootIntent)
    }

    /**
     * This runs only when stopService is called on this service instance; the companion stop calls
     * stopService on the context it is given.
     */
    override fun stopService(name: Intent?): Boolean {
        stopForeground(true)
        return super.stopService(name)
    }
}
