/*
 * Holds one complaint's details in body: the order it concerns, the stated reason and the photo
 * list.
 */
package com.zalneno.gcs.service.bean.minel;

import java.util.List;

/**
 * 维权详情 (server/rightsDetails).
 */
public class RightDetailBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String ticketId;
        private String ticketNo;
        private String serviceName;
        private String reason;
        /**
         * One string reference per picture, in the order the reply lists them.
         */
        private List<String> rightPhotoList;

        public String getTicketId() {
            return ticketId;
        }

        public String getTicketNo() {
            return ticketNo;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getReason() {
            return reason;
        }

        public List<String> getRightPhotoList() {
            return rightPhotoList;
        }
    }
}
