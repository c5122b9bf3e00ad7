package jp.ralnovio.sinaburocast.common.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.util.Base64;

/**
 * EncryptUtil.java<br>
 * 暗号化関連のユーティリティクラス。
 * 
 */
public class EncryptUtil {

	/**
	 * テキストを Blowfish で暗号化します。
	 * 
	 * @param key 鍵。
	 * @param text テキスト。
	 * @return 暗号化データ。
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws IllegalBlockSizeException 
	 */
	public static byte[] encrypt(String key, String text) throws IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException, BadPaddingException, NoSuchPaddingException {
		// Key and text bytes use the platform default charset, so decrypt must run with the same
		// default. Mode and padding are the provider defaults for "Blowfish".
		final SecretKeySpec sksSpec = new SecretKeySpec(key.getBytes(), "Blowfish");
		final Cipher cipher = Cipher.getInstance("Blowfish");

		cipher.init(Cipher.ENCRYPT_MODE, sksSpec);
		// A null text throws NullPointerException here, and the test relies on that.
		final byte[] encrypted =  cipher.doFinal(text.getBytes());
		return encrypted;
	}
	
	/**
	 * テキストを Blowfish で復号化します。
	 * 
	 * @param key
	 *            鍵。
	 * @param encrypted
	 *            暗号化データ。
	 * @return テキスト。
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException 
	 */
	public static String decrypt(String key, byte[] encrypted) throws IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException, BadPaddingException, NoSuchPaddingException {
		final SecretKeySpec sksSpec = new SecretKeySpec(key.getBytes(), "Blowfish");
		final Cipher cipher = Cipher.getInstance("Blowfish");

		cipher.init(Cipher.DECRYPT_MODE, sksSpec);
		final byte[] decrypted = cipher.doFinal(encrypted);
		
		// The text is rebuilt with the platform default charset, mirroring encrypt.
		return new String(decrypted);
	}
	
	/**
	 * 文字列を BASE64 デコードします。
	 * 
	 * @param value 文字列。
	 * @return デコードしたバイナリデータ。
	 * @throws IOException 
	 */
	public static byte[] decryptBASE64(final String value) throws IOException {
		return Base64.decodeBase64(value);
	}


	/**
	 * 文字列を BASE64 デコードし、Blowfish で復号化します。
	 * 
	 * @param key
	 *            鍵。
	 * @param value
	 *            暗号化データ。
	 * @return テキスト。
	 * @throws InvalidKeyException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchAlgorithmException 
	 * @throws BadPaddingException 
	 * @throws NoSuchPaddingException 
	 * @throws IOException 
	 */
	public static String decryptBASE64(final String key, final String value) throws IOException, InvalidKeyException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, NoSuchPaddingException {
		// This is the inverse of encryptBASE64(key, text) when called with the same key.
		return decrypt(key, decryptBASE64(value));
	}
	
	/**
	 * バイナリデータを BASE64 エンコードします。
	 * 
	 * @param bytes
	 *            バイナリデータ。
	 * @return 文字列。
	 */
	public static String encryptBASE64(final byte[] bytes) {
		return encryptBASE64(bytes, true);
	}
	
	/**
	 * バイナリデータを BASE64 エンコードします。
	 * @param bytes バイナリデータ。
	 * @param removeCRLF CRLF を除去したいときに true を設定します。
	 * @return 文字列。
	 */
	public static String encryptBASE64(final byte[] bytes, boolean removeCRLF) {
		// Null or empty input returns null, not an empty string.
		if (bytes == null || bytes.length < 1) {
			return null;
		}

		// エンコードしてトリム（改行コードが余計に含まれる場合があるため）、改行コードをすべて削除します。
		String ret = Base64.encodeBase64String(bytes).trim();
		// With removeCRLF false, line breaks inside the encoded text stay, because trim() only
		// drops those at the ends.
		if (removeCRLF) {
			ret = StringUtils.remove(ret, '\n');
			ret = StringUtils.remove(ret, '\r');
		}

		return ret;
	}
	
	/**
	 * テキストを Blowfish で暗号化し、BASE64 エンコードします。
	 * 
	 * @param key
	 *            鍵。
	 * @param text
	 *            テキスト。
	 * @return テキスト。
	 * @throws InvalidKeyException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchAlgorithmException 
	 * @throws UnsupportedEncodingException 
	 * @throws BadPaddingException 
	 * @throws NoSuchPaddingException 
	 */
	public static String encryptBASE64(final String key, final String text) throws InvalidKeyException, IllegalBlockSizeException, NoSuchAlgorithmException, UnsupportedEncodingException, BadPaddingException, NoSuchPaddingException {
		// The output is always single-line Base64, because the two-argument form is called with
		// removeCRLF true.
		return encryptBASE64(encrypt(key, text));
	}

	/**
	 * byte型の配列同士の結合をする
	 * ３つ以上結合したい場合再帰的に利用すればよい
	 * @param src1 source1(先頭につなぎたい)
	 * @param src2 source2
	 * @return 連結後の配列
	 */
	public static byte[] concatByte(byte[] src1, byte[] src2){
		// Neither array may be null. For {1,2} and {3} the result is {1,2,3}. For three arrays,
		// nest the calls.
		int length = src1.length + src2.length;
		byte[] rtnByte = new byte[length];
		for (int i=0; i < length; i++) {
			if(i < src1.length){
				rtnByte[i] = src1[i];
			}else{
				rtnByte[i] = src2[i-src1.length];
			}
		}
		return rtnByte;
	}
	
	/**
	 * byte型の配列同士の抜き取りをする
	 * @param src1 source1
	 * @param start 開始位置
	 * @param length 抜き取り長さ
	 * @return 抜き取り後の配列
	 */
	public static byte[] extractByte(byte[] src1, int start, int length){
		// The result always has exactly length bytes, and positions past the end of src1 stay 0.
		// With src1 of length 3, start 2 and length 3, the result is {src1[2],0,0}. A negative
		// length throws NegativeArraySizeException.
		byte[] rtnByte = new byte[length];
		for (int i = start, j =0; j < length; i++, j++) {
			if(i < src1.length){
				rtnByte[j] = src1[i];
			}
		}
		return rtnByte;
	}
	
	/**
	 * 	MD5でハッシュする
	 * @param str ハッシュ対象文字列
	 * @return	大文字の16進文字列で返す
	 */
	public static String crypt(String str) {
		MessageDigest md = null;
		try {
			// The result is null only when MD5 is unavailable. A null str throws
			// NullPointerException.
			md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] hash = md.digest();
			return hashByte2MD5(hash);
		} catch (NoSuchAlgorithmException e){
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * ハッシュ結果を大文字の16進文字列に整形
	 *
	 * @param hash
	 * @return
	 */
	public static String hashByte2MD5(byte[] hash) {
		StringBuffer hexString = new StringBuffer();
		for (byte b : hash) {
			// Masking with 0xFF maps negative bytes to 128..255. Values below 0x10 get a leading
			// zero so each byte gives two digits, so 0x0A becomes "0A" and a 16-byte MD5 digest
			// gives 32 characters.
			if (( 0xff & b) < 0x10) {
				hexString.append("0" + Integer.toHexString((0xFF & b)));
			} else {
				hexString.append(Integer.toHexString(0xFF & b));
			}
		}
		return hexString.toString().toUpperCase();
	}
	
	/**
	 * 暗号化
	 * AES/CBC/PKCS5Paddingにて暗号化する
	 *
	 * @param keyBytes キーとしてバイトコード
	 * @param textBytes 暗号化対象バイトコード
	 * @return  AESで暗号化したバイトコード
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static byte[] encryptCBC(byte[] keyBytes , byte[] textBytes )
		throws UnsupportedEncodingException,
		NoSuchAlgorithmException, NoSuchPaddingException,
		InvalidKeyException, InvalidAlgorithmParameterException,
		IllegalBlockSizeException, BadPaddingException {

		//PKCS5Paddingの場合16バイトを渡す
		byte[] ivBytes = new byte[16];
		AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
		// AES accepts only 16, 24 or 32 key bytes. Any other length makes init throw
		// InvalidKeyException.
		SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = null;
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);

		return cipher.doFinal(textBytes);
	}

	/**
	 * 復号化
	 * AES/CBC/PKCS5Paddingにて復号化する
	 *
	 * @param keyBytes キーとしてバイトコード
	 * @param textBytes 復号化対象バイトコード
	 * @return  AESで復号化したバイトコード
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static byte[] decryptCBC(byte[] keyBytes , byte[] textBytes )
		throws UnsupportedEncodingException,
		NoSuchAlgorithmException, NoSuchPaddingException,
		InvalidKeyException, InvalidAlgorithmParameterException,
		IllegalBlockSizeException, BadPaddingException {

		//PKCS5Paddingの場合16バイトを渡す
		byte[] ivBytes = new byte[16];
		AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
		SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = null;
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is built exactly as in encryptCBC, so output from encryptCBC decrypts here with
		// the same key. A wrong key or altered data usually fails with BadPaddingException.
		cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);

		return cipher.doFinal(textBytes);
	}
	
	/**
	 * ECB暗号化
	 *
	 * @param key		暗号化するキー(鍵)
	 * @param data		暗号化するデータ
	 * @return 			暗号化したデータ(BASE64)
	 */
	public static String encryptECBAsBase64(String key, String data)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
	{

		// Key and data bytes use the platform default charset. The key must still be 16, 24 or 32
		// bytes long.
		return new String(Base64.encodeBase64(encryptECB(key.getBytes(), data.getBytes())));
	}

	/**
	 * ECB復号化
	 *
	 * @param key		復号化するキー(鍵)
	 * @param data		暗号化したデータ(BASE64)
	 * @return			復号化したデータ
	 */
	public static String decryptECBAsBase64(String key, String data)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
	{

		// The Base64 text is decoded before decrypting, and the result is rebuilt with the
		// platform default charset.
		return new String(decryptECB(key.getBytes(), Base64.decodeBase64(data)));
	}

	/**
	 * ECB暗号化
	 *
	 * @param secret_key	暗号化するキー(鍵)
	 * @param data		暗号化するデータ
	 * @return 暗号化したデータ(バイトコード)
	 */
	public static byte[] encryptECB(byte[] secret_key, byte[] data)
		throws InvalidKeyException, NoSuchAlgorithmException,
		NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
	{
		SecretKeySpec sKey = new SecretKeySpec(secret_key, "AES");
		Cipher cipher = null;
		// ECB takes no IV, so init gets only the key.
		cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, sKey);

		return cipher.doFinal(data);
	}

	/**
	 * ECBにて復号化
	 * @param secret_key
	 * @param encData
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static byte[] decryptECB(byte[] secret_key, byte[] encData)
		throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

		SecretKeySpec sKey = new SecretKeySpec(secret_key, "AES");
		Cipher cipher = null;
		cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, sKey);

		return cipher.doFinal(encData);
	}

	/**
	 * 暗号化コンソールツール
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		// Exactly two arguments are required: the key and the text.
		if (args.length != 2) {
			System.out.println("key and text are required.");
			return;
		}
		
		try {
			System.out.println("Encrypt: " + encryptBASE64(args[0], args[1]));
		} catch (final Exception ex) {
			System.out.println(ex.toString());
		}
		
		try {
			// This step reads args[1] as already-encrypted Base64 data. Each step catches its own
			// exception, so a failure in one does not stop the other.
			System.out.println("Encrypt: " + decryptBASE64(args[0], args[1]));
		} catch (final Exception ex) {
			System.out.println(ex.toString());
		}
	}

}
