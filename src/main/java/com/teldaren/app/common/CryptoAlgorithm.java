/*
 * Abstract base for named stream ciphers that wrap input and output streams in cipher streams
 * configured by CipherParams. Two shared instances are exposed as constants, and forName maps a
 * stored name back to one of them.
 */
package com.teldaren.app.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

public abstract class CryptoAlgorithm {

  public static final CryptoAlgorithm AES_ALGORITHM = AesStreamCipher.INSTANCE;
  public static final CryptoAlgorithm NULL_ALGORITHM = NullStreamCipher.INSTANCE;

  public String algorithmName;

  protected CryptoAlgorithm(String algorithmName) {
    this.algorithmName = algorithmName;
  }

  public abstract CipherInputStream wrapInput(InputStream stream, CipherParams params)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
      NoSuchPaddingException;

  public abstract CipherOutputStream wrapOutput(OutputStream stream, CipherParams params)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
      NoSuchPaddingException;

  /**
   * Matching is exact and case-sensitive; a null name throws NullPointerException and any other
   * unmatched name throws IllegalArgumentException.
   */
  public static CryptoAlgorithm forName(String name) {
    if (name.equals(NULL_ALGORITHM.algorithmName)) {
      return NULL_ALGORITHM;
    }
    if (name.equals(AES_ALGORITHM.algorithmName)) {
      return AES_ALGORITHM;
    }
    throw new IllegalArgumentException("Unknown crypto algorithm " + name);
  }
}
