/*
 * Copies view settings from two property files into the servlet context so that templates can read
 * them as application-scope attributes. configure stores the file names and the default
 * subdirectory names, each with a fallback value. init then loads both files and fills in the path
 * attributes, so configure has to run before init, because init reads only those fields. Keys that
 * start with the "view." prefix are stored with the prefix removed. Afterwards, each CSS,
 * JavaScript, image, logo or SWF path attribute that is still unset receives the context path plus
 * the configured subdirectory.
 */
package jp.ralnovio.sinaburocast.common.util.velocity;

import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import jp.ralnovio.sinaburocast.common.util.PropertyUtil;

import org.apache.log4j.Logger;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.tools.generic.ValueParser;

/**
 * Viewプロパティツール。<br>
 * プロパティより読み込みを行い、アプリケーションスコープに格納する。<br>
 */
public class SinaburocastPropertiesTool {

	/**
	 * Logger initialization
	 */
	private static final Logger __LOG = Logger
			.getLogger(SinaburocastPropertiesTool.class);

	/**
	 * 対象プロパティファイル名
	 */
	protected String _propertiesFileName;
	/**
	 * Name of the second property file. Its "view." entries are copied after the main file's, so
	 * on a shared key its value is the one kept.
	 */
	protected String _propertiesDfFileName;

	/**
	 * デフォルトのCSSサブディレクトリ名
	 */
	protected String _defaultCssSubDirName;
	/**
	 * デフォルトのJavaScriptサブディレクトリ名
	 */
	protected String _defaultJsSubDirName;
	/**
	 * デフォルトの画像用サブディレクトリ名
	 */
	protected String _defaultImagesSubDirName;
	/**
	 * デフォルトのロゴ用サブディレクトリ名
	 */
	protected String _defaultLogoSubDirName;
	
	/**
	 * デフォルトのSWF用サブディレクトリ名
	 */
	protected String _defaultSwfSubDirName;

	/**
	 * Servletコンテキスト格納用変数
	 */
	protected ServletContext _application;

	/**
	 * Main file's properties as loaded by init. They are kept on the instance, but get does not
	 * read from them.
	 */
	protected Properties _props;
	protected Properties _propsDf;

	/**
	 * For servlet context
	 */
	public void init(Object obj) {
		// Anything other than a ServletContext is rejected before any field changes, since the
		// properties are stored as attributes of that context.
		if (!(obj instanceof ServletContext)) {
			throw new IllegalArgumentException(
					"Tool can only be initialized with a ServletContext");
		}
		_application = (ServletContext) obj;
		// Order matters: populateDefaultValues only fills attributes that are still absent, so the
		// file values must be stored first to win over the defaults.
		populateProperties();
		populateDefaultValues();
	}

	public void configure(Map<?, ?> values) {
		ValueParser val = new ValueParser((Map) values);
		// Each entry falls back to a built-in value when the map lacks it. An empty map gives the
		// file names sinaburocast and sinaburocast_df and the subdirectories css, js, images, logo
		// and swf.
		_propertiesFileName = val.getString("filename", "sinaburocast");
		_propertiesDfFileName = val.getString("filenameDf", "sinaburocast_df");
		_defaultCssSubDirName = val.getString("defaultCssSubDir", "css");
		_defaultJsSubDirName = val.getString("defaultJsSubDir", "js");
		_defaultImagesSubDirName = val.getString("defaultImagesSubDir",
				"images");
		_defaultLogoSubDirName = val.getString("defaultLogoSubDir", "logo");
		_defaultSwfSubDirName = val.getString("defaultSwfSubDir", "swf");
	}

	/**
	 * プロパティを読み込み、<br>
	 * "view."で始まるキーをプレフィックスを除いた名前で<br>
	 * アプリケーションスコープに格納する。<br>
	 */
	private void populateProperties() {
		_props = PropertyUtil.getProperties(_propertiesFileName, false);
		_propsDf = PropertyUtil.getProperties(_propertiesDfFileName, false);
		
		// Both files are required; if either one cannot be loaded, the tool fails instead of
		// running with half of the settings.
		if (_props == null || _propsDf == null) {
			throw new ResourceNotFoundException("Can't find configuration ("
					+ _propertiesFileName + ")");
		}
		
		final int prefixLength = PropertyKey.POPULATION_PREFIX.length();
		for (String key : _props.stringPropertyNames()) {
			// Example: view.cssPath=/static/css becomes the attribute cssPath with the value
			// /static/css. Keys without the prefix are ignored.
			if (key.startsWith(PropertyKey.POPULATION_PREFIX)) {
				_application.setAttribute(key.substring(prefixLength), _props
						.getProperty(key));
			}
		}
		for (String key : _propsDf.stringPropertyNames()) {
			if (key.startsWith(PropertyKey.POPULATION_PREFIX)) {
				_application.setAttribute(key.substring(prefixLength), _propsDf
						.getProperty(key));
			}
		}
	}

	/**
	 * デフォルト値の設定。<br>
	 * デフォルトcss等がプロパティに記述されていない場合、<br>
	 * /css等を入れる。<br>
	 */
	private void populateDefaultValues() {
		// A null context path is treated as empty, so the defaults start at the root.
		String applicationPath = _application.getContextPath();
		if (applicationPath == null) {
			applicationPath = "";
		}

		// Example: with context path /app and no cssPath set from the files, cssPath becomes
		// /app/css; with an empty context path it becomes /css.
		if (_application.getAttribute(PropertyKey.CSSPATH) == null) {
			_application.setAttribute(PropertyKey.CSSPATH, applicationPath
					+ '/' + this._defaultCssSubDirName);
		}

		if (_application.getAttribute(PropertyKey.JSPATH) == null) {
			_application.setAttribute(PropertyKey.JSPATH, applicationPath
					+ '/' + this._defaultJsSubDirName);
		}

		if (_application.getAttribute(PropertyKey.IMAGESPATH) == null) {
			_application.setAttribute(PropertyKey.IMAGESPATH, applicationPath
					+ '/' + this._defaultImagesSubDirName);
		}

		if (_application.getAttribute(PropertyKey.LOGOPATH) == null) {
			_application.setAttribute(PropertyKey.LOGOPATH, applicationPath
					+ '/' + this._defaultLogoSubDirName);
		}
		if (_application.getAttribute(PropertyKey.SWFPATH) == null) {
			_application.setAttribute(PropertyKey.SWFPATH, applicationPath
					+ '/' + this._defaultSwfSubDirName);
		}
	}

	/**
	 * プロパティファイルよりプロパティの情報を取得する<br>
	 * 
	 * @param key
	 *            プロパティのkey
	 * @return プロパティの値
	 */
	public String get(String key) {
		// Looks the key up through PropertyUtil.getProperty rather than the _props and _propsDf
		// fields, and no "view." stripping applies here.
		return PropertyUtil.getProperty(key);
	}

	/**
	 * The path constants equal the attribute names left after the prefix is stripped, so a file
	 * entry such as view.jsPath replaces the matching default.
	 */
	public interface PropertyKey {
		/**
		 * アプリケーションスコープに格納するプロパティのプレフィックス
		 */
		public static final String POPULATION_PREFIX = "view.";

		/**
		 * CSS path
		 */
		public static final String CSSPATH = "cssPath";

		/**
		 * JavaScript path
		 */
		public static final String JSPATH = "jsPath";

		/**
		 * Images File path
		 */
		public static final String IMAGESPATH = "imagesPath";

		/**
		 * Logo File Path
		 */
		public static final String LOGOPATH = "logoPath";
		
		/**
		 * SWF File Path
		 */
		public static final String SWFPATH = "swfPath";
	}
}
