/*
 * Declares nothing itself, so it works exactly like EnumSetAdapter.
 */
package com.teldaren.forms.model;

public final class SecondaryEnumSetAdapter extends EnumSetAdapter {
}
