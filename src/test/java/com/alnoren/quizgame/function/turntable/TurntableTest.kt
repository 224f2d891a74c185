/*
 * Drives the turntable screen inside SplashActivity. The ad SDK's test switches (ecpm, failLoads)
 * and a TurntableConfig pushed into the activity's GlobalPropertyViewModel set the conditions.
 * Each tap clicks the view in the showing dialog, or else in the activity, then runs five seconds
 * of main-looper time so ads, dialogs and coin credits settle before the asserts. Coin totals are
 * read back from GameServer. Restarts go through launch, which builds a fresh activity on the same
 * stored state within a test.
 */
package com.alnoren.quizgame.function.turntable

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.alnoren.quizgame.dialog.AddCoinDialog
import com.alnoren.quizgame.dialog.TurntableEnvelopeDialog
import com.alnoren.quizgame.function.splash.SplashActivity
import com.alnoren.quizgame.function.sync.BonusData
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.sync.LuckyTurntableConfigs
import com.alnoren.quizgame.function.sync.TurntableConfig
import com.cs.statistic.StatisticsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import quizgame.adsdk.AdSdk
import quizgame.app.R
import quizgame.server.GameServer
import java.time.Duration

/**
 * The turntable screen as a user drives it from the launcher. The served config fixes the
 * result of a draw: coinRange 100 always gives coins, -1/101 the gift pack, -1/0 the envelope.
 */
@RunWith(RobolectricTestRunner::class)
class TurntableTest {

    private lateinit var activity: SplashActivity

    @Before
    fun setUp() {
        // Reset in every setUp because tests raise ecpm and switch failLoads on. At ecpm 20 a
        // 50-coin draw doubles to +120.
        AdSdk.ecpm = 20f
        AdSdk.failLoads = false
        launch()
    }

    private fun launch() {
        activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    private fun serve(coinRange: Int = 100, packetRange: Int = 0, remaining: Int = 5, reward: Int = 3) {
        // Only remaining, reward, coinRange and packetRange vary between tests; the other fields
        // stay fixed, so the coin amounts asserted below stay the same.
        val config = TurntableConfig(remaining, reward, 5, coinRange, packetRange, 50, 100, 200, listOf(0, 2, 4, 6))
        // Asking with the activity as owner returns the instance stored for that activity.
        // bonusData() is cast to MutableLiveData so the test can push the config into it.
        val global = ViewModelProvider(activity).get(GlobalPropertyViewModel::class.java)
        (global.bonusData() as MutableLiveData).value = BonusData(luckyTurntableConfigs = LuckyTurntableConfigs(listOf(config)))
    }

    /**
     * Dismissed dialogs remain the latest one, so only a showing dialog counts as in front.
     */
    private fun front(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * The front dialog is searched first and the activity second; an id found in neither gives
     * null, and the click then throws.
     */
    private fun tap(id: Int) {
        (front()?.findViewById(id) ?: activity.findViewById<View>(id)).performClick()
        idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun coinDialog(): String {
        // The cast fails the test when no AddCoinDialog is in front, including when no dialog is
        // showing.
        val dialog = front() as AddCoinDialog
        return dialog.findViewById<TextView>(R.id.tv_coin).text.toString()
    }

    /**
     * Reads the balance from the server, so the credit checks do not depend on what the screen
     * shows.
     */
    private fun coins() = GameServer.connect().coins()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun string(id: Int) = activity.getString(id)

    @Test
    fun spinEndsInCoinsThatAreCreditedAndDoubledByAnAd() {
        serve(coinRange = 100)
        val before = coins()
        tap(R.id.btn_start)
        // One spin is spent from the five served.
        assertEquals("4 left", text(R.id.tv_remaining_num))
        assertEquals("+50 coins", coinDialog())
        // With the served list 0, 2, 4, 6 and one spin done, the next entry is 2, one spin away.
        assertEquals("1 more spins to the next treasure box", front()!!.findViewById<TextView>(R.id.tv_gap).text)
        // The base coins are credited as soon as the draw ends, before any double.
        assertEquals(before + 50, coins())
        // The statistic written for the draw carries 1 as its result field for a coin result.
        assertTrue(StatisticsManager.getInstance(activity).records.last { it.data.contains("turntable_result") }.data.contains("turntable_result||1||"))

        tap(R.id.btn_double)
        assertEquals("+120 coins", coinDialog())
        // before + 170 is 50 + 120: the doubled amount is credited in full on top of the base
        // coins.
        assertEquals(before + 170, coins())

        // No ecpm range of the table: the double is three times the base coins.
        AdSdk.ecpm = 500000f
        // The coin dialog has to close, because tap prefers the front dialog and btn_start belongs
        // to the activity.
        front()!!.dismiss()
        tap(R.id.btn_start)
        tap(R.id.btn_double)
        assertEquals("+150 coins", coinDialog())
        assertEquals("3 left", text(R.id.tv_remaining_num))
    }

    @Test
    fun giftPackPaysByTheAdsEcpmAndStillPaysWhenTheAdFails() {
        serve(coinRange = -1, packetRange = 101)
        tap(R.id.btn_start)
        // The gift pack pays through an ad; at ecpm 20 it pays +120.
        assertEquals("+120 coins", coinDialog())
        // The loading view has to be hidden again once the ad has run.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.loading_view).visibility)

        front()!!.dismiss()
        AdSdk.failLoads = true
        tap(R.id.btn_start)
        // When the ad fails, the pack still pays the base 50, and the loading view is hidden on
        // that path too.
        assertEquals("+50 coins", coinDialog())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.loading_view).visibility)
    }

    @Test
    fun redEnvelopeOpensByAnAdWithThePocketReward() {
        serve(coinRange = -1, packetRange = 0)
        tap(R.id.btn_start)
        // An envelope result shows its own dialog; the coins come only after btn_open plays an ad.
        assertTrue(front() is TurntableEnvelopeDialog)
        tap(R.id.btn_open)
        assertEquals("+120 coins", coinDialog())

        front()!!.dismiss()
        AdSdk.ecpm = 500000f
        tap(R.id.btn_start)
        tap(R.id.btn_open)
        // With ecpm outside the table the envelope pays +100, where a coin double pays +150.
        assertEquals("+100 coins", coinDialog())

        front()!!.dismiss()
        AdSdk.failLoads = true
        tap(R.id.btn_start)
        tap(R.id.btn_open)
        // A failed ad opens the envelope with nothing: no coin dialog follows.
        assertSame(null, front())
    }

    @Test
    fun withNoSpinsLeftTheTipSaysWhetherAnAdRoundCanStillBeEarned() {
        serve(remaining = 0, reward = 1)
        tap(R.id.btn_start)
        // With no spins left but one reward round, the tip points to the video, and no draw
        // starts.
        assertEquals(string(R.string.turntable_video_tip), toast())
        assertSame(null, front())

        serve(remaining = 0, reward = 0)
        tap(R.id.btn_start)
        // With no reward rounds left either, the no-times tip shows and the count stays at 0.
        assertEquals(string(R.string.turntable_no_times_tip), toast())
        assertEquals("0 left", text(R.id.tv_remaining_num))
    }

    @Test
    fun powerAdEarnsARoundOfSpinsThatLastsAcrossRestarts() {
        serve(remaining = 0, reward = 1)
        AdSdk.failLoads = true
        tap(R.id.btn_power)
        // A failed load shows the fail toast and adds no spins.
        assertEquals(string(R.string.reward_ad_load_fail), toast())
        assertEquals("0 left", text(R.id.tv_remaining_num))

        AdSdk.failLoads = false
        tap(R.id.btn_power)
        // A watched ad adds a round of 5 spins and uses up the single reward round.
        assertEquals("5 left", text(R.id.tv_remaining_num))
        assertEquals("0 left", text(R.id.tv_reward_num))

        tap(R.id.btn_power)
        // Once the reward round is used up, btn_power gives the no-times tip.
        assertEquals(string(R.string.turntable_no_times_tip), toast())

        launch()
        serve(remaining = 0, reward = 1)
        // After the restart the earned spins remain and show 5, although the served config still
        // says 0.
        assertEquals("5 left", text(R.id.tv_remaining_num))
        assertEquals("0 left", text(R.id.tv_reward_num))
    }

    @Test
    fun reachedTreasureBoxOpensOnceAfterTheAdAndTheBarFollowsTheThresholds() {
        serve(coinRange = 100)
        // Before any spin the first box is already marked as reached and the second is not.
        assertTrue(activity.findViewById<View>(R.id.iv_treasure_1).isSelected)
        assertFalse(activity.findViewById<View>(R.id.iv_treasure_2).isSelected)

        tap(R.id.iv_treasure_2)
        // An unreached box opens nothing.
        assertSame(null, front())

        tap(R.id.iv_treasure_1)
        // A reached box pays +200 after the ad and swaps its icon for the opened one.
        assertEquals("+200 coins", coinDialog())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_treasure_1).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_treasure_opened_1).visibility)
        val opened = front()
        opened!!.dismiss()
        tap(R.id.iv_treasure_1)
        // A second tap on an opened box creates no new dialog, so the latest dialog is still the
        // one just dismissed.
        assertSame(opened, ShadowDialog.getLatestDialog())

        launch()
        serve(coinRange = 100)
        // The opened state of the box survives a restart.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_treasure_opened_1).visibility)
        // The bar starts at 0 in this activity and moves only once a spin is made.
        assertEquals(0, activity.findViewById<ProgressBar>(R.id.progress_bar).progress)
        tap(R.id.btn_start)
        assertEquals(16, activity.findViewById<ProgressBar>(R.id.progress_bar).progress)
    }
}
