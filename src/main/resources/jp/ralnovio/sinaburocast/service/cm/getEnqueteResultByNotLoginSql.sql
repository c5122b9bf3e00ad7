-- EnqueteService.getEnqueteResultByNotLoginSql: all replies to one enquete, ordered by submission (answer_times,
-- as smallint), then question. answer and insert_date as in getEnqueteResultBySql.sql. Parameter: the enquete id.
SELECT
    CAST(r.answer_times AS smallint) AS answer_times,
    r.question_no,
    CASE WHEN q.control_id IN (0, 1, 2)
        THEN COALESCE(a.answer, '') || CASE WHEN COALESCE(r.answer, '') <> '' THEN ':' || r.answer ELSE '' END
        ELSE COALESCE(r.answer, '')
    END AS answer,
    TO_CHAR(r.insert_date, 'YYYY/MM/DD HH24:MI:SS') AS insert_date
FROM t_reply r
    INNER JOIN m_question q ON q.question_id = r.question_id
    LEFT OUTER JOIN m_answer a ON a.answer_id = r.answer_id
WHERE r.enquete_id = /*enqueteId*/1
ORDER BY r.answer_times, r.question_no, a.answer_no
