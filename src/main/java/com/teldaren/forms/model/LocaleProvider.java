/*
 * Wraps the locale of the context's current resource configuration in a ScriptLocale and passes it
 * to the script host for scripts.
 */
package com.teldaren.forms.model;

import android.content.Context;

/**
 * Exposes the device's current locale to scripts.
 */
public final class LocaleProvider {
	private ScriptHost formatter;
	private Context context;

	public LocaleProvider(ScriptHost scriptHost, Context ctx) {
		formatter = scriptHost;
		context = ctx;
	}

	public final Object getCurrentLocale() {
		return formatter.wrapValue(new ScriptLocale(formatter, context.getResources().getConfiguration().locale));
	}


}
