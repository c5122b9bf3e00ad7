package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.cache.TestCache;
import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Answer;
import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.PointDonation;
import jp.ralnovio.sinaburocast.entity.PointGet;
import jp.ralnovio.sinaburocast.entity.Question;
import jp.ralnovio.sinaburocast.entity.Test;
import jp.ralnovio.sinaburocast.form.admin.setting.AdminRegistForm;

import org.seasar.dao.unit.S2DaoTestCase;
import org.seasar.extension.jdbc.JdbcManager;

/** Service rules through the container; "Tx" tests roll back, the donation test cleans up itself. */
public class ServiceLayerTest extends S2DaoTestCase {

    @Resource private AdminUserService adminUserService;
    @Resource private MemberService memberService;
    @Resource private DeliveryGroupMemberService deliveryGroupMemberService;
    @Resource private PointDonationService pointDonationService;
    @Resource private PointGetService pointGetService;
    @Resource private ReplyService replyService;
    @Resource private TestService testService;
    @Resource private TestCache testCache;
    @Resource private JdbcManager jdbcManager;

    @Override
    public void setUp() throws Exception { include("app.dicon"); }

    /** A blank adminUserId inserts; the same form with the id set updates that row. */
    public void testRegistThenUpdateAdminUserTx() {
        AdminUser acting = new AdminUser();
        acting.loginId = "slt_admin";
        AdminRegistForm form = new AdminRegistForm();
        form.loginId = "sltuser01";
        form.password = "pass01";
        form.adminUserName = "before";
        form.email = "before@example.com";
        assertEquals(1, adminUserService.registOrUpdateAdminUser(form, acting));
        AdminUser inserted = adminUserService.findByLoginId("sltuser01");

        form.adminUserId = inserted.adminUserId.toString();
        form.loginId = "sltuser02";
        form.adminUserName = "after";
        form.email = "after@example.com";
        form.delFlg = "0";
        assertEquals(1, adminUserService.registOrUpdateAdminUser(form, acting));

        AdminUser updated = adminUserService.findByLoginId("sltuser02");
        assertEquals(inserted.adminUserId, updated.adminUserId);
        assertEquals("after", updated.adminUserName);
        assertEquals("after@example.com", updated.email);
        assertNull(adminUserService.findByLoginId("sltuser01"));
    }

    /** The group query inner-joins member (a row without a member is dropped) and pages by offset. */
    public void testGroupMembersJoinedAndPagedTx() {
        Integer groupId = deliveryGroupMemberService.getSeqNextVal(Integer.class, "delivery_group_id_seq");
        List<String> loginIds = Arrays.asList("slt_m1", "slt_m2", "slt_m3");
        for (String loginId : loginIds) {
            Member m = member(loginId, 0);
            memberService.insertMember(m, "slt");
            addToGroup(groupId, m.memberId);
        }
        addToGroup(groupId, memberService.getSeqNextVal(Integer.class, "member_id_seq")); // no such member

        List<DeliveryGroupMember> all = deliveryGroupMemberService.findAllOrderByIdAllList(groupId, null);
        assertEquals(3, all.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(loginIds.get(i), all.get(i).member.loginId);
        }
        List<DeliveryGroupMember> page = deliveryGroupMemberService.findAllOrderByIdAllList(groupId, 2);
        assertEquals(1, page.size());
        assertEquals("slt_m3", page.get(0).member.loginId);
    }

    /** A donation beyond the member's points throws E013 and its transaction leaves nothing behind. */
    public void testFailedDonationLeavesNoRow() throws Exception {
        Member m = member("slt_donor", 10);
        memberService.insertMemberAdmin(m, "slt");
        try {
            Enquete enquete = new Enquete();
            enquete.enqueteId = -1;
            enquete.enqueteType = 2; // organization donation: replies are stored under the member
            Answer answer = new Answer();
            answer.answerIdValue = "1"; // one chosen answer, so one reply row is written
            Question question = new Question();
            question.controlId = 3;
            question.answerList = Arrays.asList(answer);
            PointDonation donation = new PointDonation();
            donation.memberId = m.memberId;
            donation.pointNum = 50;
            try {
                pointDonationService.organizationDonation(donation, m, enquete,
                        new ArrayList<Question>(Arrays.asList(question)));
                fail("a donation of 50 from 10 points must throw");
            } catch (SystemException e) {
                assertEquals("E013", e.getCode());
            }
            assertTrue(replyService.findBymemberIdList(m.memberId).isEmpty());
            assertTrue(pointDonationService.findBymemberIdList(m.memberId).isEmpty());
            PointGet pointGet = pointGetService.findBymemberId(m.memberId);
            assertEquals(Integer.valueOf(0), pointGet.pointUseNum);
            assertEquals(Integer.valueOf(1), pointGet.validFlg);
            assertEquals(Integer.valueOf(10), memberService.findById(m.memberId).pointNum);
        } finally {
            for (String table : Arrays.asList("t_reply", "t_point_donation", "t_point_get", "m_member")) {
                jdbcManager.updateBySql("delete from " + table + " where member_id = ?", Integer.class)
                        .params(m.memberId).execute();
            }
        }
    }

    /** TestCache keeps serving the row it loaded after the row changes in the database. */
    public void testCacheServesCachedRowTx() {
        Test test = new Test();
        test.testName = "cached";
        testService.insert(test, "slt");
        try {
            assertEquals("cached", testCache.find(test.testId).testName);
            jdbcManager.updateBySql("update t_test set test_name = ? where test_id = ?", String.class, Integer.class)
                    .params("changed", test.testId).execute();
            assertEquals("changed", testService.findById(test.testId).testName);
            assertEquals("cached", testCache.find(test.testId).testName);
        } finally {
            testCache.remove(test.testId);
        }
    }

    private Member member(String loginId, int points) {
        Member m = new Member();
        m.loginId = loginId;
        m.validFlg = 1; // the member finders want a valid, undeleted member
        m.delFlg = 0;
        m.pointNum = points;
        return m;
    }

    private void addToGroup(Integer groupId, Integer memberId) {
        DeliveryGroupMember dgm = new DeliveryGroupMember();
        dgm.deliveryGroupId = groupId;
        dgm.memberId = memberId;
        dgm.delFlg = 0;
        deliveryGroupMemberService.insert(dgm, "slt");
    }
}
