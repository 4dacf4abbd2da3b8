/*
 * Wraps each reported throwable in an ErrorReport and executes a new DiagnosticReporter built from
 * the stored context, so every call starts its own task.
 */
package com.teldaren.app.common;

import android.content.Context;

/**
 *
 * Use this object to report errors.  Each error is passed to a
 * diagnostic report task.
 *
 */
public final class ErrorReporter {
    private Context context;
    public ErrorReporter(Context context) {
        this.context = context;
    }

    public final void report(Throwable throwable) {
        final ErrorReport report = new ErrorReport();
        report.throwable = throwable;
        new DiagnosticReporter(this.context).execute(new ErrorReport[] { report });
    }
}
