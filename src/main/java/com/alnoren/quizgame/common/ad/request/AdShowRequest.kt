/*
 * Pairs a loaded ad with the activity that shows it.
 */
package com.alnoren.quizgame.common.ad.request

import android.app.Activity
import com.alnoren.quizgame.common.ad.AdInfo

class AdShowRequest(val activity: Activity, val info: AdInfo)
