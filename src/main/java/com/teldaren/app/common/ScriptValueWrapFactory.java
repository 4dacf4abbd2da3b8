/*
 * Rhino wrap factory used by ScriptHost so that Java strings, numbers and booleans reach scripts
 * as JavaScript primitives instead of wrapped Java objects; all other values get Rhino's default
 * wrapping.
 */
package com.teldaren.app.common;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

public final class ScriptValueWrapFactory extends WrapFactory {
	@Override
	public Object wrap(Context cx, Scriptable scope, Object javaObject, Class staticType) {
		if (javaObject instanceof String || javaObject instanceof Number) {
			// we don't need the javascript wrappers around these types
			return javaObject;
		}
		
		if (javaObject instanceof Boolean) {
			// booleans are passed through unwrapped as well
			return javaObject;
		}
		
		if (javaObject instanceof Character) {
			// convert it to be just a 1-length string
			char[] chars = new char[] { ((Character)javaObject).charValue() };
			// The character 'x' becomes the string "x", which scripts treat as a primitive string.
			return new String(chars);
		}
		
		return super.wrap(cx, scope, javaObject, staticType);
	}
}
