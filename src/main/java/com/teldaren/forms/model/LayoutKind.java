package com.teldaren.forms.model;

/**
 * The kind of a form layout.
 */
public enum LayoutKind implements CodedValue {

    /** A layout for tablet devices. */
    TABLET("Tablet"),

    /** A layout for mobile devices. */
    MOBILE("Mobile");

    /**
     * Initialises a new LayoutKind.
     *
     * @param value The name of the layout kind. 
     */
    private LayoutKind(String value) {
        // FormLayout.save writes this name through writeCoded, so changing it changes saved
        // layouts.
        this.value = value;
    }

    /** @return The name of the layout kind. */
    public final String getValue() {
        return value;
    }

    /** The name of the layout kind. */
    private String value;
}
