/*
 * Checks the property show and reload endpoints. A known key returns its value and an unknown key
 * returns an empty body. A new properties file written under target/test-classes is read once and
 * keeps serving the cached value after the file changes. The new value appears only after reload
 * returns OK.
 */
package jp.ralnovio.sinaburocast.web;

import java.io.File;
import java.nio.file.Files;

/**
 * 設定ファイルの値の表示と再読み込み
 */
public class PropertyActionTest extends WebTestCase {

	public void testShowAndReload() throws Exception {
		assertEquals("20", get("/common/property/show/sinaburocast/PAGE_PER_CNT").body());
		assertEquals("", get("/common/property/show/sinaburocast/NO_SUCH_KEY").body());

		String name = "prop9_" + unique;
		File file = new File("target/test-classes/" + name + ".properties");
		try {
			Files.writeString(file.toPath(), "KEY9=one\n");
			assertEquals("one", get("/common/property/show/" + name + "/KEY9").body());
			Files.writeString(file.toPath(), "KEY9=two\n");
			// The file now says "two", but the cached "one" is returned until reload.
			assertEquals("one", get("/common/property/show/" + name + "/KEY9").body());
			assertEquals("OK", get("/common/property/reload/" + name).body());
			assertEquals("two", get("/common/property/show/" + name + "/KEY9").body());
		} finally {
			file.delete();
		}
	}
}
