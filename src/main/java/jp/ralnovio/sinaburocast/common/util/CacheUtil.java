package jp.ralnovio.sinaburocast.common.util;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

/**
 * キャッシュユーティリティ<br>
 * クラスパスのehcache.xmlでCacheManagerを作成します。
 */
public class CacheUtil {

	/** デフォルトのキャッシュ名 */
	public static final String DEFAULT_CACHE_NAME = "sinaburocast";

	/**
	 * デフォルトのキャッシュを返します。
	 * @return Cache
	 */
	public static Cache getCache() {
		return getCache(DEFAULT_CACHE_NAME);
	}

	/**
	 * 名前を指定してキャッシュを返します。
	 * @param cacheName キャッシュ名
	 * @return Cache
	 */
	public static Cache getCache(String cacheName) {
		// CacheManager.create returns the shared singleton, building it on first use, so every
		// call sees the same caches.
		return CacheManager.create().getCache(cacheName);
	}
}
