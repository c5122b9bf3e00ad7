/*
 * Integration test that loads app.dicon and runs TestCache.find, remove and removeAll against the
 * real cache region.
 */
package jp.ralnovio.sinaburocast.cache;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.Test;

import junit.framework.TestSuite;

import org.seasar.dao.unit.S2DaoTestCase;

/**
 * NAME : TestCacheTest.java
 */
public class TestCacheTest extends S2DaoTestCase {


	@Resource
	private TestCache testCache;
	
	public TestCacheTest(String string) {
		super(string);
	}

	public static TestSuite suite() {
		TestSuite suite = new TestSuite("TestCacheTest");
		suite.addTest(new TestCacheTest("testFindTest"));
		return suite;
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		include("app.dicon");
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}	

	public void testFindTest(){
		// The first call for id 1 misses and loads through the service; the second is served from
		// key "1".
		Test test = testCache.find(1);
		System.out.println(test);
		System.out.println(testCache.find(1));
		testCache.remove(1);
		// After remove(1) this call loads again, and the next one hits the cache.
		System.out.println(testCache.find(1));
		System.out.println(testCache.find(1));
		testCache.removeAll();
		// removeAll empties the region, so this is a miss again; results are only printed, not
		// asserted.
		System.out.println(testCache.find(1));
		System.out.println(testCache.find(1));		
	}		
	
}
