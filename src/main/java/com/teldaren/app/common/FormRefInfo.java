package com.teldaren.app.common;

/**
 * Holds a form's reference number, workflow status and claimability.
 */
public final class FormRefInfo {

    /**
     * The form's reference number
     */
    public int refNum;
    /**
     * The form's workflow status, if any
     */
    public Integer workflowStatus;
    /**
     * Whether this form is claimable
     */
    public boolean isClaimable;

    /**
     * Default constructor
     */
    public FormRefInfo() {}

    /**
     * Initializes all properties.
     */
    public FormRefInfo(int refNum, Integer workflowStatus, boolean isClaimable) {
        // Values are stored as given, and workflowStatus may be null.
        this.refNum = refNum;
        this.workflowStatus = workflowStatus;
        this.isClaimable = isClaimable;
    }
}
