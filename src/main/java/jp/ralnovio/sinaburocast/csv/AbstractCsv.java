/*
 * Empty abstract base that the tab-separated CSV row classes here extend.
 */
package jp.ralnovio.sinaburocast.csv;

public abstract class AbstractCsv {

}
