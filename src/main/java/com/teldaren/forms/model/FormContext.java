package com.teldaren.forms.model;

/**
 * The context in which a form is used.
 */
public interface FormContext {

}
