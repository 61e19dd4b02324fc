/*
 * Holds the user data returned after login or registration. Every field is a String, including
 * status flags such as isRealname and hasPassword. There are only getters, with no setters or
 * constructor, so the fields are filled by a parser that writes them directly.
 */
package com.zalneno.gcs.service.bean;

/**
 * 登录、注册返回的用户信息 (the body of login.json and register.json).
 */
public class LoginReturn {
    private String access_token;
    private String userId;
    private String phonenumber;
    /**
     * A text code rather than a boolean, so callers compare string values.
     */
    private String isRealname;//实名认证状态
    private String acount;//环信账号
    private String eMail;
    private String fullName;
    private String hasPassword;
    private String hxPassword;//环信密码
    private String idCardPicture;
    private String idNumber;
    private String validperiod;
    private String headPortrait;

    public String getAccess_token() {
        return access_token;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getIsRealname() {
        return isRealname;
    }

    public String getAcount() {
        return acount;
    }

    public String getEMail() {
        return eMail;
    }

    public String getFullName() {
        return fullName;
    }

    public String getHasPassword() {
        return hasPassword;
    }

    public String getHxPassword() {
        return hxPassword;
    }

    public String getIdCardPicture() {
        return idCardPicture;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getValidperiod() {
        return validperiod;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }
}
