/*
 * Checks that the default cache and the cache named "contentExist" both store and return values
 * under string and integer keys, and return null for unknown keys.
 */
package jp.ralnovio.sinaburocast.common.util;

import junit.framework.TestSuite;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.seasar.dao.unit.S2DaoTestCase;

/**
 * キャッシュユーティリティのテスト
 *
 */
public class CacheUtilTest extends S2DaoTestCase {
	public CacheUtilTest(String string){
		super(string);
	}

	public static TestSuite suite(){
		TestSuite suite = new TestSuite("CacheUtilTest");
		suite.addTest(new CacheUtilTest("testGetCache"));
		return suite;
	}

	@Override
	public void setUp() throws Exception{
		super.setUp();
        // app.dicon is loaded after the base setUp, so the container components are there before
        // CacheUtil is used.
        include("app.dicon");
	}

	@Override
	public void tearDown() throws Exception{
		super.tearDown();
	}

	/**
	 * キャッシュテスト
	 */
	public void testGetCache() {
		Cache cache = CacheUtil.getCache();
		cache.put(new Element("aaa", "bbb"));
	    // The int keys are autoboxed to Integer, and lookups with the same int value find them.
	    cache.put(new Element(123456, Boolean.TRUE));
	    cache.put(new Element(3123456, Boolean.FALSE));

	    System.out.println(cache.get("aaa").getValue());
	    assertEquals("bbb", cache.get("aaa").getValue());
	    assertEquals(Boolean.TRUE, cache.get(123456).getValue());
	    assertEquals(Boolean.FALSE, cache.get(3123456).getValue());

	    // 存在しないキーを指定
	    assertNull(cache.get("hoge"));

	    // カテゴリを指定してもう一度キャッシュをテスト
	    cache = CacheUtil.getCache("contentExist");
		cache.put(new Element("aaa", "bbb"));
	    cache.put(new Element(123456, Boolean.TRUE));
	    cache.put(new Element(3123456, Boolean.FALSE));

	    System.out.println(cache.get("aaa").getValue());
	    // getObjectValue is used here, where getValue was used for the default cache, and both
	    // return the stored value.
	    assertEquals("bbb", cache.get("aaa").getObjectValue());
	    assertEquals(Boolean.TRUE, cache.get(123456).getValue());
	    assertEquals(Boolean.FALSE, cache.get(3123456).getValue());

	    // 存在しないキーを指定
	    assertNull(cache.get("hoge"));

	}
}
