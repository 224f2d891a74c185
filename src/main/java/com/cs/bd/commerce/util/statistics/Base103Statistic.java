/*
 * Builds one "||"-separated record for statistic log 103 from a Statistic103Params and passes it
 * to the shared upload helper. The layout matches log 101 except that an advert id field sits
 * between the related object and the note. A caller sets values through chained setters and then
 * calls upload. upload appends an optional timestamp, the int function id and nine text fields in
 * fixed order. It then uploads with the default policy and optionally logs every value.
 */
package com.cs.bd.commerce.util.statistics;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

public class Base103Statistic extends BaseStatistic{

    /**
     * params must be non-null because params.funcId is dereferenced first. Example: timestamp on,
     * funcId 3, advertId "x", all else unset gives the time, "3", six empty fields, "x" and an
     * empty note.
     */
    public static void upload(Context context, boolean isUploadTime, Statistic103Params params) {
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
        // No policy argument is given, so the helper's plain uploadStaticData branch runs.
        uploadStatisticData(context, 103, params.funcId, buffer);

        // The concatenated log line is only built when logging is enabled.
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
    public static class Statistic103Params {
        /**
         * Unset fields are null, and funcId is 0, at upload time.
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
         * Setters return this for chaining; calling one twice keeps only the last value.
         */
        public Statistic103Params funId(int funcId) {
            this.funcId = funcId;
            return this;
        }

        public Statistic103Params sender(String subject) {
            this.subject = subject;
            return this;
        }

        public Statistic103Params operationCode(String operationCode) {
            this.opCode = operationCode;
            return this;
        }

        public Statistic103Params operationResult(String operationResult) {
            this.opResult = operationResult;
            return this;
        }

        public Statistic103Params entrance(String entrance) {
            this.entry = entrance;
            return this;
        }

        public Statistic103Params tabCategory(String category) {
            this.tab = category;
            return this;
        }

        public Statistic103Params position(String position) {
            this.location = position;
            return this;
        }

        public Statistic103Params associatedObj(String associatedObj) {
            this.relatedObject = associatedObj;
            return this;
        }

        public Statistic103Params advertId(String advertId) {
            this.advertId = advertId;
            return this;
        }

        public Statistic103Params remark(String Remark) {
            this.note = Remark;
            return this;
        }
    }
}
