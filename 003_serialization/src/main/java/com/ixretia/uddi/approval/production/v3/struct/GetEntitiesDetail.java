package com.ixretia.uddi.approval.production.v3.struct;

import java.io.Serializable;

import org.ixretia.uddi.client.base.UDDIObject;

/**
 * The getEntitiesDetail request of the approval production API (written by GetEntitiesDetailSerializer).
 */
public class GetEntitiesDetail extends UDDIObject implements Cloneable, Serializable {

    protected String requestorName;

    public GetEntitiesDetail() {
    }

    public String getRequestorName() {
        return requestorName;
    }

    public void setRequestorName(String requestorName) {
        this.requestorName = requestorName;
    }
}
