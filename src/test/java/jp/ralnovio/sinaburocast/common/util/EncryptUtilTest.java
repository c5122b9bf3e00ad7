/*
 * Runs Blowfish encryption and decryption in EncryptUtil with and without Base64, including a
 * null-text case.
 */
package jp.ralnovio.sinaburocast.common.util;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import junit.framework.TestSuite;

import org.seasar.dao.unit.S2DaoTestCase;

public class EncryptUtilTest extends S2DaoTestCase {
	public EncryptUtilTest(String string){
		super(string);
	}

	public static TestSuite suite(){
		TestSuite suite = new TestSuite("EncryptUtilTest");
		suite.addTest(new EncryptUtilTest("testEncrypt"));
		return suite;
	}

	@Override
	public void setUp() throws Exception{
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception{
		super.tearDown();
	}

	/**
	 * 暗号化と解読テスト
	 */
	public void testEncrypt() throws InvalidKeyException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, NoSuchPaddingException, IOException, InvalidAlgorithmParameterException {
		try {
			// Null text throws NullPointerException at text.getBytes(), and the catch accepts
			// that.
			System.out.println(EncryptUtil.encrypt("keyaaa", null));
		} catch (NullPointerException e) {
			// NullPointerException はデータがないという意味では起きうるはず。
		}
		System.out.println(EncryptUtil.encryptBASE64("hoge", "hagefadsrearereaessfdsa"));
		// This fixed Base64 value is only printed, never asserted.
		System.out.println(EncryptUtil.decryptBASE64("hoge", "QT73gjOjB3U="));
		// Both round trips must give back the input "bbb" with the same key, first on raw bytes
		// and then through Base64.
		assertEquals("bbb", EncryptUtil.decrypt("keyaaa", EncryptUtil.encrypt("keyaaa", "bbb")));
		assertEquals("bbb", EncryptUtil.decryptBASE64("keyaaa", EncryptUtil.encryptBASE64("keyaaa", "bbb")));
	}
}
