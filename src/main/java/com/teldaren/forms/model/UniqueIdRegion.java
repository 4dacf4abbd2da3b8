package com.teldaren.forms.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A region whose value is a unique ID requested from outside the form.
 */
public final class UniqueIdRegion extends AutoValueField {
	/**
	 * Whether a unique-ID request has been triggered.
	 */
	private boolean triggered;

	/**
	 * Records an error message.
	 */
	private String errorMessage;

	/**
	 * Creates an instance of this class.
	 */
	public UniqueIdRegion() {
		super(RegionType.UNIQUE_ID);
	}

	@Override
	protected final void onRegionMoved(int fromPageIndex, int toPageIndex) {
		// Only the region-changed triggers use a trigger region, so only then is its page
		// reference remapped.
		if (this.getUniqueIdTrigger() == UniqueIdTrigger.REGION_CHANGED
			|| this.getUniqueIdTrigger() == UniqueIdTrigger.REGION_CHANGED_ONCE)
			this.setUniqueIdTriggerRegion(PageRefs.renumber(this.getUniqueIdTriggerRegion(), fromPageIndex, toPageIndex));

		// Also update the queue name:
		String queue = this.getUniqueIdQueue();
		// The queue name may embed "{PageN@" references, which are rewritten case-insensitively. A
		// null queue stays null.
		this.setUniqueIdQueue(queue == null ? null
			: StringUtil.replaceIgnoreCase(queue, "{Page" + fromPageIndex + "@", "{Page" + toPageIndex + "@"));
	}

	@Override public final void readState(ValueReader reader) throws DataException, IOException {
		super.readState(reader);

		// Missing entries read back as not triggered and with no error.
		this.triggered = reader.readBooleanOrDefault("UniqueIdTriggered", false);
		this.errorMessage = reader.readStringOrDefault("UniqueIdErrorMessage", null);
	}

	@Override protected final void writeState(ValueWriter writer) throws DataException, IOException {
		super.writeState(writer);

		writer.writeBoolean("UniqueIdTriggered", this.triggered);
		// A null or empty error is not written, so it reads back as null.
		if (this.errorMessage != null && this.errorMessage.length() > 0)
			writer.writeString("UniqueIdErrorMessage", this.errorMessage);
	}

	@Override public final boolean isOnPage(int page) {
		// The region counts as on a page if its trigger region or its queue name refers to that
		// page.
		if (this.getUniqueIdTrigger() == UniqueIdTrigger.REGION_CHANGED
			|| this.getUniqueIdTrigger() == UniqueIdTrigger.REGION_CHANGED_ONCE)
			if (PageRefs.isOnPage(this.getUniqueIdTriggerRegion(), page))
				return true;

		String queue = this.getUniqueIdQueue();
		if (queue != null)
			if (StringUtil.containsIgnoreCase(queue, "{Page" + page + "@"))
				return true;

		return false;
	}

	/**
	 * Registers an unique-ID field.
	 */
	public final void register() {
		// Clears any earlier failure before a new request. Field references in the queue name are
		// resolved before registering.
		this.errorMessage = null;
		String id = this.getForm().resolveFieldReferences(this.getUniqueIdQueue());
		this.getForm().getHost().requestUniqueId(id, this);
		this.getForm().dispatchDataChangedEvent(new ElementSelectEvent(this.getForm(), this));
	}

	@Override public final List getDependencies() {
		List list = new ArrayList();

		if (this.getUniqueIdTrigger() == UniqueIdTrigger.REGION_CHANGED
			|| this.getUniqueIdTrigger() == UniqueIdTrigger.REGION_CHANGED_ONCE)
			list.add(this.getUniqueIdTriggerRegion());

		// A queue name wholly inside braces is a field reference, and the dependency is the text
		// between them: "{Total}" gives "Total".
		boolean fieldRef = this.getUniqueIdQueue() != null && this.getUniqueIdQueue().startsWith("{") && this.getUniqueIdQueue().endsWith("}");
		if (fieldRef)
			list.add(this.getUniqueIdQueue().substring(1, this.getUniqueIdQueue().length() - 1));

		return Collections.unmodifiableList(list);
	}

	@Override protected final void onDependencyChanged(int flag) {
		super.onDependencyChanged(flag);

		// REGION_CHANGED fires every time; REGION_CHANGED_ONCE fires only until the triggered flag
		// is set.
		if (flag == RegionFlags.FLAG_TWO) {
			if (this.getUniqueIdTrigger() == UniqueIdTrigger.REGION_CHANGED
				|| (this.getUniqueIdTrigger() == UniqueIdTrigger.REGION_CHANGED_ONCE && !this.triggered))
				this.markTriggered();
		}
	}

	@Override protected final void onReset() {
		super.onReset();

		// FORM_STARTED fires again on every reset.
		if (this.getUniqueIdTrigger() == UniqueIdTrigger.FORM_STARTED)
			this.markTriggered();
	}

	/**
	 * Marks the region as being triggered.
	 */
	private void markTriggered() {
		this.triggered = true;
		this.register();
	}

	@Override protected final void onActivated() {
		super.onActivated();

		// Report a triggered request that has not produced a value or an error:
		if (this.triggered && !this.isComplete() && (this.errorMessage == null || this.errorMessage.length() == 0))
			this.setError(Messages.getMessage("UniqueIdRegion.requestNotCompleted"));
	}

	@Override protected final void onDeactivated() {
		super.onDeactivated();

		// If we're to be triggered on sending, mark as such:
		if (this.getUniqueIdTrigger() == UniqueIdTrigger.FORM_SENDING && !this.isComplete())
			this.markTriggered();
	}

	/**
	 * Notifies the region that a response error has occurred.
	 * @param message The error message to display.
	 */
	public final void setError(String message) {
		// The stored message includes the failure prefix, so onActivated sees it as non-empty.
		message = Messages.getMessage("UniqueIdRegion.requestFailed") + " " + message;
		this.errorMessage = message;

		this.getForm().dispatchDataChangedEvent(new ElementSelectEvent(this.getForm(), this));
		this.getForm().dispatchMessageEvent(new MessageEvent(this.getForm(), this,
			MessageLevel.ERROR,
			message));
	}

	/**
	 * Returns the current error message, or {@code null} if there is none.
	 */
	public final String notifyPageChanged() {
		return this.errorMessage;
	}

	/**
	 * Sets the unique ID as the region's value.
	 * @param uniqueId The unique ID.
	 */
	public final void setValue(String uniqueId) {
		// Set the value:
		this.errorMessage = null;
		// The earlier error is cleared, so a value replaces a previous failure.
		this.setValue(FormValue.ofText(uniqueId));
	}
}
