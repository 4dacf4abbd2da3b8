/*
 * Empty class with no members beyond its implicit constructor.
 */
package com.teldaren.forms.model;

public class FormBase {
}
