/*
 * Builds one text record for statistic log 101 and hands it to the shared upload helper in
 * BaseStatistic. A caller fills a Statistic101Params through its chained setters, then passes it
 * to upload. upload reads the fields in a fixed order, joins them with "||" and, when logging is
 * on, writes the same values to the verbose log. No upload policy is passed, so the helper takes
 * its default path.
 */
package com.cs.bd.commerce.util.statistics;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

public class Base101Statistic extends BaseStatistic{

    /**
     * params must not be null, since params.funcId is read without a check. Example: isUploadTime
     * false, funcId 7, subject "a", all else unset gives "7||a" followed by seven empty fields,
     * eight separators in all.
     */
    public static void upload(Context context, boolean isUploadTime, Statistic101Params params) {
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
        //备注
        appendStatisticField(buffer, params.note);
        // The note is the last field and gets no trailing separator; the record is sent under log
        // 101 with funcId as the function id.
        uploadStatisticData(context, 101, params.funcId, buffer);

        if(LogUtils.isShowLog()) {
            LogUtils.v("CommerceStatistic", "/功能点ID : " + params.funcId + "" +
                    "   /统计对象 : " + params.subject + "   /操作代码 : " + params.opCode + "" +
                    "   /操作结果 : " + params.opResult + "   /入口 : " + params.entry +
                    "   /Tab分类 : " + params.tab + "   /位置 : " + params.location + "" +
                    "   /关联对象 : " + params.relatedObject + "   /备注 : " + params.note);
        }

    }

    /**
     * 功能点参数构造器
     */
    public static class Statistic101Params {
        /**
         * Each field stays null, or 0 for funcId, until its setter runs.
         */
        protected int funcId;
        protected String subject;
        protected String opCode;
        protected String opResult;
        protected String entry;
        protected String tab;
        protected String location;
        protected String relatedObject;
        protected String note;

        /**
         * Every setter stores one value, sometimes under a differently named field (sender sets
         * subject), and returns this so calls chain.
         */
        public Statistic101Params funId(int funcId) {
            this.funcId = funcId;
            return this;
        }

        public Statistic101Params sender(String subject) {
            this.subject = subject;
            return this;
        }

        public Statistic101Params operationCode(String operationCode) {
            this.opCode = operationCode;
            return this;
        }

        public Statistic101Params operationResult(String operationResult) {
            this.opResult = operationResult;
            return this;
        }

        public Statistic101Params entrance(String entrance) {
            this.entry = entrance;
            return this;
        }

        public Statistic101Params tabCategory(String category) {
            this.tab = category;
            return this;
        }

        public Statistic101Params position(String position) {
            this.location = position;
            return this;
        }

        public Statistic101Params associatedObj(String associatedObj) {
            this.relatedObject = associatedObj;
            return this;
        }

        public Statistic101Params remark(String Remark) {
            this.note = Remark;
            return this;
        }
    }
}
