/*
 * Runs a tree of suspending tasks on coroutines and reports progress to registered listeners. A
 * Task suspends its caller until its callback calls finish with the continuation it was handed. A
 * TaskSet runs its children either all at once or one after another, and can hold further
 * TaskSets. TaskLinkBuilder turns several chains into one parallel TaskSet whose chains each run
 * serially. The controller's execute starts the root on the main dispatcher and sends
 * onAllTasksFinished once the root returns.
 */
package com.cs.bd.commerce.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/**
 * 执行多个任务内容，可以是单个任务或者一个任务集合（同样是任务）
 *
 * 任务依赖关系由任务集合来定义
 */
class TaskController {

    /**
     * Shared by every Task and TaskSet of this controller, which is why they are inner classes.
     */
    private val listeners: ArrayList<TaskStateListener> = arrayListOf()

    /**
     * Returns at once. onAllTasksFinished fires only after the whole tree completes, on the main
     * dispatcher.
     */
    fun execute(task: ITask<*>) {
        GlobalScope.launch(Dispatchers.Main) {
            task.execute()
            listeners.forEach {
                it.onAllTasksFinished()
            }
        }
    }

    fun registerTaskStateListener(listener: TaskStateListener) {
        // Duplicate registrations are ignored, so a listener is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregisterTaskStateListener(listener: TaskStateListener) {
        listeners.remove(listener)
    }

    interface ITask<T> {

        var tag: String?

        suspend fun execute(): T

        /**
         * The callback must call this once with the continuation it received, or the suspended
         * execute never returns.
         */
        fun <T> finish(cont: Continuation<T>, value: T)
    }

    @Suppress("ClassName")
    inner class Task<T>(override var tag: String? = null, private val dispatcher: CoroutineDispatcher, private val callback: (ITask<T>, Continuation<T>) -> Unit) : ITask<T> {
        override suspend fun execute(): T {
            // onTaskStarted fires before the callback runs. The callback may then finish
            // synchronously, or later from another thread.
            return suspendCoroutine { cont ->
                listeners.forEach { listener ->
                    listener.onTaskStarted(this@Task)
                }
                callback.invoke(this, cont)
            }
        }

        fun getDispatcher(): CoroutineDispatcher {
            return dispatcher
        }

        /**
         * Resumes the waiting execute with value, then reports onTaskFinished for this task.
         */
        override fun <T> finish(cont: Continuation<T>, value: T) {
            cont.resumeWith(Result.success(value))
            listeners.forEach { listener ->
                listener.onTaskFinished(this)
            }
        }
    }

    inner class TaskSet(override var tag: String? = null, private val serial: Boolean) : ITask<Unit> {
        /**
         * Null until tasks are added. In that case execute returns without sending any start or
         * finish events.
         */
        private var tasks: ArrayList<ITask<*>>? = null

        fun addTasks(vararg tasks: ITask<*>) {
            val taskList = this.tasks ?: (arrayListOf<ITask<*>>()).also { this.tasks = it }
            taskList.addAll(tasks)
        }

        fun addTasks(tasks: ArrayList<ITask<*>>) {
            // Keeps the given list itself rather than a copy, and replaces anything added before.
            this.tasks = tasks
        }

        override suspend fun execute() {
            val ts = tasks ?: return
            listeners.forEach { listener ->
                listener.onTaskStarted(this)
            }
            if (!serial) { // 所有子任务同时启动，然后逐个等待完成
                val deferredList = arrayListOf<Deferred<*>>()
                ts.forEach { task ->
                    if (task is Task<*>) {
                        // Each plain Task runs on its own dispatcher and nested sets run on the
                        // main dispatcher. Children of any other ITask type are skipped.
                        val deferred = GlobalScope.async(task.getDispatcher()) {
                            task.execute()
                        }
                        deferredList.add(deferred)
                    } else if (task is TaskSet) {
                        val deferred = GlobalScope.async(Dispatchers.Main) {
                            task.execute()
                        }
                        deferredList.add(deferred)
                    }
                }
                // Awaiting in list order still waits for every child. If a child failed, await
                // rethrows here and this set's onTaskFinished is not sent.
                deferredList.forEach { deferred ->
                    deferred.await()
                }
            } else { // 每个子任务都要等到上一个任务执行完毕才开始执行
                ts.forEach { task ->
                    if (task is Task<*>) {
                        // withContext suspends until the child returns, which keeps the next child
                        // from starting early.
                        withContext(task.getDispatcher()) {
                            task.execute()
                        }
                    } else if (task is TaskSet) {
                        withContext(Dispatchers.Main) {
                            task.execute()
                        }
                    }
                }
            }
            listeners.forEach { listener ->
                listener.onTaskFinished(this)
            }
        }

        /**
         * execute does not call this. It reports onTaskFinished itself once all children are done.
         */
        override fun <T> finish(cont: Continuation<T>, value: T) {
            cont.resumeWith(Result.success(value))
            listeners.forEach { listener ->
                listener.onTaskFinished(this)
            }
        }
    }

    interface TaskStateListener {
        fun onTaskStarted(task: ITask<*>)

        fun onTaskFinished(task: ITask<*>)

        fun onAllTasksFinished()
    }

    inner class TaskLinkBuilder {

        private val links = ArrayList<TaskLink>()

        fun newTaskLink(): TaskLink {
            val taskLink = TaskLink()
            links.add(taskLink)
            return taskLink
        }

        /**
         * Example: the links [a], [b, c] and an empty one give a parallel set that runs a
         * alongside taskSet_1, which runs b then c. Empty links are dropped but still count toward
         * the index.
         */
        fun build(): TaskSet {
            val set = TaskSet("taskSet", false)
            val ts = arrayListOf<ITask<*>>()
            for ((i, link) in links.withIndex()) {
                if (link.list.isNotEmpty()) {
                    if (link.list.size == 1) {
                        ts.add(link.list[0])
                    } else {
                        val taskSet = TaskSet("taskSet_$i", true)
                        taskSet.addTasks(link.list)
                        ts.add(taskSet)
                    }
                }
            }
            set.addTasks(ts)
            return set
        }

        inner class TaskLink {
            /**
             * The order of addition becomes the run order when the link turns into a serial set.
             */
            internal val list = ArrayList<ITask<*>>()

            /**
             * Returns the same link so calls can be chained.
             */
            fun addTask(task: ITask<*>): TaskLink {
                this.list.add(task)
                return this
            }
        }
    }

}
