package ua.com.calvanor.commons.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils {

	public static final String DIGEST_ALGORITHM_NAME = "MD5";
	
	public static String encodePassword(char[] clearTextPassword) throws NoSuchAlgorithmException {
		if (clearTextPassword != null) {
			return encodePassword(new String(clearTextPassword));
		}
		return null;
	}
	
	public static String encodePassword(String clearTextPassword) throws NoSuchAlgorithmException {
		if (clearTextPassword != null) {
			MessageDigest md = createMessageDigest();
			md.update(clearTextPassword.getBytes());
			return getHexString(md.digest());	
		}
		return null;
	}

	public static boolean isValidPassword(String clearTextTestPassword, String encodedActualPassword) throws NoSuchAlgorithmException {
		if ( encodedActualPassword != null 
				&& clearTextTestPassword != null) {
			String encodedTestPassword = encodePassword(clearTextTestPassword);
			return encodedTestPassword.equals(encodedActualPassword);
		}
		return false;
	}

	public static String createCheckSum(String filePath) throws FileNotFoundException, IOException, NoSuchAlgorithmException {
		return createCheckSum(new FileInputStream(filePath), true);
	}

	public static String createCheckSum(InputStream is, boolean closeSource) throws IOException, NoSuchAlgorithmException {
		try {
			MessageDigest md = createMessageDigest();

			byte[] buffer = new byte[4096];
			int bytesRead = -1;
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
		return checkSum.equalsIgnoreCase(createCheckSum(is, false));
	}
	
	public static String getHexString(byte[] source) {
		if (source != null) {
			StringBuilder ret = new StringBuilder(source.length);
			for (byte c : source) {
				ret.append(Integer.toHexString(0xFF & c));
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
