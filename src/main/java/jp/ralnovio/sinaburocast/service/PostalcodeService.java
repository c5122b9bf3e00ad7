/*
 * Looks up postal code records by id and by contains, prefix or exact match on the code, and
 * empties the whole table. The contains and prefix searches escape % in the input so it matches
 * literally. The prefix and exact lookups also inner-join each record's prefecture1 relation.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.Postalcode;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * 郵便番号を取り込むテーブルです
 * 
 *
 */
@Component(instance = InstanceType.SINGLETON)
public class PostalcodeService extends AbstractService<Postalcode>  {


	public static final String ID_SEQ_NAME = 	"postalcode_id_seq";
	
	/**
	 * 型指定して新規登録。
	 * 
	 * @param postalcode
	 * @param insId
	 * @return
	 */
	public int insertPostalcode(Postalcode postalcode, String insId) {
		// The id is drawn from postalcode_id_seq and set on the entity before the insert.
		postalcode.postalcodeId = this.getSeqNextVal(Integer.class, ID_SEQ_NAME);
		return super.insert(postalcode, insId);
	}

	/**
	 * 主キー検索を行います。
	 * 
	 * @param postalcodeId 郵便番号ID
	 * @return 主キーが一致する一件。存在しない場合null
	 */
	public Postalcode findById(Integer postalcodeId) {
		return select().id(postalcodeId).getSingleResult();
	}

	/**
	 * すべてのデータを取得します。
	 * 
	 * @return 郵便番号ID順
	 */
	public List<Postalcode> findAllOrderById() {
		return select().orderBy("postalcodeId asc").getResultList();
	}

	/**
	 * 部分一致で郵便番号cdを取得します
	 * 
	 * @return list郵便番号cd
	 */
	public List<Postalcode> findZipCodeListByName(String zipCode){
		// 部分一致の条件を追加します
		
		return select()
				.where(new SimpleWhere()
						.like("postalcode", "%"+zipCode.replace("%", "\\%")+"%"))
						.orderBy("postalcodeId asc").getResultList();
	}

	/**
	 * 前方一致で郵便番号を検索します(都道府県を結合)
	 */
	public List<Postalcode> findTestListByName(String zipCode){
		// Prefix match: "111" becomes the pattern 111%, and the inner join drops codes without a
		// matching prefecture.
		return select().innerJoin("prefecture1")
				.where("postalcode like ?", zipCode.replace("%", "\\%") + "%")
				.orderBy("postalcodeId asc")
				.getResultList();
	}

	/**
	 * 完全一致で郵便番号cdに対する住所を取得します
	 * 
	 * @return 郵便番号cd一件。存在しない場合null
	 */
	public Postalcode findAddressByZipCode(String zipCode){
		// Exact match on the code; getSingleResult returns null when nothing matches.
		return select().innerJoin("prefecture1")
				.where(new SimpleWhere().eq("postalcode", zipCode)).getSingleResult();
	}

	/**
	 * 全レコード削除。
	 * 
	 * @return
	 */
	public int postalInfoDelAll() {

		// TRUNCATE removes every row with no condition; the empty class array states that there
		// are no bind parameters.
		String sql = "truncate table m_postalcode";
		
		int ret = jdbcManager.updateBySql(sql,new Class<?>[]{}).execute();
		
		return ret;
	}

}
