/*
 * Tests for MD5Utils password hashing and checksums and for RSAUtils key files and encryption,
 * with all files written to a per-test temporary directory.
 */
package ua.com.calvanor.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoUtilsTest {

	@TempDir
	Path tmp;

	@Test
	void md5PasswordsAndChecksums() throws Exception {
		String hash = MD5Utils.encodePassword("secret");
		String again = MD5Utils.encodePassword("secret".toCharArray());
		assertTrue(hash.startsWith(MD5Utils.PASSWORD_PREFIX));
		// Two hashes of the same password differ, yet both validate, so the stored form carries
		// whatever varies between calls.
		assertNotEquals(hash, again);
		assertTrue(MD5Utils.isValidPassword("secret", hash));
		assertTrue(MD5Utils.isValidPassword("secret", again));
		// A bare hex digest without the prefix is also accepted.
		assertTrue(MD5Utils.isValidPassword("secret", "5eb65d433a752f20d1da4eb86c784c8a"));
		assertFalse(MD5Utils.isValidPassword("other", "5eb65d433a752f20d1da4eb86c784c8a"));
		// Passwords compare case-sensitively, and null never matches.
		assertFalse(MD5Utils.isValidPassword("Secret", hash));
		assertFalse(MD5Utils.isValidPassword(null, hash));

		String file = tmp.resolve("data.txt").toString();
		IOUtils.write(file, "some data");
		String sum = MD5Utils.createCheckSum(file);
		assertEquals("1e50210a0202497fb79bc38b6ade6c34", sum);
		// A stream holding the same bytes yields the same checksum as the file.
		assertEquals(sum, MD5Utils.createCheckSum(new ByteArrayInputStream("some data".getBytes()), true));
		// The stored checksum is matched regardless of the case of its hex letters.
		assertTrue(MD5Utils.isValidCheckSum(file, sum.toUpperCase()));
		assertFalse(MD5Utils.isValidCheckSum(new ByteArrayInputStream("other".getBytes()), sum));
	}

	@Test
	void rsaKeysFromFilesEncryptAndDecrypt() throws Exception {
		String dir = tmp.toString();
		// Writes public.key and private.key into the directory, which the next two lines read
		// back.
		RSAUtils.genAndSaveKeyPairAsObject(dir);
		PublicKey publicKey = RSAUtils.readPublicKey(new FileInputStream(IOUtils.concatPath(dir, "public.key")));
		PrivateKey privateKey = RSAUtils.readPrivateKey(new FileInputStream(IOUtils.concatPath(dir, "private.key")));

		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			longText.append("строка ").append(i).append('\n');
		}
		// The text is a hundred lines of Cyrillic, well beyond a short message, so the round trip
		// covers long multi-byte input.
		byte[] encrypted = RSAUtils.encrypt(publicKey, longText.toString());
		assertEquals(longText.toString(), RSAUtils.decryptAsString(privateKey, encrypted));

		String file = IOUtils.concatPath(dir, "secret.bin");
		// Writes the ciphertext to a file, which decriptFileAsString then reads and decrypts.
		RSAUtils.encriptIntoFile(publicKey, "hello", new FileOutputStream(file));
		assertEquals("hello", RSAUtils.decriptFileAsString(privateKey, file));
	}
}
