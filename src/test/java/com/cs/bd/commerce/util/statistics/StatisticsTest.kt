/*
 * Checks how Base101, 103, 104 and 105 Statistic and BaseStatistic hand records to
 * StatisticsManager, whose records and requestUrls lists the test reads. Sizes are noted before
 * each step and only later entries are compared, because the manager is shared and may already
 * hold records.
 */
package com.cs.bd.commerce.util.statistics

import com.cs.statistic.StatisticsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val manager = StatisticsManager.getInstance(context)

    @Test
    fun recordsReachTheStatisticsSdkWithTheirFieldsInOrder() {
        val before = manager.records.size
        // The 101 data joins funId and each field with "||" in the order set:
        // 5||wheel||spin||1||home||t||p||o||n.
        Base101Statistic.upload(context, false, Base101Statistic.Statistic101Params().funId(5)
            .sender("wheel").operationCode("spin").operationResult("1").entrance("home")
            .tabCategory("t").position("p").associatedObj("o").remark("n"))
        Base103Statistic.upload(context, false, Base103Statistic.Statistic103Params().funId(7).advertId("ad9"))
        Base104Statistic.upload(context, true, Base104Statistic.Statistic104Params().funId(8).sender("s"))
        Base105Statistic.upload(context, false, Base105Statistic.Statistic105Params().productId(12).remark("r"))

        val (r101, r103, r104, r105) = manager.records.drop(before)
        assertEquals(101, r101.actionId)
        assertEquals(5, r101.funId)
        assertEquals("5||wheel||spin||1||home||t||p||o||n", r101.data)
        assertNull(r101.option)

        assertEquals(103, r103.actionId)
        // Unset fields stay empty, so the 103 data is funId, eight separators, advertId and a
        // trailing separator.
        assertEquals("7" + "||".repeat(8) + "ad9||", r103.data)
        assertNull(r103.option)

        assertEquals(104, r104.actionId)
        // The 104 data starts with a 13-digit number, then 8 and s, then eight empty fields;
        // passing true gives option 3 with immediately set.
        assertTrue(r104.data, r104.data.matches(Regex("\\d{13}\\|\\|8\\|\\|s(\\|\\|){8}")))
        assertEquals(3, r104.option.option)
        assertTrue(r104.option.immediately)

        assertEquals(105, r105.actionId)
        // For 105 the productId is stored as the funId.
        assertEquals(12, r105.funId)
        assertEquals("12" + "||".repeat(9) + "r", r105.data)
        assertEquals(3, r105.option.option)
    }

    @Test
    fun policiesPickTheUploadAndEmptyUrlsAreNotUploaded() {
        val before = manager.records.size
        BaseStatistic.uploadStatisticData(context, 101, 1, StringBuffer("a"), BaseStatistic.SatisticsUploadPolicy.immediately_care_switch)
        BaseStatistic.uploadStatisticData(context, 101, 1, StringBuffer("b"), BaseStatistic.SatisticsUploadPolicy.default_policy)
        val (careSwitch, default) = manager.records.drop(before)
        // immediately_care_switch gives option 0 sent immediately, while default_policy sets no
        // option.
        assertEquals(0, careSwitch.option.option)
        assertTrue(careSwitch.option.immediately)
        assertNull(default.option)

        val urls = manager.requestUrls.size
        BaseStatistic.uploadRequestUrl(context, "")
        BaseStatistic.uploadRequestUrl(null, "http://localhost/a")
        // An empty url and a null context each add nothing to the request urls.
        assertEquals(urls, manager.requestUrls.size)
        BaseStatistic.uploadRequestUrl(context, "http://localhost/b")
        assertEquals("http://localhost/b", manager.requestUrls.last())
    }
}
