/*
 * Looks up Template rows through the select() query builder inherited from AbstractService: by
 * primary key, all rows sorted by template_id ascending, or the row matching an enquete type. Each
 * method builds one query and returns its single result or its result list.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.Template;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
* Template用Serviceクラス
*
*/
@Component(instance = InstanceType.SINGLETON)
public class TemplateService extends AbstractService<Template> {

	/**
	* テンプレートIDで検索
	* @param templateId テンプレートID
	* @return Template テンプレート
	*/
	public Template findById(Integer templateId) {
		return select()
			.id(templateId)
			.getSingleResult();
	}

    /**
     * IDの昇順で検索
     * @return List<Template> テンプレート
     */
    public List<Template> findAllOrderById() {
        // The sort is given as a raw column name, while the where clause below uses the property
        // name enqueteType.
        return select()
            .orderBy("template_id asc")
            .getResultList();
    }
    /**
     * アンケート種別で検索
     * @param enqueteType アンケート種別
     * @return Template テンプレート
     */
    public Template findByenqueteType(Integer enqueteType) {
        // Uses getSingleResult, so the enqueteType value is expected to match at most one
        // template.
        return select()
            .where(new SimpleWhere()
                      .eq("enqueteType", enqueteType))
            .getSingleResult();
     }
}
