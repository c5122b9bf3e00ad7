/*
 * Calls TestLogic.test with the component supplied from the app.dicon container configuration.
 */
package jp.ralnovio.sinaburocast.logic;

import org.junit.Before;
import org.junit.Test;
import org.seasar.dao.unit.S2DaoTestCase;

public class TestLogicTest extends S2DaoTestCase {

	public TestLogic testLogic;

	@Test
	public void testTest() {
		testLogic.test();
	}

	@Override
	@Before
	public void setUp() throws Exception {
		include("app.dicon");
	}

}
