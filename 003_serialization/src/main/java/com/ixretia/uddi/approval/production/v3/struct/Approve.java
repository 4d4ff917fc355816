/*
 * Holds the two values of an approve request, the entities detail and the requestor name, and
 * compares them by value. A new instance starts with both null. Once set, the detail is never
 * null, because its setter refuses null; the name may stay null.
 */
package com.ixretia.uddi.approval.production.v3.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.approval.v3.struct.ApprovalEntitiesDetail;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * The approve request of the approval production API (written by ApproveSerializer).
 */
public class Approve extends UDDIObject implements Cloneable, Serializable {

    protected ApprovalEntitiesDetail approvalEntitiesDetail;
    protected String requestorName;

    public Approve() {
    }

    public ApprovalEntitiesDetail getApprovalEntitiesDetail() {
        return approvalEntitiesDetail;
    }

    public void setApprovalEntitiesDetail(ApprovalEntitiesDetail approvalEntitiesDetail) throws InvalidParameterException {
        // A null is refused before the field is assigned, so a failed call keeps the earlier
        // detail and reports E_MISSING_REQUIRED_ELEMENT.
        if (approvalEntitiesDetail == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "Approve.approvalEntitiesDetail"));

        this.approvalEntitiesDetail = approvalEntitiesDetail;
    }

    public String getRequestorName() {
        return requestorName;
    }

    public void setRequestorName(String requestorName) {
        this.requestorName = requestorName;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Approve))
            return false;
        Approve instance = (Approve) obj;

        // Null-safe comparison: two nulls count as equal, a null on only one side as different.
        if ((this.approvalEntitiesDetail != null) ? (!this.approvalEntitiesDetail.equals(instance.approvalEntitiesDetail)) : (instance.approvalEntitiesDetail != null))
            return false;
        if ((this.requestorName != null) ? (!this.requestorName.equals(instance.requestorName)) : (instance.requestorName != null))
            return false;

        return true;
    }

    public int hashCode() {
        // Starts from the base value 17. With both fields null the result is 29 * (29 * 17) =
        // 14297, and equal objects hash alike because the same two fields feed both methods.
        int result = super.hashCode();
        result = 29 * result + (this.approvalEntitiesDetail != null ? this.approvalEntitiesDetail.hashCode() : 0);
        result = 29 * result + (this.requestorName != null ? this.requestorName.hashCode() : 0);
        return result;
    }
}
