package com.alnoren.quizgame.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * Shown over a screen while it waits, such as for an ad to load.
 */
class LoadingView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs)
