/*
 * Stand-in for the keep-live / daemon SDK's services (outside code, not available here): plain
 * sticky services in the processes that the manifest declares for them; they keep their process
 * running and do nothing else.
 */
package quizgame.keeplive

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class StickyService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY
}

class DaemonAssistantService : StickyService()

class KeepLiveService : StickyService()
