package jp.ralnovio.sinaburocast.common.util.velocity;

import org.apache.velocity.tools.generic.EscapeTool;

/**
 * sinaburocastのエスケープツール(html等)
 */
public class SinaburoEscapeTool extends EscapeTool {
}
