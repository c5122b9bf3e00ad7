/*
 * Integration test that loads app.dicon and drives the member, point donation and reply services
 * against the real database. testFailedDonationLeavesNoRow gives a member 10 points, asks for a
 * 50-point organization donation and expects SystemException E013. It then checks that no reply or
 * donation row remains, the point_get row shows nothing used, and the member still has 10 points.
 * The finally block removes the member's rows from all four tables whether the test passed or not.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;
import java.util.Arrays;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.entity.Answer;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.PointDonation;
import jp.ralnovio.sinaburocast.entity.PointGet;
import jp.ralnovio.sinaburocast.entity.Question;

import org.seasar.dao.unit.S2DaoTestCase;
import org.seasar.extension.jdbc.JdbcManager;

/** Service rules through the container; the donation test cleans up itself. */
public class ServiceLayerTest extends S2DaoTestCase {

    @Resource private MemberService memberService;
    @Resource private PointDonationService pointDonationService;
    @Resource private PointGetService pointGetService;
    @Resource private ReplyService replyService;
    @Resource private JdbcManager jdbcManager;

    @Override
    public void setUp() throws Exception { include("app.dicon"); }

    /** A donation beyond the member's points throws E013 and its transaction leaves nothing behind. */
    public void testFailedDonationLeavesNoRow() throws Exception {
        Member m = member("slt_donor", 10);
        // Every later lookup and the cleanup use m.memberId, which the insert is expected to fill.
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
            // 50 is more than the member's 10 points, so the service has to reject the donation.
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
            // pointUseNum 0, validFlg 1 and 10 points left show the failed donation was rolled
            // back.
            assertEquals(Integer.valueOf(0), pointGet.pointUseNum);
            assertEquals(Integer.valueOf(1), pointGet.validFlg);
            assertEquals(Integer.valueOf(10), memberService.findById(m.memberId).pointNum);
        } finally {
            // Child tables are deleted before m_member, by member_id alone.
            for (String table : Arrays.asList("t_reply", "t_point_donation", "t_point_get", "m_member")) {
                jdbcManager.updateBySql("delete from " + table + " where member_id = ?", Integer.class)
                        .params(m.memberId).execute();
            }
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
}
