/*
 * Holds the upload helpers shared by the Base10x statistic classes. They build their "||" records
 * with appendStatisticField, then send them through uploadStatisticData, which chooses a
 * StatisticsManager call from the first policy given. uploadRequestUrl separately forwards a URL
 * when both arguments are present.
 */
package com.cs.bd.commerce.util.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.cs.bd.commerce.util.io.StringUtils;
import com.cs.statistic.OnInsertDBListener;
import com.cs.statistic.StatisticsManager;
import com.cs.statistic.beans.OptionBean;

public abstract class BaseStatistic {

    /**
     * Only immediately_always and immediately_care_switch change behaviour; default_policy goes
     * the same way as passing no policy.
     */
    public static enum SatisticsUploadPolicy {
        default_policy,
        immediately_always,
        immediately_care_switch,
    }

    /**
     * 负责上传统计数据
     * @param context                     上下文
     * @param actionId                    统计日志ID
     * @param funId                       功能ID
     * @param buffer                      数据内容
     * @param policies                    上传策略，只看第一个
     */
    protected static void uploadStatisticData(Context context, int actionId, int funId, StringBuffer buffer, SatisticsUploadPolicy... policies) {
        // Only policies[0] is checked, and the length test keeps an empty varargs array from being
        // indexed. immediately_always passes an OptionBean made from 3 and true.
        if (policies.length > 0 && policies[0] == SatisticsUploadPolicy.immediately_always) {
            StatisticsManager.getInstance(context).uploadStaticDataForOptions(
                    actionId, funId, StringUtils.toString(buffer), null, new OptionBean(3, true));
        } else if (policies.length > 0 && policies[0] == SatisticsUploadPolicy.immediately_care_switch) {
            StatisticsManager.getInstance(context).uploadStaticDataForOptions(
                    actionId, funId, StringUtils.toString(buffer), null, new OptionBean(0, true));

        } else {
            // Reached with no policy or default_policy, and no listener is passed.
            StatisticsManager.getInstance(context).uploadStaticData(actionId, funId, StringUtils.toString(buffer),
                    (OnInsertDBListener)null);
        }
    }

    /**
     * 上传请求链接
     *
     * @param context 上下文，为空时不上传
     * @param psUrl   请求链接，为空时不上传
     */
    public static void uploadRequestUrl(Context context, String psUrl) {
        // TextUtils.isEmpty is true for null or "", so either case skips the upload.
        if (context != null && !TextUtils.isEmpty(psUrl)) {
            StatisticsManager.getInstance(context).uploadRequestUrl(psUrl);
        }
    }

    /**
     * 追加统计字段，null 按空字符串处理
     *
     * @param buffer 数据内容
     * @param info   字段值
     * @return 传入的 buffer
     */
    public static StringBuffer appendStatisticField(StringBuffer buffer, String info) {
        // The same buffer is returned, so appends can be chained.
        buffer.append(info != null ? info : "");
        return buffer;
    }
}
