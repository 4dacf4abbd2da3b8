/*
 * Gives scripts a locale's full code, its language and its country, each captured once at
 * construction and passed through host.wrapValue when read.
 */
package com.teldaren.forms.model;

import java.util.Locale;

public final class ScriptLocale
{
    private ScriptHost host;
    private String localeCode;
    private String languageCode;
    private String countryCode;

    public ScriptLocale(ScriptHost host, Locale locale)
    {
        this.host = host;
        // Locale.toString joins language and country with an underscore, so Locale.US gives
        // "en_US", with language "en" and country "US".
        this.localeCode = locale.toString();
        this.languageCode = locale.getLanguage();
        this.countryCode = locale.getCountry();
    }

    public final Object getCode()
    {
        return host.wrapValue(localeCode);
    }

    public final Object getLanguage()
    {
        return host.wrapValue(languageCode);
    }

    public final Object getRegion()
    {
        return host.wrapValue(countryCode);
    }
}
