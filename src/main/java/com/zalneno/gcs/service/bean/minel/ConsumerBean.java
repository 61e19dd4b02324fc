/*
 * Wraps the user profile reply. The profile fields sit one level down in body, so callers read
 * getBody() first.
 */
package com.zalneno.gcs.service.bean.minel;

/**
 * 用户信息 (comsumer/info): isRealname "0" 未认证, "1" 已认证, "2" 审核中, "3" 未通过.
 */
public class ConsumerBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        /**
         * A string code compared as text, not as an int.
         */
        private String isRealname;
        private String fullName;
        private String eMail;
        private String phonenumber;

        public String getIsRealname() {
            return isRealname;
        }

        public String getFullName() {
            return fullName;
        }

        public String getEMail() {
            return eMail;
        }

        public String getPhonenumber() {
            return phonenumber;
        }
    }
}
