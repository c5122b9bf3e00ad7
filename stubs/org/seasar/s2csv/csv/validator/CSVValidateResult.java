/* Stand-in for S2CSV's CSVValidateResult: the messages of one failed row. */
package org.seasar.s2csv.csv.validator;

import java.util.List;

import org.seasar.s2csv.csv.message.CSVMsg;

public class CSVValidateResult {

    private final String[] data;

    private final long lineNo;

    private final List<CSVMsg> msgs;

    public CSVValidateResult(String[] data, long lineNo, List<CSVMsg> msgs) {
        this.data = data;
        this.lineNo = lineNo;
        this.msgs = msgs;
    }

    /** The row's cells, one per column (0 .. highest columnIndex): missing cells are "", extra cells dropped. */
    public String[] getData() {
        return data;
    }

    /** 1-based line number counting the header line (the record number; the same as the physical line unless a quoted cell spans lines). */
    public long getLineNo() {
        return lineNo;
    }

    public List<CSVMsg> getMsgs() {
        return msgs;
    }
}
