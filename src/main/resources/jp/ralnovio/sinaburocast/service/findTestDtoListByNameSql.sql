-- TestService.findTestDtoListByNameSql: tests whose name matches the LIKE pattern, with their type name.
-- Parameter: the pattern (e.g. %test%).
SELECT
    t.test_id,
    t.test_name,
    tt.test_type_name
FROM t_test t
    INNER JOIN m_test_type tt ON tt.test_type_id = t.test_type_id
WHERE t.test_name LIKE /*testName*/'%test%'
ORDER BY t.test_id
