/* Stand-in for S2CSV's S2CSVCtrlFactory: makes the read and write controllers for a row class. */
package org.seasar.s2csv.csv.factory;

import java.io.Reader;
import java.io.Writer;

import org.seasar.s2csv.csv.S2CSVParseCtrl;
import org.seasar.s2csv.csv.S2CSVWriteCtrl;

public class S2CSVCtrlFactory {

    public <T> S2CSVParseCtrl<T> getParseController(Class<T> clazz, Reader reader) {
        return new S2CSVParseCtrl<T>(clazz, reader);
    }

    public <T> S2CSVWriteCtrl<T> getWriteController(Class<T> clazz, Writer writer) {
        return new S2CSVWriteCtrl<T>(clazz, writer);
    }
}
