package com.teldaren.app.common;

import java.util.UUID;

/**
 * Plain holder for an envelope's details. The arrays start empty and the enum fields start at Empty
 * and High, so none of them is null before being filled in.
 */
public final class ResourceDetails {

	public ResourceDetails() {
		this.recipients = new Recipient2[0];
		this.routes = new Route[0];
		this.logs = new LogEntry[0];
		this.cargoContentType = CargoType.Empty;
		this.deliveryPriority = Priority.High;
		this.securityLevel = UploadPriority.High;
	}
	
	/**
	 * The boxed company id and all keys stay null until assigned.
	 */
	public Integer companyId;
	public UploadPriority securityLevel;
	public Priority deliveryPriority;
	public CargoType cargoContentType;
	public String resendMode;
	public String cargoDocumentName;
	public LogEntry[] logs;
	public Route[] routes;
	public Recipient2[] recipients;
	public String cargoName;
	public UUID tabletId;
	public UUID fromId;
	public UUID smartFillResourceId;
	public UUID templateId;
	public UUID dataId;
	public UUID preFillResourceId;
	public UUID resendOfFormDataId;
	public UUID cargoId;
	public UUID projectKey;
	
}
