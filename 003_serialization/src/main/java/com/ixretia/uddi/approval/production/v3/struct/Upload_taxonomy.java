package com.ixretia.uddi.approval.production.v3.struct;

import java.io.Serializable;

import org.ixretia.uddi.client.base.UDDIObject;

/**
 * The upload_taxonomy request of the approval production API (written by Upload_taxonomySerializer).
 */
public class Upload_taxonomy extends UDDIObject implements Cloneable, Serializable {

    protected String requestorName;

    public Upload_taxonomy() {
    }

    public String getRequestorName() {
        return requestorName;
    }

    public void setRequestorName(String requestorName) {
        this.requestorName = requestorName;
    }
}
