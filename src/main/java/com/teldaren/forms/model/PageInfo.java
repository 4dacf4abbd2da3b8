package com.teldaren.forms.model;

import java.io.IOException;
import java.util.Iterator;

/**
 * Class describing the properties of a page. Stored in the page layout.
 */
public final class PageInfo {
	private IntPair pageSize;
	private boolean visible;
	private boolean recipientVisible;
	private String backgroundFileName;
	private ImageFormat backgroundType;
	private int backgroundRotation;

	/**
	 * Creates a new instance of the page information.
	 */
	public PageInfo() {
		// A new page starts hidden, both visible flags false, with no background file name.
		pageSize = IntPair.EMPTY;
		backgroundType = ImageFormat.IMAGE;
	}

	/**
	 * Creates an instance of the page information that is a copy of another instance.
	 * 
	 * @param info Page information object to copy from.
	 */
	public PageInfo(PageInfo info) {
		pageSize = info.pageSize;
		visible = info.visible;
		recipientVisible = info.recipientVisible;
		backgroundFileName = info.backgroundFileName;
		backgroundType = info.backgroundType;
		backgroundRotation = info.backgroundRotation;
	}

	/**
	 * Reads a page from a form element.
	 * 
	 * @param reader Reader object.
	 * @param form The form into which the page will be read.
	 * @param layout Form layout to populate.
	 */
	public static void readPage(ValueReader reader, Form form, FormLayout layout)
		throws DataException, IOException {
		reader.beginBlock("Page");
		// The page number is stored as an attribute. A non-numeric value throws
		// NumberFormatException.
		int userPageNumber = Integer.parseInt(reader.getRaw("UserPageNumber"));
		FormPage page = form.getPageByUserNumber(userPageNumber);
		// Pages not present in the form are read into a page the form does not hold, so the
		// whole block is consumed and nothing of it reaches the form's pages.
		if (page == null) {
			page = new FormPage();
		}
		PageInfo info = new PageInfo();
		info.pageSize = IntPair.parse(reader.readString("PageSize"));
		info.visible = reader.readBoolean("Visible");
		// When the key is absent, recipients see the page exactly when it is visible.
		info.recipientVisible = reader.readBooleanOrDefault("RecipientVisible", info.visible);
		// The presence of BackgroundFileName decides whether all three background keys are read.
		// writePage always writes all three together.
		if (reader.hasKey("BackgroundFileName")) {
			// Background properties were stored, load them.
			info.backgroundFileName = reader.readString("BackgroundFileName");
			info.backgroundType = (ImageFormat)reader.readEnum("BackgroundFileType", ImageFormat.class);
			info.backgroundRotation = reader.readInt("BackgroundRotation");
		}
		else {
			// No stored background properties, derive the filename from the page number.
			info.backgroundFileName = "background" + page.getUserPageNumber();
			info.backgroundType = ImageFormat.IMAGE;
			info.backgroundRotation = 0;
		}

		// The page info is registered before its regions and controls are read. Regions come
		// before controls, which is the order writePage uses.
		layout.setElement(page, info);
		while (reader.hasKey("Region")) {
			FormRegion.read(reader, page, layout);
		}
		while (reader.hasKey("PageControl")) {
			PageControl control = PageControl.readControl(reader);
			layout.addEntry(page, control);
		}
		reader.endBlock("Page");
	}

	/**
	 * Gets the size of the page.
	 */
	public final IntPair getPageSize() {
		return pageSize;
	}

	/**
	 * Writes a page to a form element.
	 * 
	 * @param writer Writer object.
	 * @param layout Form layout providing controls for this page.
	 * @param page The page to write.
	 */
	public final void writePage(ValueWriter writer, FormLayout layout, FormPage page)
		throws DataException, IOException {
		writer.beginBlock("Page");
		writer.writeAttribute("UserPageNumber", Integer.toString(page.getUserPageNumber()));
		// The size is written as "width;height", for example "612;792", the form read back with
		// IntPair.parse.
		writer.writeString("PageSize", String.format("%d;%d", pageSize.width, pageSize.height));
		writer.writeBoolean("Visible", visible);
		writer.writeBoolean("RecipientVisible", recipientVisible);
		writer.writeString("BackgroundFileName", backgroundFileName);
		writer.writeCoded("BackgroundFileType", backgroundType);
		writer.writeInt("BackgroundRotation", backgroundRotation);
		for (Iterator i = page.getRegions().iterator(); i.hasNext();) {
			Region2 field = (Region2)i.next();
			FormRegion control = layout.getControl(field);
			// Regions without a layout control are not written.
			if (control != null) {
				control.write(writer, field);
			}
		}
		for (Iterator i = layout.getEntries(page).iterator(); i.hasNext();) {
			PageControl control = (PageControl)i.next();
			control.writeControl(writer);
		}
		writer.endBlock();
	}

	/**
	 * Sets a value indicating if the page should be visible.
	 * 
	 * @param value True to display the page, false to hide it.
	 */
	public final void setVisible(boolean value) {
		visible = value;
	}

	/**
	 * Sets a value indicating if the page should be visible to the recipient of the form.
	 * 
	 * @param value True to display the page, false to hide it.
	 */
	public final void setRecipientVisible(boolean value) {
		recipientVisible = value;
	}

	/**
	 * Gets a value indicating if the page should be visible.
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Gets a value indicating if the page should be visible to the recipient of the form.
	 */
	public final boolean isRecipientVisible() {
		return recipientVisible;
	}

	/**
	 * Gets the file name of the background for the page.
	 */
	public final String getBackgroundFileName() {
		return backgroundFileName;
	}

	/**
	 * Gets the file format of the background for the page.
	 */
	public final ImageFormat getBackgroundFileType() {
		return backgroundType;
	}

	/**
	 * Gets the rotation of the background.
	 */
	public final int getBackgroundRotation() {
		return backgroundRotation;
	}
}
