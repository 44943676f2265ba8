/*
 * Saves strings in encrypted form, with two ciphers. The AES path builds a 16-byte key from the
 * device id, or takes a caller key, encrypts the platform-encoded bytes and returns uppercase hex;
 * decrypting undoes the hex step and then the AES step. The XOR path turns a key string into an
 * MD5 key, XORs 16-byte blocks and then builds a new key from the key string, the previous key and
 * that block's plaintext, so both directions must walk the blocks in the same order. The AES
 * methods print any failure and return null.
 */
package com.bririvik.sdk2.defender;

import android.content.Context;

import com.bririvik.sdk2.PictoSDK;

import java.io.UnsupportedEncodingException;
import java.security.DigestException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DeviceCipher {
	/**
	 * Builds the device key from the first 16 bytes of the device id, padded with 'a'; e.g. id
	 * "12345" gives "12345" followed by eleven 'a'. A longer id is cut to 16 bytes, and the
	 * padding loop does not run because remain is negative.
	 */
	private static String deviceKey(Context context) {
		byte[] key = new byte[16];
		byte[ ] deviceId = PictoSDK.getInstance().getDeviceId( context ).getBytes();
		int i;
		for ( i = 0; i < deviceId.length && i != key.length; ++i)
			key[i] = deviceId[i];
		for ( int remain = key.length - deviceId.length, j = 0; j < remain; ++j )
			key[deviceId.length + j] = (byte)'a';
		return new String( key );
	}
	/**
	 * Callers must check for null, which comes back when any key or cipher step fails.
	 */
	public static String encrypt( Context context, String strPlainText ) {
		try {
			return encryptWithKey(deviceKey(context), strPlainText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static String decrypt( Context context, String strCyperText ) {
		try {
			return decryptWithKey( deviceKey(context), strCyperText );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String encryptWithKey( String key, String strPlainText)  {
		try {
			// AES takes only 16, 24 or 32 key bytes; any other length makes init throw, which is
			// caught here and yields null.
			byte[] raw = key.getBytes();
			byte[] enc = aesEncrypt( raw, strPlainText.getBytes() );
			return bytesToHex( enc );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String decryptWithKey( String key, String strCyperText )  {
		try {
			byte[] raw = key.getBytes();
			byte[] enc = hexToBytes( strCyperText );
			byte[] dec = aesDecrypt( raw, enc );
			// Decodes with the platform default charset, the same one getBytes uses in
			// encryptWithKey.
			return new String( dec );	
	    } catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	private static byte[] aesEncrypt( byte[] raw, byte[] clear )  throws Exception
		    {
		        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		        Cipher cipher = Cipher.getInstance("AES");
		        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		        return cipher.doFinal(clear);
		    }

		    private static byte[] aesDecrypt( byte[] raw, byte[] encrypted)  throws Exception
		    {
		        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		        Cipher cipher = Cipher.getInstance("AES");
		        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		        return cipher.doFinal(encrypted);
		    }
	
	 // AB01CE 형식의 문자열을 byte 배열로 변환하기 
	public static byte[] hexToBytes(String hexString) {
		// A trailing odd character is ignored; e.g. "ABC" yields the single byte 0xAB. Pairs parse
		// in either case, and "FF" gives 255, which byteValue narrows to -1. A non-hex pair throws
		// NumberFormatException to the caller.
		int max_bytes = hexString.length() / 2;
		byte[] result = new byte[max_bytes];

		for ( int i = 0;  i < max_bytes; i++) {
			result[i] = Integer.valueOf(hexString.substring(i * 2, (i * 2) + 2), 16).byteValue();
		}
		return result;
	}

	public static String bytesToHex( byte[] buf )  {
		// A null array encodes as an empty string instead of throwing.
		if ( null == buf )
			return "";

		StringBuffer result = new StringBuffer(buf.length * 2);

		for (int i = 0; i < buf.length; i++) {
			appendHexByte(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHexByte(StringBuffer sb, byte b) {
		String hexDigital = "0123456789ABCDEF";
		// The mask drops sign extension: byte -1 shifted right by 4 is still -1, and & 0x0f makes
		// it 15, so -1 is written as "FF".
		sb.append(hexDigital.charAt((b >> 4) & 0x0f)).append(hexDigital.charAt(b & 0x0f));
	}
	
	// 단순문자 XOR 연산으로 처리함. 키는 블록마다 해시 체인으로 갱신됨.
	public static String xorEncrypt( String strPlainText, String strKey )
	{
		// The first key is the 16-byte MD5 of the key string; each ciphertext byte becomes two
		// lowercase hex digits, so the output is twice the input length.
		byte[] baseKeyBuffer = strKey.getBytes();
		StringBuilder resultBuffer = new StringBuilder(strPlainText.length() * 2);

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			final int MAX_KEY_SIZE = 16;
			
			byte[ ] keyBuffer = new byte[MAX_KEY_SIZE];
			byte[ ] block = new byte[MAX_KEY_SIZE];
			hashKey( md, keyBuffer, baseKeyBuffer );
			 
			int length = strPlainText.length();
			 
			for ( int i = 0; i < length; i += MAX_KEY_SIZE) {
			    for ( int k = 0; k < MAX_KEY_SIZE && ( i + k ) < length; ++k) {
			    	// Each char is narrowed to its low 8 bits; e.g. 'A' (65) XOR key byte 0x01
			    	// gives 64, written as "40".
			    	byte c = (byte)strPlainText.charAt(i + k);
			        byte r = (byte)(keyBuffer[k] ^ c);
			        resultBuffer.append(Character.forDigit((r&0xF0) >> 4, 16));
			        resultBuffer.append(Character.forDigit(r&0x0F, 16));
			        // The plaintext byte, not the XOR result, feeds the next key, which is what
			        // xorDecrypt also recovers. A short last block keeps bytes from the previous
			        // block in its tail, and xorDecrypt keeps the same ones, so the keys match.
			        block[k] = c;
			    }
			    // keyBuffer is both prevKey and output; update reads its old value before digest
			    // overwrites it.
			    hashKeyChain( md, keyBuffer, baseKeyBuffer, keyBuffer, block );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultBuffer.toString();
	}
	
	public static String xorDecrypt( String strCyperText, String strKey )
	{
		byte[] baseKeyBuffer = strKey.getBytes();
		byte[] cyperData = hexToBytes( strCyperText );
		String strPlainText = null;
		int nLen = cyperData.length;
		// An empty or one-character hex string decodes to no bytes and gives null.
		if ( nLen <= 0 )
			return null;
		
		byte[] plainData = new byte[cyperData.length];

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			final int MAX_KEY_SIZE = 16;
			
			byte[ ] keyBuffer = new byte[MAX_KEY_SIZE];
			byte[ ] block = new byte[MAX_KEY_SIZE];
			hashKey( md, keyBuffer, baseKeyBuffer );
			 
			for ( int i = 0; i < cyperData.length; i += MAX_KEY_SIZE) {
			    for ( int k = 0; k < MAX_KEY_SIZE && ( i + k ) < cyperData.length; ++k) {
			    	byte c = cyperData[i + k];
			    	plainData[i + k] = ( byte)(keyBuffer[k] ^ c);
			        block[k] = plainData[i + k];
			    }
			    hashKeyChain( md, keyBuffer, baseKeyBuffer, keyBuffer, block );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// If the loop above threw, bytes it did not reach are still zero here.
			strPlainText = new String( plainData, "UTF-8" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strPlainText;
	}

	/**
	 * digest writes output.length bytes; MD5's 16-byte result fits the 16-byte buffer, and a
	 * shorter buffer would throw DigestException.
	 */
	private static void hashKey( MessageDigest md, byte[] output, byte[] baseKey ) throws DigestException {
		md.reset();
		md.update(baseKey);
		md.digest(output, 0, output.length);
	}
	private static void hashKeyChain( MessageDigest md, byte[] output, byte[] baseKey, byte[] prevKey, byte[] block ) throws DigestException {
		md.reset();
		md.update(baseKey);
		md.update(prevKey);
		md.update(block);
		md.digest(output, 0, output.length);
	}
}
