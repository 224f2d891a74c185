/*
 * Runs a lucky-wheel screen that draws one outcome per spin, pays coins through reward dialogs and
 * unlocks four progress treasure boxes. Configuration arrives from the shared bonus data, is
 * wrapped in a TurntableState held in config, and only then are listeners bound and the progress
 * views drawn. Spins, extra-spin requests and box openings each go through an ad: a cached ad is
 * shown at once, otherwise the loading view appears and an observer waits for the ad to load.
 * Opened boxes are remembered in PrefManager under a per-box key, so they stay open across
 * launches.
 */
package com.alnoren.quizgame.function.turntable

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cs.bd.commerce.util.LogUtils
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.ad.loader.AdRepository
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.common.ad.AdHolder
import com.alnoren.quizgame.common.ad.AdShowManager
import com.alnoren.quizgame.common.ad.request.AdShowRequest
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.state.Resource
import com.alnoren.quizgame.common.state.ResultState
import com.alnoren.quizgame.common.statistic.StatsReporter
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.CoinConfigBean
import com.alnoren.quizgame.dialog.AddCoinDialog
import com.alnoren.quizgame.dialog.TurntableEnvelopeDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.util.ToastUtil
import com.alnoren.quizgame.view.LoadingView
import quizgame.app.R
import quizgame.app.databinding.FragmentTurntableBinding

class TurntableFragment : BaseAppFragment() {

    companion object

    class TurntableFactory protected constructor() : BaseFragment.Factory<TurntableFragment>(null)

    /**
     * Fragment-scoped view model obtained lazily; it is not read anywhere in this class.
     */
    private val viewModel: TurntableViewModel by lazy {
        ViewModelProvider(this).get(TurntableViewModel::class.java)
    }

    private val globalViewModel: GlobalPropertyViewModel by lazy {
        globalViewModelFactory()
    }

    private lateinit var binding: FragmentTurntableBinding

    /**
     * Stays null until the first bonusData emission that carries a config; bindViews,
     * refreshTreasures, the box reward and showCoinDialogForEcpm dereference it with !!, so all of
     * them must run after that point.
     */
    private var config: TurntableViewModel.TurntableState? = null

    /**
     * Ad position used only for the gift-pack outcome; positions 54 and 53 are used by the power
     * button and the treasure boxes.
     */
    private val mainAdPosition = 49

    /**
     * Position of the box/power ad currently requested; read again when the reward arrives and
     * when the load result is observed, to decide which flow continues.
     */
    private var pendingPosition = 0

    /**
     * Box number 1 to 4 waiting for its ad reward, or 0 when none is waiting.
     */
    private var selectedTreasure: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_turntable, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentTurntableBinding.bind(view)

        // Every emission rebuilds config and rebinds all listeners, so the click closures capture
        // the newest state object.
        globalViewModel.bonusData().observe(viewLifecycleOwner, Observer {
            LogUtils.d(
                "TurntableFragment",
                "customizeConfig : " + it.customizeConfig
            )
            // Only the first turntable config is used; when the list is null or empty, nothing is
            // bound and the screen keeps its layout defaults.
            it.luckyTurntableConfigs?.configs?.getOrNull(0)?.let { config ->
                this.config = TurntableViewModel.TurntableState(config)
                LogUtils.d("TurntableFragment", "数据 " + this.config)
                bindViews()
                refreshTreasures()
            }
        })
    }

    private fun bindViews() {
        val state = config!!
        binding.tvAddNum.text = resources.getString(R.string.turntable_add_times, state.addTimes())

        binding.tvRewardNum.text = resources.getString(R.string.turntable_add_times, state.rewardTimes())

        // The power button spends a reward time by watching the position-54 ad; showBoxAdObject
        // calls consumeRound only once the ad reports a reward.
        binding.btnPower.setOnClickListener {
            StatsReporter.report(event = "turntable_power_click")
            if (state.rewardTimes() > 0) {
                loadAdAtPositionNow(54)
            } else {
                StatsReporter.report(result = "2", event = "turntable_power_result")
                ToastUtil.show(R.string.turntable_no_times_tip)
            }
        }

        // A box responds only when refreshTreasures has marked it selected (threshold reached) and
        // its opened flag is not yet stored; the box id is remembered so showTreasureOpen can find
        // it after the position-53 ad rewards.
        val onTreasureClick: (View, Int) -> Unit = { view, id ->
            StatsReporter.report(result = id.toString(), event = "turntable_box_click")
            if (view.isSelected && !PrefManager.getInstance().get("key_turntable_lottery_treasure_opened_$id", false)) {
                selectedTreasure = id
                loadAdAtPositionNow(53)
            }
        }

        binding.ivTreasure1.setOnClickListener {
            onTreasureClick(binding.ivTreasure1, 1)
        }

        binding.ivTreasure2.setOnClickListener {
            onTreasureClick(binding.ivTreasure2, 2)
        }

        binding.ivTreasure3.setOnClickListener {
            onTreasureClick(binding.ivTreasure3, 3)
        }

        binding.ivTreasure4.setOnClickListener {
            onTreasureClick(binding.ivTreasure4, 4)
        }

        binding.btnStart.setOnClickListener {
            StatsReporter.report(event = "turntable_click")
            // When no spins remain, the else branch below only shows a toast.
            if (state.remainingTimes() > 0) {
                // clickView stays visible for the whole spin and is hidden again in the completion
                // callback.
                binding.clickView.visibility = View.VISIBLE
                // Math.random() is below 1, so rand runs from 0 to 100 inclusive. With coinRange
                // 60 and packetRange 30: rand 45 gives coins, rand 75 gives a gift pack and rand
                // 95 gives a red envelope.
                val rand = (Math.random() * 101).toInt()
                LogUtils.d("TurntableFragment", "  随机数" + rand + "  金币范围 <= " + state.coinRange() + " 礼包范围 <= " + (state.coinRange() + state.packetRange()) + " 红包<= 100")
                // 2: coins, 1: gift pack, 0: red envelope
                val result = if (rand <= state.coinRange()) {
                    2
                } else if (rand <= state.coinRange() + state.packetRange()) {
                    1
                } else {
                    0
                }

                // The spin is consumed inside the completion callback, not when the button is
                // pressed.
                binding.turntableView.startSpin(result) {
                    binding.clickView.visibility = View.GONE
                    state.consumeSpin()
                    when (result) {
                        0 -> {
                            StatsReporter.report(result = "3", event = "turntable_result")
                            // The envelope callback gets whether it opened and an ecpm; the pocket
                            // reward is replaced by the ecpm-mapped coin amount when
                            // CoinConfigBean has one.
                            TurntableEnvelopeDialog(
                                requireActivity(),
                                pageName(),
                                true,
                                object : TurntableEnvelopeDialog.EnvelopeListener {
                                    override fun onConfirm() {
                                    }

                                    override fun onCancel() {
                                    }
                                },
                                { openSuccess, ecpm ->
                                    if (openSuccess) {
                                        var pocketReward: Int = state.pocketReward()
                                        val coinConfigBean =
                                            ConfigManager.get().getConfig(1171) as CoinConfigBean
                                        val coinFor = coinConfigBean.getCoinFor(ecpm)
                                        if (coinFor != null) {
                                            LogUtils.i(
                                                "CoinConfigBean",
                                                "大转盘红包111111翻倍:  $coinFor [ecpm: $ecpm"
                                            )
                                            pocketReward = coinFor
                                        }
                                        StatsReporter.report(event = "turntable_pocket_reward")
                                        AddCoinDialog(requireActivity(), pageName(), pocketReward, 10, true, object : AddCoinDialog.AddCoinListener {
                                            override fun onConfirm() {
                                            }

                                            override fun onCancel() {
                                            }
                                        }).showDialog()
                                    }
                                }
                            ).show()
                        }
                        1 -> {
                            StatsReporter.report(result = "2", event = "turntable_result")
                            // The gift-pack outcome plays the main ad; the coin dialog is shown
                            // from its reward callback, or straight away with ecpm -1 if loading
                            // fails.
                            loadMainAd()
                        }
                        2 -> {
                            StatsReporter.report(result = "1", event = "turntable_result")
                            // Kept for the doubling fallback below, which triples this base amount
                            // when the ecpm has no mapped coin value.
                            val baseCoin = state.coinReward()
                            AddCoinDialog(requireActivity(), pageName(),
                                    state.coinReward(),
                                    9,
                                    true,
                                    object : AddCoinDialog.AddCoinListener {
                                        override fun onConfirm() {
                                        }

                                        override fun onCancel() {
                                        }
                                    },
                                    false,
                                    calcRewardGap()
                            ).setDoubleListener { _, success, ecpm ->
                                if (success) {
                                    val coinConfigBean =
                                            ConfigManager.get().getConfig(1171) as CoinConfigBean
                                    val multipleDouble = coinConfigBean.getCoinFor(ecpm)
                                    val reward = if (multipleDouble != null) {
                                        LogUtils.i(
                                                "CoinConfigBean",
                                                "大转盘红包翻倍:  $multipleDouble [ecpm: $ecpm"
                                        )
                                        multipleDouble
                                    } else {
                                        baseCoin * 3
                                    }
                                    AddCoinDialog(requireActivity(), pageName(), reward, 10, false, object : AddCoinDialog.AddCoinListener {
                                        override fun onConfirm() {
                                        }

                                        override fun onCancel() {
                                        }
                                    }).showDialog()
                                }
                            }.showDialog()
                        }
                    }
                    // Redraws the counters, box states and progress bar after consumeSpin has run.
                    refreshTreasures()
                }
            } else {
                // With no spins left, the toast depends on whether extra times can still be earned
                // through the power button.
                if (state.rewardTimes() > 0) {
                    ToastUtil.show(R.string.turntable_video_tip)
                } else {
                    ToastUtil.show(R.string.turntable_no_times_tip)
                }
            }
        }
        refreshTreasures()
    }

    /**
     * Returns the gap to the first threshold above the current progress, or 0 when config is null
     * or every threshold is reached. With thresholds 5, 10, 20, 30 and progress 12, the loop skips
     * 5 and 10 and returns 20 - 12 = 8.
     */
    private fun calcRewardGap(): Int {
        config?.let { c ->
            c.thresholds()?.let {
                it.forEach { step ->
                    if (c.progress() < step) {
                        return step - c.progress()
                    }
                }
            }
        }
        return 0
    }

    private fun showTreasureOpen() {
        // Checks the selected and opened state again because the ad reward arrives later; the flag
        // is stored before the dialog is shown, so dismissing it cannot reopen the box.
        // selectedTreasure is reset to 0 whether or not the box opened.
        val openTreasure: (View, View) -> Unit = { hideView, showView ->
            val box = selectedTreasure
            val key = "key_turntable_lottery_treasure_opened_$box"
            if (hideView.isSelected && !PrefManager.getInstance().get(key, false)) {
                hideView.visibility = View.GONE
                showView.visibility = View.VISIBLE

                PrefManager.getInstance().put(key, true).apply()
                AddCoinDialog(requireActivity(), pageName(), config!!.boxReward(), 10, true, object : AddCoinDialog.AddCoinListener {
                    override fun onConfirm() {
                        StatsReporter.report(result = box.toString(), event = "turntable_box_reward")
                    }

                    override fun onCancel() {

                    }
                }, false).setDismissListener { _, _ -> }.showDialog()
            }
            selectedTreasure = 0
        }

        // Any value other than 1 to 4, including the reset value 0, opens nothing.
        when (selectedTreasure) {
            1 -> {
                openTreasure(binding.ivTreasure1, binding.ivTreasureOpened1)
            }
            2 -> {
                openTreasure(binding.ivTreasure2, binding.ivTreasureOpened2)
            }
            3 -> {
                openTreasure(binding.ivTreasure3, binding.ivTreasureOpened3)
            }
            4 -> {
                openTreasure(binding.ivTreasure4, binding.ivTreasureOpened4)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    private fun refreshTreasures() {
        val state = config!!
        // Opened flags only ever hide the closed image here; nothing in this method shows a closed
        // box again.
        if (PrefManager.getInstance().get("key_turntable_lottery_treasure_opened_1", false)) {
            binding.ivTreasureOpened1.visibility = View.VISIBLE
            binding.ivTreasure1.visibility = View.GONE
        }
        if (PrefManager.getInstance().get("key_turntable_lottery_treasure_opened_2", false)) {
            binding.ivTreasureOpened2.visibility = View.VISIBLE
            binding.ivTreasure2.visibility = View.GONE
        }
        if (PrefManager.getInstance().get("key_turntable_lottery_treasure_opened_3", false)) {
            binding.ivTreasureOpened3.visibility = View.VISIBLE
            binding.ivTreasure3.visibility = View.GONE
        }
        if (PrefManager.getInstance().get("key_turntable_lottery_treasure_opened_4", false)) {
            binding.ivTreasureOpened4.visibility = View.VISIBLE
            binding.ivTreasure4.visibility = View.GONE
        }
        binding.tvRemainingNum.text = resources.getString(R.string.turntable_remaining_times, state.remainingTimes())
        binding.tvRewardNum.text = resources.getString(R.string.turntable_remaining_times, state.rewardTimes())

        // Each gap between thresholds gets an equal share of the bar, whatever its size in
        // progress points.
        var progress = 0f
        // With four thresholds, step is 1/3: one share for each of the three gaps after the first
        // threshold.
        val step = 1f / (state.thresholds().size - 1)
        // Example with thresholds 5, 10, 20, 30 and progress 15: index 0 adds nothing, index 1 is
        // reached and adds 1/3, index 2 adds (1 - 5/10) * 1/3 = 1/6 and index 3 adds nothing, for
        // 0.5 in total.
        state.thresholds().forEachIndexed { index, threshold ->
            val reached = state.progress() >= threshold
            when (index) {
                0 -> {
                    // isSelected is the flag that onTreasureClick and openTreasure check before a
                    // box can be opened.
                    binding.ivTreasure1.isSelected = reached
                    binding.tvTreasure1.isSelected = reached
                    binding.tvTreasure1.text = resources.getString(R.string.turntable_times, threshold)
                    // One text color for a reached threshold, another for one not yet reached.
                    if (reached) {
                        binding.tvTreasure1.setTextColor(Color.parseColor("#A85E5E"))
                    } else {
                        binding.tvTreasure1.setTextColor(Color.parseColor("#C23C25"))
                    }
                }
                1 -> {
                    binding.ivTreasure2.isSelected = reached
                    binding.tvTreasure2.isSelected = reached
                    binding.tvTreasure2.text = resources.getString(R.string.turntable_times, threshold)
                    if (reached) {
                        binding.tvTreasure2.setTextColor(Color.parseColor("#A85E5E"))
                        progress += step
                    } else {
                        binding.tvTreasure2.setTextColor(Color.parseColor("#C23C25"))
                        // For an unreached threshold, the bar fills the part of its gap that
                        // progress has covered since the previous threshold.
                        val lastThreshold = state.thresholds()[index - 1]
                        if (state.progress() >= lastThreshold) {
                            progress += (1f - 1f * (threshold - state.progress()) / (threshold - lastThreshold)) * step
                        }
                    }
                }
                2 -> {
                    binding.ivTreasure3.isSelected = reached
                    binding.tvTreasure3.isSelected = reached
                    binding.tvTreasure3.text = resources.getString(R.string.turntable_times, threshold)
                    if (reached) {
                        binding.tvTreasure3.setTextColor(Color.parseColor("#A85E5E"))
                        progress += step
                    } else {
                        binding.tvTreasure3.setTextColor(Color.parseColor("#C23C25"))
                        val lastThreshold = state.thresholds()[index - 1]
                        if (state.progress() >= lastThreshold) {
                            progress += (1f - 1f * (threshold - state.progress()) / (threshold - lastThreshold)) * step
                        }
                    }
                }
                3 -> {
                    binding.ivTreasure4.isSelected = reached
                    binding.tvTreasure4.isSelected = reached

                    binding.tvTreasure4.text = resources.getString(R.string.turntable_times, threshold)

                    if (reached) {
                        binding.tvTreasure4.setTextColor(Color.parseColor("#A85E5E"))
                        progress += step
                    } else {
                        binding.tvTreasure4.setTextColor(Color.parseColor("#C23C25"))
                        val lastThreshold = state.thresholds()[index - 1]
                        // This last segment fills only when progress is strictly above the
                        // previous threshold, whereas indexes 1 and 2 also fill when it is equal.
                        if (state.progress() > lastThreshold) {
                            progress += (1f - 1f * (threshold - state.progress()) / (threshold - lastThreshold)) * step
                        }
                    }
                }
            }
        }

        // The fraction from 0 to 1 becomes a bar value from 0 to 100; 0.5 gives 50.
        binding.progressBar.progress = (progress * 100).toInt()
    }

    /**
     * A cached ad is shown at once; otherwise the loading view is shown, a load is started and
     * mainAdObserver waits for the result on the view lifecycle.
     */
    private fun loadMainAd() {
        AdRepository.getAd(mainAdPosition)?.let {
            showAdObject(it)
        } ?: run {
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
            AdRepository.load(requireActivity(), mainAdPosition)
            AdRepository.observeAd(mainAdPosition).observe(viewLifecycleOwner, mainAdObserver)
        }
    }

    /**
     * The loading view is hidden when the ad appears, and the coin dialog opens only on a reward,
     * using the ad's own ecpm.
     */
    private fun showAdObject(adObject: AdHolder) {
        adObject.setListener(object : AdHolder.SimpleAdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdShowed() {
                super.onAdShowed()
                requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
            }

            override fun onAdRewarded() {
                super.onAdRewarded()
                showCoinDialogForEcpm(adObject.info!!.ecpm)
            }
        })
        AdShowManager.show(AdShowRequest(requireActivity(), adObject.info!!))
    }

    /**
     * Ignores results for other positions; on an error it still shows the coin dialog with ecpm
     * -1, so the gift-pack outcome pays out even without an ad.
     */
    private val mainAdObserver = Observer<Resource<ResultState>> { r ->
        r.data()?.let { state ->
            if (state.id() == mainAdPosition) {
                when (state) {
                    is ResultState.ErrorState -> {
                        requireView().findViewById<LoadingView>(R.id.loading_view).visibility =
                            View.INVISIBLE
                        showCoinDialogForEcpm(-1f)
                    }
                    is ResultState.SuccessState -> {
                        AdRepository.getAd(state.id())?.let {
                            showAdObject(it)
                        }
                        requireView().findViewById<LoadingView>(R.id.loading_view).visibility =
                            View.INVISIBLE
                    }

                }
            }
        }
    }

    /**
     * Starts from the configured coinReward and uses CoinConfigBean's value for this ecpm when
     * there is one. The doubling dialog then pays that bean's value for the new ecpm, or three
     * times the coin amount when it has none.
     */
    private fun showCoinDialogForEcpm(ecpm: Float) {
        var coin = config!!.coinReward()
        val coinConfigBean = ConfigManager.get().getConfig(1171) as CoinConfigBean
        val coinFor = coinConfigBean.getCoinFor(ecpm)
        if (coinFor != null) {
            LogUtils.d("CoinConfigBean", "大转盘红包ecpm=$ecpm--关联到:$coinFor")
            coin = coinFor
        }
        AddCoinDialog(requireActivity(), pageName(), coin, 9, true, object : AddCoinDialog.AddCoinListener {
            override fun onConfirm() {
            }

            override fun onCancel() {
            }
        }, false, calcRewardGap()).apply {
            setDoubleListener { _, doubleCoinSuccess, ecpm ->
                if (doubleCoinSuccess) {
                    val doubleCoinConfigBean =
                            ConfigManager.get().getConfig(1171) as CoinConfigBean
                    val multipleDouble = doubleCoinConfigBean.getCoinFor(ecpm)
                    val reward = if (multipleDouble != null) {
                        LogUtils.d("CoinConfigBean", "大转盘红包22222ecpm=$ecpm--关联到:$multipleDouble")
                        multipleDouble
                    } else {
                        coin * 3
                    }
                    AddCoinDialog(requireActivity(), pageName(), reward, 10, true, object : AddCoinDialog.AddCoinListener {
                        override fun onConfirm() {
                        }

                        override fun onCancel() {
                        }
                    }).showDialog()
                }
            }
        }.showDialog()
    }

    /**
     * Sets pendingPosition before anything else, because both the reward listener and
     * boxAdObserver use it to choose between the power flow and the box flow.
     */
    private fun loadAdAtPositionNow(position: Int) {
        pendingPosition = position
        AdRepository.getAd(pendingPosition)?.let {
            showBoxAdObject(it)
        } ?: run {
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
            AdRepository.load(requireActivity(), pendingPosition)
            AdRepository.observeAd(pendingPosition).observe(viewLifecycleOwner, boxAdObserver)
        }
    }

    /**
     * Same display path as showAdObject, but the reward is routed by pendingPosition instead of
     * opening a coin dialog.
     */
    private fun showBoxAdObject(adObject: AdHolder) {
        adObject.setListener(object : AdHolder.SimpleAdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdShowed() {
                super.onAdShowed()
                requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
            }

            override fun onAdRewarded() {
                super.onAdRewarded()
                // Position 54 consumes a round and redraws the counts; position 53 opens the box
                // stored in selectedTreasure.
                if (pendingPosition == 54) {
                    StatsReporter.report(result = "1", event = "turntable_power_result")
                    config?.consumeRound()
                    refreshTreasures()
                } else if (pendingPosition == 53) {
                    showTreasureOpen()
                }
            }
        })
        AdShowManager.show(AdShowRequest(requireActivity(), adObject.info!!))
    }

    /**
     * A result whose id no longer matches pendingPosition is dropped, so if a later request
     * changes pendingPosition, results for the earlier position are dropped. On failure a toast is
     * shown and the loading view hidden, and only the power flow reports a failure statistic.
     */
    private val boxAdObserver = Observer<Resource<ResultState>> { r ->
        r.data()?.let { state ->
            if (state.id() == pendingPosition) {
                when (state) {
                    is ResultState.ErrorState -> {
                        ToastUtil.show(R.string.reward_ad_load_fail)
                        requireView().findViewById<LoadingView>(R.id.loading_view).visibility =
                            View.INVISIBLE
                        if (pendingPosition == 54) {
                            StatsReporter.report(result = "3", event = "turntable_power_result")
                        }
                    }
                    is ResultState.SuccessState -> {
                        AdRepository.getAd(state.id())?.let {
                            showBoxAdObject(it)
                        }
                        requireView().findViewById<LoadingView>(R.id.loading_view).visibility =
                            View.INVISIBLE
                    }

                }
            }
        }
    }
}
