/*
 * Collects the JUnit 4 style SinaburoUtilTest, through an adapter, and the JUnit 3
 * PropertyUtilTest into one suite.
 */
package jp.ralnovio.sinaburocast.common.util;

import junit.framework.JUnit4TestAdapter;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * 【jp.ralnovio.sinaburocast.common.util】<br>
 * AllUtilTests.java
 *
 */
public class AllUtilTests {
	public static Test suite(){
		TestSuite suite = new TestSuite("Test for jp.ralnovio.sinaburocast.common.util");
		suite.addTest(new JUnit4TestAdapter(SinaburoUtilTest.class));
		suite.addTestSuite(PropertyUtilTest.class);
		return suite;
	}
}
