/*
 * Converts between CSV text and entity lists through the injected S2CSV controller factory.
 * parseAll reads text into entities. When validation fails, it rebuilds each rejected row by
 * reflection, marks it NG with its messages, puts it back at its source line and reports the
 * failure through the caller's buffer. The three writer methods share one path, writing the list
 * into a StringWriter, then differ only in where the text goes: a file, Shift_JIS bytes or a
 * string.
 */
package jp.ralnovio.sinaburocast.service.csv;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.csv.AbstractCsv;

import org.seasar.framework.util.ClassUtil;
import org.seasar.framework.util.FieldUtil;
import org.seasar.s2csv.csv.S2CSVParseCtrl;
import org.seasar.s2csv.csv.S2CSVWriteCtrl;
import org.seasar.s2csv.csv.annotation.column.CSVColumn;
import org.seasar.s2csv.csv.annotation.entity.CSVEntity;
import org.seasar.s2csv.csv.exception.runtime.CSVValidationResultException;
import org.seasar.s2csv.csv.factory.S2CSVCtrlFactory;
import org.seasar.s2csv.csv.message.CSVMsg;
import org.seasar.s2csv.csv.validator.CSVValidateResult;

public class CsvService<T extends AbstractCsv> {

	@Resource
	public S2CSVCtrlFactory s2csvCtrlFactory;

	/**
	 * Returns the parsed list; isOk is left untouched on success and is set to exactly "NG" when
	 * any row fails validation, so callers must check it after the call.
	 */
	public List<T> parseAll(String csvData, Class<T> clazz, StringBuffer isOk)
			throws InstantiationException, IllegalAccessException {

		try {
			// パーサーの生成。引数に「エンティティ型」と「読み込むReader」を指定する。
			S2CSVParseCtrl<T> controller = s2csvCtrlFactory.getParseController(clazz, new StringReader(csvData));

			// CSVの全行を読み込み、エンティティのリストを生成
			return controller.parseAll();

		} catch (CSVValidationResultException ex) {
			// 異常判定が有った行の検証結果リスト
			List<CSVValidateResult> validateResultList = ex.getValidateResultList();

			// 取得された分のエンティティリスト
			List<T> dataList = ex.getDataList();

			//アノテーション取得
			Field[] fields = clazz.getFields();
			// Maps each @CSVColumn column index to its public field name, so the i-th raw value of
			// a rejected row finds its field below.
			HashMap<Integer, String> fieldMap = new HashMap<Integer, String>();
			for (int j = 0; j < fields.length; j++) {
				CSVColumn csvColumn = fields[j].getAnnotation(CSVColumn.class);
				if (csvColumn != null) {
					fieldMap.put(csvColumn.columnIndex(), fields[j].getName());
				}
			}
			// ヘッダーの有無を調べる
			CSVEntity annotation =  clazz.getAnnotation(CSVEntity.class);
			int headerindex = annotation.header() ?  -1 : 0;
			T t;
			String[] data;
			Field field = null;
			// Each insert shifts the later rows, so positions line up only when results arrive in
			// ascending line order.
			for (CSVValidateResult result : validateResultList) {
				// エンティティに変換
				t = clazz.newInstance();
				data = result.getData();
				for (int i = 0; i < data.length; i++) {

					field = ClassUtil.getField(clazz, fieldMap.get(i));
					// Only fields declared exactly as Integer are parsed; a non-numeric value
					// there makes parseInt throw NumberFormatException out of the method.
					if (field.getGenericType() == Integer.class) {
						FieldUtil.set(field, t, Integer.parseInt(data[i]));
					} else {
						FieldUtil.set(field, t, data[i]);
					}
				}
				field = ClassUtil.getField(clazz, "okNg");
				FieldUtil.set(field, t, "NG");
				// エンティティに理由を詰める（最初のメッセージで既存の値を置き換え、以降は連結する）
				int ctn = 0;
				// The first message discards any value already in reason, and later ones are
				// appended with no separator.
				for (CSVMsg msg : result.getMsgs()) {
					field = ClassUtil.getField(clazz, "reason");
					Object currentReason = FieldUtil.get(field, t);
					if (ctn == 0) {
						currentReason = null;
					}
					ctn++;

					if (currentReason == null) {
						FieldUtil.set(field, t, msg.toString());
					} else {
						FieldUtil.set(field, t, currentReason + msg.toString());
					}
				}
				// 元の行位置に挿入する
				dataList.add((int)result.getLineNo() + headerindex -1, t);
			}
			isOk.delete(0, isOk.length());
			isOk.append("NG");
			return dataList;
		}

	}

	public void csvOutputAll(List<T> csvDataList, Class<T> clazz)
			throws Exception {
		StringWriter writer = new StringWriter();

		// ライタの生成。引数に「エンティティ型」と「書き出すWriter」を指定する。
		S2CSVWriteCtrl<T> controller = s2csvCtrlFactory.getWriteController(clazz, writer);

		// エンティティのリスト分ループし、書き出す。
		controller.writeAll(csvDataList);

		String csvText = writer.toString();
		// The text is saved as Shift_JIS to this fixed path, and nothing is returned.
		SinaburoUtil.writeFile("c:/testCsv2.txt", csvText, "Shift_JIS");
	}

	public byte[] getByte(List<T> csvDataList, Class<T> clazz)
			throws Exception {
		StringWriter writer = new StringWriter();

		// ライタの生成。引数に「エンティティ型」と「書き出すWriter」を指定する。
		S2CSVWriteCtrl<T> controller = s2csvCtrlFactory.getWriteController(clazz, writer);

		// エンティティのリスト分ループし、書き出す。
		controller.writeAll(csvDataList);

		return (writer.toString().getBytes("Shift_JIS"));
	}

	/**
	 * CSVエクスポート 内容取得
	 *
	 * @param csvDataList
	 */
	public String getContents(List<T> csvDataList, Class<T> clazz)
			throws Exception {

		StringWriter writer = new StringWriter();

		// ライタの生成。引数に「エンティティ型」と「書き出すWriter」を指定する。
		S2CSVWriteCtrl<T> controller = s2csvCtrlFactory.getWriteController(clazz, writer);

		// エンティティのリスト分ループし、書き出す。
		controller.writeAll(csvDataList);
		return (writer.toString());
	}

}
