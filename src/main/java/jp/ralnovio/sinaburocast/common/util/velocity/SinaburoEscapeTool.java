/*
 * Escapes only &, <, > and double quotes for Velocity templates, ampersand first so the entities
 * it adds are not escaped again; null stays null.
 */
package jp.ralnovio.sinaburocast.common.util.velocity;

import org.apache.velocity.tools.generic.EscapeTool;

/**
 * sinaburocastのエスケープツール(html等)<br>
 * htmlは&amp; &lt; &gt; &quot;だけをエスケープし、日本語はそのまま出力します。
 */
public class SinaburoEscapeTool extends EscapeTool {

	public String html(String string) {
		if (string == null) {
			return null;
		}
		return string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
