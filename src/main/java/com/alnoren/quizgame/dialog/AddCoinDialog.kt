package com.alnoren.quizgame.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.TextView
import com.alnoren.quizgame.application.AppApi
import com.alnoren.quizgame.common.ad.AdShowManager
import com.cs.bd.commerce.util.LogUtils
import quizgame.app.R

/**
 * Shows the coins won and credits them to the user, with the source type, when shown. With a
 * double listener it offers to double them by a rewarded ad; rewardGap, when above 0, tells how
 * many spins are left to the next treasure box.
 */
class AddCoinDialog(
    private val activity: Activity,
    private val pageName: String,
    private val coin: Int,
    private val type: Int,
    cancelable: Boolean,
    listener: AddCoinListener?,
    canceledOnTouchOutside: Boolean = false,
    rewardGap: Int = 0
) : Dialog(activity) {

    private var doubleListener: ((AddCoinDialog, Boolean, Float) -> Unit)? = null
    private var dismissListener: ((AddCoinDialog, Int) -> Unit)? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_add_coin)
        setCancelable(cancelable)
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        findViewById<TextView>(R.id.tv_coin).text = context.getString(R.string.add_coin_amount, coin)
        findViewById<TextView>(R.id.tv_gap).apply {
            if (rewardGap > 0) {
                text = context.getString(R.string.add_coin_reward_gap, rewardGap)
            } else {
                visibility = View.GONE
            }
        }
        findViewById<View>(R.id.btn_confirm).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        setOnCancelListener { listener?.onCancel() }
        setOnDismissListener { dismissListener?.invoke(this, coin) }
    }

    /**
     * Called after the double ad closes, with whether it rewarded and its ecpm.
     */
    fun setDoubleListener(listener: (dialog: AddCoinDialog, success: Boolean, ecpm: Float) -> Unit): AddCoinDialog {
        doubleListener = listener
        return this
    }

    fun setDismissListener(listener: (dialog: AddCoinDialog, coin: Int) -> Unit): AddCoinDialog {
        dismissListener = listener
        return this
    }

    fun showDialog() {
        findViewById<View>(R.id.btn_double).apply {
            visibility = if (doubleListener != null) View.VISIBLE else View.GONE
            setOnClickListener {
                isEnabled = false
                AdShowManager.play(activity, DOUBLE_AD_POSITION) { success, ecpm ->
                    dismiss()
                    doubleListener?.invoke(this@AddCoinDialog, success, ecpm)
                }
            }
        }
        LogUtils.d("AddCoinDialog", "$pageName: +$coin coins, type $type")
        AppApi.get().server?.addCoins(coin, type)
        show()
    }

    interface AddCoinListener {
        fun onConfirm()
        fun onCancel()
    }

    companion object {
        /** The ad slot that doubles the coins. */
        const val DOUBLE_AD_POSITION = 51
    }
}
