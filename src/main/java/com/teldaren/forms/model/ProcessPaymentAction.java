/*
 * Form action that collects payment details from named regions, hands them to the host as a
 * PaymentRequest, and records the outcome back on the form. execute first requires the auth code
 * region to be an unlocked label, then resolves every configured region name through PageRefs,
 * parsing the four money fields into BigDecimal values. applyResult, on success, locks the order
 * regions and writes the returned strings into the four result regions, locking each scalar one; a
 * locked auth code region is what execute reports as already processed. copyFrom, readFields and
 * writeFields carry the same twenty-five region names.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

public final class ProcessPaymentAction extends Action {
	/**
	 * Each holds the name of a region whose value feeds the payment request, or null when the
	 * saved action has no such key.
	 */
	private String amountRegion;
	private String taxRegion;
	private String shippingRegion;
	private String dutyRegion;
	private String currencyRegion;
	private String invoiceNumberRegion;
	private String descriptionRegion;
	private String poNumberRegion;
	private String orderIdRegion;
	private String customerIdRegion;
	private String shipFromZipRegion;
	private String productSkuRegion;
	private String productNameRegion;
	private String billingFirstNameRegion;
	private String billingLastNameRegion;
	private String billingAddressLine1Region;
	private String billingAddressLine2Region;
	private String billingCityRegion;
	private String billingStateRegion;
	private String billingPostalCodeRegion;
	private String billingCountryRegion;
	/**
	 * Names of the result regions that applyResult fills from the payment outcome.
	 */
	private String authCodeRegion;
	private String processorTransactionIdRegion;
	private String cardLast4DigitsRegion;
	private String cardTypeRegion;
	
	public ProcessPaymentAction() {
		super("ProcessPayment");
	}

	/**
	 * Resolves the region reference to text and parses it as a BigDecimal using the default
	 * locale's number symbols; an empty or unresolved value, or text with no leading number,
	 * yields null. DecimalFormat parses only the leading number, so with a comma grouping
	 * separator "1,234.50 USD" gives 1234.50.
	 */
	private static BigDecimal parseAmount(String regionId, Form form) {
		String value = PageRefs.resolve(regionId, form);
		if (value != null && value.length() > 0) {
			DecimalFormat format = new DecimalFormat();
			format.setParseBigDecimal(true);
			try {
				return (BigDecimal) format.parse(value);
			} catch (ParseException ex) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Returns quietly when the name is null or empty or matches no field, so an unconfigured
	 * region is simply left alone.
	 */
	private static void lockRegion(Form form, String regionId) {
		if (regionId == null || regionId.length() <= 0) return;
		Region2 region = form.getFieldByName(regionId);
		if (region != null) {
			region.lock();
		}
	}
	
	/**
	 * Only scalar regions receive the value, and each one written is then locked, as applyResult
	 * does for the order regions.
	 */
	private static void setRegionValue(Form form, String regionId, String value) {
		if (regionId == null || regionId.length() <= 0) return;
		Region2 region = form.getFieldByName(regionId);
		if (region != null && region instanceof ScalarRegion) {
			ScalarRegion scalarRegion = (ScalarRegion) region;
			scalarRegion.setValue(FormValue.ofText(value));
			scalarRegion.lock();
		}
	}

	/**
	 * Acts only when settings.version equals SUCCESS; otherwise the form is left unchanged. On
	 * success it locks the thirteen order regions, leaving the billing regions as they are, and
	 * then writes subtitle, title, source and notes into the auth code, processor transaction id,
	 * card last-four and card type regions respectively.
	 */
	public final void applyResult(Form form, AppSettings settings) {
		
		if (settings.version == FormEventType2.SUCCESS) { // payment success
			lockRegion(form, amountRegion);
			lockRegion(form, taxRegion);
			lockRegion(form, shippingRegion);
			lockRegion(form, dutyRegion);
			lockRegion(form, currencyRegion);
			lockRegion(form, invoiceNumberRegion);
			lockRegion(form, descriptionRegion);
			lockRegion(form, poNumberRegion);
			lockRegion(form, orderIdRegion);
			lockRegion(form, customerIdRegion);
			lockRegion(form, shipFromZipRegion);
			lockRegion(form, productSkuRegion);
			lockRegion(form, productNameRegion);
			
			setRegionValue(form, authCodeRegion, settings.subtitle);
			setRegionValue(form, processorTransactionIdRegion, settings.title);
			setRegionValue(form, cardLast4DigitsRegion, settings.source);
			setRegionValue(form, cardTypeRegion, settings.notes);
		}
	}
	
	/**
	 * Stops with an error message unless the auth code region exists, is a label and is unlocked,
	 * since the lock setRegionValue places after a successful payment marks it as already
	 * processed; otherwise the request goes to the host with the current view's index.
	 */
	@Override
	public final void execute(ActionContext context) {
		Form form = context.getContext();
		Region2 authCodeRegion = form.getFieldByName(this.authCodeRegion);
		if (authCodeRegion == null || authCodeRegion.getType() != RegionType.LABEL) {
			form.dispatchMessageEvent(new MessageEvent(null, MessageLevel.ERROR,
					Messages.getMessage("ProcessPayment.authCodeRegionRequried")));
			return;
		}
		if (authCodeRegion.isLocked()) {
			form.dispatchMessageEvent(new MessageEvent(null, MessageLevel.ERROR,
					Messages.getMessage("ProcessPayment.paymentAlreadyProcessed")));
			return;
		}
		
		PaymentRequest request = new PaymentRequest();
		// Money fields that are missing or unparsable stay null in the request rather than failing
		// the action.
		request.amount = parseAmount(amountRegion, form);
		request.tax = parseAmount(taxRegion, form);
		request.shipping = parseAmount(shippingRegion, form);
		request.duty = parseAmount(dutyRegion, form);
		// Text fields are passed on exactly as PageRefs resolves them.
		request.currency = PageRefs.resolve(currencyRegion, form);
		request.invoiceNumber = PageRefs.resolve(invoiceNumberRegion, form);
		request.description = PageRefs.resolve(descriptionRegion, form);
		request.poNumber = PageRefs.resolve(poNumberRegion, form);
		request.orderId = PageRefs.resolve(orderIdRegion, form);
		request.customerId = PageRefs.resolve(customerIdRegion, form);
		request.shipFromZip = PageRefs.resolve(shipFromZipRegion, form);
		request.productSku = PageRefs.resolve(productSkuRegion, form);
		request.productName = PageRefs.resolve(productNameRegion, form);
		request.billingFirstName = PageRefs.resolve(billingFirstNameRegion, form);
		request.billingLastName = PageRefs.resolve(billingLastNameRegion, form);
		request.billingAddressLine1 = PageRefs.resolve(billingAddressLine1Region, form);
		request.billingAddressLine2 = PageRefs.resolve(billingAddressLine2Region, form);
		request.billingCity = PageRefs.resolve(billingCityRegion, form);
		request.billingState = PageRefs.resolve(billingStateRegion, form);
		request.billingPostalCode = PageRefs.resolve(billingPostalCodeRegion, form);
		request.billingCountry = PageRefs.resolve(billingCountryRegion, form);
		context.getHost().processPayment(request, context.getView().getIndex());
	}
	/**
	 * Rejects any other action type with IllegalArgumentException, then copies the base fields and
	 * all twenty-five region names.
	 */
	@Override
	protected final void copyFrom(Action action) {
		if (!(action instanceof ProcessPaymentAction)) {
			throw new IllegalArgumentException("Can only copy from an instance of the same type.");
		}
		super.copyFrom(action);
		ProcessPaymentAction other = (ProcessPaymentAction) action;
		this.amountRegion = other.amountRegion;
		this.taxRegion = other.taxRegion;
		this.shippingRegion = other.shippingRegion;
		this.dutyRegion = other.dutyRegion;
		this.currencyRegion = other.currencyRegion;
		this.invoiceNumberRegion = other.invoiceNumberRegion;
		this.descriptionRegion = other.descriptionRegion;
		this.poNumberRegion = other.poNumberRegion;
		this.orderIdRegion = other.orderIdRegion;
		this.customerIdRegion = other.customerIdRegion;
		this.shipFromZipRegion = other.shipFromZipRegion;
		this.productSkuRegion = other.productSkuRegion;
		this.productNameRegion = other.productNameRegion;
		this.billingFirstNameRegion = other.billingFirstNameRegion;
		this.billingLastNameRegion = other.billingLastNameRegion;
		this.billingAddressLine1Region = other.billingAddressLine1Region;
		this.billingAddressLine2Region = other.billingAddressLine2Region;
		this.billingCityRegion = other.billingCityRegion;
		this.billingStateRegion = other.billingStateRegion;
		this.billingPostalCodeRegion = other.billingPostalCodeRegion;
		this.billingCountryRegion = other.billingCountryRegion;
		
		this.authCodeRegion = other.authCodeRegion;
		this.processorTransactionIdRegion = other.processorTransactionIdRegion;
		this.cardLast4DigitsRegion = other.cardLast4DigitsRegion;
		this.cardTypeRegion = other.cardTypeRegion;
	}

	/**
	 * A key absent from the saved block leaves its name null; the key spellings must match
	 * writeFields exactly, including the upper-case ID and PO.
	 */
	@Override
	protected final void readFields(ValueReader reader) throws DataException, IOException {
		super.readFields(reader);
		this.amountRegion = reader.readStringOrDefault("AmountRegion", null);
		this.taxRegion = reader.readStringOrDefault("TaxRegion", null);
		this.shippingRegion = reader.readStringOrDefault("ShippingRegion", null);
		this.dutyRegion = reader.readStringOrDefault("DutyRegion", null);
		this.currencyRegion = reader.readStringOrDefault("CurrencyRegion", null);
		this.invoiceNumberRegion = reader.readStringOrDefault("InvoiceNumberRegion", null);
		this.descriptionRegion = reader.readStringOrDefault("DescriptionRegion", null);
		this.poNumberRegion = reader.readStringOrDefault("PONumberRegion", null);
		this.orderIdRegion = reader.readStringOrDefault("OrderIDRegion", null);
		this.customerIdRegion = reader.readStringOrDefault("CustomerIDRegion", null);
		this.shipFromZipRegion = reader.readStringOrDefault("ShipFromZipRegion", null);
		this.productSkuRegion = reader.readStringOrDefault("ProductSkuRegion", null);
		this.productNameRegion = reader.readStringOrDefault("ProductNameRegion", null);
		this.billingFirstNameRegion = reader.readStringOrDefault("BillingFirstNameRegion", null);
		this.billingLastNameRegion = reader.readStringOrDefault("BillingLastNameRegion", null);
		this.billingAddressLine1Region = reader.readStringOrDefault("BillingAddressLine1Region", null);
		this.billingAddressLine2Region = reader.readStringOrDefault("BillingAddressLine2Region", null);
		this.billingCityRegion = reader.readStringOrDefault("BillingCityRegion", null);
		this.billingStateRegion = reader.readStringOrDefault("BillingStateRegion", null);
		this.billingPostalCodeRegion = reader.readStringOrDefault("BillingPostalCodeRegion", null);
		this.billingCountryRegion = reader.readStringOrDefault("BillingCountryRegion", null);
		
		this.authCodeRegion = reader.readStringOrDefault("AuthCodeRegion", null);
		this.processorTransactionIdRegion = reader.readStringOrDefault("ProcessorTransactionIdRegion", null);
		this.cardLast4DigitsRegion = reader.readStringOrDefault("CardLast4DigitsRegion", null);
		this.cardTypeRegion = reader.readStringOrDefault("CardTypeRegion", null);
	}

	/**
	 * Writes each name with writeStringIfPresent under the same keys readFields reads.
	 */
	@Override
	protected final void writeFields(ValueWriter writer) throws DataException, IOException {
		super.writeFields(writer);
		writer.writeStringIfPresent("AmountRegion", amountRegion);
		writer.writeStringIfPresent("TaxRegion", taxRegion);
		writer.writeStringIfPresent("ShippingRegion", shippingRegion);
		writer.writeStringIfPresent("DutyRegion", dutyRegion);
		writer.writeStringIfPresent("CurrencyRegion", currencyRegion);
		writer.writeStringIfPresent("InvoiceNumberRegion", invoiceNumberRegion);
		writer.writeStringIfPresent("DescriptionRegion", descriptionRegion);
		writer.writeStringIfPresent("PONumberRegion", poNumberRegion);
		writer.writeStringIfPresent("OrderIDRegion", orderIdRegion);
		writer.writeStringIfPresent("CustomerIDRegion", customerIdRegion);
		writer.writeStringIfPresent("ShipFromZipRegion", shipFromZipRegion);
		writer.writeStringIfPresent("ProductSkuRegion", productSkuRegion);
		writer.writeStringIfPresent("ProductNameRegion", productNameRegion);
		writer.writeStringIfPresent("BillingFirstNameRegion", billingFirstNameRegion);
		writer.writeStringIfPresent("BillingLastNameRegion", billingLastNameRegion);
		writer.writeStringIfPresent("BillingAddressLine1Region", billingAddressLine1Region);
		writer.writeStringIfPresent("BillingAddressLine2Region", billingAddressLine2Region);
		writer.writeStringIfPresent("BillingCityRegion", billingCityRegion);
		writer.writeStringIfPresent("BillingStateRegion", billingStateRegion);
		writer.writeStringIfPresent("BillingPostalCodeRegion", billingPostalCodeRegion);
		writer.writeStringIfPresent("BillingCountryRegion", billingCountryRegion);
		
		writer.writeStringIfPresent("AuthCodeRegion", authCodeRegion);
		writer.writeStringIfPresent("ProcessorTransactionIdRegion", processorTransactionIdRegion);
		writer.writeStringIfPresent("CardLast4DigitsRegion", this.cardLast4DigitsRegion);
		writer.writeStringIfPresent("CardTypeRegion", cardTypeRegion);
	}
}
