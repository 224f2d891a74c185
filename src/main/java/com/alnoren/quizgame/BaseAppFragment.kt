package com.alnoren.quizgame

import androidx.lifecycle.ViewModelProvider
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel

abstract class BaseAppFragment : BaseFragment() {

    /**
     * The view model that every screen of the activity shares.
     */
    fun globalViewModelFactory(): GlobalPropertyViewModel {
        return ViewModelProvider(requireActivity()).get(GlobalPropertyViewModel::class.java)
    }

    /**
     * The page name that dialogs and statistics carry.
     */
    open fun pageName(): String {
        return javaClass.simpleName
    }
}
