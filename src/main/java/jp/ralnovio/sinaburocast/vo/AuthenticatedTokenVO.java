/*
 * Holds the identity of the signed-in user, one instance per HTTP session through the Seasar
 * container, with references to its Member and AdminUser entities. toString lists the identity
 * fields but leaves out both entities.
 */
package jp.ralnovio.sinaburocast.vo;

import java.io.Serializable;

import jp.ralnovio.sinaburocast.common.ToStringBuilderEx;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Member;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * 認証済みユーザーのトークンVO（セッション単位）
 */
@Component(instance = InstanceType.SESSION)
public class AuthenticatedTokenVO implements Serializable {

	private static final long serialVersionUID = 7867608341579498533L;

	// 認証されたユーザー区別
	public Integer userId;
	public String loginId;
	public String userName;

	/**
	 * userType defaults to 0 while every other field starts as null.
	 */
	public Integer userType = 0;
	public Integer authLevel;
	public String ipAddress;

	// 認証ユーザーのエンティティ
	public Member member;
	public AdminUser adminUser;


	@Override
	public String toString() {
		return new ToStringBuilderEx(this)
				.append("userId", userId)
				.append("loginId", loginId)
				.append("userName", userName)
				.append("userType", userType)
				.append("auth_level", authLevel)
				.append("ipAddress", ipAddress)
				.toString();
	}
}
