/*
 * Models one idiom grid cell. It holds the expected and entered text, its position, its current
 * and initial states, links to its four neighbours and a weak reference to the view showing it.
 * Highlighting a cell announces its view over the default EventBus, and reset readies the cell for
 * reuse.
 */
package com.alnoren.quizgame.function.idiom

import com.alnoren.quizgame.function.idiom.event.GridItemSelectedEvent
import com.alnoren.quizgame.function.idiom.view.GridItemView
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class TextGridItem {
    //答案
    var answer: String? = null
    //用户的答案
    var userAnswer: String? = null
    //位置
    var row: Int = 0
    var column: Int = 0
    var isHighlighted: Boolean = false
        set(value) {
            field = value
            if (value) {
                gridItemView?.let {
                    // Posts only when the value is true and the view is still alive; setting false
                    // never posts.
                    if (it.get() != null) {
                        EventBus.getDefault().post(GridItemSelectedEvent(it))
                    }
                }
            }
        }
    var state: GridState = GridState.NORMAL
    var initialState: GridState = GridState.NORMAL
    //相邻格子
    var left: TextGridItem? = null
    var right: TextGridItem? = null
    var up: TextGridItem? = null
    var down: TextGridItem? = null
    //对应view
    var gridItemView: WeakReference<GridItemView>? = null

    enum class GridState {
        NORMAL,
        //空白状态
        BLANK,
        //答对了
        ANSWERED_CORRECT,
        //答错了
        ANSWERED_WRONG,
        IDIOM_CORRECT
    }

    /**
     * 重设各种状态
     */
    fun reset() {
        gridItemView = null
        userAnswer = null
        isHighlighted = false
        state = initialState
    }

    fun isCorrect(): Boolean {
        userAnswer?.let {
            return it == answer
        }
        // A cell with no user answer counts as correct, so only filled cells can be wrong.
        return true
    }

}
