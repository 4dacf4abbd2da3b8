package com.teldaren.forms.model;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Base class representing a page control. Specific controls should subclass this, as
 * required by their special settings. Controls manage their own properties, and should implement
 * the required serialization members.
 * 
 * <para>
 * An instance of a PageControl represents a single control
 * </para>
 */
public abstract class PageControl {
	private PageControlType type;
	/**
	 * The index is never written or read by the serialization methods. Callers assign it with
	 * setIndex.
	 */
	private transient int index;
	private Rectangle2 bounds;
	private String text;
	private String fontName;
	private EnumSet fontStyle;
	private int fontSize;
	private Color2 textColor;

	/**
	 * Creates a new instance of the controls.
	 * 
	 * @param type Type of the control.
	 */
	protected PageControl(PageControlType type) {
		this.type = type;
		bounds = Rectangle2.EMPTY;// these are replaced on deserialization, so don't fuss about it.
		text = "";
		// These defaults match the fallbacks in readProperties, so a control stored without these
		// keys reads back like a new one.
		fontName = "Microsoft Sans Serif";
		fontStyle = EnumSet.of(FontStyle.REGULAR);
		fontSize = 8;
		textColor = Color2.BLACK;
	}

	/**
	 * Reads a control from the given reader.
	 * 
	 * @param reader Reader to read from.
	 * @return PageControl instance.
	 */
	public static PageControl readControl(ValueReader reader)
		throws DataException, IOException {
		reader.beginBlock("PageControl");
		// The type must be read before the properties, because it chooses which subclass parses
		// them.
		PageControlType type = (PageControlType)reader.readEnum("Type", PageControlType.class);
		PageControl control = createControl(type);
		control.readProperties(reader);
		reader.endBlock("PageControl");
		return control;
	}

	/**
	 * Copies a control by creating a clone of it.
	 * 
	 * @param control The control to copy.
	 * @return The cloned control.
	 */
	public static PageControl copyControl(PageControl control) {
		// The copy is built through the same factory, so it has the same concrete class.
		// ButtonControl.copyFrom relies on this.
		PageControl copy = createControl(control.type);
		copy.copyFrom(control);
		return copy;
	}

	private static PageControl createControl(PageControlType type) {
		PageControl control;
		// Every PageControlType needs a case here. Otherwise reading or copying a control of that
		// type throws.
		switch (type) {
		case BUTTON:
			control = new ButtonControl();
			break;
		default:
			throw new IllegalArgumentException("Unknown page control type " + type);
		}
		return control;
	}

	/**
	 * Gets the index of the control.
	 * 
	 * @return Index of the control.
	 */
	public final int getIndex() {
		return index;
	}

	/**
	 * Sets the index of the control.
	 * 
	 * @param value Index of the control.
	 */
	public final void setIndex(int value) {
		index = value;
	}

	/**
	 * Writes the control to the given writer.
	 * 
	 * @param writer Writer to write to.
	 */
	public final void writeControl(ValueWriter writer)
		throws DataException, IOException {
		writer.beginBlock("PageControl");
		// Type is written first because readControl reads it before creating the instance.
		writer.writeCoded("Type", type);
		writeProperties(writer);
		writer.endBlock();
	}

	/**
	 * Performs the control's action, as when the control is tapped.
	 * 
	 * @param ctx Action context.
	 */
	public final void perform(ActionContext ctx) {
		// The base performAction does nothing, so subclasses supply the action.
		performAction(ctx);
	}

	/**
	 * Gets the type of the control.
	 */
	public final PageControlType getType() {
		return type;
	}

	/**
	 * Reads the properties of the control from the given reader.
	 * 
	 * @param reader Reader to read from.
	 */
	protected void readProperties(ValueReader reader)
		throws DataException, IOException {
		// Bounds and Text are required keys. The remaining properties fall back to the constructor
		// defaults.
		bounds = Rectangle2.parse(reader.readString("Bounds"));
		text = reader.readString("Text");
		fontName = reader.readStringOrDefault("FontName", "Microsoft Sans Serif");
		fontStyle = reader.readEnumSetOrDefault("FontStyle", EnumSet.of(FontStyle.REGULAR), FontStyle.class);
		fontSize = reader.readIntOrDefault("FontSize", 8);
		textColor = Color2.fromArgb(reader.readIntOrDefault("TextColorArgb", Color2.BLACK.toArgb()));
	}

	/**
	 * Writes the properties of the control to the given writer.
	 * 
	 * @param writer Writer to write to.
	 */
	protected void writeProperties(ValueWriter writer)
		throws DataException, IOException {
		writer.writeString("Bounds", bounds.toText());
		writer.writeString("Text", text);
		writer.writeString("FontName", fontName);
		writer.writeEnumSet("FontStyle", fontStyle);
		writer.writeInt("FontSize", fontSize);
		writer.writeInt("TextColorArgb", textColor.toArgb());
	}

	/**
	 * Performs the action of the page control.
	 * 
	 * @param ctx Action context.
	 */
	protected void performAction(ActionContext ctx) {
	}

	/**
	 * Copies the properties of the given control into this control.
	 * 
	 * @param control The control to copy.
	 */
	protected void copyFrom(PageControl control) {
		// Fields are assigned by reference, so the copy shares the same fontStyle set object as
		// the source.
		bounds = control.bounds;
		text = control.text;
		fontName = control.fontName;
		fontStyle = control.fontStyle;
		fontSize = control.fontSize;
		textColor = control.textColor;
	}

	/**
	 * Gets the bounding box of the control.
	 */
	public final Rectangle2 getBounds() {
		return bounds;
	}

	/**
	 * Gets the text of the control.
	 */
	public final String getText() {
		return text;
	}

	/**
	 * Gets the font name the control uses to render its text.
	 */
	public final String getFontName() {
		return fontName;
	}

	/**
	 * Gets the font style of the control.
	 */
	public final EnumSet getFontStyle() {
		return fontStyle;
	}

	/**
	 * Gets the font size of the control.
	 */
	public final int getFontSize() {
		return fontSize;
	}

	/**
	 * Gets the text color of the control.
	 */
	public final Color2 getTextColor() {
		return textColor;
	}
}
