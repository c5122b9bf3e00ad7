/*
 * Reads and writes administrator accounts. The delFlg value "0" marks rows that are not deleted.
 * Most lookups filter on it, but findById and findAllOrderById do not. New accounts take their ID
 * from admin_user_id_seq. Paging first counts the undeleted rows so the search form can compute
 * the page window, then fetches that slice. registOrUpdateAdminUser inserts when the form has no
 * ID, and otherwise loads and overwrites the existing account.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.form.admin.setting.AdminRegistForm;
import jp.ralnovio.sinaburocast.form.admin.setting.AdminSearchForm;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

/**
 * A single shared instance is used by every caller.
 */
@Component(instance = InstanceType.SINGLETON)
public class AdminUserService extends AbstractService<AdminUser> {
    /** シーケンス名 */
    public static final String ID_SEQ_NAME =  "admin_user_id_seq";

    /**
     * 管理者ユーザ情報の登録を行う
     *
     * @param adminUser
     * @param insId
     * @return
     */
    public int insertAdminUser(AdminUser adminUser, String insId) {
        // IDの設定
        adminUser.adminUserId = this.getSeqNextVal(Integer.class, ID_SEQ_NAME);

        // The ID comes from the sequence before the audited insert, which stamps insId.
        return super.insert(adminUser, insId);
    }

    /**
     * IDから管理者ユーザ情報を取得
     *
     * @param adminUserId
     * @return
     */
    public AdminUser findById(Integer adminUserId) {
        return this.select()
        .id(adminUserId)
        .getSingleResult();
    }

    /**
     * ログインIDから管理者ユーザ情報を取得
     *
     * @param adminLoginId
     * @return
     */
    public AdminUser findByLoginId(String adminLoginId) {
        // Only an undeleted account matches. A deleted account with the same login ID returns
        // null.
        return this.select()
        .where(new SimpleWhere().eq("loginId", adminLoginId)
                .eq("delFlg", "0"))
        .getSingleResult();
    }

    /**
     * ID昇順で全管理者ユーザ情報を取得
     *
     * @return
     */
    public List<AdminUser> findAllOrderById() {
        // Includes deleted accounts, unlike findAllOrderByIdNotDel.
        return this.select().
        orderBy("adminUserId asc")
        .getResultList();
    }
    
    /**
     * ID昇順で全管理者ユーザ情報（未削除分のみ）を取得
     *
     * @return
     */
    public List<AdminUser> findAllOrderByIdNotDel() {
        // The same ordering as above, restricted to accounts where delFlg is "0".
        return this.select().
        where(new SimpleWhere().eq("delFlg", "0"))
        .orderBy("adminUserId asc")
        .getResultList();
    }
    
    /**
     * ID昇順で全管理者ユーザ情報（未削除分のみ）をページ単位で取得
     *
     * @return
     */
    public List<AdminUser> findAllOrderByIdPaging(String pageKey, Integer curPage, AdminSearchForm adminSearchForm) {
        // 条件指定
        adminSearchForm.setPaging(null, curPage, this.select().
                where(new SimpleWhere().eq("delFlg", "0"))
                .getCount());
        
        // The count query above runs first with the same filter. The form then supplies the offset
        // and limit for pageKey, and the rows are fetched in ID order.
        return this.select().
        where(new SimpleWhere().eq("delFlg", "0"))
        .orderBy("adminUserId asc")
        .offset(adminSearchForm.getOffSet(pageKey))
        .limit(adminSearchForm.getLimit(pageKey))
        .getResultList();
    }
    
    /*
     * 管理者ユーザ登録/更新処理
     * 
     * @param adminRegistForm
     * @param loginAdminUser
     * @return
     */
    public int registOrUpdateAdminUser(AdminRegistForm adminRegistForm, AdminUser loginAdminUser) {
        // Which branch runs depends only on whether adminUserId is blank. For example, "" or "  "
        // inserts a new row, while "5" loads row 5 and overwrites it.
        AdminUser adminUserEntity = null;
        
        if (StringUtil.isBlank(adminRegistForm.adminUserId)) {
            // 登録処理
            adminUserEntity = new AdminUser();
            adminUserEntity.loginId = adminRegistForm.loginId;
            adminUserEntity.password = adminRegistForm.password;
            adminUserEntity.adminUserName = adminRegistForm.adminUserName;
            adminUserEntity.email = adminRegistForm.email;
            // A new account always starts undeleted.
            adminUserEntity.delFlg = Integer.parseInt("0");
            
            // The logged-in administrator's login ID becomes both the creator and the updater.
            return this.insertAdminUser(adminUserEntity, loginAdminUser.loginId);
        } else {
            // 更新処理
            adminUserEntity = this.findById(Integer.parseInt(adminRegistForm.adminUserId));
            
            // Every editable field, including the password, is replaced with the form value as
            // given. A null in the form is written as null.
            adminUserEntity.loginId = adminRegistForm.loginId;
            adminUserEntity.password = adminRegistForm.password;
            adminUserEntity.adminUserName = adminRegistForm.adminUserName;
            adminUserEntity.email = adminRegistForm.email;
            // The deletion flag comes from the form here, so the update path can mark an account
            // deleted or restore it.
            adminUserEntity.delFlg = Integer.parseInt(adminRegistForm.delFlg);
            
            // Returns the update count from the audited update, which stamps the acting admin as
            // updater.
            return this.update(adminUserEntity, loginAdminUser.loginId);
        }
    }
}
