/*
 * Process-wide uncaught-exception handler that logs the throwable, sends it through ErrorReporter,
 * and then passes it to the default handler that was in place before it. install saves that
 * earlier handler and registers a new instance. uncaughtException relies on the saved handler so
 * the normal crash behaviour still follows the report.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.util.Log;

public final class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

  /**
   * Calling this again replaces the installed instance (it does not chain to it), so each crash is reported once.
   */
  public static void install(Context context) {
    Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    // When an instance is already installed, the handler it had saved is reused, so the saved
    // handler is never itself an AppExceptionHandler.
    if (defaultHandler instanceof AppExceptionHandler)
      defaultHandler = ((AppExceptionHandler) defaultHandler).defaultHandler;

    instance = new AppExceptionHandler(context, defaultHandler);
    Thread.setDefaultUncaughtExceptionHandler(instance);
  }

  private AppExceptionHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
    this.context = context;
    this.defaultHandler = defaultHandler;
  }

  private Context context;
  private Thread.UncaughtExceptionHandler defaultHandler;
  private static AppExceptionHandler instance;

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // Failures while logging or reporting are swallowed here so the saved default handler is still
    // reached.
    try {
      Log.e("AppExceptionHandler", "Encountered uncaught exception", ex);

      ErrorReporter reporter = new ErrorReporter(context);
      reporter.report(ex);
    } catch (Exception innerEx) {
      Log.e("AppExceptionHandler", "Exception processing uncaught exception", innerEx);
    }

    if (defaultHandler != null) {
      defaultHandler.uncaughtException(thread, ex);
    }
  }
}
