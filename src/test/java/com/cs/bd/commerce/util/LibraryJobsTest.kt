/*
 * Covers several commerce utility classes in turn: Broadcaster's observers, ClickManager's click
 * interval, DevHelper's debug file, TaskController's task links and WindowUtils' status bar calls.
 * RecordingStatusBar shadows the hidden StatusBarManager, so each panel call that WindowUtils
 * makes by reflection is logged in a shared list, which the test clears before use.
 */
package com.cs.bd.commerce.util

import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LibraryJobsTest.RecordingStatusBar::class])
class LibraryJobsTest {

    /** Records the status bar panel calls that WindowUtils makes through reflection. */
    @Implements(className = "android.app.StatusBarManager", isInAndroidSdk = false)
    class RecordingStatusBar {
        @Implementation
        fun expandNotificationsPanel() {
            calls.add("expand")
        }

        @Implementation
        fun collapsePanels() {
            calls.add("collapse")
        }

        companion object {
            /**
             * The list lives in a companion, so it is shared by every shadow instance and kept
             * until cleared.
             */
            val calls = mutableListOf<String>()
        }
    }

    @Test
    fun broadcasterNotifiesEachObserverOnceUntilUnregisteredOrCleared() {
        val broadcaster = Broadcaster()
        val got = mutableListOf<String>()
        // arg2 arrives as an array; toList makes it readable in the log string.
        val first = Broadcaster.BroadcastObserver { msg, arg1, arg2 -> got.add("first $msg $arg1 ${arg2.toList()}") }
        val second = Broadcaster.BroadcastObserver { msg, _, _ -> got.add("second $msg") }
        broadcaster.registerObserver(first)
        // Registering the same observer twice still gets it notified only once per broadcast.
        broadcaster.registerObserver(first)
        broadcaster.registerObserver(second)
        broadcaster.broadcast(1, 2, "x")
        assertEquals(listOf("first 1 2 [x]", "second 1"), got)

        assertTrue(broadcaster.unregisterObserver(first))
        // unregisterObserver returns true only when the observer was registered.
        assertFalse(broadcaster.unregisterObserver(first))
        broadcaster.broadcast(3, 0)
        assertEquals("second 3", got.last())

        broadcaster.clearAllObserver()
        broadcaster.broadcast(4, 0)
        // The count stays at 3 ("first 1", "second 1", "second 3"), so clearing removed every
        // observer.
        assertEquals(3, got.size)
    }

    @Test
    fun clickManagerRefusesASecondClickInsideTheInterval() {
        // The same shared manager serves every caller. A first click is allowed; a second inside
        // 60 seconds is refused, and so is one at the default interval.
        val manager = ClickManager.getManager()
        assertTrue(manager.isCanClick(60_000))
        assertFalse(manager.isCanClick(60_000))
        assertFalse(manager.isCanClick())
    }

    @Test
    fun devHelperValuesAreSavedToTheDebugFileAndReadBack() {
        val helper = DevHelper("quiz.game.test")
        helper.open("ads")
        helper.close("log")
        helper.setValueByKey("level", 3)
        // Dots in the package name become underscores in the file name: quiz.game.test gives
        // quiz_game_test.debug.
        assertTrue(DevHelper.getDeBugFileByName().path.endsWith("devhelper/quiz_game_test.debug"))

        // A new instance has to read the values back from the file, not from the first instance.
        val reread = DevHelper("quiz.game.test")
        assertTrue(reread.isOpen("ads"))
        assertTrue(reread.isClose("log"))
        // isSwitch is true for keys set by open or close and false for plain value keys.
        assertTrue(reread.isSwitch("log"))
        assertFalse(reread.isSwitch("level"))
        // A value set as the number 3 reads back as the string "3".
        assertEquals("3", reread.getValueByKey("level"))
        assertEquals(listOf("quiz.game.test"), DevHelper.getDevApps())

        reread.delete("ads")
        assertFalse(DevHelper("quiz.game.test").isSwitch("ads"))

        // Deleting the last key empties the file too.
        reread.delete("log")
        reread.delete("level")
        // An emptied file gives a null key set, not an empty one.
        assertNull(DevHelper("quiz.game.test").keySet())
    }

    @Test
    fun taskControllerRunsLinksTogetherAndTasksOfALinkInTurn() {
        val controller = TaskController()
        val events = mutableListOf<String>()
        val handler = Handler(Looper.getMainLooper())
        controller.registerTaskStateListener(object : TaskController.TaskStateListener {
            override fun onTaskStarted(task: TaskController.ITask<*>) {}
            override fun onTaskFinished(task: TaskController.ITask<*>) {}
            override fun onAllTasksFinished() {
                events.add("all finished")
            }
        })
        // A later task posts its finish to the main handler; otherwise it finishes inside its own
        // start.
        fun task(name: String, later: Boolean) = controller.Task<Unit>(name, Dispatchers.Main) { task, cont ->
            events.add("$name started")
            val finish = Runnable {
                events.add("$name finished")
                task.finish(cont, Unit)
            }
            if (later) handler.post(finish) else finish.run()
        }
        val builder = controller.TaskLinkBuilder()
        // In link a, a2 may start only after a1, which finishes later, has finished.
        builder.newTaskLink().addTask(task("a1", true)).addTask(task("a2", false))
        // Link b runs alongside link a and finishes at once, before a1's posted finish runs.
        builder.newTaskLink().addTask(task("b", false))
        // An empty link must not stop the all-finished callback.
        builder.newTaskLink()

        controller.execute(builder.build())
        // Idling runs a1's posted finish and then the rest of link a.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("all finished", events.last())
        // onAllTasksFinished fires exactly once, after the last link ends.
        assertEquals(1, events.count { it == "all finished" })
        assertTrue(events.indexOf("a1 finished") < events.indexOf("a2 started"))
        assertTrue(events.indexOf("b finished") < events.indexOf("a1 finished"))
    }

    @Test
    fun windowUtilsUsesTheStatusBarPanelsOnlyWhereThereIsAStatusBar() {
        val context = RuntimeEnvironment.getApplication()
        RecordingStatusBar.calls.clear()
        WindowUtils.expandNotification(context)
        WindowUtils.collapseStatusBar(context)
        assertEquals(listOf("expand", "collapse"), RecordingStatusBar.calls)

        // A context without a status bar service returns null for "statusbar".
        val noStatusBar = object : ContextWrapper(context) {
            override fun getSystemService(name: String): Any? =
                if (name == "statusbar") null else super.getSystemService(name)
        }
        WindowUtils.expandNotification(noStatusBar)
        WindowUtils.collapseStatusBar(noStatusBar)
        // The count stays at 2: without a status bar both calls do nothing and do not throw.
        assertEquals(2, RecordingStatusBar.calls.size)
    }
}
