-- EnqueteService.getEnqueteResultBySql: the replies of members minMemberId..maxMemberId to one enquete, ordered by
-- member, then question. answer is the choice's text (with the free text after ':') for choice questions
-- (control_id 0-2), else the text typed; insert_date is 'yyyy/mm/dd hh24:mi:ss'.
-- Parameters (a map): enquete_Id, minMemberId, maxMemberId.
SELECT
    r.member_id,
    r.question_no,
    CASE WHEN q.control_id IN (0, 1, 2)
        THEN COALESCE(a.answer, '') || CASE WHEN COALESCE(r.answer, '') <> '' THEN ':' || r.answer ELSE '' END
        ELSE COALESCE(r.answer, '')
    END AS answer,
    TO_CHAR(r.insert_date, 'YYYY/MM/DD HH24:MI:SS') AS insert_date
FROM t_reply r
    INNER JOIN m_question q ON q.question_id = r.question_id
    LEFT OUTER JOIN m_answer a ON a.answer_id = r.answer_id
WHERE r.enquete_id = /*enquete_Id*/1
  AND r.member_id BETWEEN /*minMemberId*/1 AND /*maxMemberId*/1000
ORDER BY r.member_id, r.question_no, a.answer_no
