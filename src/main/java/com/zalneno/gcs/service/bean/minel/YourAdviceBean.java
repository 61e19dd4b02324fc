/*
 * Holds the feedback list in body. YourAdviceAdapter shows each entry's title, describeInfo and
 * createDate, and opens the thread with its adviceId.
 */
package com.zalneno.gcs.service.bean.minel;

import java.util.List;

/**
 * 我的反馈列表 (server/advice/adviceList).
 */
public class YourAdviceBean {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private String adviceId;
        private String adviceTitle;
        private String describeInfo;
        /**
         * Kept as received, because no date parsing happens here.
         */
        private String createDate;

        public String getAdviceId() {
            return adviceId;
        }

        public String getAdviceTitle() {
            return adviceTitle;
        }

        public String getDescribeInfo() {
            return describeInfo;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
