/*
 * Holds one feedback thread. Body has the opening entry's title, text and date, and infoList has
 * the follow-up messages.
 */
package com.zalneno.gcs.service.bean.minel;

import java.util.List;

/**
 * 反馈详情 (server/advice/adviceInfo): requestType "Q" the user's line, "A" the platform's reply.
 */
public class YourAdvicingBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String adviceId;
        private String adviceTitle;
        private String describeInfo;
        private String createDate;
        /**
         * Messages in the order the reply lists them. requestType marks which side wrote each one,
         * so a screen can lay them out as a conversation.
         */
        private List<InfoListBean> infoList;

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

        public List<InfoListBean> getInfoList() {
            return infoList;
        }

        /**
         * One message of the thread. All three values stay strings, the date included.
         */
        public static class InfoListBean {
            private String requestType;
            private String adviceInfo;
            private String requestDate;

            public String getRequestType() {
                return requestType;
            }

            public String getAdviceInfo() {
                return adviceInfo;
            }

            public String getRequestDate() {
                return requestDate;
            }
        }
    }
}
