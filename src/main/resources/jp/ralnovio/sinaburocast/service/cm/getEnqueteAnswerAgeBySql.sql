-- EnqueteService.getEnqueteAnswerAgeBySql: respondents of one enquete by age group.
-- One row per age group: age_group (0, 10, 20, ...; -1 when the age is unknown) and cnt (number of respondents).
-- A respondent is one submission (member_id, answer_times). Parameter: the enquete id.
SELECT
    CASE WHEN r.age IS NULL THEN -1 ELSE (r.age / 10) * 10 END AS age_group,
    COUNT(*) AS cnt
FROM (
    SELECT DISTINCT member_id, answer_times, age
    FROM t_reply
    WHERE enquete_id = /*enqueteId*/1
) r
GROUP BY 1
ORDER BY 1
