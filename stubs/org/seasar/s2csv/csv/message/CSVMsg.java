/* Stand-in for S2CSV's CSVMsg: one validation message; toString() gives its text. */
package org.seasar.s2csv.csv.message;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CSVMsg {

    private final String msgKey;

    private final Object[] args;

    public CSVMsg(String msgKey, Object... args) {
        this.msgKey = msgKey;
        this.args = args;
    }

    /**
     * The text for msgKey in the "application" bundle (Japanese locale) with args filled in {0}, {1}...;
     * the key itself when the bundle or the key is missing.
     */
    @Override
    public String toString() {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle("application", Locale.JAPANESE).getString(msgKey);
        } catch (MissingResourceException e) {
            return msgKey;
        }
        // As in Struts' message resources: a single quote is literal text, not MessageFormat quoting.
        return MessageFormat.format(pattern.replace("'", "''"), args);
    }
}
