-- EnqueteService.getEnqueteAnswerGenderBySql: respondents of one enquete by gender (gender_cd 0 male, 1 female).
-- One row: male, female, unknown and total (numbers of respondents). Parameter: the enquete id.
SELECT
    COUNT(CASE WHEN r.gender_cd = 0 THEN 1 END) AS male,
    COUNT(CASE WHEN r.gender_cd = 1 THEN 1 END) AS female,
    COUNT(CASE WHEN r.gender_cd IS NULL OR r.gender_cd NOT IN (0, 1) THEN 1 END) AS unknown,
    COUNT(*) AS total
FROM (
    SELECT DISTINCT member_id, answer_times, gender_cd
    FROM t_reply
    WHERE enquete_id = /*enqueteId*/1
) r
