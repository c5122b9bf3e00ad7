/*
 * Stores the per-enquete mail notification settings for administrators. Each setting is looked up
 * by its own ID or by enquete ID. New rows take their ID from admin_notify_mail_id_seq before the
 * audited insert in AbstractService. registOrUpdate turns one settings form into two upserts,
 * keyed on the enquete ID: the member notification first, through MemberNotifyMailService, then
 * the admin notification.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.AdminNotifyMail;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.MemberNotifyMail;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteMailSettingForm;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * A single shared instance is used by every caller.
 */
@Component(instance = InstanceType.SINGLETON)
public class AdminNotifyMailService extends AbstractService<AdminNotifyMail> {
    
    /** シーケンス名 */
    public static final String ID_SEQ_NAME =  "admin_notify_mail_id_seq";
    
    /** エンドユーザ通知設定サービス */
    public MemberNotifyMailService memberNotifyMailService;

    /**
     * 管理者通知設定情報の登録を行う
     *
     * @param adminNotifyMail
     * @param insId
     * @return
     */
    public int insertAdminNotifyMail(AdminNotifyMail adminNotifyMail, String insId) {
        // IDの設定
        adminNotifyMail.adminNotifyMailId = this.getSeqNextVal(Integer.class, ID_SEQ_NAME);

        // The ID must be assigned from the sequence before the insert, because super.insert does
        // not generate one.
        return super.insert(adminNotifyMail, insId);
    }
    
    /**
     * IDから管理者通知設定情報を取得
     *
     * @param adminNotifyMailId
     * @return
     */
    public AdminNotifyMail findById(Integer adminNotifyMailId) {
        // getSingleResult returns null when no row has this ID.
        return this.select()
        .id(adminNotifyMailId)
        .getSingleResult();
    }
    
    /**
     * アンケートIDから管理者通知設定情報を取得
     *
     * @param enqueteId
     * @return
     */
    public AdminNotifyMail findByEnqueteId(Integer enqueteId) {
        // Returns null when the enquete has no setting, which registOrUpdate relies on. More than
        // one matching row makes getSingleResult throw.
        return this.select()
        .where(new SimpleWhere().eq("enqueteId", enqueteId))
        .getSingleResult();
    }
    
    /**
     * ID昇順で全管理者通知設定情報を取得
     *
     * @return
     */
    public List<AdminNotifyMail> findAllOrderById() {
        return this.select().
        orderBy("adminNotifyMailId asc")
        .getResultList();
    }
    
    /**
     * アンケートIDから管理者通知設定情報を取得
     *
     * @return
     */
    public List<AdminNotifyMail> findAllByEnqueteId(String eid) {
        // The enquete ID arrives as a String and is bound as given, unlike the Integer used by
        // findByEnqueteId.
        return this.select().
        where(new SimpleWhere().eq("enqueteId", eid))
        .getResultList();
    }
    
    
    /**
     * アンケートIDから管理者通知設定情報を削除
     *
     * @return
     */
    public int deleteByEnqueteId(String eid) {
    
    	//同じアンケート用IDの削除処理を行う(1)
    	//アンケート用IDから一致する管理者通知設定情報を取得
    	List<AdminNotifyMail> list = findAllByEnqueteId(eid);
    
    	// 情報が取得できた場合、削除処理を行う
    	if (!list.isEmpty()) {
    	  // Deletes the fetched rows as one batch. An empty list is skipped, since there is
    	  // nothing to delete.
    	  this.jdbcManager.deleteBatch(list).execute();
    	}
    	// Returns 0 whether or not any rows were deleted.
    	return 0;

    }
    
    /**
     * DB更新処理を行う
     *
     * @param enqueteMailSettingForm
     * @param adminUser
     */
    public void registOrUpdate(EnqueteMailSettingForm enqueteMailSettingForm,
            AdminUser adminUser) {
        //未登録の場合登録処理、既に存在している場合更新処理を行う(1)
        //エンドユーザ通知設定エンティティの作成
        MemberNotifyMail memberNotifyMail = new MemberNotifyMail();
        // parseInt throws NumberFormatException for a blank or non-numeric eid or flag, and this
        // happens before any write is made.
        memberNotifyMail.enqueteId = Integer.parseInt(enqueteMailSettingForm.eid);
        memberNotifyMail.notifyMailSendFlg = 
            Integer.parseInt(enqueteMailSettingForm.memberNotifyMailSendFlg);
        memberNotifyMail.notifyMailSendBcc = enqueteMailSettingForm.memberNotifyMailSendBcc;
        // The member setting never has a To address. On update, excludesNull leaves the stored To
        // value unchanged.
        memberNotifyMail.notifyMailSendTo = null;
        memberNotifyMail.subject = enqueteMailSettingForm.memberSubject;
        memberNotifyMail.mailBody = enqueteMailSettingForm.memberMailBody;
        //エンドユーザ通知設定情報の取得
        MemberNotifyMail memberNotifyMailTmp =
            memberNotifyMailService.findByEnqueteId(memberNotifyMail.enqueteId);
        
        //エンドユーザ通知設定情報の操作(NULL判定)
        if (memberNotifyMailTmp == null) {
            // 登録の場合
            memberNotifyMailService.insertMemberNotifyMail(memberNotifyMail, adminUser.loginId);
        } else {
            // 更新の場合
            Beans.copy(memberNotifyMail, memberNotifyMailTmp).excludesNull().
            excludes("version").execute();
            // Only the form's non-null fields are copied onto the loaded row. version is left out,
            // so the update uses the version that was read.
            memberNotifyMailService.update(memberNotifyMailTmp, adminUser.loginId);
        }
        
        //未登録の場合登録処理、既に存在している場合更新処理を行う(2)
        //管理者通知設定エンティティの作成
        AdminNotifyMail adminNotifyMail = new AdminNotifyMail();
        // Built from the same eid as the member setting, so both upserts target the same enquete.
        adminNotifyMail.enqueteId = Integer.parseInt(enqueteMailSettingForm.eid);
        adminNotifyMail.notifyMailSendFlg =
            Integer.parseInt(enqueteMailSettingForm.adminNotifyMailSendFlg);
        adminNotifyMail.notifyMailSendTo = enqueteMailSettingForm.adminNotifyMailSendTo;
        adminNotifyMail.notifyMailSendCc = enqueteMailSettingForm.adminNotifyMailSendCc;
        adminNotifyMail.subject = enqueteMailSettingForm.adminSubject;
        adminNotifyMail.mailBody = enqueteMailSettingForm.adminMailBody;
        //管理者通知設定情報の取得
        AdminNotifyMail adminNotifyMailTmp = this.findByEnqueteId(adminNotifyMail.enqueteId);
        
        //管理者通知設定情報の操作(NULL判定)
        if (adminNotifyMailTmp == null) {
            // 登録の場合
            this.insertAdminNotifyMail(adminNotifyMail, adminUser.loginId);
        } else {
            // 更新の場合
            Beans.copy(adminNotifyMail, adminNotifyMailTmp).excludesNull().
            excludes("version").execute();
            // On update, the existing row keeps its own ID and is stamped with the acting admin's
            // login ID.
            this.update(adminNotifyMailTmp, adminUser.loginId);
        }
    }
}
