/* Stand-in for S2CSV's S2CSVParseCtrl: reads delimited lines into validated row objects. */
package org.seasar.s2csv.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;
import org.seasar.s2csv.csv.annotation.CSVValidator;
import org.seasar.s2csv.csv.annotation.column.CSVColumn;
import org.seasar.s2csv.csv.annotation.column.CSVMask;
import org.seasar.s2csv.csv.annotation.column.CSVMaxLength;
import org.seasar.s2csv.csv.annotation.column.CSVRequired;
import org.seasar.s2csv.csv.annotation.entity.CSVEntity;
import org.seasar.s2csv.csv.annotation.entity.CSVRecordValidator;
import org.seasar.s2csv.csv.exception.CSVFormatException;
import org.seasar.s2csv.csv.exception.runtime.CSVValidationException;
import org.seasar.s2csv.csv.exception.runtime.CSVValidationResultException;
import org.seasar.s2csv.csv.exception.runtime.CSVValidationResultRuntimeException;
import org.seasar.s2csv.csv.message.CSVMsg;
import org.seasar.s2csv.csv.validator.CSVValidateResult;

/**
 * Lines are split by commons-csv with the entity's delimiter and '"' as the quote; an empty line is a row
 * of one empty cell. With header=true the first line is skipped. Each row object is made with its no-arg
 * constructor, gets its services from the application container (when there is one), and then takes the
 * cells present in the line (String fields as read, Integer fields blank -> null, else Integer.valueOf,
 * which may throw NumberFormatException); fields of missing cells keep their initial values.
 * <p>
 * Checks, in columnIndex order, stopping at a column's first failure: CSVRequired (errors.required),
 * then for a non-empty cell CSVMask (errors.invalid) and CSVMaxLength (errors.maxlength, {1} = the limit),
 * then the CSVValidator method, which also sees empty cells (its msgKey; {0} is always the columnName).
 * The CSVRecordValidator method runs after them (after=true) or before them. A validator may throw
 * CSVValidationException for its own message; any other exception from it propagates.
 */
public class S2CSVParseCtrl<T> {

    private final Class<T> clazz;

    private final CSVEntity entity;

    private final Field[] columns;

    private final Iterator<CSVRecord> records;

    private CSVRecord current;

    private boolean headerSkipped;

    public S2CSVParseCtrl(Class<T> clazz, Reader reader) {
        this.clazz = clazz;
        this.entity = clazz.getAnnotation(CSVEntity.class);
        this.columns = columns(clazz);
        CSVFormat format = CSVFormat.DEFAULT.builder()
                .setDelimiter(entity.demiliter())
                .setIgnoreEmptyLines(false)
                .build();
        try {
            this.records = format.parse(reader).iterator();
        } catch (IOException e) {
            throw new CSVFormatException(e.getMessage(), e);
        }
    }

    /**
     * All rows. If any row fails, throws CSVValidationResultException with the rows that passed and one
     * result per failed row, both in line order.
     */
    public List<T> parseAll() {
        List<T> rows = new ArrayList<T>();
        List<CSVValidateResult> results = new ArrayList<CSVValidateResult>();
        while (readNext()) {
            try {
                rows.add(parse());
            } catch (CSVValidationResultRuntimeException e) {
                results.add(e.getValidateResult());
            }
        }
        if (!results.isEmpty()) {
            throw new CSVValidationResultException(results, rows);
        }
        return rows;
    }

    /** Moves to the next data line; false at the end. */
    public boolean readNext() {
        try {
            // The header line is skipped without being read, whatever headerCheck says. In S2CSV,
            // headerCheck=true has that line checked.
            if (entity.header() && !headerSkipped) {
                headerSkipped = true;
                if (records.hasNext()) {
                    records.next();
                }
            }
            current = records.hasNext() ? records.next() : null;
        } catch (RuntimeException e) {
            // commons-csv reports a malformed line (such as an unclosed quote) as an unchecked exception.
            throw new CSVFormatException(e.getMessage(), e);
        }
        return current != null;
    }

    /** The row object of the current line; CSVValidationResultRuntimeException if it fails a check. */
    public T parse() {
        if (current == null) {
            throw new IllegalStateException("readNext() has not returned true");
        }
        String[] cells = new String[columns.length];
        Arrays.fill(cells, "");
        // Rows with more or fewer cells than columns are taken as they are, whatever
        // columnCountCheck says. In S2CSV, columnCountCheck=true makes such a row an error.
        for (int i = 0; i < cells.length && i < current.size(); i++) {
            cells[i] = current.get(i);
        }

        T row;
        try {
            row = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + clazz.getName(), e);
        }
        if (SingletonS2ContainerFactory.hasContainer()) {
            SingletonS2ContainerFactory.getContainer().injectDependency(row);
        }
        for (int i = 0; i < columns.length && i < current.size(); i++) {
            if (columns[i] != null) {
                set(columns[i], row, cells[i]);
            }
        }

        List<CSVMsg> msgs = new ArrayList<CSVMsg>();
        CSVRecordValidator recordValidator = clazz.getAnnotation(CSVRecordValidator.class);
        if (recordValidator != null && !recordValidator.after()) {
            checkRecord(row, recordValidator, cells, msgs);
        }
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] != null) {
                checkColumn(row, columns[i], cells[i], msgs);
            }
        }
        if (recordValidator != null && recordValidator.after()) {
            checkRecord(row, recordValidator, cells, msgs);
        }

        if (!msgs.isEmpty()) {
            throw new CSVValidationResultRuntimeException(
                    new CSVValidateResult(cells, current.getRecordNumber(), msgs));
        }
        return row;
    }

    /** The CSVColumn fields of a row class, indexed by columnIndex (null where no field has that index). */
    static Field[] columns(Class<?> clazz) {
        int size = 0;
        for (Field f : clazz.getFields()) {
            CSVColumn c = f.getAnnotation(CSVColumn.class);
            if (c != null) {
                size = Math.max(size, c.columnIndex() + 1);
            }
        }
        Field[] columns = new Field[size];
        for (Field f : clazz.getFields()) {
            CSVColumn c = f.getAnnotation(CSVColumn.class);
            if (c != null) {
                columns[c.columnIndex()] = f;
            }
        }
        return columns;
    }

    private static void set(Field field, Object row, String cell) {
        Object value = cell;
        if (field.getType() == Integer.class) {
            value = cell.isBlank() ? null : Integer.valueOf(cell);
        }
        try {
            field.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void checkColumn(Object row, Field field, String cell, List<CSVMsg> msgs) {
        String name = field.getAnnotation(CSVColumn.class).columnName();
        if (field.isAnnotationPresent(CSVRequired.class) && cell.isBlank()) {
            msgs.add(new CSVMsg("errors.required", name));
            return;
        }
        CSVMask mask = field.getAnnotation(CSVMask.class);
        if (mask != null && !cell.isEmpty() && !cell.matches(mask.mask())) {
            msgs.add(new CSVMsg("errors.invalid", name));
            return;
        }
        CSVMaxLength maxLength = field.getAnnotation(CSVMaxLength.class);
        if (maxLength != null && cell.length() > maxLength.maxlength()) {
            msgs.add(new CSVMsg("errors.maxlength", name, maxLength.maxlength()));
            return;
        }
        CSVValidator validator = field.getAnnotation(CSVValidator.class);
        if (validator != null) {
            call(row, validator.method(), String.class, cell, new CSVMsg(validator.msgKey(), name), msgs);
        }
    }

    private static void checkRecord(Object row, CSVRecordValidator validator, String[] cells, List<CSVMsg> msgs) {
        call(row, validator.method(), String[].class, cells, new CSVMsg(validator.msgKey()), msgs);
    }

    /** Calls row.method(arg); adds onFalse when it returns false, or the message of a CSVValidationException. */
    private static void call(Object row, String method, Class<?> argType, Object arg, CSVMsg onFalse,
            List<CSVMsg> msgs) {
        try {
            Object ok = row.getClass().getMethod(method, argType).invoke(row, arg);
            if (!Boolean.TRUE.equals(ok)) {
                msgs.add(onFalse);
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof CSVValidationException) {
                CSVValidationException v = (CSVValidationException) cause;
                msgs.add(new CSVMsg(v.getMsgKey(), v.getArgs()));
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new IllegalStateException(cause);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no public boolean " + method + "(" + argType.getSimpleName()
                    + ") on " + row.getClass().getName(), e);
        }
    }
}
