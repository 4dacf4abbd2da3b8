package com.teldaren.forms.model;

/**
 * Provides a base class for all form events.
 *
 * Subclasses provide additional data regarding the type of the form event.
 */
public abstract class FormEvent2 {

}
