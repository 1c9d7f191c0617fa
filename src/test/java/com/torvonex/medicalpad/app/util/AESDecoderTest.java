/*
 * Checks AESDecoder.desEncrypt against a server-side encryption rebuilt here with the JDK Cipher.
 * Texts carrying Chinese must come back unchanged, and Base64 of bytes that were never encrypted
 * must throw.
 */
package com.torvonex.medicalpad.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AESDecoderTest {

    /** Encrypts as the server does: AES/CBC/PKCS5Padding, the shared key and IV, plain Base64. */
    private static String serverEncrypt(String text) throws Exception {
        // Key and IV are each 16 ASCII bytes, so this is AES-128; the text goes in as UTF-8 so the
        // Chinese characters survive the round trip.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec("TF02MedicalPad16".getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec("TF02MedicalPadIV".getBytes(StandardCharsets.US_ASCII)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void decryptsWhatTheServerEncrypts() throws Exception {
        String help = "[{\"help_title\":\"如何测量血压？\",\"help_content\":\"坐下，保持安静。\"}]";
        assertEquals(help, AESDecoder.desEncrypt(serverEncrypt(help)));

        String ota = "{\"change_log\":\"修复\",\"MD5\":\"d41d8cd98f00b204e9800998ecf8427e\",\"outer_vision\":\"2.0\"}";
        assertEquals(ota, AESDecoder.desEncrypt(serverEncrypt(ota)));
    }

    @Test
    public void plainTextIsRefused() {
        try {
            // The 13 bytes of this text are not a whole 16-byte block, so no CBC decryption of
            // them can succeed; any exception passes.
            AESDecoder.desEncrypt(Base64.getEncoder().encodeToString("not encrypted".getBytes(StandardCharsets.UTF_8)));
            fail("decrypted text that was never encrypted");
        } catch (Exception expected) {
        }
    }
}
