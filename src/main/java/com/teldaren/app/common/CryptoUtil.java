package com.teldaren.app.common;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.teldaren.forms.model.Base64Codec;

/**
 * Provides several additional general-purpose data cryptography
 * service methods.
 *
 */
public final class CryptoUtil {

  /**
   * Creates an envelope holding the given content encrypted with
   * the given public key, together with a random IV.
   */
  public static ResourceRecord createEnvelope(CryptoKey key,
                                            byte[] content) throws EnvelopeException {
    ResourceRecord rr = new ResourceRecord();
    rr.algorithm = CryptoAlgorithm.AES_ALGORITHM.algorithmName;
    // Only key types 0 and 1 set a mime type; any other value leaves it unset.
    switch (key.cryptoKeyType) {
      case 0:
        rr.accessKeyContainer = "company";
        break;
      case 1:
        rr.accessKeyContainer = "global";
        break;
    }
    rr.accessKeyName = key.keyName;
    // PKCS#1 padding limits the content size; a 2048-bit key takes at most 245 bytes (256 - 11),
    // enough for a symmetric key but not bulk data.
    rr.key = rsaEncrypt(key.keyData, content);
    // Generate a random 16-byte IV
    byte[] dummyIV = new byte[16];
    // A new SecureRandom per call supplies unpredictable IV bytes.
    new SecureRandom().nextBytes(dummyIV);
    rr.iv = dummyIV;
    return rr;
  }

  /**
   * Generates a 256-bit AES key.
   */
  public static byte[] generateAesKey() throws NoSuchAlgorithmException {
    KeyGenerator generator = KeyGenerator.getInstance("AES");
    // The size is in bits, so getEncoded returns 32 bytes.
    generator.init(256);
    SecretKey key = generator.generateKey();
    return key.getEncoded();
  }

  /**
   * Encrypts the given content using the given RSA key and returns
   * the encrypted ciphertext.
   */
  private static byte[] rsaEncrypt(String keyData, byte[] content)
                                                  throws EnvelopeException {
    try {
	// Initialize the RSA encipher using the key given
      byte[] key = Base64Codec.decode(keyData);
      X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      PublicKey pubKey = keyFactory.generatePublic(keySpec);
      Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return rsaCipher.doFinal(content);
 
    } catch (GeneralSecurityException e) {
      // Key parsing and encryption failures all reach the caller as EnvelopeException.
      throw new EnvelopeException(e);
    }
  }
}
