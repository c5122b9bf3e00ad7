/*
 * Runs JUnit 3 tests that check PropertyUtil against the property files on the test classpath:
 * single lookups with their fallback, comma-separated lists, and a forced load of a whole file.
 * Results depend on those file contents and on the shared static cache, so earlier lookups can
 * affect later ones.
 */
package jp.ralnovio.sinaburocast.common.util;

import java.util.Properties;

import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PropertyUtilTest extends TestCase {
	
	
	public PropertyUtilTest(String name) {
		super(name);
	}

	public static TestSuite suite() {
		TestSuite suite = new TestSuite("PropertyUtilTest");
		
		suite.addTest(new PropertyUtilTest("testGetProperty"));
		suite.addTest(new PropertyUtilTest("testGetList"));
		suite.addTest(new PropertyUtilTest("testGetProperties"));
		
		return suite;
	}

	/**
	 * プロパティを取得する
	 */
	public void testGetProperty(){
		
		assertEquals("This property is only for junit test.",
				PropertyUtil.getProperty("TestForJUnit"));
		
		// The second identical call is answered from the cache filled by the first.
		assertEquals("This property is only for junit test.",
				PropertyUtil.getProperty("TestForJUnit"));
		
		// A property file that does not exist yields "" instead of throwing.
		assertEquals("",
				PropertyUtil.getProperty("notExist", "TestForJUnit", true));
		
		// A key missing from the named file also yields "".
		assertEquals("",
				PropertyUtil.getProperty("test", "NotExist", true));
	}
	
	/**
	 * リストを取得する
	 */
	public void testGetList(){
		assertEquals("[flv, wmv]",
				PropertyUtil.getList("TestForJUnits").toString());
		
		// An undefined list key gives an empty list.
		assertEquals("[]",
				PropertyUtil.getList("TestForJUnitA").toString());
		
	}
	
	/**
	 * プロパティファイルを取得する
	 */
	public void testGetProperties(){
		// bForce makes this a fresh read of sinaburocast.properties that replaces its cached
		// entry.
		Properties p = PropertyUtil.getProperties("sinaburocast" , true);
		assertEquals("This property is only for junit test.", p.get("TestForJUnit"));
	}	
}
