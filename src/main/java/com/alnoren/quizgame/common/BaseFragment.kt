package com.alnoren.quizgame.common

import android.os.Bundle
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    /**
     * Makes fragments of one kind, with the arguments they are created with.
     */
    open class Factory<T : BaseFragment>(val arguments: Bundle?)
}
