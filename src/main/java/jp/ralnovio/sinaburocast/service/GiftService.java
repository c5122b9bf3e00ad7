/*
 * Reads gift rows via AbstractService's select(), either one by primary key or all of them ordered
 * by ascending giftId.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.Gift;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance=InstanceType.SINGLETON)
public class GiftService extends AbstractService<Gift>{
	
	/**
	 * select by key
	 * @param giftId
	 */
	public Gift findById(Integer giftId){	
		return 
		select().id(giftId).getSingleResult();
	}
	
	/**
	 * select all order by id
	 * @return
	 */
	public List<Gift> findAllOrderById(){
			// Ascending giftId gives callers listing every gift a stable order.
			return select().orderBy("giftId asc").getResultList();
	}

}
