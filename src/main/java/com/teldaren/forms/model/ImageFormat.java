package com.teldaren.forms.model;

/**
 * Format for an image.
 */
public enum ImageFormat implements CodedValue {

    /**
     * Coded as "Image"; getValue exposes the coded names, not the constant names.
     */
    IMAGE("Image"),

    /** Scalable Vector Graphics. */
    SVG("SVG");

    /**
     * Initialises a new ImageFormat instance.
     *
     * @param value The name of the image format.
     */
    private ImageFormat(String value) {
        this.value = value;
    }

    /** @return The name of the image format. */
    @Override
    public final String getValue() {
        return value;
    }

    /** The name of the image format. */
    private String value;
}
