/*
 * Names the kinds of date and time parts a format pattern can contain.
 */
package com.teldaren.forms.model;

public enum DateComponent {

    DATE, TIME_12_HOUR, TIME_24_HOUR
}
