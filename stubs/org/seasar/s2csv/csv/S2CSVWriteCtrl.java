/* Stand-in for S2CSV's S2CSVWriteCtrl: writes row objects as delimited lines. */
package org.seasar.s2csv.csv;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.List;

import org.seasar.s2csv.csv.annotation.column.CSVColumn;
import org.seasar.s2csv.csv.annotation.entity.CSVEntity;

/**
 * Cells go in columnIndex order, joined by the entity's delimiter; lines end with CRLF. A cell is quoted
 * (with inner quotes doubled) only when it holds the delimiter, a quote or a line break. null is written
 * as an empty cell. With header=true, the columnName line comes first.
 */
public class S2CSVWriteCtrl<T> {

    private final Writer writer;

    private final CSVEntity entity;

    private final Field[] columns;

    private boolean started;

    public S2CSVWriteCtrl(Class<T> clazz, Writer writer) {
        this.writer = writer;
        this.entity = clazz.getAnnotation(CSVEntity.class);
        this.columns = S2CSVParseCtrl.columns(clazz);
    }

    public void writeAll(List<T> list) {
        start();
        for (T row : list) {
            write(row);
        }
        flush();
    }

    public void write(T row) {
        start();
        String[] cells = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            Object value = null;
            if (columns[i] != null) {
                try {
                    value = columns[i].get(row);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            cells[i] = value == null ? "" : value.toString();
        }
        writeLine(cells);
    }

    public void close() {
        start();
        try {
            writer.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void start() {
        if (started) {
            return;
        }
        started = true;
        if (entity.header()) {
            String[] names = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                names[i] = columns[i] == null ? "" : columns[i].getAnnotation(CSVColumn.class).columnName();
            }
            writeLine(names);
        }
    }

    private void writeLine(String[] cells) {
        char delimiter = entity.demiliter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            String cell = cells[i];
            if (cell.indexOf(delimiter) >= 0 || cell.indexOf('"') >= 0 || cell.indexOf('\r') >= 0
                    || cell.indexOf('\n') >= 0) {
                sb.append('"').append(cell.replace("\"", "\"\"")).append('"');
            } else {
                sb.append(cell);
            }
        }
        sb.append("\r\n");
        try {
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void flush() {
        try {
            writer.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
