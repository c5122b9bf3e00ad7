/*
 * Read-through cache over an Ehcache region: find builds a string key and returns the cached value
 * on a hit, and on a miss it asks the subclass's findRawValue for the value and stores it under
 * that key. A subclass must call setCache before any find, remove or removeAll, because all three
 * use the cache field.
 */
package jp.ralnovio.sinaburocast.cache;

import jp.ralnovio.sinaburocast.common.util.CacheUtil;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* NAME   AbstractCache.java
* @brief : EhCacheを利用するための抽象クラス
*
*/
public abstract class AbstractCache<T> {
	
	/**
	 * ロギング
	 */
	private final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * キャッシュ
	 */
	private Cache cache;  
	
	/**
	 * キャッシュの指定
	 * @param キャッシュ名
	 */
	protected void setCache(String cacheName) {
		cache = CacheUtil.getCache(cacheName);
	}
	  
	/**
	 * キャッシュから対象を取得する
	 * @param IDの配列
	 * @return T
	 */
	public T find(Object... keys) {
		// Keys are joined with underscores, so find(1, 2) uses the key "1_2", and find(1) and
		// find("1") share one entry.
		String key = StringUtils.join(keys, "_");
		Element element = cache.get(key);
		
		if(element != null) {
			if(logger.isDebugEnabled()) {
				logger.debug("find in cache " + element);
			}

			@SuppressWarnings("unchecked")
			T t = (T)element.getObjectValue();
			return t;
		}
		
		T t = findRawValue(keys);
		
		cache.put(new Element(key, t));
	
		return t;
	}

	/**
	 * キャッシュにない場合に実体を取得する
	 * @param IDの配列
	 * @return T
	 */
	abstract protected T findRawValue(Object... keys);
	
	/**
	 * すべてのキャッシュを除去する際に使用
	 */
	public void removeAll() {
		cache.removeAll();
	}

	/**
	 * 指定したキャッシュを除去する際に使用
	 * @param IDの配列
	 * @return 結果
	 */
	public boolean remove(Object... keys) {
		String key = StringUtils.join(keys, "_");
		return cache.remove(key);
	}
}
