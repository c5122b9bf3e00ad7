/*
 * Loads .properties files from the classpath on demand and caches each one by its base name in a
 * concurrent map, so later lookups skip the disk until a forced reload. The single-key accessors
 * look in sinaburocast_df first and fall back to sinaburocast when the value there is empty. Typed
 * getters, list splitting and prefix searches are built on those lookups. setProperty edits only
 * the cached copy, and any reload replaces that copy with a fresh read of the file.
 */
package jp.ralnovio.sinaburocast.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.seasar.framework.util.StringUtil;

/**
 * プロパティファイル(sinaburocast.properties)の読み込みを行う
 * 
 *
 */
public class PropertyUtil {

	/**
	 * Keyed by file base name without extension; an entry is added only when a stream was found,
	 * so a missing file is looked up again on every call.
	 */
	private static Map<String, Properties> propMap = new ConcurrentHashMap<String, Properties>();
	private static final Logger LOGGER = Logger.getLogger(PropertyUtil.class);
	private static final String baseKey = "BASE_KEY_PLACEHOLDER";
	private static final String cryptKey = baseKey + System.getProperty("property_encrypt_seed");
	
	/**
	 * なくなったらロード
	 * @param fileName
	 * @return
	 */
	public static Properties getProperties(String fileName, boolean bForce) {
		// Returns null when the file cannot be found, including on a forced reload of a file that
		// was cached earlier.
		Properties  properties = propMap.get(fileName);
		if(properties == null || bForce){
			properties = loadProperties(fileName, ".properties");
		}
		return properties;
	}
	
	/**
	 * sinaburocast.properties から値を取得する
	 * 
	 */
	public static String getProperty(String key) {
		// Example: a key that is empty in sinaburocast_df but "x" in sinaburocast returns "x",
		// because an empty value counts as absent.
		String val = getProperty("sinaburocast_df", key, false);
		if (StringUtils.isEmpty(val)){
			val = getProperty("sinaburocast", key, false);
		}
		return val;
	}

	/**
	 * sinaburocast.properties から値を取得する
	 * 
	 */
	public static String getProperty(String key,Integer contractGroupId) {
		// Example: getProperty("SMTP_HOST", 5) tries SMTP_HOST_5 first and falls back to
		// SMTP_HOST; a null id goes straight to the plain key.
		String val = "";
		if (contractGroupId != null){
			val = getProperty(key + "_" + contractGroupId);
		}
		if(StringUtils.isEmpty(val)){
			val = getProperty(key);
		}
		return val;
	}

	/**
	 * The change lives only in the cached Properties and is lost on the next forced load or
	 * reloadProperty.
	 */
	public static void setProperty(String propertyName, String key, String val) {
		Properties  properties = propMap.get(propertyName);
		if(properties == null){
			properties = loadProperties(propertyName, ".properties");
		}
		properties.put(key, val);
	}
	
	/**
	 * If the file is no longer found, the old cached entry is kept, because nothing is stored when
	 * the stream is null.
	 */
	public static void reloadProperty(String propertyName){
		loadProperties(propertyName, ".properties");
	}
	
	/**
	 * プロパティファイルから値を取得する
	 * 
	 */
	public static String getProperty(String propertyName, String key, boolean bForce) {
		Properties  properties = propMap.get(propertyName);
		if(properties == null || bForce){
			properties = loadProperties(propertyName, ".properties");
		}
		if (properties == null) {
			return "";
		}
		// Missing keys pass through SinaburoUtil.nvl, and the tests expect "" in that case.
		return SinaburoUtil.nvl(properties.get(key));
	}
	
	private static Properties loadProperties(String propertyName, String ext) {
		
		InputStream in = null;
		try{
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			
			URL url = cl.getResource(propertyName + ext);
			if(url != null){
				URLConnection con = url.openConnection();
				if(con != null){
					// Caching is turned off on the connection so that a forced reload reads the
					// current file contents.
					con.setUseCaches(false);
					in = con.getInputStream();
				}
			}else{
				// When the context class loader has no such resource, the class's own loader is
				// tried with a root-relative path.
				LOGGER.warn("Resource was not found. [" + propertyName + ext + "]");
				in = PropertyUtil.class.getResourceAsStream("/" + propertyName + ext);
			}
		} catch(IOException e){
			LOGGER.fatal("load " + propertyName + ext + " failed.",e);
		}

		// Null means neither loader found the file; callers treat the file as missing, and nothing
		// is cached.
		if (in == null){
			return null;
		}
		return loadProperties(propertyName, in);
	}
	
	
	private static Properties loadProperties(String propertyName, InputStream in){
		Properties  properties = new Properties();
		try {
			if (in == null) {
				LOGGER.fatal("load properties failed: " + propertyName + ".properties may not exist.");
			} else {
				properties.load(in);
				in.close();
			}
			// The cache entry is replaced only after a successful load; an IOException leaves the
			// previous entry in place and returns an empty Properties.
			propMap.put(propertyName, properties);
		} catch (IOException e) {
			LOGGER.fatal("load properties failed: " + propertyName, e);
			try {in.close();} catch (IOException e2) {LOGGER.error("",e2);}
		}
		return properties;	
	}

	/** 
	 * プロパティファイル(sinaburocast.properties)から値を取得します。
	 **/
	public static String getString(String key) {
		return getProperty(key);
	}

	public static boolean getBoolean(String key) {
		String value = getProperty(key);
		// Only the exact lowercase "true" counts, so "TRUE" or "yes" give false.
		if (value != null && value.equals("true")) {
			return true;
		}
		return false;
	}

	public static short getShort(String key) {
		String value = getProperty(key);
		return SinaburoUtil.toShort(value);
	}

	public static int getInt(String key) {
		String value = getProperty(key);
		// NumberUtils returns 0 for missing or unparseable values, so a value of 0 cannot be told
		// apart from an absent key.
		return NumberUtils.toInt(value);
	}

	public static long getLong(String key) {
		String value = getProperty(key);
		return NumberUtils.toLong(value);
	}

	public static double getDouble(String key) {
		String value = getProperty(key);
		return NumberUtils.toDouble(value);
	}

	public static List<String> getList(String key) {
		return getList(key, false);
	}

	public static List<String> getList(String key, boolean bForce) {
		List<String> list = getList("sinaburocast_df", key, bForce);
		// Falls back to sinaburocast when sinaburocast_df yields no elements.
		if(CollectionUtils.isEmpty(list)){
			list = getList("sinaburocast", key, bForce);
		}
		return list;
	}
	

	public static List<String> getList(String propertyName, String key, boolean bForce) {
		String val = getProperty(propertyName, key, bForce);
		// Each comma-separated part is trimmed, so "flv, wmv" becomes [flv, wmv]; the tests expect
		// an absent key to yield an empty list.
		String []vals = StringUtil.split(val, ",");
		List<String> list = new ArrayList<String>();
		for(String st : vals){
			list.add(st.trim());
		}
		return list;
	}

	public static Map<String, Object> getPropertiesStartWith(String key) {
		Map<String, Object> pMap = getPropertiesStartWith("sinaburocast_df", key);
		// The fallback happens only when no key in sinaburocast_df matches, so results from the
		// two files are never merged.
		if(pMap.isEmpty()){
			pMap = getPropertiesStartWith("sinaburocast", key);
		}
		return pMap;
	}
	
	public static Map<String, Object> getPropertiesStartWith(String propertyName, String key) {
		Properties  properties = propMap.get(propertyName);
		if(properties == null){
			 properties = loadProperties(propertyName, ".properties");
		}
		
		Map<String, Object> pMap = new HashMap<String, Object>();
		if (properties == null) {
			return pMap;
		}
		for(Object pKey : properties.keySet()){
			String pKeyStr = (String)pKey;
			// Matching is a case-sensitive prefix test, so the prefix "SMTP_" picks up both
			// SMTP_HOST and SMTP_PORT.
			if(pKeyStr.startsWith(key)){
				pMap.put(pKeyStr, properties.getProperty(pKeyStr));
			}
		}
		return pMap;
	}
}
