/*
 * Extends the plain state file store by AES-encrypting the serialized bytes before writing and
 * decrypting them before parsing, so the base class's storage and parsing logic is reused
 * unchanged.
 */
package t3.utils.state;

import java.nio.file.Path;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.Arrays;
import org.pmw.tinylog.Logger;

/** saves/loads AES-encrypted application state files to/from disk */
class EncryptedStateFileStore extends StateFileStore {
	
	private SecureRandom random = new SecureRandom();

	public EncryptedStateFileStore(Path path, StateManager parent) {
		super(path, parent);
	}

	@Override
	protected byte[] serializeState(State state) {
		byte[] cleartext = super.serializeState(state);
		return encrypt(cleartext);
	}
	
	@Override
	protected State parseState(byte[] ciphertext) {
		byte[] cleartext = decrypt(ciphertext);
		return super.parseState(cleartext);
	}
	
	/**
	 * Each save draws a fresh 16-byte key and 16-byte IV; the output is key, then IV, then CBC
	 * ciphertext, so a 10-byte cleartext padded to 16 becomes 16+16+16 = 48 bytes.
	 */
	private byte[] encrypt(byte[] cleartext) {
		byte[] key = new byte[16];
		random.nextBytes(key);
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		return Arrays.concatenate(key, iv, crypt(Cipher.ENCRYPT_MODE, key, iv, cleartext));
	}
	
	/**
	 * Splits the layout written by encrypt: bytes 0–15 are the key, 16–31 the IV, and the rest the
	 * ciphertext.
	 */
	private byte[] decrypt(byte[] ciphertext) {
		return crypt(Cipher.DECRYPT_MODE, //
				Arrays.copyOfRange(ciphertext, 0, 16), //
				Arrays.copyOfRange(ciphertext, 16, 32), //
				Arrays.copyOfRange(ciphertext, 32, ciphertext.length));
	}
	
	private byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}
	
}
