/*
 * Hashes passwords with salted PBKDF2 and checks a typed password against either that stored form
 * or an older unsalted MD5 hex digest. It also computes MD5 checksums of files and streams as
 * lowercase hex. encodePassword draws a fresh salt on every call, so one password encodes
 * differently each time. Such values can only be compared through isValidPassword, which reads the
 * salt back out of the stored string. The password and checksum paths share getHexString for the
 * two-digits-per-byte hex form.
 */
package ua.com.calvanor.commons.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class MD5Utils {

	public static final String DIGEST_ALGORITHM_NAME = "MD5";

	/**
	 * Пароли хешируются солёным PBKDF2: {@code pbkdf2$<соль hex>$<хеш hex>}
	 */
	public static final String PASSWORD_ALGORITHM_NAME = "PBKDF2WithHmacSHA256";
	public static final String PASSWORD_PREFIX = "pbkdf2$";
	/**
	 * Number of PBKDF2 rounds. The count is not written into the stored string, so changing it
	 * makes every existing pbkdf2 value stop matching.
	 */
	private static final int PASSWORD_ITERATIONS = 100000;
	/**
	 * Salt size in bytes, which is 32 hex characters in the stored string.
	 */
	private static final int PASSWORD_SALT_LENGTH = 16;
	
	public static String encodePassword(char[] clearTextPassword) throws NoSuchAlgorithmException {
		if (clearTextPassword != null) {
			return encodePassword(new String(clearTextPassword));
		}
		return null;
	}
	
	public static String encodePassword(String clearTextPassword) throws NoSuchAlgorithmException {
		if (clearTextPassword != null) {
			byte[] salt = new byte[PASSWORD_SALT_LENGTH];
			new SecureRandom().nextBytes(salt);
			return PASSWORD_PREFIX + getHexString(salt) + "$" + getHexString(hashPassword(clearTextPassword, salt));
		}
		return null;
	}

	private static byte[] hashPassword(String clearTextPassword, byte[] salt) throws NoSuchAlgorithmException {
		try {
			// Derives a 256-bit key, so the hash part is 32 bytes, or 64 hex characters.
			return SecretKeyFactory.getInstance(PASSWORD_ALGORITHM_NAME)
					.generateSecret(new PBEKeySpec(clearTextPassword.toCharArray(), salt, PASSWORD_ITERATIONS, 256)).getEncoded();
		} catch (InvalidKeySpecException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isValidPassword(String clearTextTestPassword, String encodedActualPassword) throws NoSuchAlgorithmException {
		if ( encodedActualPassword != null 
				&& clearTextTestPassword != null) {
			if (encodedActualPassword.startsWith(PASSWORD_PREFIX)) {
				// Splitting "pbkdf2$<salt>$<hash>" on '$' gives the prefix, the salt and the hash
				// at indexes 0, 1 and 2. This expects the layout written by encodePassword.
				String[] parts = encodedActualPassword.split("\\$");
				byte[] hash = hashPassword(clearTextTestPassword, HexFormat.of().parseHex(parts[1]));
				// MessageDigest.isEqual compares the whole arrays and does not stop at the first
				// differing byte.
				return MessageDigest.isEqual(hash, HexFormat.of().parseHex(parts[2]));
			}
			// хеш MD5, сохранённый прежними версиями (байты ниже 0x10 были записаны одной цифрой)
			byte[] digest = createMessageDigest().digest(clearTextTestPassword.getBytes());
			// Rebuilds the unpadded hex form of the MD5 digest computed above, whose input bytes
			// use the platform default charset. For example, byte 0x0a becomes "a" rather than
			// "0a".
			StringBuilder legacy = new StringBuilder();
			for (byte c : digest) {
				legacy.append(Integer.toHexString(0xFF & c));
			}
			// Accepts the unpadded form exactly, or the padded form in any letter case.
			return encodedActualPassword.equals(legacy.toString()) || encodedActualPassword.equalsIgnoreCase(getHexString(digest));
		}
		return false;
	}

	public static String createCheckSum(String filePath) throws FileNotFoundException, IOException, NoSuchAlgorithmException {
		// Passes closeSource true, so the stream opened here is closed even when reading fails.
		return createCheckSum(new FileInputStream(filePath), true);
	}

	public static String createCheckSum(InputStream is, boolean closeSource) throws IOException, NoSuchAlgorithmException {
		try {
			MessageDigest md = createMessageDigest();

			byte[] buffer = new byte[IOUtils.DEFAULT_BUFFER_SIZE];
			int bytesRead = -1;
			// read returns -1 only at end of input. An empty stream gives the MD5 of zero bytes.
			while ((bytesRead = is.read(buffer)) != -1) {
				if (bytesRead > 0) {
					md.update(buffer, 0, bytesRead);
				}
			}
			return getHexString(md.digest());
		} finally {
			if (closeSource) {
				is.close();
			}
		} 
	}
	
	public static boolean isValidCheckSum(String filePath, String checkSum) throws FileNotFoundException, IOException, NoSuchAlgorithmException {
		return checkSum.equalsIgnoreCase(createCheckSum(filePath));
	}
	
	public static boolean isValidCheckSum(InputStream is, String checkSum) throws IOException, NoSuchAlgorithmException {
		// The stream is read to its end but left open for the caller to close.
		return checkSum.equalsIgnoreCase(createCheckSum(is, false));
	}
	
	public static String getHexString(byte[] source) {
		if (source != null) {
			StringBuilder ret = new StringBuilder(source.length);
			for (byte c : source) {
				// With %02x a byte prints as its unsigned value in two digits, so -1 gives "ff"
				// and 10 gives "0a".
				ret.append(String.format("%02x", c));
			}
			return ret.toString();
		}
		return null;
	}

	private static MessageDigest createMessageDigest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(DIGEST_ALGORITHM_NAME);
	}
	
	private MD5Utils() {}
	
}
