package com.teldaren.forms.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The payment details a ProcessPayment action collects from the form and hands to the host. Any
 * field may be null.
 */
public final class PaymentRequest implements Serializable {
    public BigDecimal amount;
    public BigDecimal tax;
    public BigDecimal shipping;
    public BigDecimal duty;
    public BigDecimal tip;
    public String currency;
    public String invoiceNumber;
    public String description;
    public String poNumber;
    public String orderId;
    public String customerId;
    public String shipFromZip;
    public String productSku;
    public String productName;
    public String billingFirstName;
    public String billingLastName;
    public String billingAddressLine1;
    public String billingAddressLine2;
    public String billingCity;
    public String billingState;
    public String billingPostalCode;
    public String billingCountry;
    public String memo;
    public String terminalId;
    public String merchantNote;
}
