/*
 * Carries one engineer's profile, rating and certificate data as a Serializable bean of private
 * fields that are filled and read through getter/setter pairs. Every scalar is kept as a String,
 * including counts, scores, income and flags, so callers must parse any numeric or yes/no meaning
 * themselves. Nothing is set at construction: each field stays null until its setter runs, and
 * setters store whatever they are given without checks. The two lists are held by reference, so
 * the getters return the same list objects that were passed to the setters.
 */
package com.zalneno.gcs.service.bean.orders;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or retyping a field changes that value, and forms serialized before the change no longer read
 * back.
 */
public class Engineer implements Serializable {
    private String fullName;//姓名
    private String jobNumber;//工号
    private String phonenumber;//手机
    private String userId;//用户名id
    /**
     * The level number and its name are separate Strings, and nothing here keeps the two
     * consistent with each other.
     */
    private String levelNum;//级别编号（工程师等级）
    private String levelName;//级别名
    /**
     * The Sed and Trd pairs follow the same pattern as levelNum/levelName: each number and name is
     * set independently, with no linkage between them.
     */
    private String levelNumSed;
    private String levelNameSed;
    private String levelNumTrd;
    private String levelNameTrd;
    /**
     * projectNum, goodNum, midNum and badNum hold numbers as text. Nothing here parses or totals
     * them, so callers must convert the values and handle null or non-numeric input.
     */
    private String projectNum;
    private String goodNum;
    private String midNum;
    private String badNum;
    private String appellation;
    private String status;//状态
    /**
     * This flag is a String rather than a boolean, and the set of values it may take is not
     * checked by this class.
     */
    private String isCollect;//是否收藏
    /**
     * This single certificate String is separate from engineerCertificateList, and setting one
     * never changes the other.
     */
    private String certificate;//证书
    private String headPortrait;//头像
    private String graduateSchool;//毕业院校
    private String introduction;//个人介绍
    private String nickName;//昵称
    /**
     * The score is stored as text, so no rounding or range is applied here.
     */
    private String score;//综合得分
    private String sex;//性别
    private String totalIncome;//个人收入
    private String workLife;//工作年限
    private List<EngineerCertificate> engineerCertificateList;//证书列表
    private List<EngineerScore> engineerScoreList;//评分列表




    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * bean. It is null if the setter never ran.
     */
    public List<EngineerCertificate> getEngineerCertificateList() {
        return engineerCertificateList;
    }

    public void setEngineerCertificateList(List<EngineerCertificate> engineerCertificateList) {
        this.engineerCertificateList = engineerCertificateList;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProjectNum() {
        return projectNum;
    }

    public void setProjectNum(String projectNum) {
        this.projectNum = projectNum;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(String goodNum) {
        this.goodNum = goodNum;
    }

    public String getMidNum() {
        return midNum;
    }

    public void setMidNum(String midNum) {
        this.midNum = midNum;
    }

    public String getBadNum() {
        return badNum;
    }

    public void setBadNum(String badNum) {
        this.badNum = badNum;
    }

    public String getAppellation() {
        return appellation;
    }

    public void setAppellation(String appellation) {
        this.appellation = appellation;
    }

    public String getLevelNum() {
        return levelNum;
    }

    public void setLevelNum(String levelNum) {
        this.levelNum = levelNum;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelNumSed() {
        return levelNumSed;
    }

    public void setLevelNumSed(String levelNumSed) {
        this.levelNumSed = levelNumSed;
    }

    public String getLevelNameSed() {
        return levelNameSed;
    }

    public void setLevelNameSed(String levelNameSed) {
        this.levelNameSed = levelNameSed;
    }

    public String getLevelNumTrd() {
        return levelNumTrd;
    }

    public void setLevelNumTrd(String levelNumTrd) {
        this.levelNumTrd = levelNumTrd;
    }

    public String getLevelNameTrd() {
        return levelNameTrd;
    }

    public void setLevelNameTrd(String levelNameTrd) {
        this.levelNameTrd = levelNameTrd;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public List<EngineerScore> getEngineerScoreList() {
        return engineerScoreList;
    }

    /**
     * Keeps the caller's list reference, so later edits the caller makes to that list show through
     * getEngineerScoreList.
     */
    public void setEngineerScoreList(List<EngineerScore> engineerScoreList) {
        this.engineerScoreList = engineerScoreList;
    }

    public String getGraduateSchool() {
        return graduateSchool;
    }

    public void setGraduateSchool(String graduateSchool) {
        this.graduateSchool = graduateSchool;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    public String getWorkLife() {
        return workLife;
    }

    public void setWorkLife(String workLife) {
        this.workLife = workLife;
    }
}
