/*
 * Groups a ticket's region, service time, requirement, supplement, devices and detail address as
 * Strings, each null until its setter runs and stored without checks. Unlike OrdersAllBean, it is
 * not Serializable, and OrdersAllBean's own plan field is a String rather than this type.
 */
package com.zalneno.gcs.service.bean.orders;

public class Plan {
    private String region;
    private String serviceTime;
    private String requirement;
    private String supplement;
    /**
     * devices is a single String, not a list, so any splitting into separate items is left to
     * callers.
     */
    private String devices;
    private String detailAddress;
    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public String getSupplement() {
        return supplement;
    }

    public void setSupplement(String supplement) {
        this.supplement = supplement;
    }

    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
