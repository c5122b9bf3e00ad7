/*
 * Renders Velocity template files into strings through the static Velocity singleton. A static
 * block configures the engine once, when the class loads. It takes the template root directory
 * from the TEMP_UTIL_ROOT_PATH property and sends engine logs to the log4j logger named velocity.
 * parse then loads a template by its path relative to that root and merges it with the caller's
 * context.
 */
package jp.ralnovio.sinaburocast.common.util.velocity;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * テンプレートユーティリティ（Velocity）
 * 
 */
public class TemplateUtil {
	/** ロガー */
	private static final Logger LOGGER = Logger.getLogger(TemplateUtil.class);

	static {
		init();
	}

	/**
	 * 初期化処理
	 */
	private static void init() {
		Properties p = new Properties();
		p.setProperty("file.resource.loader.path", PropertyUtil
				.getProperty("TEMP_UTIL_ROOT_PATH"));

		p.setProperty("runtime.log.logsystem.class",
				"org.apache.velocity.runtime.log.Log4JLogSystem");
		p.setProperty("runtime.log.logsystem.log4j.logger", "velocity");
		// Velocity Tools uberspect that lets templates read public fields of context objects, not
		// only getters.
		p.setProperty("runtime.introspector.uberspect",
				"org.apache.velocity.tools.generic.introspection.PublicFieldUberspect");
		try {
			// A failure here is logged and not rethrown, so class loading continues.
			Velocity.init(p);
		} catch (Exception e) {
			LOGGER.fatal("TemplateUtil init error.", e);
		}
	}

	/**
	 * テンプレートファイルより文字列を取得する。
	 * 
	 * @param filePath
	 *            ファイルパス
	 * @param context
	 *            コンテキスト
	 * @return テンプレートを展開した文字列
	 */
	public static String parse(String filePath, VelocityContext context)
			throws SystemException {
		StringWriter sw = new StringWriter();
		try {
			// Template files are read as UTF-8. Any loading, parsing or merge failure is logged
			// and rethrown as a SystemException with code E001 that carries the exception's text.
			Template template = Velocity.getTemplate(filePath, "UTF-8");
			template.merge(context, sw);
			sw.flush();
		} catch (Exception e) {
			LOGGER.fatal("template parse failed.", e);
			throw new SystemException(e.toString(), "E001");
		} finally {
			try {
				sw.close();
			} catch (IOException e) {
				LOGGER.error("StringWriter close failed.", e);
			}
		}
		// Reading the writer after close works because closing a StringWriter has no effect on its
		// buffer.
		return sw.toString();
	}

}
