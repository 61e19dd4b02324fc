/*
 * Describes one work ticket with its service, location, timing, pricing, bidding engineers and
 * status history, as a Serializable bean of private fields behind getter/setter pairs. All scalar
 * values, flags and timestamps are Strings, and nothing is validated or derived, so each field
 * holds exactly what was last set and stays null until then. Related values are stored
 * independently: the chosen engineer, the engineer list, the single photo field and the photo URL
 * list are never cross-checked or kept in step. The list getters return the stored list
 * references, so changes made through them affect this bean.
 */
package com.zalneno.gcs.service.bean.orders;

import java.io.Serializable;
import java.util.List;

public class OrdersAllBean implements Serializable {
    /**
     * serviceType and serviceName are separate fields, and setting one leaves the other unchanged.
     */
    private String serviceType;//服务类型
    private String serviceName;//服务类型
    private String serviceContent;//服务类型对应的服务内容
    private EngineerScore engineerScore;//评价内容和几颗星图标
    private String status;//工单状态
    private String finishDate;//完成时间
    private String serviceDate;//服务日期
    private String supplementJson;
    /**
     * The text flag is stored exactly as received, and a value other than the two listed is
     * accepted without complaint. Readers therefore have to compare strings rather than rely on a
     * boolean.
     */
    private String isEvaluate;//0 未评价/1 已评价
    private String describe;
    /**
     * orderPhoto and orderPhotoUrlList are not synchronized, so updating one leaves the other as
     * it was.
     */
    private String orderPhoto;//工单图片
    private String ticketId;//id
    private String ticketNo;//工单号
    private String creatDate;//创建时间
    private String signUpNum;//报名人数
    /**
     * The triple r is part of the field name and both accessor names, so a rename has to change
     * all three together.
     */
    private String sysCurrrentTime;//系统当前时间
    /**
     * This reference is separate from engineerList. It is not required to be one of that list's
     * elements, and it may be null.
     */
    private Engineer chosenEngineer;//中标工程师
    /**
     * This follows the same text-flag convention as isEvaluate, so compare it to the strings "0"
     * and "1".
     */
    private String isEmergent;//是否紧急 0 不紧急/1 紧急
    /**
     * totalprice and revenue are independent Strings, and no relation between them is computed or
     * enforced here.
     */
    private String totalprice;//工单金额
    private String revenue;//工程师收益
    private String serviceLocation;//工单地点
    /**
     * fullAddress, serviceLocation and street are stored separately and never assembled from one
     * another.
     */
    private String fullAddress;//工单全地址
    private String street;
    /**
     * This is kept as a String, not as the Plan type in this package, and this class does no
     * conversion between the two.
     */
    private String plan;
    /**
     * These four time fields are plain Strings, with no format or ordering enforced between them.
     */
    private String signTime;
    private String implementTime;
    private String waitingTime;
    private String confirmTime;

    private List<String> orderPhotoUrlList;//工单图片地址列表
    private List<Engineer> engineerList;//抢单人员列表
    private List<StatusRecord> statusRecordsList;//状态列表

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public void setServiceContent(String serviceContent) {
        this.serviceContent = serviceContent;
    }

    public EngineerScore getEngineerScore() {
        return engineerScore;
    }

    public void setEngineerScore(EngineerScore engineerScore) {
        this.engineerScore = engineerScore;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getSignUpNum() {
        return signUpNum;
    }

    public void setSignUpNum(String signUpNum) {
        this.signUpNum = signUpNum;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public String getSysCurrrentTime() {
        return sysCurrrentTime;
    }

    public void setSysCurrrentTime(String sysCurrrentTime) {
        this.sysCurrrentTime = sysCurrrentTime;
    }

    public String getIsEmergent() {
        return isEmergent;
    }

    public void setIsEmergent(String isEmergent) {
        this.isEmergent = isEmergent;
    }

    public String getCreatDate() {
        return creatDate;
    }

    public void setCreatDate(String creatDate) {
        this.creatDate = creatDate;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getServiceLocation() {
        return serviceLocation;
    }

    public void setServiceLocation(String serviceLocation) {
        this.serviceLocation = serviceLocation;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getIsEvaluate() {
        return isEvaluate;
    }

    public void setIsEvaluate(String isEvaluate) {
        this.isEvaluate = isEvaluate;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getImplementTime() {
        return implementTime;
    }

    public void setImplementTime(String implementTime) {
        this.implementTime = implementTime;
    }

    public String getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(String waitingTime) {
        this.waitingTime = waitingTime;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getSupplementJson() {
        return supplementJson;
    }

    public void setSupplementJson(String supplementJson) {
        this.supplementJson = supplementJson;
    }

    public String getOrderPhoto() {
        return orderPhoto;
    }

    public void setOrderPhoto(String orderPhoto) {
        this.orderPhoto = orderPhoto;
    }

    public List<String> getOrderPhotoUrlList() {
        return orderPhotoUrlList;
    }

    public void setOrderPhotoUrlList(List<String> orderPhotoUrlList) {
        this.orderPhotoUrlList = orderPhotoUrlList;
    }

    /**
     * Returns the stored list itself, not a copy. It is null until setEngineerList runs.
     */
    public List<Engineer> getEngineerList() {
        return engineerList;
    }

    public void setEngineerList(List<Engineer> engineerList) {
        this.engineerList = engineerList;
    }

    public List<StatusRecord> getStatusRecordsList() {
        return statusRecordsList;
    }

    public void setStatusRecordsList(List<StatusRecord> statusRecordsList) {
        this.statusRecordsList = statusRecordsList;
    }

    public Engineer getChosenEngineer() {
        return chosenEngineer;
    }

    /**
     * Stores the given Engineer by reference, so later edits to that Engineer show through this
     * bean.
     */
    public void setChosenEngineer(Engineer chosenEngineer) {
        this.chosenEngineer = chosenEngineer;
    }


}
