-- Seed data the application expects (load after db/schema.sql into an empty database).
-- Audit columns: insert_id/update_id 'system', insert_date/update_date now(), version 0.
-- Mail texts keep line breaks as the two characters \r\n, which the code turns into CRLF.

-- Administrator for the first login (clear-text password, compared as is by the admin login).
INSERT INTO m_admin_user (admin_user_id, login_id, password, admin_user_name, email, del_flg, insert_id, insert_date, update_id, update_date, version)
VALUES (nextval('admin_user_id_seq'), 'admin', 'admin123', '管理者', 'admin@localhost', 0, 'system', now(), 'system', now(), 0);

-- Messages by code: 1 news, 2 registration mail (%loginId% %passWord% %OneTimeTicket%), 3 no enquete to answer,
-- 4 no 1% donation enquete, 5 password mail ({0} = ticket), 6 gift exchange notice, 7 already registered mail
-- (%loginId% %passWord% {url}), 8 reply to an empty mail ({0} = registration key).
INSERT INTO m_message (message_id, message_cd, message, insert_id, insert_date, update_id, update_date, version) VALUES
(nextval('message_id_seq'), 1, 'e-モニターのサイトを公開しました。', 'system', now(), 'system', now(), 0),
(nextval('message_id_seq'), 2, 'e-モニターへのご登録ありがとうございます。\r\n\r\nログインID：%loginId%\r\nパスワード：%passWord%\r\n\r\n次のURLからログインしてください。\r\nhttp://localhost:8080/em/user/login/%OneTimeTicket%\r\n', 'system', now(), 'system', now(), 0),
(nextval('message_id_seq'), 3, '現在回答できるアンケートはありません。', 'system', now(), 'system', now(), 0),
(nextval('message_id_seq'), 4, '現在実施中の1%寄付アンケートはありません。', 'system', now(), 'system', now(), 0),
(nextval('message_id_seq'), 5, 'パスワード確認のご案内です。\r\n\r\n次のURLから有効期限内にアクセスしてください。\r\nhttp://localhost:8080/em/user/passwordMailSend/confirm?qUrlId1={0}\r\n', 'system', now(), 'system', now(), 0),
(nextval('message_id_seq'), 6, '貯まったポイントは商品と交換できます。', 'system', now(), 'system', now(), 0),
(nextval('message_id_seq'), 7, 'このメールアドレスは既に登録されています。\r\n\r\nログインID：%loginId%\r\nパスワード：%passWord%\r\n\r\nログインはこちらから：{url}\r\n', 'system', now(), 'system', now(), 0),
(nextval('message_id_seq'), 8, 'e-モニターへの登録を受け付けました。\r\n\r\n次のURLから登録を完了してください。\r\nhttp://localhost:8080/em/user/regist/oneClick?qUrlId1={0}\r\n', 'system', now(), 'system', now(), 0);

-- One template per enquete type (SinaburoConstant.EnqueteType); reply_times_limit is the number of answers a member may give
-- (checked for types 0, 2 and 3 only).
INSERT INTO m_template (template_id, enquete_type, template_name, reply_times_limit, insert_id, insert_date, update_id, update_date, version) VALUES
(1, 0, 'eモニターアンケート', 1, 'system', now(), 'system', now(), 0),
(2, 1, 'パブリックコメント', 9999, 'system', now(), 'system', now(), 0),
(3, 2, '団体寄付', 9999, 'system', now(), 'system', now(), 0),
(4, 3, 'ポイント交換', 9999, 'system', now(), 'system', now(), 0),
(5, 4, 'WEBアンケート', 9999, 'system', now(), 'system', now(), 0),
(6, 5, '募集', 9999, 'system', now(), 'system', now(), 0);

-- Points stay valid for this many years (PointPeriodService.findByOnRecode expects exactly one row).
INSERT INTO m_point_period (point_period_id, point_period, insert_id, insert_date, update_id, update_date, version)
VALUES (nextval('point_period_id_seq'), 2, 'system', now(), 'system', now(), 0);

-- Operation types of the operation history (SinaburoConstant.OperationType).
INSERT INTO m_operation_type (operation_type_id, operation_name, del_flg, insert_id, insert_date, update_id, update_date, version) VALUES
(0, '登録', 0, 'system', now(), 'system', now(), 0),
(1, '更新', 0, 'system', now(), 'system', now(), 0),
(2, '削除', 0, 'system', now(), 'system', now(), 0),
(3, 'アップロード', 0, 'system', now(), 'system', now(), 0),
(4, 'ダウンロード', 0, 'system', now(), 'system', now(), 0),
(5, 'ログイン', 0, 'system', now(), 'system', now(), 0),
(6, 'ログアウト', 0, 'system', now(), 'system', now(), 0);
ALTER SEQUENCE m_operation_type_operation_type_id_seq RESTART WITH 7;

-- Screens named by the @OperationHistoryAno annotations of the admin actions.
INSERT INTO m_screen (screen_id, screen_name, insert_id, insert_date, update_id, update_date, version) VALUES
('CAD0001', '管理者検索', 'system', now(), 'system', now(), 0),
('CDG0001', '配信グループ検索', 'system', now(), 'system', now(), 0),
('CDG0002', '配信グループ編集', 'system', now(), 'system', now(), 0),
('CDG0004', '配信グループ一括登録', 'system', now(), 'system', now(), 0),
('CEN0001', 'アンケート検索', 'system', now(), 'system', now(), 0),
('CEN0003', 'アンケート登録', 'system', now(), 'system', now(), 0),
('CMM0002', '会員検索', 'system', now(), 'system', now(), 0),
('CMM0003', '会員登録', 'system', now(), 'system', now(), 0),
('CMM0006', '会員一括登録', 'system', now(), 'system', now(), 0),
('CMM0008', '分析レポート', 'system', now(), 'system', now(), 0),
('CMM0009', '会員削除', 'system', now(), 'system', now(), 0),
('CMM0011', '会員編集', 'system', now(), 'system', now(), 0),
('CMS0001', 'メール検索', 'system', now(), 'system', now(), 0),
('CMS0002', 'メール一時保存', 'system', now(), 'system', now(), 0),
('CMS0004', 'メール登録', 'system', now(), 'system', now(), 0),
('CMS0007', 'メール送信結果', 'system', now(), 'system', now(), 0),
('CMS0009', 'メール編集一時保存', 'system', now(), 'system', now(), 0),
('CMS0011', 'メール編集', 'system', now(), 'system', now(), 0),
('COS0001', '郵便番号マスタ登録', 'system', now(), 'system', now(), 0),
('COS0002', 'ファイル管理削除', 'system', now(), 'system', now(), 0),
('COS0003', 'ファイル管理登録', 'system', now(), 'system', now(), 0),
('COS0004', 'ポイント有効期限設定', 'system', now(), 'system', now(), 0),
('COS0005', 'メッセージ登録', 'system', now(), 'system', now(), 0),
('SAU0001', '管理者ログイン', 'system', now(), 'system', now(), 0);

-- Prefectures in JIS code order (m_postalcode joins them by name).
INSERT INTO m_prefecture (prefecture_id, prefecture, insert_id, insert_date, update_id, update_date, version) VALUES
(1, '北海道', 'system', now(), 'system', now(), 0),
(2, '青森県', 'system', now(), 'system', now(), 0),
(3, '岩手県', 'system', now(), 'system', now(), 0),
(4, '宮城県', 'system', now(), 'system', now(), 0),
(5, '秋田県', 'system', now(), 'system', now(), 0),
(6, '山形県', 'system', now(), 'system', now(), 0),
(7, '福島県', 'system', now(), 'system', now(), 0),
(8, '茨城県', 'system', now(), 'system', now(), 0),
(9, '栃木県', 'system', now(), 'system', now(), 0),
(10, '群馬県', 'system', now(), 'system', now(), 0),
(11, '埼玉県', 'system', now(), 'system', now(), 0),
(12, '千葉県', 'system', now(), 'system', now(), 0),
(13, '東京都', 'system', now(), 'system', now(), 0),
(14, '神奈川県', 'system', now(), 'system', now(), 0),
(15, '新潟県', 'system', now(), 'system', now(), 0),
(16, '富山県', 'system', now(), 'system', now(), 0),
(17, '石川県', 'system', now(), 'system', now(), 0),
(18, '福井県', 'system', now(), 'system', now(), 0),
(19, '山梨県', 'system', now(), 'system', now(), 0),
(20, '長野県', 'system', now(), 'system', now(), 0),
(21, '岐阜県', 'system', now(), 'system', now(), 0),
(22, '静岡県', 'system', now(), 'system', now(), 0),
(23, '愛知県', 'system', now(), 'system', now(), 0),
(24, '三重県', 'system', now(), 'system', now(), 0),
(25, '滋賀県', 'system', now(), 'system', now(), 0),
(26, '京都府', 'system', now(), 'system', now(), 0),
(27, '大阪府', 'system', now(), 'system', now(), 0),
(28, '兵庫県', 'system', now(), 'system', now(), 0),
(29, '奈良県', 'system', now(), 'system', now(), 0),
(30, '和歌山県', 'system', now(), 'system', now(), 0),
(31, '鳥取県', 'system', now(), 'system', now(), 0),
(32, '島根県', 'system', now(), 'system', now(), 0),
(33, '岡山県', 'system', now(), 'system', now(), 0),
(34, '広島県', 'system', now(), 'system', now(), 0),
(35, '山口県', 'system', now(), 'system', now(), 0),
(36, '徳島県', 'system', now(), 'system', now(), 0),
(37, '香川県', 'system', now(), 'system', now(), 0),
(38, '愛媛県', 'system', now(), 'system', now(), 0),
(39, '高知県', 'system', now(), 'system', now(), 0),
(40, '福岡県', 'system', now(), 'system', now(), 0),
(41, '佐賀県', 'system', now(), 'system', now(), 0),
(42, '長崎県', 'system', now(), 'system', now(), 0),
(43, '熊本県', 'system', now(), 'system', now(), 0),
(44, '大分県', 'system', now(), 'system', now(), 0),
(45, '宮崎県', 'system', now(), 'system', now(), 0),
(46, '鹿児島県', 'system', now(), 'system', now(), 0),
(47, '沖縄県', 'system', now(), 'system', now(), 0);
ALTER SEQUENCE m_prefecture_prefecture_id_seq RESTART WITH 48;

-- Gifts a member can take for points (no screen manages m_gift), and the exchange period with its texts (one row;
-- start_date and end_date as yyyyMMdd; mail_body, the point use mail, is sent as stored: real line breaks).
INSERT INTO m_gift (gift_name, required_point, insert_id, insert_date, update_id, update_date, version) VALUES
('図書カード500円分', 500, 'system', now(), 'system', now(), 0),
('QUOカード1000円分', 1000, 'system', now(), 'system', now(), 0);
INSERT INTO m_gift_exchange_info (gift_exchange_info_id, start_date, end_date, link_text, message, expired_message, mail_body, insert_id, insert_date, update_id, update_date, version)
VALUES (nextval('gift_exchange_info_id_seq'), '20240101', '20991231', '商品を選ぶ', 'ポイント交換を受け付けています。', 'ただいまポイント交換の受付期間外です。',
E'ポイント交換のお申し込みを受け付けました。\r\n商品の発送までしばらくお待ちください。\r\n', 'system', now(), 'system', now(), 0);

-- A few postal codes for the address search (the full list is uploaded on the postal code screen).
INSERT INTO m_postalcode (postalcode_id, postalcode, prefecture, city, area, insert_id, insert_date, update_id, update_date, version) VALUES
(nextval('postalcode_id_seq'), '1000001', '東京都', '千代田区', '千代田', 'system', now(), 'system', now(), 0),
(nextval('postalcode_id_seq'), '1000005', '東京都', '千代田区', '丸の内', 'system', now(), 'system', now(), 0),
(nextval('postalcode_id_seq'), '2720021', '千葉県', '市川市', '八幡', 'system', now(), 'system', now(), 0);
