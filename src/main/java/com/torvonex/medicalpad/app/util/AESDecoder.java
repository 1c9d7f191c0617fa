package com.torvonex.medicalpad.app.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the server's encrypted fields: Base64 text of AES/CBC/PKCS5Padding with the app's key
 * and IV, giving UTF-8 text.
 */
public class AESDecoder {
	private static final String KEY = "TF02MedicalPad16";
	private static final String IV = "TF02MedicalPadIV";

	/** Despite its name, this decrypts. */
	public static String desEncrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("US-ASCII"), "AES"),
				new IvParameterSpec(IV.getBytes("US-ASCII")));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
