/*
 * Stores a string in a file tied to this device and reads it back with checks. The file holds the
 * device id on its first line, the decimal String.hashCode of the plain data on its second, and
 * the DeviceCipher hex ciphertext after that. Loading returns the data only when the id line
 * matches, decryption succeeds and the recomputed hash equals the stored one; otherwise it returns
 * null.
 */
package com.bririvik.sdk2.defender;

import android.content.Context;

import com.bririvik.sdk2.PictoSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

// 저장 파일 관리를 위한 클래스
public class SecureFileStore {
	
	/**
	 * fileName is used as the path as given; the Context only supplies the device id. The output
	 * stream truncates an existing file, and the result of createNewFile is not used.
	 */
	public static boolean saveToFile( Context context, String fileName, String data )
	{
		FileOutputStream fos = null;
		boolean bOk = false;
		try {
			File saveFile = new File( fileName );
			saveFile.createNewFile();
			fos = new FileOutputStream( saveFile );
			fos.write( PictoSDK.getInstance().getDeviceId( context ).getBytes() );
			fos.write( '\n' );
			// The hash is taken of the plaintext; e.g. "a".hashCode() is 97, stored as "97".
			String hashCode = Integer.toString( data.hashCode() );
			fos.write( hashCode.getBytes() );
			fos.write( '\n' );
			fos.write( DeviceCipher.encrypt( context, data ).getBytes() );
			bOk = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if ( fos != null )
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return bOk;
	}
	/**
	 * Reads the first two lines. An empty file gives a null first line, which never equals the
	 * device id, so it returns null as for a different device.
	 */
	private static String readStoredHash( Context context, BufferedReader reader )
	{
		String strHeader = null;
		try {
			String strDeviceId = reader.readLine(); 
			if ( !PictoSDK.getInstance().getDeviceId( context ).equals( strDeviceId ) )
				return null;
			strHeader = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strHeader;
	}
	public static String loadFromFile( Context context, String fileName )
	{
		String strData = null;
		FileInputStream fis = null;
		BufferedReader reader = null;
		try {
			File loadFile = new File( fileName );
			fis = new FileInputStream( loadFile );
			reader = new BufferedReader( new InputStreamReader( fis ) );
			String strHeader = readStoredHash( context, reader );
			if ( strHeader != null )
			{
				StringBuffer buf = new StringBuffer();
				String str = null;
				try {
					// Lines are joined with no separator; the hex written by saveToFile has no
					// newlines, so this rebuilds it as one string.
					while ( null != ( str = reader.readLine() ) ) {
						buf.append( str );
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				strData = DeviceCipher.decrypt( context, buf.toString() );
				// 복호화 실패 시 손상된 파일로 취급
				if ( strData == null )
					return null;
				String hashCode = Integer.toString( strData.hashCode() );
				if ( !hashCode.equals( strHeader ) )
					return null;
				return strData;
			}
			// Reached only when readStoredHash rejected the file, so strData is still null.
			return strData;
		} catch (IOException e) {
			e.printStackTrace();
			// Covers a missing or unreadable file; strData is still null at this point.
			return strData;
		}
		finally {
			if ( reader != null ) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if ( fis != null  ) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
