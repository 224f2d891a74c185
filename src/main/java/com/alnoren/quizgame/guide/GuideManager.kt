package com.alnoren.quizgame.guide

import com.alnoren.quizgame.common.pref.PrefManager

object GuideManager {

    private const val KEY_GUIDE_SHOWN = "key_guide_shown"

    /**
     * Whether the user has been through the guide, as the local data keeps it.
     */
    fun isGuideShown(): Boolean {
        return PrefManager.getInstance().get(KEY_GUIDE_SHOWN, false)
    }
}
