/*
 * Holds the user's complaint list, with one BodyBean per complaint and the work order it concerns.
 */
package com.zalneno.gcs.service.bean.minel;

import java.util.List;

/**
 * 维权列表 (server/rightsList): rightsStatus 进行中 or 已结束.
 */
public class MysafeguardBean {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    /**
     * Keeps both rightsId and ticketId, so a row can refer to the complaint record and to its
     * order separately. Every value, waitingTime included, is a string.
     */
    public static class BodyBean {
        private String rightsId;
        private String ticketId;
        private String ticketNo;
        private String rightsStatus;
        private String serviceName;
        private String waitingTime;

        public String getRightsId() {
            return rightsId;
        }

        public String getTicketId() {
            return ticketId;
        }

        public String getTicketNo() {
            return ticketNo;
        }

        public String getRightsStatus() {
            return rightsStatus;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getWaitingTime() {
            return waitingTime;
        }
    }
}
