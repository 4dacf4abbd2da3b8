package com.teldaren.app.common;

import java.util.UUID;

/**
 * Plain holder for a resource's fields. The arrays start empty and the enum fields start at Empty
 * and High, so none of them is null before being filled in.
 */
public final class ResourceDetails {

	public ResourceDetails() {
		this.attachments = new Recipient2[0];
		this.fields = new Route[0];
		this.options = new LogEntry[0];
		this.status = CargoType.Empty;
		this.priority = Priority.High;
		this.level = UploadPriority.High;
	}
	
	/**
	 * The boxed sequence and all keys stay null until assigned.
	 */
	public Integer sequence;
	public UploadPriority level;
	public Priority priority;
	public CargoType status;
	public String statusText;
	public String resourceType;
	public LogEntry[] options;
	public Route[] fields;
	public Recipient2[] attachments;
	public String resourceName;
	public UUID parentKey;
	public UUID resourceKey;
	public UUID documentKey;
	public UUID formKey;
	public UUID workflowKey;
	public UUID assigneeKey;
	public UUID creatorKey;
	public UUID ownerKey;
	public UUID projectKey;
	
}
