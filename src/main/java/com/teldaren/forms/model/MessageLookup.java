/*
 * Resolves a message key to text, optionally choosing the wording from a count.
 */
package com.teldaren.forms.model;

public interface MessageLookup {
   String lookup(String key);

   String lookupForCount(String key, int count);
}
