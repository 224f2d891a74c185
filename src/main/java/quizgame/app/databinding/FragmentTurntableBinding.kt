/*
 * Finds each view of the turntable screen once, when bind wraps the inflated root, and gives
 * callers typed fields. requireViewById throws at bind time for an id the layout lacks, so a
 * missing view never turns up later as null.
 */
package quizgame.app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.alnoren.quizgame.function.turntable.TurntableView
import quizgame.app.R

/**
 * The views of fragment_turntable, as view binding would make them (there is no Gradle here).
 */
class FragmentTurntableBinding private constructor(val root: View) {
    val tvRemainingNum: TextView = root.requireViewById(R.id.tv_remaining_num)
    val tvAddNum: TextView = root.requireViewById(R.id.tv_add_num)
    val tvRewardNum: TextView = root.requireViewById(R.id.tv_reward_num)
    /**
     * The layout must declare this view as a TurntableView, or the typed assignment throws a
     * ClassCastException in bind.
     */
    val turntableView: TurntableView = root.requireViewById(R.id.turntable_view)
    val btnStart: View = root.requireViewById(R.id.btn_start)
    val btnPower: View = root.requireViewById(R.id.btn_power)
    val clickView: View = root.requireViewById(R.id.click_view)
    val progressBar: ProgressBar = root.requireViewById(R.id.progress_bar)
    /**
     * The treasure views come in four numbered sets; a closed image, an opened image and a text
     * share each number.
     */
    val ivTreasure1: ImageView = root.requireViewById(R.id.iv_treasure_1)
    val ivTreasure2: ImageView = root.requireViewById(R.id.iv_treasure_2)
    val ivTreasure3: ImageView = root.requireViewById(R.id.iv_treasure_3)
    val ivTreasure4: ImageView = root.requireViewById(R.id.iv_treasure_4)
    val ivTreasureOpened1: ImageView = root.requireViewById(R.id.iv_treasure_opened_1)
    val ivTreasureOpened2: ImageView = root.requireViewById(R.id.iv_treasure_opened_2)
    val ivTreasureOpened3: ImageView = root.requireViewById(R.id.iv_treasure_opened_3)
    val ivTreasureOpened4: ImageView = root.requireViewById(R.id.iv_treasure_opened_4)
    val tvTreasure1: TextView = root.requireViewById(R.id.tv_treasure_1)
    val tvTreasure2: TextView = root.requireViewById(R.id.tv_treasure_2)
    val tvTreasure3: TextView = root.requireViewById(R.id.tv_treasure_3)
    val tvTreasure4: TextView = root.requireViewById(R.id.tv_treasure_4)

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentTurntableBinding {
            return FragmentTurntableBinding(view)
        }
    }
}
