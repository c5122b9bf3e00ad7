/*
 * Reads operation type master rows by primary key or as a full list in ID order, using the
 * inherited select().
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.OperationType;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * 操作種別
 */
@Component(instance = InstanceType.SINGLETON)
public class OperationTypeService extends AbstractService<OperationType> {

	/**
	 * 操作種別別検索(ID)
	 * @param operationTypeId
	 * @return operationType
	 */
	public OperationType findById(Integer operationTypeId) {
		// The ID is matched against the entity's primary key, giving at most one row.
		OperationType operationType = select().id(operationTypeId).getSingleResult();
		return operationType;
	}

	/**
	 * 操作種別全件取得(ID順)
	 * @return list(操作種別)
	 */
	public List<OperationType> findAllOrderById() {
		// The order is fixed by operationTypeId ascending, so callers get a stable order.
		List<OperationType> list = select()
				.orderBy("operationTypeId asc")
				.getResultList();
		return list;
	}
}
