-- EnqueteService.getEnqueteResultMinMaxMemberIdBySql: the lowest (minid) and highest (maxid) member id among the
-- replies to one enquete; both null when no member replied. Parameter: the enquete id.
SELECT
    MIN(member_id) AS minid,
    MAX(member_id) AS maxid
FROM t_reply
WHERE enquete_id = /*enqueteId*/1
