/*
 * Integer codes 1 to 6 for the sent-form workflow. The class cannot be instantiated.
 */
package com.teldaren.android;

/**
 * The states of ScriptShowSentFormFragment's search-download-show workflow. They start at 1, as
 * ModeIndexMap indexes its slots by state - 1.
 */
final class SentFormState {
    static final int IDLE = 1;
    static final int SEARCHING = 2;
    static final int DOWNLOADING = 3;
    static final int SHOWING_PDF = 4;
    static final int CANCELLED = 5;
    static final int ERROR = 6;
    /** the number of states */
    static final int COUNT = 6;

    private SentFormState() {
    }
}
