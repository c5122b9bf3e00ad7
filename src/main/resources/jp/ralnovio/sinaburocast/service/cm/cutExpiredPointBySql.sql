-- PointGetService.cutExpiredPointBySql, run right after the expired t_point_get rows were set invalid:
-- brings each member's point_num back in line with the sum of the member's valid points.
-- No parameters.
UPDATE m_member
SET point_num = (
        SELECT COALESCE(SUM(p.point_get_num - p.point_use_num), 0)
        FROM t_point_get p
        WHERE p.member_id = m_member.member_id
          AND p.valid_flg = 1
    )
WHERE point_num IS DISTINCT FROM (
        SELECT COALESCE(SUM(p.point_get_num - p.point_use_num), 0)
        FROM t_point_get p
        WHERE p.member_id = m_member.member_id
          AND p.valid_flg = 1
    )
