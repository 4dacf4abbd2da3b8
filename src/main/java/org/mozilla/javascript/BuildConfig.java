package org.mozilla.javascript;

final public class BuildConfig {
}
