/*
 * Joins one EngineerScore with details of the ticket it rates (number, id, price, finish date and
 * service name) as a plain mutable bean whose fields start null. Unlike Engineer and
 * OrdersAllBean, it does not implement Serializable, so it cannot go through Java object
 * serialization.
 */
package com.zalneno.gcs.service.bean.orders;

public class EngineerEvaluate {
    private EngineerScore engineerScore;//评价内容和几颗星图标
    private String ticketNo;//工单编号
    private String ticketId;//工单id
    /**
     * The price is kept as text, and no numeric parsing or rounding happens here.
     */
    private String totalprice;//总价
    private String finishDate;//完成时间
    private String serviceName;//服务类型

    public EngineerScore getEngineerScore() {
        return engineerScore;
    }

    public void setEngineerScore(EngineerScore engineerScore) {
        this.engineerScore = engineerScore;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }
}
