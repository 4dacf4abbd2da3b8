package com.teldaren.forms.model;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Represents a global positioning system field that can be placed onto a form.
 *
 */
public final class GpsRegion extends Region2 {
    /**
     * Constructs an GpsRegion.
     */
    public GpsRegion() {
        super(RegionType.GPS);
    }

    /**
     * Part names match without case. An unknown part, or a missing elevation or time, gives "".
     * Number formats that decimalPattern rejects fall back to ".0####", where 47.123456 becomes
     * "47.12346" and 0.5 becomes ".5".
     */
    private static String formatPart(String formatString, GpsPoint value, String part) {
        if (value == null)
            return "";

        if ("lat".equalsIgnoreCase(part)) {
            String formatIgnoringPrecision = decimalPattern(formatString);
            String formatter = (formatIgnoringPrecision == null) ? ".0####" : formatIgnoringPrecision;
            DecimalFormat f = new DecimalFormat(formatter);
            return f.format(value.getLatitude());
        } else if ("lon".equalsIgnoreCase(part)) {
            String formatIgnoringPrecision = decimalPattern(formatString);
            String formatter = (formatIgnoringPrecision == null) ? ".0####" : formatIgnoringPrecision;
            DecimalFormat f = new DecimalFormat(formatter);
            return f.format(value.getLongitude());
        } else if ("ele".equalsIgnoreCase(part)) {
            if (!value.hasElevation())
                return "";
            String formatIgnoringPrecision = decimalPattern(formatString);
            // The elevation default keeps one to two decimals: 100 becomes "100.0".
            String formatter = (formatIgnoringPrecision == null) ? ".0#" : formatIgnoringPrecision;
            DecimalFormat f = new DecimalFormat(formatter);
            return f.format(value.getElevation());
        } else if ("time".equalsIgnoreCase(part)) {
            if (!value.hasTime())
                return "";
            if (formatString == null) {
                return Clock.formatTimestamp(value.getTime());
            } else {
                try {
                    // The time format is passed on to Clock; a ParseException gives "" instead of
                    // an error.
                    return Clock.format(value.getTime(), formatString);
                } catch (ParseException e) {
                    return "";
                }
            }
        } else
            return "";
    }

    /*
     * Replaces the location and notifies listeners of the change.
     */
    private void updateLocation(GpsPoint point) {
        // A locked region ignores the change. Listeners are notified in this order: InkEvent,
        // value-changed script, data-changed script, linked regions, then pending fields.
        if (!checkNotLocked())
            return;

        clearAndNotify();

        // value for old location
        FormValue oldValue = (dataSource != null) ? FormValue.ofText("<gps data>") : null;

        // replace the location
        dataSource = point;

        // value for new location
        FormValue newValue = (dataSource != null) ? FormValue.ofText("<gps data>") : null;
        notifyDependents(RegionFlags.FLAG_TWO);
        getForm().dispatchValueChangedEvent(new InkEvent(getForm(), this, newValue, oldValue));

        getForm().getEvaluator().invokeFunction(getEventValueChanged(), new Object[] { getForm().getEvaluator().wrapRegion(this) });
        getForm().getEvaluator().invokeFunction(getForm().getEventDataChanged(),
                new Object[] { getForm().getEvaluator().wrapRegion(this) });

        refreshLinkedRegions();
        getForm().processPendingFields();
    }

    /**
     * Accepts only '0', '#' and at most one '.'. For example "0.000" is kept, while "#,##0.0"
     * gives null so the default is used.
     */
    private static String decimalPattern(String pattern1) {
        if (pattern1 == null)
            return null;

        boolean hasDecimal = false;
        for (int i = 0; i < pattern1.length(); ++i) {
            char c = pattern1.charAt(i);
            switch (c) {
            case '.':
                if (hasDecimal)
                    return null;
                hasDecimal = true;
                continue;
            case '#':
            case '0':
                continue;
            default:
                return null;
            }
        }
        return pattern1;
    }

    @Override
    public final String getValueRequiredMessage() {
        return String.format(Messages.getMessage("GpsRegion.valueIsRequired"), getName());
    }

    /**
     * Gets a string representation of the current location.
     *
     * @param layout a form layout to use for styling.
     * @return a string representation of the current location.
     */
    @Override
    public final String getValueDisplayString(FormLayout layout) {
        // Get format from layout
        FormRegion control = (layout != null) ? layout.getControl(this) : null;
        // Without a layout or control, the format is "{lat},{lon}".
        String currentFormatString = ((control != null) ? control.getGpsFormatString() : "{lat},{lon}");

        // with no value no point in evaluating format so return empty
        GpsPoint value = dataSource;
        if (value == null)
            return "";

        StringBuilder s = new StringBuilder();
        int start = 0;
        // "{{" gives a literal '{'. "{part:fmt}" is split at the first ':'. A '{' with no '}'
        // after it, or a '{' as the last character, stays literal. With latitude 47.126,
        // "{lat:0.00} / {{x" gives "47.13 / {x".
        int offset = currentFormatString.indexOf('{');

        // substitution is never allowed as last character
        while ((offset >= 0) && (offset < currentFormatString.length() - 1)) {
            // get format character
            char c1 = currentFormatString.charAt(offset + 1);
            switch (c1) {
            case '{': {
                // collapse "{{" into a single '{'
                s.append(currentFormatString.substring(start, offset + 1));

                // move the starting point beyond the second '{'
                start = offset + 2;

                // scan for '{' after the pair
                offset = currentFormatString.indexOf('{', start);
                continue;
            }
            default: {

                // scan forward for '}'
                int end = currentFormatString.indexOf('}', offset);

                // process substitution pattern
                if (end != -1) {
                    // append all chars from start up to '{'
                    s.append(currentFormatString.substring(start, offset));

                    String token = currentFormatString.substring(offset + 1, end);

                    // separate format string
                    String[] parts = token.split(":", 2);

                    // perform substitution
                    String v1 = (parts.length == 2) ? parts[1] : null;
                    s.append(formatPart(v1, value, parts[0]));

                    // move start beyond '}'
                    start = end + 1;

                    // skip ahead, scann for '{'
                    offset = currentFormatString.indexOf('{', end + 1);

                    // continiue to next position
                    continue;
                }
            }
            }

            // no closing '}', move past this '{'
            offset = currentFormatString.indexOf('{', offset + 1);
        }

        // append the rest of string
        s.append(currentFormatString.substring(start));

        return s.toString();
    }

    /**
     * Reads the current state of this region from a value reader.
     *
     * @param reader
     * 	reader to read from.
     * @throws DataException
     * 	Thrown if the serialization format does not support this data type.
     * @throws IOException
     * 	 Normally thrown by the reader object.
     */
    @Override
    public final void readState(ValueReader reader) throws DataException, IOException {
        super.readState(reader);

        // Lat and Lon are read whenever a Point block exists; Ele and Time are optional. With no
        // Point key, the current location is kept.
        if (reader.hasKey("Point")) {
            reader.beginBlock("Point");
            this.dataSource = new GpsPoint();
            dataSource.setLatitude(reader.readDouble("Lat"));
            dataSource.setLongitude(reader.readDouble("Lon"));
            if (reader.hasKey("Ele"))
                dataSource.setElevation(reader.readDouble("Ele"));
            if (reader.hasKey("Time"))
                dataSource.setTime(reader.readDate("Time"));
            reader.endBlock("Point");
        }
    }

    /**
     * Writes the current state of this region to a form writer.
     *
     * @param writer
     * 	Writer to write to.
     * @throws DataException
     * 	Thrown if the serialization format does not support this data type.
     * @throws IOException
     * 	Normally thrown by reader object.
     */
    @Override
    protected final void writeState(ValueWriter writer) throws DataException, IOException {
        super.writeState(writer);

        // Writes the same keys readState reads. Elevation and time are left out when absent, so
        // they stay absent after reading back.
        if (dataSource != null) {
            writer.beginBlock("Point");
            writer.writeDouble("Lat", dataSource.getLatitude());
            writer.writeDouble("Lon", dataSource.getLongitude());
            if (dataSource.hasElevation()) {
                writer.writeDouble("Ele", dataSource.getElevation());
            }
            if (dataSource.hasTime()) {
                writer.writeDate("Time", dataSource.getTime());
            }
            writer.endBlock();
        }
    }

    // sets the location as the GPS update mode allows
    public final void setLocation(GpsPoint value) {
        // CONTINUOUS takes every update, STARTING_LOCATION only the first, and NONE none. Any
        // other mode throws.
        if (isLocked())
            return;

        boolean setLocation = false;
        switch (getGpsUpdateMode()) {
        case CONTINUOUS:
            setLocation = true;
            break;
        case STARTING_LOCATION:
            // only set if no location
            if (dataSource == null)
                setLocation = true;
            break;
        case NONE:
            break;
        default:
            throw new RuntimeException("Unhandled GpsUpdateMode value " + getGpsUpdateMode());
        }

        if (setLocation)
            updateLocation(value);
    }

    /**
     * Updates the region's value with the location provided by the form.
     */
    public final void refreshLocation() {
        // update the location
        updateLocation(getForm().getLocation());
    }

    /**
     * Updates the order in which this region appears in its form.
     *
     * @param newValue
     * 	The new value of Order.
     */
    @Override
    protected final void onDependencyChanged(int flag) {
        super.onDependencyChanged(flag);
        clearAndNotify();
    }

    /**
     * Indicates whether this GPS region is considered complete. A GPS region is considered complete if has a value.
     *
     * @return True if the region has been completed.
     */
    @Override
    public final boolean isComplete() {
        // Complete means a location is held, whatever its fields contain.
        return (this.dataSource != null);
    }

    /**
     * Resets the GPS field to an empty state.
     */
    @Override
    public final void clearValue() {
        // clear out existing data
        this.updateLocation(null);
    }

    /**
     * Gets the current value of the field.
     *
     * @return location data.
     */
    public final GpsPoint getLocation() {
        return this.dataSource;
    }
}
