package com.teldaren.forms.model;

import java.io.PrintStream;

/**
 * Holds the settings used when reporting messages with line and column.
 *
 */
final class MessageConfig {

  public int           count;
  public PrintStream   output;
  public String        messageFormat;

  public MessageConfig() {
    this.count = 0;
    // Messages go to standard output unless the caller replaces this.
    this.output = System.out;
    // MessageFormat placeholders: {0} line, {1} column, {2} message text.
    this.messageFormat = "-- line {0} col {1}: {2}";
  }
}
