/*
 * Carries one throwable from ErrorReporter to the diagnostic report task.
 */
package com.teldaren.app.common;

final class ErrorReport {
    public Throwable throwable;
}
