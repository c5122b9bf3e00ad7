/*
 * Writes a fixed debug message through log4j when test is called, and does nothing else.
 */
package jp.ralnovio.sinaburocast.logic;

import org.apache.log4j.Logger;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance = InstanceType.SINGLETON)
public class TestLogic {
	
	private final Logger logger = Logger.getLogger(getClass());

	public void test() {
		
		logger.debug("test!!!");
		
	}
}
