/*
 * Records survey replies as one row per selected answer, numbers each respondent's attempts per
 * survey, and rebuilds a survey form from stored rows. Registration walks every question and
 * answer, inserts a Reply for each answer with a non-blank answerIdValue, and then may grant the
 * survey's points and save the member. The mail-sending variant wraps those inserts in a
 * UserTransaction that it begins and commits itself. Only after the commit does it send completion
 * mails to the member, to an entered address, to BCC and to admin recipients, and it logs send
 * failures instead of throwing them. The remaining methods query, count and delete rows, or mail
 * an alert to addresses read from a property.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.mail.MessagingException;
import javax.transaction.UserTransaction;

import jp.ralnovio.sinaburocast.common.util.MailUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.AdminNotifyMail;
import jp.ralnovio.sinaburocast.entity.Answer;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.MemberNotifyMail;
import jp.ralnovio.sinaburocast.entity.NotifyMailSendResult;
import jp.ralnovio.sinaburocast.entity.PointGet;
import jp.ralnovio.sinaburocast.entity.Question;
import jp.ralnovio.sinaburocast.entity.Reply;
import jp.ralnovio.sinaburocast.form.user.EnqueteForm;
import jp.ralnovio.sinaburocast.helper.KeyHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.BeanMap;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

/**
 * 回答結果サービス
 *
 */
@Component(instance=InstanceType.SINGLETON)
public class ReplyService extends AbstractService<Reply>{

    /**
     * Shared by every method; send and parse failures are only logged here, so this log is the
     * sole record of them except for type-4 result rows.
     */
    private final Logger logger = Logger.getLogger(getClass());

    /** 回答IDのシーケンス名を指定します。 */
    public static final String ID_SEQ_NAME = "reply_id_seq";

    /**  要プロパティ. */
    public MemberNotifyMailService memberNotifyMailService;

    /**
     * Stores one result row per mail sent to an address entered in a type-4 survey, including the
     * parsed failure details.
     */
    public NotifyMailSendResultService notifyMailSendResultService;

    /**  要プロパティ. */
    public PointGetService pointGetService;

    /**  要プロパティ. */
    public MemberService memberService;
    /**  要プロパティ. */
    public EnqueteService enqueteService;

    /**  要プロパティ. */
    public QuestionService questionService;

    /**
     * Begun and committed explicitly in replyRegistAndMailSendLogic, which is declared NEVER so
     * that no container transaction is active at that point.
     */
    public UserTransaction userTransaction;

    /**
     * Encrypts the survey id that is embedded in the confirmation URL of type-0 member mails.
     */
    public KeyHelper keyHelper;

    /**
     * Supplies the admin notification mails, which are filtered by the same survey id and send
     * flag as the member mails.
     */
    public AdminNotifyMailService adminNotifyMailService;

    /**
     * 回答結果をＤＢに登録します。
     * 主キーをNextValで取得し挿入します。
     * @param reply 回答結果
     * @return 挿入件数
     */
    public int insertReply(Reply reply, String insId) {
        //seqに関するNextValを取得
        reply.replyId = (long) getSeqNextVal(Integer.class, ID_SEQ_NAME).intValue();
        // The key must be set before this call because it comes from the reply_id_seq sequence,
        // not from the insert; insId is passed to the inherited insert unchanged.
        return super.insert(reply, insId);
    }

    /**
     * replyIdをキーに回答結果を取得します。
     * @param replyId 回答結果ID
     * @return 該当するRecord
     */
    public Reply findById(Long replyId) {
        return select()
                .id(replyId)
                .getSingleResult();
    }

    /**
     * memberIdをキーに回答結果を取得します。
     */
    public Reply findBymemberId(Integer memberId) {
        return select()
                .where(new SimpleWhere().eq("memberId",memberId))
                .getSingleResult() ;
    }

    /**
     * 回答結果をすべて取得します。
     *
     * @return 回答結果のRecord List
     */
    public List<Reply> findAllOrderById() {
        return select()
                .orderBy("replyId asc")
                .getResultList();
    }
    /**
     * memberIdをキーに回答結果を取得します。
     *
     * @return 回答結果のRecord List
     */
    public List<Reply> findBymemberIdList(Integer memberId) {
        return select()
                .where(new SimpleWhere().eq("memberId",memberId))
                .getResultList();
    }

    /**
     * questionIdをキーに回答結果を取得します。
     *
     * @return 回答結果のRecord List
     */
    public List<Reply> findByQuestionIdList(Integer questionId) {
        return select()
                .where(new SimpleWhere().eq("questionId",questionId))
                .getResultList() ;
    }

    /**
     * 回答回数を取得します
     *
     * @param enqueteId
     * @return
     */
    public int getAnswerTimes(Integer memberId, Integer enqueteId) {
        // COALESCE turns "no rows yet" into 0, so the caller's +1 yields 1 on a first attempt; a
        // member whose highest stored attempt is 2 gets 3 next.
        String sql = "select COALESCE(max(answer_times),0) from t_reply "
                +"where member_id= ? and enquete_id = ? ";
        return jdbcManager.selectBySql(Integer.class, sql, memberId, enqueteId).getSingleResult();
    }

    /**
     * 非会員の回答回数を取得します
     *
     * @param enqueteId
     * @return
     */
    public int getAnswerTimes(Integer enqueteId) {
        // All non-member rows of a survey have a null member_id, so every anonymous respondent
        // shares this one counter; five earlier anonymous attempts make the next one number 6.
        String sql = "select COALESCE(max(answer_times),0) from t_reply "
                +"where member_id is null and enquete_id = ? ";
        return jdbcManager.selectBySql(Integer.class, sql, enqueteId).getSingleResult();
    }
    /**
     * 回答結果リストを取得します
     */
    public List<Reply> getReplyList(Integer enqueteId, String memberId, String answerTimes) {
        // String overload used by setReplyLogic, where the member id and attempt number arrive as
        // form strings.
        return this.select().where(new SimpleWhere()
                .eq("enqueteId", enqueteId)
                .eq("memberId", memberId)
                .eq("answerTimes", answerTimes))
                .getResultList();
    }

    /**
     * 回答結果リストを取得します
     */
    public List<Reply> getReplyList(Integer enqueteId, Integer memberId, Integer answerTimes) {
        // Inner joins drop replies that have no question or answer row. Ordering by question
        // number and then answer number keeps the replies of one question adjacent, which the
        // admin mail relies on to join them with commas.
        return this.select().innerJoin("question", true).innerJoin("answerReply", true).
                where(new SimpleWhere()
                .eq("enqueteId", enqueteId)
                .eq("memberId", memberId)
                .eq("answerTimes", answerTimes))
                .orderBy("question.questionNo, answerReply.answerNo")
                .getResultList();
    }

    /**
     * 回答結果を設定します
     *
     * @param enqueteForm
     */
    public void setReplyLogic(EnqueteForm enqueteForm) {

        // eid must be numeric; a non-numeric value fails here with NumberFormatException before
        // any query runs.
        Enquete enquete = enqueteService.findById(Integer.parseInt(enqueteForm.eid));

        //設問をあつめる
        ArrayList<Question> questionList = questionService.findAllOrderByEnqueteId(enqueteForm.eid);
        // qid and timeid are used as the member id and the attempt number, so only the replies of
        // that one attempt are loaded.
        List<Reply> replyList = getReplyList(enquete.enqueteId, enqueteForm.qid, enqueteForm.timeid);
        //回答をまとめる
        Hashtable<Integer, Reply> replyMap = new Hashtable<Integer, Reply>();
        // Keyed by answerId; if two rows share an answerId, the later one in the list replaces the
        // earlier.
        for (Reply reply : replyList) {
            replyMap.put(reply.answerId, reply);
        }
        //設問ごとに処理
        for (Question question : questionList) {
            //回答ごとの処理
            for (int i = question.answerList.size() -1; i >= 0; i--) {
                // Walking from the end means remove(i) only shifts items already visited; with
                // three answers, removing index 1 leaves index 0 where the loop expects it.
                Answer answer = question.answerList.get(i);
                Reply reply = null;
                //逆順に処理しないと、削除に対応できない

                if ((reply = replyMap.get(answer.answerId)) != null) {
                    // Control ids 3 and 4 get the stored reply text in answerIdValue, and 5 gets
                    // it in answerValue. Ids 0 to 2 copy the answer's own answer field into
                    // answerValue, and any other id leaves the answer unchanged.
                    switch (question.controlId) {
                    case 0:
                    case 1:
                    case 2:
                        answer.answerValue = answer.answer;
                        break;
                    case 3:
                    case 4:
                        answer.answerIdValue = reply.answer;
                        break;
                    case 5:
                        answer.answerValue = reply.answer;
                        break;
                    default:
                        break;
                    }
                }else{
                    // An answer with no stored reply is dropped, so the form keeps only what was
                    // chosen; a question can end up with an empty list but stays in questionList.
                    question.answerList.remove(i);
                }
            }
        }
        // The form is filled only at the end, after every question's answer list has been pruned
        // and populated.
        enqueteForm.enquete = enquete;
        enqueteForm.questionList = questionList;
    }

    /**
     * アンケート回答を登録処理をします
     *
     * @return
     */
    public int replyRegistLogic(Member member, ArrayList<Question> questionList, Enquete enquete, Boolean isNoCheckEnquete) {
        Integer answerTimes = 1;
        // The respondent counts as anonymous when there is no member or the survey type is
        // anything other than 0 or 2. A new empty Member then stands in, so member id, zip,
        // gender, birthday and loginId come from that fresh object.
        if (member == null
                || (enquete.enqueteType.intValue() != 0
                && enquete.enqueteType.intValue() != 2)) {

            //非会員の回答回数UP
            member = new Member();
            // Example: if anonymous attempts up to 4 exist, every row of this submission gets
            // answerTimes 5.
            answerTimes = getAnswerTimes(enquete.enqueteId) + 1;
        }else {
            answerTimes = getAnswerTimes(member.memberId, enquete.enqueteId) + 1;
        }
        //設問ごとに処理
        for (Question question : questionList) {
            // Every control type uses a non-blank answerIdValue as its marker for "selected or
            // entered"; blank answers produce no row.
            for (Answer answer : question.answerList) {
                //選択されている場合のみ登録
                if (StringUtil.isBlank(answer.answerIdValue))
                    continue;

                //回答解答の保持
                Reply reply = new Reply();
                // Copies the properties of the answer that share names with Reply, and the
                // assignments below then overwrite the fields that must differ.
                Beans.copy(answer, reply);

                //会員ID
                reply.memberId = member.memberId;
                reply.questionNo = question.questionNo;

                // Ids 0 to 2 and 5 store answerValue, while 3 and 4 store answerIdValue; any other
                // id keeps whatever the bean copy put in answer.
                switch (question.controlId) {
                case 0:
                case 1:
                case 2:
                    reply.answer = answer.answerValue;
                    break;
                case 3:
                case 4:
                    reply.answer = answer.answerIdValue;
                    break;
                case 5:
                    reply.answer = answer.answerValue;
                    break;
                default:
                    break;
                }

                reply.answerId = answer.answerId;
                reply.enqueteId = enquete.enqueteId;
                reply.questionId = question.questionId;
                //回答回数
                reply.answerTimes = answerTimes;

                // Zip, gender and age are copied from the member at reply time, so later profile
                // changes do not alter stored rows.
                reply.zipCode = member.zipCode;

                reply.genderCd = member.genderCd;
                if (StringUtil.isNotBlank(member.birthday)) {
                    try {
                        // If parsing fails, the error is logged and age keeps its copied value;
                        // the row is still inserted.
                        reply.age = SinaburoUtil.getAge(member.birthday);
                    } catch (ParseException e) {
                        logger.error("Birthday parse failed. mamberId：" + reply.memberId + ",birthday：" + member.birthday);
                    }
                }

                //登録
                insertReply(reply, member.loginId);
            }
        }
        // isNoCheckEnquete is unboxed here, so it must not be null. When it is true, no points are
        // granted and the member is not updated.
        if(!isNoCheckEnquete) {
            //ポイント設定
            PointGet pointGet = new PointGet();
            pointGet.memberId = member.memberId;

            pointGet.pointGetDate = SinaburoUtil.getToDayString();
            // The grant equals the survey's point count, marked unused (0) and valid (1).
            pointGet.pointGetNum = enquete.pointNum;
            pointGet.pointUseNum = 0;
            pointGet.validFlg = 1;

            pointGetService.insertPointGet(pointGet, member.loginId);
            //ポイント更新
            member.pointNum += enquete.pointNum;


            // Persists the incremented balance; for example 100 held plus 10 from the survey saves
            // 110.
            memberService.update(member);
        }
        // Returns 1 on every normal path; failures surface only as exceptions.
        return 1;

    }


    /**
     * アンケート回答を登録処理をします
     *
     * @return
     * @throws Exception
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public int replyRegistAndMailSendLogic(Member member, ArrayList<Question> questionList,
            Enquete enquete, Boolean isNoCheckEnquete) throws Exception {
        // Must run with no container transaction active (NEVER), because the method drives
        // userTransaction itself; the initial 1 is always overwritten below.
        Integer answerTimes = 1;
        // Set from a type-3 or type-4 answer whose question has mailType 1; if several qualify,
        // the last one processed wins. Only the type-4 mail branch uses it as a recipient.
        String inputMailAddress = null;
        //回答回数
        synchronized (answerTimes) {
            // The reply inserts, the point insert and the member update commit or roll back as one
            // unit.
            userTransaction.begin();
            try {
            // Unlike replyRegistLogic, only type 0 counts answers per member; a type-2 survey
            // answered here uses the anonymous counter and an empty Member.
            if (member == null
                    || enquete.enqueteType.intValue() != 0 ) {
                //非会員の回答回数UP
                member = new Member();
                answerTimes = getAnswerTimes(enquete.enqueteId) + 1;
            }else {
                answerTimes = getAnswerTimes(member.memberId, enquete.enqueteId) + 1;
            }
            //設問ごとに処理
            for (Question question : questionList) {
                for (Answer answer : question.answerList) {
                    //選択されている場合のみ登録
                    if (StringUtil.isBlank(answer.answerIdValue))
                        continue;

                    //回答解答の保持
                    Reply reply = new Reply();
                    Beans.copy(answer, reply);

                    //会員ID
                    reply.memberId = member.memberId;
                    reply.questionNo = question.questionNo;

                    switch (question.controlId) {
                    case 0:
                    case 1:
                    case 2:
                        reply.answer = answer.answerValue;
                        break;
                    case 3:
                    case 4:
                        reply.answer = answer.answerIdValue;
                        //通知メールが設定されている場合は送信先として入力アドレスを設定
                        if (question.mailType.intValue() == 1) {
                            // The entered text itself is kept as the address; no format check is
                            // made here.
                            inputMailAddress = answer.answerIdValue;
                        }
                        break;
                    case 5:
                        reply.answer = answer.answerValue;
                        break;
                    default:
                        break;
                    }

                    reply.answerId = answer.answerId;
                    reply.enqueteId = enquete.enqueteId;
                    reply.questionId = question.questionId;
                    //回答回数
                    reply.answerTimes = answerTimes;

                    reply.zipCode = member.zipCode;

                    reply.genderCd = member.genderCd;
                    if (StringUtil.isNotBlank(member.birthday)) {
                        try {
                            reply.age = SinaburoUtil.getAge(member.birthday);
                        } catch (ParseException e) {
                            logger.error("Birthday parse failed. mamberId：" + reply.memberId + ",birthday：" + member.birthday);
                        }
                    }

                    //登録
                    insertReply(reply, member.loginId);
                }
            }
            // The same point-granting rule as replyRegistLogic, but inside the transaction, so a
            // failed member update also removes the inserted replies.
            if(!isNoCheckEnquete) {
                //ポイント設定
                PointGet pointGet = new PointGet();
                pointGet.memberId = member.memberId;

                pointGet.pointGetDate = SinaburoUtil.getToDayString();
                pointGet.pointGetNum = enquete.pointNum;
                pointGet.pointUseNum = 0;
                pointGet.validFlg = 1;

                pointGetService.insertPointGet(pointGet, member.loginId);
                //ポイント更新
                member.pointNum += enquete.pointNum;


                memberService.update(member);
            }
            } catch (Exception e) {
                // Rolls back, then rethrows the original exception, so no mail is sent for a
                // failed registration.
                userTransaction.rollback();
                throw e;
            }
            // Commits before any mail is sent, so mail failures below can never undo the stored
            // replies.
            userTransaction.commit();
        }
        // Types 0 and 4 get member mails plus admin mails, types 1 and 5 get admin mails only, and
        // all other types send nothing.
        if(enquete.enqueteType.intValue() == 0
                || enquete.enqueteType.intValue() == 1
                || enquete.enqueteType.intValue() == 5
                || enquete.enqueteType.intValue() == 4) {
            //通知メール処理
            //アンケートに設定されている通知メールを取得
            BeanMap whereMap = new BeanMap();
            // This single filter, survey id plus send flag 1, selects both the member notify mails
            // and the admin notify mails.
            whereMap.put("enqueteId",enquete.enqueteId);
            whereMap.put("notifyMailSendFlg",1);

            if (enquete.enqueteType.intValue() == 0) {
                // Each matching notify mail goes separately to the member's PC address, mobile
                // address and BCC address, whichever are non-blank.
                List<MemberNotifyMail> memberNotifyMailList = memberNotifyMailService.findByCondition(whereMap);
                for (MemberNotifyMail memberNotifyMail : memberNotifyMailList) {
                    // 回答完了通知メール送信】
                    // 回答完了通知メール本文 ＋ "\r\n"+ 確認URL＋アンケートID（暗号化済み）のメール本文を送信します。
                    String enqueteEncodeId = "";
                    try {
                        // The id is encrypted and then URL-encoded as UTF-8; on failure the error
                        // is logged and an empty string is used, and the mail is still sent.
                        enqueteEncodeId = URLEncoder.encode(keyHelper.encryptEnqueteId(enquete.enqueteId), "utf-8");
                    } catch (Exception e) {
                        logger.error("EnqueteId encode failed." + e.toString());
                    }
                    // MessageFormat fills {0} in body plus URL with the encoded id, so single
                    // quotes and braces in the stored body are read as MessageFormat syntax.
                    String mailbody = MessageFormat.format(memberNotifyMail.mailBody
                            + "\r\n"
                            + PropertyUtil.getString("ENQUETE_CONFIRM_URL"),
                            enqueteEncodeId);
                    // Each address has its own try, so a failure to one recipient does not stop
                    // the next one.
                    if (StringUtil.isNotBlank(member.pcEmail)) {
                        try {
                            MailUtil.send(member.pcEmail, memberNotifyMail.subject, mailbody);
                        } catch (UnsupportedEncodingException e) {
                            logger.error("Mail encode failed." + e.toString());
                        } catch (MessagingException e) {
                            logger.error("Mail send failed." + e.toString());
                        }
                    }
                    if (StringUtil.isNotBlank(member.mbEmail)) {
                        try {
                            MailUtil.send(member.mbEmail, memberNotifyMail.subject, mailbody);
                        } catch (UnsupportedEncodingException e) {
                            logger.error("Mail encode failed." + e.toString());
                        } catch (MessagingException e) {
                            logger.error("Mail send failed." + e.toString());
                        }
                    }
                    if (StringUtil.isNotBlank(memberNotifyMail.notifyMailSendBcc)) {
                        try {
                            MailUtil.send(memberNotifyMail.notifyMailSendBcc, memberNotifyMail.subject, mailbody);
                        } catch (UnsupportedEncodingException e) {
                            logger.error("Mail encode failed." + e.toString());
                        } catch (MessagingException e) {
                            logger.error("Mail send failed." + e.toString());
                        }
                    }
                }
            }else if(enquete.enqueteType.intValue() == 4) {
                //入力されたメールアドレスへメールを配信
                List<MemberNotifyMail> memberNotifyMailList = memberNotifyMailService.findByCondition(whereMap);
                // Type 4 sends the stored body as is, with no confirmation URL, to the address
                // captured during registration.
                for (MemberNotifyMail memberNotifyMail : memberNotifyMailList) {
                    // 回答完了通知メール】
                    if (StringUtil.isNotBlank(inputMailAddress)) {
                        // A result row is written only when an address was entered; the BCC copy
                        // below is sent regardless.
                        NotifyMailSendResult notifyMailSendResult = new NotifyMailSendResult();

                        notifyMailSendResult.memberNotifyMailId = memberNotifyMail.memberNotifyMailId;

                        notifyMailSendResult.answerTimes = answerTimes;
                        notifyMailSendResult.email = inputMailAddress;
                        //"0"に固定
                        notifyMailSendResult.sendResultCd = 0;

                        try {
                            // On success sendResultCd stays 0 and messageId holds what
                            // MailUtil.send returns.
                            notifyMailSendResult.messageId= MailUtil.send(inputMailAddress, memberNotifyMail.subject, memberNotifyMail.mailBody);
                        } catch (UnsupportedEncodingException e) {
                            logger.error("Mail encode failed." + e.toString());
                        } catch (MessagingException e) {
                            logger.error("Mail send failed." + e.toString());
                            // The code, status and reason are cut out of the exception's toString
                            // text with regular expressions, so they depend on how that text is
                            // laid out.
                            if (e.toString().contains("SMTPAddressFailedException:")) {
                                /**
                                 * [例外メッセージ例]
                                 *
                                 * javax.mail.SendFailedException:
                                 *   550 Unable to relay for xxx
                                 *   (#5.7.1)
                                 *   nested exception is:
                                 *     com.sun.mail.smtp.SMTPAddressFailedException:
                                 *       550 Unable to relay for xxx
                                 *       (#5.7.1)
                                 */
                                // "550" : SMTPステータスコード ( #5.7.1 : ESMTPステータスコード )
                                notifyMailSendResult.sendResultCd = Integer.valueOf(SinaburoUtil.extractRegexString(e.toString(), "SMTPAddressFailedException: (\\d+) ",1));
                                // "#5.7.1"  : ESMTPステータスコード
                                notifyMailSendResult.statusCd = SinaburoUtil.extractRegexString(e.toString(), "SMTPAddressFailedException: \\d+ ([^\\s]+)", 1);
                                // "Unable to relay for xxx" : 例外理由
                                notifyMailSendResult.sendResult = SinaburoUtil.extractRegexString(e.toString(), "SMTPAddressFailedException: [^:]+: (.+)$", 1);
                            }
                            else if(e.toString().contains("java.net.ConnectException:")){
                                /**
                                 * [例外メッセージ例]
                                 *
                                 * javax.mail.MessagingException:
                                 *   Connect failed;
                                 *   nested exception is:
                                 *     java.net.ConnectException: Operation timed out
                                 */
                                notifyMailSendResult.sendResultCd = 451;
                                // A connection failure is recorded with the fixed code 451 and the
                                // text following the ConnectException name.
                                notifyMailSendResult.sendResult = SinaburoUtil.extractRegexString(e.toString(), "java.net.ConnectException: (.+)$", 1);
                            }
                            else{
                                // Any other messaging failure gets the fixed code 999.
                                notifyMailSendResult.sendResultCd = 999;
                            }

                            // Every MessagingException marks messageId as FAILED; an
                            // UnsupportedEncodingException leaves code 0 and whatever messageId
                            // held.
                            notifyMailSendResult.messageId = "FAILED";
                        }
                        // Inserted whether or not the send succeeded, with an empty insert id.
                        notifyMailSendResultService.insertNotifyMailSendResult(notifyMailSendResult, "");
                    }

                    //BCC
                    if (StringUtil.isNotBlank(memberNotifyMail.notifyMailSendBcc)) {
                        try {
                            // The BCC copy receives the same plain body as the entered address.
                            MailUtil.send(memberNotifyMail.notifyMailSendBcc, memberNotifyMail.subject, memberNotifyMail.mailBody);
                        } catch (UnsupportedEncodingException e) {
                            logger.error("Mail encode failed." + e.toString());
                        } catch (MessagingException e) {
                            logger.error("Mail send failed." + e.toString());
                        }
                    }
                }
            }

            //事務局・オペレーター用通知メール
            List<AdminNotifyMail> adminNotifyMailList = adminNotifyMailService.findByCondition(whereMap);
            // One body is built from the first admin mail's text and reused for every admin mail
            // in the list.
            StringBuffer adminMailBody = new StringBuffer();

            // With no admin mails the body stays empty and the send loop below does nothing.
            if (adminNotifyMailList != null && adminNotifyMailList.size() > 0) {//メール情報を取得
                //bodyの旗頭
                adminMailBody.append(adminNotifyMailList.get(0).mailBody);//アンケート確認メール元本文
                adminMailBody.append("\r\n").append("\r\n");//本文とアンケートのリストの間にセパレータを挿入
                adminMailBody.append("アンケート名: ").append(enquete.enqueteName);


                // Re-reads the rows just committed for this respondent and attempt, through the
                // join query whose ordering groups answers by question.
                List<Reply> replyList = getReplyList(enquete.enqueteId, member.memberId, answerTimes);
                // Tracks the previous question so that answers of the same question share a line;
                // Q1 with A and B, then Q2 with C, gives "Q1: A,B" and "Q2: C" on separate lines.
                Integer prequestionId = null;
                for(Reply reply : replyList) {//アンケート回答リストの取得
                    //設問毎改行
                    if (prequestionId != null && prequestionId.equals(reply.question.questionId)) {
                        //同じ設問の場合はカンマで区切る
                        adminMailBody.append(",");
                    }else {
                        adminMailBody.append("\r\n");//改行
                        adminMailBody.append(reply.question.questionName);
                        adminMailBody.append(": ");
                    }
                    // Ids 0 to 2 print the joined answer row's text, 3 to 5 print the stored reply
                    // text, and other ids print nothing after the label.
                    switch (reply.question.controlId) {
                        case 0:
                        case 1:
                        case 2:
                            adminMailBody.append(reply.answerReply.answer);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            adminMailBody.append(reply.answer);
                            break;
                        default:
                            break;
                    }
                    prequestionId =reply.question.questionId;

                }
            }

            // Each admin mail is sent to each comma-separated To and CC entry separately; the
            // entries are not trimmed, so a space after a comma stays part of the address.
            for( AdminNotifyMail adminNotifyMail : adminNotifyMailList) {
                //To
                if (StringUtil.isNotBlank(adminNotifyMail.notifyMailSendTo)) {
                    String[] toAddresses = adminNotifyMail.notifyMailSendTo.split(",");
                    for (int i = 0; i < toAddresses.length; i++) {
                        try {
                            MailUtil.send(toAddresses[i], adminNotifyMail.subject, adminMailBody.toString());
                        } catch (UnsupportedEncodingException e) {
                            logger.error("Mail encode failed." + e.toString());
                        } catch (MessagingException e) {
                            logger.error("Mail send failed." + e.toString());
                        }
                    }
                }
                //cc
                if (StringUtil.isNotBlank(adminNotifyMail.notifyMailSendCc)) {
                    String[] ccAddresses = adminNotifyMail.notifyMailSendCc.split(",");
                    for (int i = 0; i < ccAddresses.length; i++) {
                        try {
                            MailUtil.send(ccAddresses[i], adminNotifyMail.subject, adminMailBody.toString());
                        } catch (UnsupportedEncodingException e) {
                            logger.error("Mail encode failed." + e.toString());
                        } catch (MessagingException e) {
                            logger.error("Mail send failed." + e.toString());
                        }
                    }
                }
            }
        }
        //回答完了通知メールここまで
        return 1;

    }

    /**
     * enqueteId に応じた回答結果を取得します。
     *
     * @return 回答結果のRecord List
     */
    public List<Reply> findAllByEnqueteId(String eid) {
        // The survey id is passed as a String and compared with enqueteId.
        return select()
                .where(new SimpleWhere().eq("enqueteId", eid))
                .getResultList();

    }


    /**
     * enqueteId に応じた回答結果の削除をします。
     *
     * @return 0
     */
    public int deleteByEnqueteId(String eid) {

        // All rows of the survey are loaded first, because the batch delete works on entities, not
        // on a condition.
        List<Reply> list = findAllByEnqueteId(eid);

        if(!list.isEmpty()){
            // Skipped for an empty list; the method returns 0 whether or not anything was deleted.
            jdbcManager.deleteBatch(list).execute() ;
        }

        return 0;
    }

    /**
     * 設問ID に応じた回答結果の削除をします。
     *
     * @return 0
     */
    public int deleteByquestionId(Integer questionId, String loginId) {

        List<Reply> replyList = findByQuestionIdList(questionId);

        for(Reply reply:replyList){
            // Rows are deleted one at a time through the inherited delete.
            delete(reply);
        }

        return 0;
    }




    /**
     * アンケートID ごとの回答数を取得します。
     *
     * @param eid
     * @return
     */
    public Long getCountByEnqueteId(Integer eid) {
        // Counts reply rows, which is one per selected answer per attempt, not one per respondent.
        return select().where(new SimpleWhere().eq("enqueteId",eid)).getCount() ;
    }

    /**
     * 回答数(ユーザ数)を取得します
     * @return
     */
    public Integer getAnswerCount(Integer enqueteId){
        // Member and anonymous attempts are numbered separately, so this is the largest single
        // counter; a member with 2 attempts and 5 anonymous attempts gives 5.
        String sql = "select max(answer_times) from t_reply where enquete_id=?";
        Integer result = jdbcManager.selectBySql(Integer.class, sql, enqueteId).getSingleResult();
        // max over no rows is SQL NULL, which maps to 0 here.
        return result == null ? 0 : result;
    }

    /**
     * 回答の有無をチェックする
     * @param enqueteId
     * @return
     */
    public boolean isExistAnswer(Integer enqueteId){
        // True as soon as at least one reply row exists for the survey.
        if(getCountByEnqueteId(enqueteId) > 0){
            return true;
        }else{
            return false;
        }
    }


    /**
     * 不整合発生通知メールの送信
     */
    public void sendReplyAlertMail( String enqueteId, String chkEnqueteId, String loginId){

        // chkEnqueteId appears in this log line but not in the mail body.
        logger.info("SendReplyAlertMail enqueteId:" + enqueteId
                + " chkEnqueteId:" + chkEnqueteId
                + " loginId:" + loginId);

        String subject = "ENQUETE REPLY ALERT";

        StringBuffer body = new StringBuffer("");
        body.append("eモニアンケート回答結果に不整合異常を検知しました。\r\n");
        body.append("\r\n");
        // The detection time is the current system time, formatted by SinaburoUtil.
        body.append("検知日時:").append(SinaburoUtil.dateToString(new Date(System.currentTimeMillis()))); //現在日時
        body.append("\r\n");
        body.append("アンケートID:").append(enqueteId);
        body.append("\r\n");
        body.append("ログインID:").append(loginId);
        body.append("\r\n");
        body.append("\r\n");
        body.append("管理者に問い合わせてください。\r\n");

        // Recipients come from the ENQUETE_REPLY_ALERT_MAIL property, split on commas; a missing
        // property makes this call fail before any send.
        String[] toAdress = PropertyUtil.getString("ENQUETE_REPLY_ALERT_MAIL").split(",");
        for (int i = 0; i < toAdress.length; i++) {
            // Each recipient has its own try, so an encoding or send failure is logged and the
            // loop moves on to the next address.
            try {
                //Length0の場合は送信しない。
                if (!StringUtils.isEmpty(toAdress[i])) {
                    MailUtil.send(toAdress[i], subject, body.toString());
                }
            } catch (UnsupportedEncodingException e) {
                logger.error("Mail encode failed." + e.toString());
            } catch (MessagingException e) {
                logger.error("Mail send failed." + e.toString());
            }
        }

    }
}
