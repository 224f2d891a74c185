/*
 * Holds one task's data for a task list. Setting state, progress or target mirrors the value into
 * matching LiveData on the main thread. The obtain methods turn type, key and state into display
 * text and icons, and compareTo orders tasks.
 */
package com.alnoren.quizgame.function.task.bean

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.function.task.TaskConfig
import com.alnoren.quizgame.thread.ThreadUtil
import quizgame.app.R
import java.io.Serializable

class TaskBean() : Serializable, Comparable<TaskBean> {

    /** 辅助字段，标识是否要刷新UI */
    var pendingToRefreshUI: Boolean = false

    //用户ID
    var userId: String = ""
    var key: Int = -1
    var type: Int = -1
    /**
     * Starts at 1 while stateData starts at -1, and neither constructor assigns state, so
     * stateData stays -1 until state is set.
     */
    var state: Int = 1
        set(value) {
            field = value
            // Off the main thread the update is posted, and the lambda reads state when it runs,
            // so it shows the latest value rather than the one set here.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                stateData.value = state
            } else {
                ThreadUtil.runOnMainThread { stateData.value = state }
            }
        }

    val stateData = MutableLiveData(-1)
    val progressData = MutableLiveData(0)

    val targetData = MutableLiveData(0)

    var progress: Int = 0
        set(value) {
            field = value
            if (Looper.myLooper() == Looper.getMainLooper()) {
                progressData.value = progress
            } else {
                ThreadUtil.runOnMainThread { progressData.value = progress }
            }
        }


    var bonus: Int = 0
    var allBonus: Int = 0
    var bonusDesc: String? = null

    /**
     * Assigns target through its setter, so targetData updates; allBonus starts equal to bonus.
     */
    constructor(userId: String, key: Int, type: Int, target: Int, bonus: Int, bonusDesc: String? = null) : this() {
        this.userId = userId
        this.key = key
        this.type = type
        this.target = target
        this.bonus = bonus
        this.allBonus = bonus
        this.bonusDesc = bonusDesc
    }

    /**
     * Its initializer runs in the primary constructor, before the secondary constructor body, so
     * it does not overwrite the target passed in.
     */
    var target: Int = 0
        set(value) {
            field = value
            if (Looper.myLooper() == Looper.getMainLooper()) {
                targetData.value = target
            } else {
                ThreadUtil.runOnMainThread { targetData.value = target }
            }
        }

    val isShowVideoLogo: Boolean
        get() = false

    fun obtainTitle(context: Context): String {
        return when (type) {
            0 -> {
                when (key) {
                    1 -> context.getString(R.string.task_title_to_sign_in)
                    2 -> context.getString(R.string.task_title_to_read_top_news)
                    3 -> context.getString(R.string.task_title_to_watch_video)
                    4 -> context.getString(R.string.task_title_to_daily_envelope)
                    else -> ""
                }
            }
            else -> ""
        }

    }

    /**
     * State 1 gives text only for type 0, and every key there maps to the sign-in string; unknown
     * states give an empty string.
     */
    fun obtainState(context: Context): String {
        return when (state) {
            0 -> context.getString(R.string.task_state_pending_to_receive)
            1 -> {
                when (type) {
                    0 -> {
                        when (key) {
                            1 -> context.getString(R.string.task_state_to_sign_in)
                            else -> context.getString(R.string.task_state_to_sign_in)
                        }
                    }
                    else -> ""
                }
            }
            2 -> context.getString(R.string.task_state_undone)
            3 -> context.getString(R.string.task_state_received)
            else -> ""
        }
    }

    /**
     * A positive bonus wins; with bonus 0 a non-null bonusDesc is shown, otherwise "0".
     */
    fun obtainBonusDesc(): String {
        return when {
            bonus > 0 -> bonus.toString()
            bonusDesc != null -> bonusDesc.toString()
            else -> "0"
        }
    }
    /**
     * Non-zero types and unknown keys fall back to the sign-in icon.
     */
    fun obtainTaskIcon(context: Context): Drawable? {
        return if (type != 0) ContextCompat.getDrawable(context, R.mipmap.news_sign_task_icon)
        else when (key) {
            1 -> ContextCompat.getDrawable(context, R.mipmap.news_sign_task_icon)
            2 -> ContextCompat.getDrawable(context, R.mipmap.news_read_article_task_icon)
            3 -> ContextCompat.getDrawable(context, R.mipmap.news_watch_video_task_icon)
            4 -> ContextCompat.getDrawable(context, R.mipmap.news_daily_envelope_task_icon)
            else -> ContextCompat.getDrawable(context, R.mipmap.news_sign_task_icon)
        }
    }

    fun obtainActionLogo(context: Context):Int{
        return 0
    }


    /**
     * A lower state sorts first. For equal states, the order list chosen by this task's type
     * decides, and a key missing from it gets index -1 and sorts first. For example, with the
     * order [3, 1], key 3 sorts before key 1.
     */
    override fun compareTo(other: TaskBean): Int {
        return if (state != other.state) {
            if (state >= other.state) 1 else -1
        } else {
            val targetArray = if (type == 0) TaskConfig.getDailyTaskOrder() else TaskConfig.getOtherTaskOrder()
            val idA = targetArray.indexOf(key)
            val idB = targetArray.indexOf(other.key)
            idA.compareTo(idB)
        }
    }

}
