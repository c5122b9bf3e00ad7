/*
 * Pairs a member ID with that member's point recovery amount and point usage amount, all as
 * nullable Integers.
 */
package jp.ralnovio.sinaburocast.dto;

import java.io.Serializable;

/** ポイント回収用DTO
 *
 */
public class PointRecoveryDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/** memberId **/
	public Integer memberId;

	/** amountPointGetNum ポイント回収額 **/
	public Integer amountPointGetNum;

	/** amountPointUseNum ポイント利用額 **/
	public Integer amountPointUseNum;
}
