/*
 * Carries the requestor name and tModel key of a download_taxonomy request, and neither setter
 * checks its value, so both may be null. Neither this class nor UDDIObject overrides equals, so
 * two instances are equal only when they are the same object.
 */
package com.ixretia.uddi.approval.production.v3.struct;

import java.io.Serializable;

import org.ixretia.uddi.client.base.UDDIObject;

/**
 * The download_taxonomy request of the approval production API (written by Download_taxonomySerializer).
 */
public class Download_taxonomy extends UDDIObject implements Cloneable, Serializable {

    protected String requestorName;
    protected String tModelKey;

    public Download_taxonomy() {
    }

    public String getRequestorName() {
        return requestorName;
    }

    public void setRequestorName(String requestorName) {
        this.requestorName = requestorName;
    }

    public String getTModelKey() {
        return tModelKey;
    }

    public void setTModelKey(String tModelKey) {
        this.tModelKey = tModelKey;
    }
}
