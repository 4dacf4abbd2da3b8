/*
 * Empty final class with no members or behaviour.
 */
package com.teldaren.forms.model;

public final class Placeholder {
}
