/*
 * Maps m_screen, a master of screen names keyed by a string screen_id. OperationHistory rows refer
 * to it, listed here as operationHistory through OperationHistory.screen.
 */
package jp.ralnovio.sinaburocast.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 画面マスタ
 */
@Entity
@Table(name = "m_screen")
public class Screen extends AbstractEntity {

	private static final long serialVersionUID = 8774194433786216299L;

	/** 画面ID */
	@Id
	@Column(name = "screen_id")
	public String screenid;

	/**　画面名 */
	@Column(name = "screen_name")
	public String screenName;

	@OneToMany(mappedBy="screen")
	public List<OperationHistory> operationHistory;
}
