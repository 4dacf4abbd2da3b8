package com.teldaren.app.common;

import java.util.UUID;

/**
 * Input for GetAvailableRecipientsTask: the form template, the user's session and the project.
 */
public final class RecipientQuery {
    public UUID formId;
    public UserSession form;
    public UUID pageId;
}
