/*
 * Maps m_template, a master of named templates, each tied to an enquete type and carrying a reply
 * times limit. No relations are mapped, so enqueteType is only a plain integer.
 */
package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * テンプレートマスタ
 */
@Entity
@Table(name = "m_template")
public class Template extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "template_id")
	public Integer templateId;

	@Column(name = "enquete_type")
	public Integer enqueteType;

	@Column(name = "template_name")
	public String templateName;

	@Column(name = "reply_times_limit")
	public Integer replyTimesLimit;

}
