package com.teldaren.app.common;

/**
 * Holds the parameters which are
 * used in the cryptographic algorithms:
 * a key and initialization vector (IV).
 */

public final class CipherParams {
  /**
   * Public and mutable; any caller may change or leave these null.
   */
  public byte[]     key;
  /**
   * For AES/CBC this must be 16 bytes.
   */
  public byte[]     iv;
}
