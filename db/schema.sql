-- Schema of the sinaburocast database (PostgreSQL 15).
-- Load into an empty database: psql -U sinaburocast -d sinaburocast -f db/schema.sql, then db/seed.sql.
-- One table per entity class of jp.ralnovio.sinaburocast.entity (columns from the JPA mapping: @Column name,
-- else the field name in snake_case), plus t_uploaderror for UploadError. Every table carries the audit
-- columns of AbstractEntity. Dates the code keeps as yyyyMMdd strings are varchar; @Temporal(DATE) fields
-- are timestamp, since the code stores times in them (password mail expiry in minutes, mail delivery hour).

-- Id sequences, read by the services through getSeqNextVal("<name>_id_seq").
CREATE SEQUENCE admin_notify_mail_id_seq;
CREATE SEQUENCE admin_user_id_seq;
CREATE SEQUENCE answer_id_seq;
CREATE SEQUENCE config_id_seq;
CREATE SEQUENCE constant_id_seq;
CREATE SEQUENCE delivery_group_id_seq;
CREATE SEQUENCE enquete_id_seq;
CREATE SEQUENCE enquete_mail_address_tmp_id_seq;
CREATE SEQUENCE enquete_mail_id_seq;
CREATE SEQUENCE enquete_mail_send_result_id_seq;
CREATE SEQUENCE enquete_summary_id_seq;
CREATE SEQUENCE file_manage_id_seq;
CREATE SEQUENCE gift_exchange_id_seq;
CREATE SEQUENCE gift_exchange_info_id_seq;
CREATE SEQUENCE member_id_seq;
CREATE SEQUENCE member_notify_mail_id_seq;
CREATE SEQUENCE member_withdraw_id_seq;
CREATE SEQUENCE message_id_seq;
CREATE SEQUENCE notify_mail_send_result_id_seq;
CREATE SEQUENCE operation_history_id_seq;
CREATE SEQUENCE organization_id_seq;
CREATE SEQUENCE password_mail_send_id_seq;
CREATE SEQUENCE point_donation_id_seq;
CREATE SEQUENCE point_get_id_seq;
CREATE SEQUENCE point_period_id_seq;
CREATE SEQUENCE postalcode_id_seq;
CREATE SEQUENCE question_id_seq;
CREATE SEQUENCE reply_id_seq;
CREATE SEQUENCE test_id_seq;

-- Tables. @GeneratedValue ids without a sequence of their own are serial; m_config and m_constant take theirs from config_id_seq / constant_id_seq.

-- AdminNotifyMail
CREATE TABLE t_admin_notify_mail (
    admin_notify_mail_id integer NOT NULL,
    enquete_id integer,
    notify_mail_send_flg integer,
    notify_mail_send_to varchar,
    notify_mail_send_cc varchar,
    subject varchar,
    mail_body varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (admin_notify_mail_id)
);

-- AdminUser
CREATE TABLE m_admin_user (
    admin_user_id integer NOT NULL,
    login_id varchar,
    password varchar,
    admin_user_name varchar,
    email varchar,
    del_flg integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (admin_user_id)
);

-- Answer
CREATE TABLE m_answer (
    answer_id integer NOT NULL,
    enquete_id integer,
    question_id integer,
    answer_no integer,
    answer varchar,
    free_text_flg integer,
    free_text_col_width smallint,
    free_text_row_num smallint,
    free_text_limit integer,
    del_flg smallint,
    default_flg integer NOT NULL DEFAULT 0,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (answer_id)
);

-- Config
CREATE TABLE m_config (
    config_id integer NOT NULL DEFAULT nextval('config_id_seq'),
    enable boolean,
    message varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (config_id)
);

-- Constant
CREATE TABLE m_constant (
    constant_id integer NOT NULL DEFAULT nextval('constant_id_seq'),
    constant_name varchar,
    value_type integer,
    seq_number integer,
    val varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (constant_id)
);

-- DeliveryGroup
CREATE TABLE m_delivery_group (
    delivery_group_id integer NOT NULL,
    delivery_group_name varchar,
    memo varchar,
    del_flg integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (delivery_group_id)
);

-- DeliveryGroupMember
CREATE TABLE r_delivery_group_member (
    delivery_group_id integer NOT NULL,
    member_id integer NOT NULL,
    del_flg integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (delivery_group_id, member_id)
);

-- Enquete
CREATE TABLE m_enquete (
    enquete_id integer NOT NULL,
    enquete_no integer,
    enquete_name varchar,
    header varchar,
    footer varchar,
    end_message varchar,
    expired_message varchar,
    exceed_message varchar,
    point_num integer,
    start_date varchar,
    end_date varchar,
    status integer,
    admin_user_id integer,
    del_flg integer,
    disp_flg integer,
    enquete_type integer,
    private_flg boolean NOT NULL DEFAULT false,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (enquete_id)
);

-- EnqueteMail
CREATE TABLE t_enquete_mail (
    enquete_mail_id integer NOT NULL,
    subject varchar,
    delivery_group_id integer,
    mail_body varchar,
    status integer,
    delivery_target_type varchar,
    delivery_target_method varchar,
    delivery_date timestamp,
    delivery_total_num integer,
    delivery_success_num integer,
    delivery_fail_num integer,
    enquete_id integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (enquete_mail_id)
);

-- EnqueteMailAddressTmp
CREATE TABLE t_enquete_mail_address_tmp (
    enquete_mail_address_tmp_id bigint NOT NULL,
    enquete_mail_id integer,
    email varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (enquete_mail_address_tmp_id)
);

-- EnqueteMailSendResult
CREATE TABLE t_enquete_mail_send_result (
    enquete_mail_send_result_id bigint NOT NULL,
    enquete_mail_id integer,
    member_id integer,
    email varchar,
    send_result_cd integer,
    send_result varchar,
    status_cd varchar,
    status varchar,
    message_id varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (enquete_mail_send_result_id)
);

-- EnqueteSummary
CREATE TABLE t_enquete_summary (
    enquete_summary_id integer NOT NULL,
    enquete_id integer,
    answer_count integer,
    output_csv_filename varchar,
    output_html_filename varchar,
    output_mb_html_filename varchar,
    output_sp_html_filename varchar,
    status integer,
    summary_date timestamp,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (enquete_summary_id)
);

-- FileManage
CREATE TABLE t_file_manage (
    file_manage_id integer NOT NULL,
    file_type smallint,
    file_name varchar,
    memo varchar,
    upload_date timestamp,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (file_manage_id)
);

-- Gift
CREATE TABLE m_gift (
    gift_id serial NOT NULL,
    gift_name varchar,
    required_point integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (gift_id)
);

-- GiftExchange
CREATE TABLE t_gift_exchange (
    gift_exchange_id integer NOT NULL,
    member_id integer,
    gift_id integer,
    cnt integer,
    apply_date timestamp,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (gift_exchange_id)
);

-- GiftExchangeInfo
CREATE TABLE m_gift_exchange_info (
    gift_exchange_info_id integer NOT NULL,
    start_date varchar,
    end_date varchar,
    link_text varchar,
    message varchar,
    expired_message varchar,
    mail_body varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (gift_exchange_info_id)
);

-- Member
CREATE TABLE m_member (
    member_id integer NOT NULL,
    login_id varchar,
    password varchar,
    first_name varchar,
    last_name varchar,
    first_name_kana varchar,
    last_name_kana varchar,
    pc_email varchar,
    mb_email varchar,
    zip_code varchar,
    prefecture_id integer,
    city_name varchar,
    area_name varchar,
    building_name varchar,
    telno varchar,
    gender_cd integer,
    birthday varchar,
    valid_flg integer,
    point_num integer,
    auth_fail_num integer,
    last_auth_date timestamp,
    del_flg integer,
    memo varchar,
    local_city_flg integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (member_id)
);

-- MemberNotifyMail
CREATE TABLE t_member_notify_mail (
    member_notify_mail_id integer NOT NULL,
    enquete_id integer,
    notify_mail_send_flg integer,
    notify_mail_send_to varchar,
    notify_mail_send_bcc varchar,
    subject varchar,
    mail_body varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (member_notify_mail_id)
);

-- MemberWithdraw
CREATE TABLE t_member_withdraw (
    member_withdraw_id integer NOT NULL,
    member_id integer,
    reason_type smallint,
    reason_comment varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (member_withdraw_id)
);

-- Message
CREATE TABLE m_message (
    message_id integer NOT NULL,
    message_cd integer,
    message varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (message_id)
);

-- News
CREATE TABLE t_news (
    news_id serial NOT NULL,
    news varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (news_id)
);

-- NotifyMailSendResult
CREATE TABLE t_notify_mail_send_result (
    notify_mail_send_result_id bigint NOT NULL,
    member_notify_mail_id integer,
    answer_times integer,
    email varchar,
    send_result_cd integer,
    send_result varchar,
    status_cd varchar,
    status varchar,
    message_id varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (notify_mail_send_result_id)
);

-- OperationHistory
CREATE TABLE t_operation_history (
    operation_history_id bigint NOT NULL,
    operation_type_id integer,
    admin_user_id integer,
    target varchar,
    detail varchar,
    screen_id varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (operation_history_id)
);

-- OperationType
CREATE TABLE m_operation_type (
    operation_type_id serial NOT NULL,
    operation_name varchar,
    del_flg integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (operation_type_id)
);

-- Organization
CREATE TABLE m_organization (
    organization_id integer NOT NULL,
    organization_no integer,
    organization_name varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (organization_id)
);

-- PasswordMailSend
CREATE TABLE t_password_mail_send (
    password_mail_send_id integer NOT NULL,
    member_id integer,
    expired_date timestamp,
    onetime_ticket varchar,
    mail_type integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (password_mail_send_id)
);

-- PointDonation
CREATE TABLE t_point_donation (
    point_donation_id integer NOT NULL,
    member_id integer,
    organization_id integer,
    point_num integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (point_donation_id)
);

-- PointGet
CREATE TABLE t_point_get (
    point_get_id integer NOT NULL,
    member_id integer,
    point_get_num integer,
    point_use_num integer,
    point_get_date varchar,
    valid_flg integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (point_get_id)
);

-- PointPeriod
CREATE TABLE m_point_period (
    point_period_id integer NOT NULL,
    point_period integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (point_period_id)
);

-- Postalcode
CREATE TABLE m_postalcode (
    postalcode_id integer NOT NULL,
    postalcode varchar,
    prefecture varchar,
    city varchar,
    area varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (postalcode_id)
);

-- Prefecture
CREATE TABLE m_prefecture (
    prefecture_id serial NOT NULL,
    prefecture varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (prefecture_id)
);

-- Question
CREATE TABLE m_question (
    question_id integer NOT NULL,
    enquete_id integer,
    question_no integer,
    question_name varchar,
    question varchar,
    explanation varchar,
    help varchar,
    required_flg integer,
    cond_required_question_no integer,
    cond_required_answer varchar,
    control_id integer,
    max_select_num integer,
    min_select_num integer,
    col_num integer,
    del_flg integer,
    disp_witdth integer,
    rowcount integer,
    min_input_text integer,
    max_input_text integer,
    input_text_limit integer,
    blank_add integer,
    startymd varchar,
    endymd varchar,
    mail_type integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (question_id)
);

-- Reply
CREATE TABLE t_reply (
    reply_id bigint NOT NULL,
    member_id integer,
    question_id integer,
    answer_id integer,
    answer varchar,
    question_no integer,
    enquete_id integer,
    answer_times integer,
    zip_code varchar,
    gender_cd integer,
    age integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (reply_id)
);

-- Screen
CREATE TABLE m_screen (
    screen_id varchar NOT NULL,
    screen_name varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (screen_id)
);

-- Template
CREATE TABLE m_template (
    template_id integer NOT NULL,
    enquete_type integer,
    template_name varchar,
    reply_times_limit integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (template_id)
);

-- Test
CREATE TABLE t_test (
    test_id integer NOT NULL,
    test_name varchar,
    test_type_id integer,
    parent_test_id integer,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (test_id)
);

-- TestType
CREATE TABLE m_test_type (
    test_type_id integer NOT NULL,
    test_type_name varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (test_type_id)
);

-- UploadError
CREATE TABLE t_uploaderror (
    type varchar NOT NULL,
    file_path varchar,
    status varchar,
    insert_id varchar(16) NOT NULL,
    insert_date timestamp NOT NULL,
    update_id varchar(16) NOT NULL,
    update_date timestamp NOT NULL,
    version integer DEFAULT 0,
    PRIMARY KEY (type)
);

