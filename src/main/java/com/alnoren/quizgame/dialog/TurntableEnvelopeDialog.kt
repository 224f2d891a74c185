package com.alnoren.quizgame.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import com.alnoren.quizgame.common.ad.AdShowManager
import com.cs.bd.commerce.util.LogUtils
import quizgame.app.R

/**
 * The red envelope of the turntable: its open button plays a rewarded ad, then onOpen gets
 * whether the ad rewarded and its ecpm.
 */
class TurntableEnvelopeDialog(
    private val activity: Activity,
    private val pageName: String,
    cancelable: Boolean,
    private val listener: EnvelopeListener,
    private val onOpen: (success: Boolean, ecpm: Float) -> Unit
) : Dialog(activity) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_turntable_envelope)
        setCancelable(cancelable)
        findViewById<View>(R.id.btn_open).setOnClickListener {
            it.isEnabled = false
            listener.onConfirm()
            AdShowManager.play(activity, ENVELOPE_AD_POSITION) { success, ecpm ->
                LogUtils.d("TurntableEnvelopeDialog", "$pageName: envelope ad rewarded $success, ecpm $ecpm")
                dismiss()
                onOpen(success, ecpm)
            }
        }
        findViewById<View>(R.id.btn_close).setOnClickListener {
            listener.onCancel()
            dismiss()
        }
        setOnCancelListener { listener.onCancel() }
    }

    interface EnvelopeListener {
        fun onConfirm()
        fun onCancel()
    }

    companion object {
        /** The ad slot that opens the envelope. */
        const val ENVELOPE_AD_POSITION = 52
    }
}
