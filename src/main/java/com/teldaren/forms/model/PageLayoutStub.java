/*
 * Declares an empty final class with no fields or methods.
 */
package com.teldaren.forms.model;

public final class PageLayoutStub {
}
