/*
 * Holds the engineers the user has collected, with one BodyBean per engineer in body.
 */
package com.zalneno.gcs.service.bean.minel;

import java.util.List;

/**
 * 收藏的工程师列表 (server/engineerCollect/getEngineer).
 */
public class CollectgcsBean {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    /**
     * One engineer row. The counts collectNum, projectNum and levelNum arrive as strings, so any
     * arithmetic or numeric sorting on them needs parsing first.
     */
    public static class BodyBean {
        private String userId;
        private String fullName;
        private String jobNumber;
        private String collectNum;
        private String projectNum;
        private String levelNum;
        private String headPortrait;

        public String getUserId() {
            return userId;
        }

        public String getFullName() {
            return fullName;
        }

        public String getJobNumber() {
            return jobNumber;
        }

        public String getCollectNum() {
            return collectNum;
        }

        public String getProjectNum() {
            return projectNum;
        }

        public String getLevelNum() {
            return levelNum;
        }

        public String getHeadPortrait() {
            return headPortrait;
        }
    }
}
