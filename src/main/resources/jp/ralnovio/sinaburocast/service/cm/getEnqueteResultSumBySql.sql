-- EnqueteService.getEnqueteResultSumBySql: for each choice of each question of one enquete, the number of replies
-- that chose it (cnt), ordered by question then choice. Parameter: the enquete id.
SELECT
    q.question_id,
    q.question_no,
    q.question_name,
    q.control_id,
    a.answer_id,
    a.answer_no,
    a.answer,
    COUNT(r.reply_id) AS cnt
FROM m_question q
    INNER JOIN m_answer a ON a.question_id = q.question_id AND a.del_flg = 0
    LEFT OUTER JOIN t_reply r ON r.answer_id = a.answer_id
WHERE q.enquete_id = /*enqueteId*/1
  AND q.del_flg = 0
GROUP BY q.question_id, q.question_no, q.question_name, q.control_id, a.answer_id, a.answer_no, a.answer
ORDER BY q.question_no, a.answer_no
