/*
 * Builds one "||"-separated record for statistic log 105, keyed by a product id instead of a
 * function id, and uploads it through BaseStatistic. The caller fills a Statistic105Params with
 * chained setters and passes it to upload. upload writes an optional timestamp, the product id,
 * then subject, operation code, result, entry, tab, location, related object, advert id and note.
 * It then uploads with the immediately_always policy and optionally logs the values.
 */
package com.cs.bd.commerce.util.statistics;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

public class Base105Statistic extends BaseStatistic{

    /**
     * params must be non-null. Example: isUploadTime false, product 20, subject "s", opResult
     * "ok", rest unset gives "20||s||||ok" followed by six more empty fields.
     */
    public static void upload(Context context, boolean isUploadTime, Statistic105Params params) {
        StringBuffer buffer = new StringBuffer();
        //先加上操作时间
        if (isUploadTime) {
            long opTime = System.currentTimeMillis();
            buffer.append(opTime);
            buffer.append("||");
        }
        //产品ID
        buffer.append(params.product);
        buffer.append("||");

        //统计对象
        appendStatisticField(buffer, params.subject);
        buffer.append("||");

        //操作代码
        appendStatisticField(buffer, params.opCode);
        buffer.append("||");

        //操作结果
        appendStatisticField(buffer, params.opResult);
        buffer.append("||");

        //入口
        appendStatisticField(buffer, params.entry);
        buffer.append("||");

        //Tab分组
        appendStatisticField(buffer, params.tab);
        buffer.append("||");

        //位置
        appendStatisticField(buffer, params.location);
        buffer.append("||");

        //关联对象
        appendStatisticField(buffer, params.relatedObject);
        buffer.append("||");

        //广告ID
        appendStatisticField(buffer, params.advertId);
        buffer.append("||");

        //备注
        appendStatisticField(buffer, params.note);

        // The product id fills the helper's function id argument, and immediately_always selects
        // the uploadStaticDataForOptions path.
        uploadStatisticData(context, 105, params.product, buffer,
                SatisticsUploadPolicy.immediately_always);

        // The log line is only concatenated when logging is enabled.
        if(LogUtils.isShowLog()) {
            LogUtils.v("CommerceStatistic", "/产品ID : " + params.product + "" +
                    "   /统计对象 : " + params.subject + "   /操作代码 : " + params.opCode + "" +
                    "   /操作结果 : " + params.opResult + "   /入口 : " + params.entry +
                    "   /Tab分类 : " + params.tab + "   /位置 : " + params.location + "" +
                    "   /关联对象 : " + params.relatedObject + "   /广告ID : " + params.advertId +
                    "   /备注 : " + params.note);
        }

    }
    /**
     * 产品参数构造器
     */
    public static class Statistic105Params {
        /**
         * The product field replaces funcId from the other logs; the text fields stay null until
         * set.
         */
        protected int product;
        protected String subject;
        protected String opCode;
        protected String opResult;
        protected String entry;
        protected String tab;
        protected String location;
        protected String relatedObject;
        protected String advertId;
        protected String note;

        /**
         * Setters return this for chaining, and a later call overwrites an earlier one.
         */
        public Statistic105Params productId(int product) {
            this.product = product;
            return this;
        }

        public Statistic105Params sender(String subject) {
            this.subject = subject;
            return this;
        }

        public Statistic105Params operationCode(String operationCode) {
            this.opCode = operationCode;
            return this;
        }

        public Statistic105Params operationResult(String operationResult) {
            this.opResult = operationResult;
            return this;
        }

        public Statistic105Params entrance(String entrance) {
            this.entry = entrance;
            return this;
        }

        public Statistic105Params tabCategory(String category) {
            this.tab = category;
            return this;
        }

        public Statistic105Params position(String position) {
            this.location = position;
            return this;
        }

        public Statistic105Params associatedObj(String associatedObj) {
            this.relatedObject = associatedObj;
            return this;
        }

        public Statistic105Params advertId(String advertId) {
            this.advertId = advertId;
            return this;
        }

        public Statistic105Params remark(String Remark) {
            this.note = Remark;
            return this;
        }

    }
}
