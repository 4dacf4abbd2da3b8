package com.teldaren.forms.view;

/**
 * Holds two int constants, 1 and 2, and a private array listing them in that order.
 */
public final class IntEnumHolder extends Object {
  protected IntEnumHolder() {

  }

  public static final int VALUE_ONE = 1;

  public static final int VALUE_TWO = 2;

  private static final int[] VALUES = { VALUE_ONE, VALUE_TWO };
}
