/*
 * Caches Test entities in the "test_cache" region and loads misses through testService by an
 * Integer id.
 */
package jp.ralnovio.sinaburocast.cache;

import jp.ralnovio.sinaburocast.entity.Test;
import jp.ralnovio.sinaburocast.service.TestService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InitMethod;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * NAME : TestCache.java
 * 
 * SAMPLE
 * 
 */
@Component(instance = InstanceType.SINGLETON)
public class TestCache extends AbstractCache<Test> {

    	/** log */
	private final Log logger = LogFactory.getLog(getClass());
	public TestService testService;
	
	@InitMethod
	public void init() {
		// Runs as the component's init method, so the region is set before find is first used.
		setCache("test_cache");
	}

	@Override
	protected Test findRawValue(Object... keys) {
		// Only the first key is read, and it must be an Integer or the cast throws
		// ClassCastException.
		Integer testId = (Integer)keys[0];
		return testService.findById(testId);
	}
}
