/*
 * Holds the layout and display settings of one form region, such as its rectangle, font,
 * alignment, check and photo display, tab order and formatting options. read builds an instance
 * from a "Region" block and registers it with the layout against the page region of the same name.
 * write emits the same keys in the same order, with the name as an attribute. getDisplayRectangle
 * combines the stored rectangle with the display offset, and getFontStyles parses the stored style
 * text on each call.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.util.EnumSet;

public final class FormRegion {
	private Rectangle2 rectangle;
	private String font;
	private String fontStyle;
	private int fontSize;
	private Color2 fontColor;
	private Proximity alignment;
	private Proximity lineAlignment;
	/**
	 * Added part by part to rectangle in getDisplayRectangle; the no-argument constructor leaves
	 * it null, as it does font, fontStyle, checkedResource and the other string settings.
	 */
	private DisplayOffset displayOffset;
	private String checkedResource;
	private CheckStyle checkDisplayType;
	private boolean resizePhotos;
	private boolean maintainPhotoAspect;
	private boolean drawLabelValue;
	private ReadOnlyStyle overflowValueDisplay;
	private boolean popup;
	private int tabIndex;
	private String gpsFormatString;
	private DataType scalarFormatType;
	private String scalarFormatProperties;
	private EnableMode penPageEditMode;
	private boolean showDatasourceSearchField;

	
	/**
	 * Sets the enum and value-object fields to their defaults; the remaining fields keep Java's
	 * defaults of null, zero and false.
	 */
	public FormRegion() {
		rectangle = Rectangle2.EMPTY;
		fontColor = Color2.DEFAULT;
		alignment = Proximity.NEAR;
		lineAlignment = Proximity.NEAR;
		checkDisplayType = CheckStyle.RESOURCE;
		overflowValueDisplay = ReadOnlyStyle.NONE;
		scalarFormatType = DataType.UNSPECIFIED;
		penPageEditMode = EnableMode.ALWAYS_ENABLED;
	}
	
	
	
	/**
	 * Copies every setting from source, building a new DisplayOffset from the source's offset
	 * while all other fields are assigned as they stand.
	 */
	public FormRegion (FormRegion source) {
		rectangle = source.rectangle;
		font = source.font;
		fontStyle = source.fontStyle;
		fontSize = source.fontSize;
		fontColor = source.fontColor;
		alignment = source.alignment;
		lineAlignment = source.lineAlignment;
		displayOffset = new DisplayOffset(source.displayOffset);
		checkedResource = source.checkedResource;
		checkDisplayType = source.checkDisplayType;
		resizePhotos = source.resizePhotos;
		maintainPhotoAspect = source.maintainPhotoAspect;
		drawLabelValue = source.drawLabelValue;
		overflowValueDisplay = source.overflowValueDisplay;
		popup = source.popup;
		tabIndex = source.tabIndex;
		gpsFormatString = source.gpsFormatString;
		scalarFormatType = source.scalarFormatType;
		scalarFormatProperties = source.scalarFormatProperties;
		penPageEditMode = source.penPageEditMode;
		showDatasourceSearchField = source.showDatasourceSearchField;
	}
	
	/**
	 * Reads the fourteen keys from Rectangle to OverflowValueDisplay as required values and the
	 * seven after them with defaults; the keys are read in the same order that write emits them.
	 */
	public static void read(ValueReader reader, 
							FormPage page,
							FormLayout layout) throws DataException, IOException {
		reader.beginBlock("Region");

		// The name is read raw, matching the attribute write stores, and looked up on the page;
		// region is null when the page has no such region.
		String regionName = reader.getRaw("Name");
		Region2 region = page.findRegion(regionName);
		
		FormRegion ctrl = new FormRegion();
		ctrl.rectangle = Rectangle2.parse(reader.readString("Rectangle"));
		ctrl.font = reader.readString("Font");
		ctrl.fontStyle = reader.readString("FontStyle");
		ctrl.fontSize = reader.readInt("FontSize");
		ctrl.fontColor = Color2.fromArgb(reader.readInt("FontColorArgb"));
		ctrl.alignment = (Proximity) reader.readEnum("Alignment", Proximity.class);
		ctrl.lineAlignment = (Proximity) reader.readEnum("LineAlignment", Proximity.class);
		ctrl.displayOffset = DisplayOffset.parse(reader.readString("DisplayOffset"));
		ctrl.checkedResource = reader.readString("CheckedResource");
		ctrl.checkDisplayType = (CheckStyle) reader.readEnum("CheckDisplayType", CheckStyle.class);
		ctrl.resizePhotos = reader.readBoolean("ResizePhotos");
		ctrl.maintainPhotoAspect = reader.readBoolean("MaintainPhotoAspect");
		ctrl.drawLabelValue = reader.readBoolean("DrawLabelValue");
		ctrl.overflowValueDisplay = (ReadOnlyStyle) reader.readEnum("OverflowValueDisplay", ReadOnlyStyle.class);
		ctrl.popup = reader.readBooleanOrDefault("IsPopup", false);
		// Defaults: no popup, tab index -1, GPS format "{lat},{lon}", unspecified scalar format
		// with empty properties, always-enabled pen page editing and the datasource search field
		// off.
		ctrl.tabIndex = reader.readIntOrDefault("TabIndex", -1);
		ctrl.gpsFormatString = reader.readStringOrDefault("GpsFormatString", "{lat},{lon}");
		ctrl.scalarFormatType = (DataType) reader.readEnumOrDefault("ScalarFormatType", DataType.UNSPECIFIED);
		ctrl.scalarFormatProperties = reader.readStringOrDefault("ScalarFormatProperties", "");
		ctrl.penPageEditMode = (EnableMode) reader.readEnumOrDefault("PenPageEditMode", EnableMode.ALWAYS_ENABLED);
		ctrl.showDatasourceSearchField = reader.readBooleanOrDefault("ShowDatasourceSearchField", false);
		
		// The block is read through even for an unknown region, which registers nothing.
		if (region != null) layout.setControl(region, ctrl);
		
		reader.endBlock("Region");
	}
	
	public final Rectangle2 getRectangle() {
		return rectangle;
	}
	
	/**
	 * Emits the keys read expects, in its order; the offset is written as four semicolon-separated
	 * integers x;y;width;height, so an offset of 2, -1, 4, 0 becomes "2;-1;4;0".
	 */
	public final void write(ValueWriter writer, Region2 region) throws DataException, IOException {
		writer.beginBlock("Region");
		
		writer.writeAttribute("Name", region.getName());
		writer.writeString("Rectangle", this.rectangle.toText());
		writer.writeString("Font", this.font);
		writer.writeString("FontStyle", this.fontStyle);
		writer.writeInt("FontSize", this.fontSize);
		writer.writeInt("FontColorArgb", this.fontColor.toArgb());
		writer.writeCoded("Alignment", this.alignment);
		writer.writeCoded("LineAlignment", this.lineAlignment);
		DisplayOffset off = this.displayOffset;
		writer.writeString("DisplayOffset",
				String.format("%d;%d;%d;%d", Integer.valueOf(off.x), Integer.valueOf(off.y),
						Integer.valueOf(off.width), Integer.valueOf(off.height)));
		writer.writeString("CheckedResource", this.checkedResource);
		writer.writeCoded("CheckDisplayType", this.checkDisplayType);
		writer.writeBoolean("ResizePhotos", this.resizePhotos);
		writer.writeBoolean("MaintainPhotoAspect", this.maintainPhotoAspect);
		writer.writeBoolean("DrawLabelValue", this.drawLabelValue);
		writer.writeCoded("OverflowValueDisplay", this.overflowValueDisplay);
		writer.writeBoolean("IsPopup", this.popup);
		writer.writeInt("TabIndex", this.tabIndex);
		writer.writeString("GpsFormatString", this.gpsFormatString);
		writer.writeCoded("ScalarFormatType", this.scalarFormatType);
		writer.writeString("ScalarFormatProperties", this.scalarFormatProperties);
		writer.writeCoded("PenPageEditMode", this.penPageEditMode);
		writer.writeBoolean("ShowDatasourceSearchField", this.showDatasourceSearchField);
		
		writer.endBlock();
	}
	
	public final String getFont() {
		return font;
	}
	
	/**
	 * Parses the stored style text into a set of FontStyle values on every call, wrapping a
	 * DataException from a malformed style in a RuntimeException so callers need not declare it.
	 */
	@SuppressWarnings("unchecked")
	public final EnumSet getFontStyles() {
		try {
			return EnumSetCodec.parse(fontStyle, FontStyle.class);
		} catch (DataException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public final int getFontSize() {
		return fontSize;
	}
	
	public final Color2 getFontColor() {
		return fontColor;
	}
	
	public final Proximity getAlignment() {
		return alignment;
	}
	
	public final Proximity getLineAlignment() {
		return lineAlignment;
	}
	
	public final DisplayOffset getDisplayOffset() {
		return displayOffset;
	}
	
	public final String getCheckedResource() {
		return checkedResource;
	}
	
	public final CheckStyle getCheckDisplayType() {
		return checkDisplayType;
	}
	
	public final boolean isMaintainPhotoAspect() {
		return maintainPhotoAspect;
	}
	
	public final boolean isDrawLabelValue() {
		return drawLabelValue;
	}
	
	public final boolean isPopup() {
		return popup;
	}
	
	/**
	 * Adds the offset to each part of the rectangle: a rectangle at (10, 20) sized 100 by 30 with
	 * offset 2, -1, 4, 0 gives (12, 19) sized 104 by 30.
	 */
	public final Rectangle2 getDisplayRectangle() {
		DisplayOffset off = this.displayOffset;
		Rectangle2 rect = this.rectangle;
		return Rectangle2.create(rect.x + off.x,
							rect.y + off.y,
							rect.getWidth() + off.width,
							rect.getHeight() + off.height);
	}
	
	public final String getGpsFormatString() {
		return gpsFormatString;
	}

	public final DataType getScalarFormatType() { return scalarFormatType; }

	public final String getScalarFormatProperties() {
		return scalarFormatProperties;
	}
	
	public final EnableMode getPenPageEditMode() {
		return penPageEditMode;
	}

	public final boolean isShowDatasourceSearchField() {
		return showDatasourceSearchField;
	}
	
}
