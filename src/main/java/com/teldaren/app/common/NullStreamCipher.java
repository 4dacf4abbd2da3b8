package com.teldaren.app.common;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NullCipher;

/**
 * Implements the NULL cipher functionality
 *
 * <p>
 * A NULL cipher does not perform any encryption
 * or decryption; the streams pass the data through unchanged.
 */
public final class NullStreamCipher extends CryptoAlgorithm {

  /**
   * Stateless, so one shared instance serves every caller.
   */
  public static final NullStreamCipher INSTANCE = new NullStreamCipher();

  private NullStreamCipher()   { super("none"); }

  @Override
  public final CipherInputStream wrapInput(InputStream is, CipherParams cp)    {
    return new CipherInputStream(is, new NullCipher());
  }

  @Override
  public final CipherOutputStream wrapOutput(OutputStream os,
                                             CipherParams cp)    {
    // Bytes pass through unchanged; closing the returned stream also closes os.
    return new CipherOutputStream(os, new NullCipher());
  }
}
