-- PointGetService.cutExpiredPointBySql, run right after the expired t_point_get rows were set invalid:
-- the members still registered that hold an invalid grant with points left unused get point_num back
-- in line with the sum of their valid points; every other member keeps its point_num.
-- No parameters.
UPDATE m_member
SET point_num = (
        SELECT COALESCE(SUM(p.point_get_num - p.point_use_num), 0)
        FROM t_point_get p
        WHERE p.member_id = m_member.member_id
          AND p.valid_flg = 1
    )
WHERE del_flg = 0
  AND EXISTS (
        SELECT 1
        FROM t_point_get e
        WHERE e.member_id = m_member.member_id
          AND e.valid_flg = 0
          AND e.point_get_num > e.point_use_num
    )
