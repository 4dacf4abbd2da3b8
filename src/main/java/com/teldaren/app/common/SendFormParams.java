package com.teldaren.app.common;

import com.teldaren.forms.model.RegionAction;

import java.util.List;
import java.util.UUID;

/**
 * Input for SendFormTask. Each recipients entry is a ContactKey of kind 1, 2 or 3.
 */
public final class SendFormParams {
    public UUID draftId;
    public String fileName;
    public String subject;
    public List recipients;
    public boolean allowEdit;
    public UUID parentId, ownerId;
    public RegionAction signatureType;
    public UUID existingDraftId;
    public UserSession formData;
}
