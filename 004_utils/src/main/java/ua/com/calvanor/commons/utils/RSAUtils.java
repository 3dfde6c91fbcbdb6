/*
 * Generates 2048-bit RSA keys, stores them as serialized modulus/exponent pairs and encrypts or
 * decrypts data in fixed-size blocks, with UTF-8 used for string input and output.
 * genAndSaveKeyPairAsObject writes two BigInteger objects per key file, and readPublicKey and
 * readPrivateKey rebuild the keys by reading them back in the same order. encrypt cuts the
 * plaintext into 245-byte chunks that each become a 256-byte block, and decrypt walks the
 * ciphertext in 256-byte steps. The stream and file helpers only wrap these two methods, holding
 * whole contents in memory and closing the streams they are given.
 */
package ua.com.calvanor.commons.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Note: the default "RSA" Cipher instance uses Electronic Code Book (ECB) mode,
 * data is encrypted block by block.
 */
public final class RSAUtils {

	public static final String ALGORITHM_NAME = "RSA";
	
	/**
	 * Block sizes are derived from this constant and not from the key passed in, so keys read from
	 * files must also be 2048 bits for the block arithmetic to hold.
	 */
	public static final int KEY_LENGTH = 2048;

	private static final String DEFAULT_ENCODING = "UTF-8";

	public static KeyPairGenerator getKeyPairGenerator() throws NoSuchAlgorithmException {
		return KeyPairGenerator.getInstance(ALGORITHM_NAME);
	}
	
	public static KeyFactory getKeyFactory() throws NoSuchAlgorithmException {
		return KeyFactory.getInstance(ALGORITHM_NAME);
	}
	
	/**
	 * Each call creates a new Cipher, so encrypt and decrypt carry no cipher state from one call
	 * to the next.
	 */
	public static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		return Cipher.getInstance(ALGORITHM_NAME);
	}
	
	/**
	 * Plaintext bytes per block are 256 minus 11 bytes reserved for padding, which gives 245.
	 */
	private static int getBlockSize() {
		return getEncriptedBlockSize() - 11;
	}

	/**
	 * 2048 / 8 = 256 bytes, the size of every ciphertext block.
	 */
	private static int getEncriptedBlockSize() {
		return KEY_LENGTH / 8;
	}

	public static KeyPair genKeyPair() throws NoSuchAlgorithmException  {
		KeyPairGenerator kpg = getKeyPairGenerator();
		kpg.initialize(KEY_LENGTH);
		return kpg.genKeyPair();
	}

	/**
	 * Both keys are turned into specs to extract their raw numbers, and the private key is stored
	 * only as its modulus plus private exponent.
	 */
	public static void genAndSaveKeyPairAsObject(String dir) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		KeyPair keyPair = genKeyPair();

		KeyFactory keyFactory = getKeyFactory();
		RSAPublicKeySpec publicKeySpec = keyFactory.getKeySpec(keyPair.getPublic(), RSAPublicKeySpec.class);
		RSAPrivateKeySpec privateKeySpec = keyFactory.getKeySpec(keyPair.getPrivate(), RSAPrivateKeySpec.class);

		saveToFile(IOUtils.concatPath(dir, "public.key"), publicKeySpec.getModulus(),
				publicKeySpec.getPublicExponent());
		saveToFile(IOUtils.concatPath(dir, "private.key"), privateKeySpec.getModulus(),
				privateKeySpec.getPrivateExponent());
	}

	/**
	 * Writes the modulus before the exponent, the order both read methods expect. Any failure
	 * while writing becomes an IOException, and the finally block closes the file even then.
	 */
	private static void saveToFile(String fileName,
			BigInteger mod, BigInteger exp) throws IOException   {
		ObjectOutputStream oout = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
		try {
			oout.writeObject(mod);
			oout.writeObject(exp);
		} catch (Exception ex) {
			throw new IOException("Unexpected error", ex);
		} finally {
			oout.close();
		}
	}

	/**
	 * Reads the modulus and then the exponent, in saveToFile's order. Any error after the stream
	 * header, including an object of the wrong type, is rethrown as an unchecked RuntimeException.
	 * Closing oin also closes the caller's stream.
	 */
	public static PublicKey readPublicKey(InputStream in) throws IOException {
		ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(in));
		try {
			BigInteger m = (BigInteger) oin.readObject();
			BigInteger e = (BigInteger) oin.readObject();
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
			KeyFactory keyFactory = getKeyFactory(); 
			return keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			throw new RuntimeException("Spurious serialisation error", e);
		} finally {
			oin.close();
		}
	}

	/**
	 * Mirrors readPublicKey for a file written from the private key spec, so the resulting key
	 * holds only the modulus and the private exponent.
	 */
	public static PrivateKey readPrivateKey(InputStream in) throws IOException {
		ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(in));
		try {
			BigInteger m = (BigInteger) oin.readObject();
			BigInteger e = (BigInteger) oin.readObject();
			RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(m, e);
			KeyFactory keyFactory = getKeyFactory(); 
			return keyFactory.generatePrivate(keySpec);
		} catch (Exception e) {
			throw new RuntimeException("Spurious serialisation error", e);
		} finally {
			oin.close();
		}
	}

	public static byte[] encrypt(PublicKey publicKey, String data) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
			ShortBufferException {
		return encrypt(publicKey, data.getBytes(DEFAULT_ENCODING));
	}

	public static byte[] encrypt(PublicKey publicKey, byte[] data) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
			ShortBufferException {
		Cipher cipher = getCipher();
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		int blockSize = getBlockSize();
		int encriptedBlockSize = getEncriptedBlockSize();

		// Rounds the block count up: 500 bytes gives 2 full chunks plus 1 partial chunk, so 3
		// blocks and 768 bytes. Empty input gives an empty array, and the loop never runs.
		byte[] encriptedData = new byte[(data.length / blockSize + (data.length % blockSize > 0 ? 1 : 0))
				* encriptedBlockSize];

		int offset = 0;
		int encriptedOffset = 0;
		while (offset < data.length) {
			// Each doFinal encrypts one chunk on its own. The last chunk, min(245, 500 - 490) = 10
			// bytes, still fills a full 256-byte block at encriptedOffset 512.
			cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset), encriptedData, encriptedOffset);
			// The offset moves by a full block even after the short last chunk, which ends the
			// loop because offset then passes data.length.
			offset += blockSize;
			encriptedOffset += encriptedBlockSize;
		}
		
		return encriptedData;
	}

	public static void encriptIntoFile(PublicKey publicKey, InputStream src,
			OutputStream dest) throws FileNotFoundException, IOException, NoSuchAlgorithmException, NoSuchPaddingException, 
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException, ShortBufferException {
		// The whole input is read into memory before anything is encrypted.
		encriptIntoFile(publicKey, IOUtils.read(src), dest);
	}

	public static void encriptIntoFile(PublicKey publicKey, String data,
			OutputStream dest) throws FileNotFoundException, IOException, NoSuchAlgorithmException, NoSuchPaddingException, 
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException, ShortBufferException {
		encriptIntoFile(publicKey, data.getBytes(DEFAULT_ENCODING), dest);
	}

	/**
	 * Closes dest in the finally block, so the caller hands over the stream. The ciphertext goes
	 * out in a single write.
	 */
	public static void encriptIntoFile(PublicKey publicKey, byte[] src,
			OutputStream dest) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, 
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException, ShortBufferException {

		try {
			dest.write(encrypt(publicKey, src));
			dest.flush();
		} finally {
			dest.close();
		}
	}

	public static byte[] decrypt(PrivateKey privateKey, byte[] data) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = getCipher();
		cipher.init(Cipher.DECRYPT_MODE, privateKey);

		int encriptedBlockSize = getEncriptedBlockSize();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
          // decrypt the message, block by block
		int encriptedOffset = 0;
		// Expects a ciphertext length that is a multiple of 256, as encrypt produces. doFinal
		// strips the padding, so each block returns its original plaintext length, for example 10
		// bytes for the last block of a 500-byte message.
		while ( encriptedOffset < data.length) {
             // encrypted block size is the key length in bytes (256 bytes for 2048 bit key length)
			byte[] decripted = cipher.doFinal(data, encriptedOffset, encriptedBlockSize);
			out.write(decripted);
			encriptedOffset += encriptedBlockSize;
		}
           
		return out.toByteArray();
	}

	/**
	 * Decodes with UTF-8, matching the encoding used by the String overloads of encrypt and
	 * encriptIntoFile.
	 */
	public static String decryptAsString(PrivateKey privateKey, byte[] data) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		return new String(decrypt(privateKey, data), DEFAULT_ENCODING); 
	}

	public static String decriptFileAsString(PrivateKey privateKey, String srcPath) throws FileNotFoundException, IOException, NoSuchAlgorithmException, NoSuchPaddingException, 
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		return new String(decriptFile(privateKey, srcPath), DEFAULT_ENCODING);
	}

	public static String decriptFileAsString(PrivateKey privateKey, InputStream src) throws FileNotFoundException, IOException, NoSuchAlgorithmException, NoSuchPaddingException, 
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		return new String(decriptFile(privateKey, src), DEFAULT_ENCODING);
	}

	/**
	 * The FileInputStream opened here is closed by the InputStream overload.
	 */
	public static byte[] decriptFile(PrivateKey privateKey, String srcPath) throws FileNotFoundException, IOException, NoSuchAlgorithmException, NoSuchPaddingException, 
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		return decriptFile(privateKey, new FileInputStream(srcPath));
	}

	/**
	 * Reads all of src and decrypts it. The outer finally closes src even if decryption throws,
	 * and the closed ByteArrayOutputStream still returns its bytes.
	 */
	public static byte[] decriptFile(PrivateKey privateKey, InputStream src) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, 
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		try {
			ByteArrayOutputStream dest = new ByteArrayOutputStream();
			try {
				dest.write(decrypt(privateKey, IOUtils.read(src)));
				dest.flush();
			} finally {
				dest.close();
			}
			return dest.toByteArray();
		} finally {
			src.close();
		}
	}
	
	/**
	 * A private constructor, because every member is static.
	 */
	private RSAUtils() {}

}
