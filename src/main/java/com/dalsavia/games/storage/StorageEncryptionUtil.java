package com.dalsavia.games.storage;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encoding of keys and values of encrypted rows: URL-safe Base64 of the UTF-8 bytes. The same
 * input always gives the same output, so an encoded key can be looked up again.
 */
public class StorageEncryptionUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

	public String encrypt(String text) {
		if (text == null) {
			return null;
		}
		return Base64.encodeToString(text.getBytes(UTF8), FLAGS);
	}

	public String decrypt(String text) {
		if (text == null) {
			return null;
		}
		return new String(Base64.decode(text, FLAGS), UTF8);
	}
}
