package com.zalneno.gcs.service.bean.orders;

import java.io.Serializable;

/**
 * 工单状态记录: condition "2" failed, "1" done, anything else not reached yet.
 */
public class StatusRecord implements Serializable {
    private String operationDate;
    private String condition;

    public String getOperationDate() {
        return operationDate;
    }

    public String getCondition() {
        return condition;
    }
}
