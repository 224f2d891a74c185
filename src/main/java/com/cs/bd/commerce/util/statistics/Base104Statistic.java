/*
 * Builds one "||"-separated record for statistic log 104 and uploads it through BaseStatistic. The
 * record has the same fields and order as log 103, with an advert id before the note. The
 * difference is the immediately_always policy passed to the helper, which sends it through
 * uploadStaticDataForOptions rather than the default path. The caller fills a Statistic104Params
 * with chained setters, then calls upload once per event.
 */
package com.cs.bd.commerce.util.statistics;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

public class Base104Statistic extends BaseStatistic{

    /**
     * params must be non-null. Example: isUploadTime false, funcId 12, opCode "c", everything else
     * unset produces "12", an empty subject, "c", then six empty fields, nine separators in total.
     */
    public static void upload(Context context, boolean isUploadTime, Statistic104Params params) {
        StringBuffer buffer = new StringBuffer();
        //先加上操作时间
        if (isUploadTime) {
            long opTime = System.currentTimeMillis();
            buffer.append(opTime);
            buffer.append("||");
        }
        //功能ID
        buffer.append(params.funcId);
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
        // immediately_always makes the helper call uploadStaticDataForOptions with an OptionBean
        // built from 3 and true instead of the default uploadStaticData.
        uploadStatisticData(context, 104, params.funcId, buffer,
                SatisticsUploadPolicy.immediately_always);

        // The verbose log string is assembled only when logging is switched on.
        if(LogUtils.isShowLog()) {
            LogUtils.v("CommerceStatistic", "/功能点ID : " + params.funcId + "" +
                    "   /统计对象 : " + params.subject + "   /操作代码 : " + params.opCode + "" +
                    "   /操作结果 : " + params.opResult + "   /入口 : " + params.entry +
                    "   /Tab分类 : " + params.tab + "   /位置 : " + params.location + "" +
                    "   /关联对象 : " + params.relatedObject + "   /广告ID : " + params.advertId +
                    "   /备注 : " + params.note);
        }

    }

    /**
     * 功能点参数构造器
     */
    public static class Statistic104Params {
        /**
         * Fields default to null, and funcId to 0, if their setters are never called.
         */
        protected int funcId;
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
         * Each setter stores a value, in some cases under a field with another name (associatedObj
         * sets relatedObject), and returns this.
         */
        public Statistic104Params funId(int funcId) {
            this.funcId = funcId;
            return this;
        }

        public Statistic104Params sender(String subject) {
            this.subject = subject;
            return this;
        }

        public Statistic104Params operationCode(String operationCode) {
            this.opCode = operationCode;
            return this;
        }

        public Statistic104Params operationResult(String operationResult) {
            this.opResult = operationResult;
            return this;
        }

        public Statistic104Params entrance(String entrance) {
            this.entry = entrance;
            return this;
        }

        public Statistic104Params tabCategory(String category) {
            this.tab = category;
            return this;
        }

        public Statistic104Params position(String position) {
            this.location = position;
            return this;
        }

        public Statistic104Params associatedObj(String associatedObj) {
            this.relatedObject = associatedObj;
            return this;
        }

        public Statistic104Params advertId(String advertId) {
            this.advertId = advertId;
            return this;
        }

        public Statistic104Params remark(String Remark) {
            this.note = Remark;
            return this;
        }
    }
}
