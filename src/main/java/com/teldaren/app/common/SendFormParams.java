/*
 * Input bundle for sending a draft: which draft, file and display names, ContactKey recipients,
 * form ids, resend details and the sender's session.
 */
package com.teldaren.app.common;

import com.teldaren.forms.model.RegionAction;

import java.util.List;
import java.util.UUID;

public final class SendFormParams {
    public UUID draftId;
    public String fileName;
    public String subject;
    public List recipients;
    public boolean templateAltered;
    public UUID formDataId, formTemplateId;
    public RegionAction resendMode;
    public UUID resendOfFormDataId;
    public UserSession session;
}
