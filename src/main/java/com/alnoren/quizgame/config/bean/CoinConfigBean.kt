package com.alnoren.quizgame.config.bean

/**
 * Config 1171: the coins that an ad of an ecpm range pays.
 */
data class CoinConfigBean(val ecpmCoins: List<EcpmCoin>? = null) {

    /**
     * One range, from minEcpm (included) to maxEcpm (left out).
     */
    data class EcpmCoin(val minEcpm: Float = 0f, val maxEcpm: Float = 0f, val coin: Int = 0)

    /**
     * The coins for that ecpm, or null where the table has none.
     */
    fun getCoinFor(ecpm: Float): Int? {
        return ecpmCoins?.firstOrNull { ecpm >= it.minEcpm && ecpm < it.maxEcpm }?.coin
    }
}
