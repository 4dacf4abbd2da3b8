/*
 * Wraps input and output streams so that data read through them is decrypted and data written
 * through them is encrypted with AES in CBC mode with PKCS7 padding. One shared instance is
 * reachable through INSTANCE. Each wrap call builds a fresh Cipher from the key and IV in the
 * given CipherParams, so both sides must use the same key and IV.
 */
package com.teldaren.app.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements the AES cipher functionality
 */
public final class AesStreamCipher extends CryptoAlgorithm {
	public static final AesStreamCipher INSTANCE =
									new AesStreamCipher();

	private AesStreamCipher() {
		super("AES");
	}

	@Override
	public final CipherInputStream wrapInput(InputStream is, CipherParams cp)
		throws InvalidAlgorithmParameterException, InvalidKeyException,
		NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.DECRYPT_MODE,
			new SecretKeySpec(cp.key, "AES/CBC/PKCS7Padding"), new IvParameterSpec(cp.iv));
		return new CipherInputStream(is, cipher);
	}

	@Override
	public final CipherOutputStream wrapOutput(OutputStream os,
		CipherParams cp) throws InvalidAlgorithmParameterException, InvalidKeyException,
		NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
			new SecretKeySpec(cp.key, "AES/CBC/PKCS7Padding"), new IvParameterSpec(cp.iv));
		// The final padded block is written only when the returned stream is closed, so callers
		// must close it to complete the ciphertext.
		return new CipherOutputStream(os, cipher);
	}
}
