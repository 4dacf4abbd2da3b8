package com.teldaren.app.common;

import java.util.List;
import java.util.UUID;

/**
 * Result of GetAvailableRecipientsTask. When error is non-null the lists may be unset.
 */
public final class RecipientsResult {
    public Exception error;
    public List<Recipient> recipients;
    public List<UUID> ccRecipients;
    public List<AddressBookContact> bccRecipients;
}
