/*
 * Groups the application's shared constants into nested interfaces, each a set of codes, attribute
 * keys, format patterns or regular expressions. Fields are implicitly public static final, and the
 * literal ones are compile-time constants copied into calling classes, so a changed value reaches
 * them only after they are recompiled. Some sets exist in both int and String form, so a value
 * must be compared in the form the caller holds.
 */
package jp.ralnovio.sinaburocast.common;

/**
 * NAME : SinaburoConstant.java
 *
 * 日付、区分など、コンテクストで使う定数を集めています。
 * 
 */
public interface SinaburoConstant {

	/** 書式 */
	interface Formats {
		/**
		 * Read from the system property when the interface is initialized, so it is not a
		 * compile-time constant and follows the platform the code runs on.
		 */
		String RETURN = System.getProperty("line.separator");
		/**
		 * In Java date pattern letters MM is month and mm would be minutes, so the case of each
		 * letter matters.
		 */
		String DATATYPE_DATE_FORMAT = "yyyy/MM/dd";
		/**
		 * Uses hyphens and a 24-hour HH field, unlike the slash pattern above.
		 */
		String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
		/**
		 * Same fields as DATATYPE_DATE_FORMAT without separators, so a formatted value is always
		 * eight digits.
		 */
		String DATATYPE_DATE_FORMAT_NON_SLASH = "yyyyMMdd";
		/**
		 * Single-field patterns for taking the year, month or day alone.
		 */
		String TIMESTAMP_FORMAT_YEAR = "yyyy";
		String TIMESTAMP_FORMAT_MONTH = "MM";
		String TIMESTAMP_FORMAT_DAY = "dd";
	}

	/** 属性キー */
	interface AttrKey {
		/**
		 * Attribute name strings are matched exactly, so the spelling and case here must match
		 * wherever the attribute is set and read.
		 */
		String BINDING_LISTENER = "bindings.listener";
		String AUTHENTICATED_TOKEN = "AUTHENTICATED_TOKEN";
		String LOGIN_USER = "loginUser";
		String ERRORS = "errorMsg";
	}

	/** 終了状況
	 * 0: 未完了
	 * 1: 完了
	 * 2: 保存 
	 *  */
	interface MailStatusType {
		/**
		 * Int codes 0 to 2; SAVE is a third state beside not done and done.
		 */
		int UNCOMPLETE = 0;
		int COMPLETE = 1;
		int SAVE = 2;
	}

    /** 有効・無効フラグ 
     * 1：有効
     * 0：無効*/
    interface ValidFlg {
        /**
         * Int form of the flag; MemberValidFlg holds the same 1 and 0 as strings.
         */
        int VALID = 1;
        int INVALID = 0;
    }
    
    /** 通知メール送信フラグ
     * 0:しない
     * 1:する*/
    interface NotifyMailSendType {
        int SEND_OFF = 0;
        int SEND_ON = 1;
    }
    
    /** 利用ポイント属性 
     * */
    interface ECHOBO_MAI_POINT {
        int MAI1 = 100;
    }

    /** ユーザーフラグ
     * 0:未ログイン
     * 1:ログイン済み
     * 2:管理者   */
    interface UserType {
        int ANONYMOUS = 0;
        int USER = 1;
        int MANAGE = 2;

    }

    /** 動画ファイルフォーマットタイプ 
     * */
    interface FormatType {
        /**
         * Display-style strings rather than numeric codes; UNKNOWN is lower case while the others
         * keep mixed case, so comparisons should use these fields rather than retyped literals.
         */
        String UNKNOWN = "unknown";
        String WMV = "WMV";
        String MPEG2 = "MPEG2";
        String MPEG4 = "MPEG4";
        String QUICK_TIME = "QuickTime";
        String REAL_VIDEO = "RealVideo";
        String FLASH_VIDEO = "FlashVideo";
    }

    /** 
     * ステータスフラグ
     * 0: 解析待ち
     * 1: 解析実行中
     * 2: 完了
     * 9: エラー
     * */
    interface Status {
        /**
         * ERROR is 9, not 3, so a range check such as status <= COMPLETED excludes it.
         */
        int WAITING = 0;
        int PROCESS = 1;
        int COMPLETED = 2;
        int ERROR = 9;
    }

    /** 
    * パス文字列
     * */
    interface filePath {
        
        /**
         * Each value is its own constant name, not a filesystem path.
         */
        String UPLOAD_ERROR_FILE_PATH = "UPLOAD_ERROR_FILE_PATH";   //operation_history_operationContent 用
        String CSV_MAKE_FILE_PATH = "CSV_MAKE_FILE_PATH";           //operation_history_operationContent 用
        String IMG_UPLOAD_FILE_PATH = "IMG_UPLOAD_FILE_PATH";       //操作履歴用
        String UPLOAD_TMP_FILE_PATH = "UPLOAD_TMP_FILE_PATH";       //操作履歴用
    }

    /** 
    * 区切り文字列
     * */
    interface datePikerSign {
        String signSlash = "/";
    }

	/** 
   *コードファイル用文字列
	 * csv:ダウンロードするファイル形式   
   *html:テーブル生成用中間ファイル 
   *tsv
	 * */

    interface FileType {
        /**
         * Lower-case extensions without a leading dot, so a dot has to be added when a file name
         * is built from them.
         */
        String CSV = "csv";
        String HTML = "html";
        String TSV  = "tsv";
    }
    
    /** 区切り文字
     * 「/」:スラッシュ*/
    
    interface Dir {
        
        /**
         * The escaped literal is a single backslash character.
         */
        String WINDOWS_SEP = "\\";
        String LINUX_SEP = "/";
    }
    
	/** リネームタイプ 
	 * ORG:オリジナルファイル   
     * THM:サムネイル
	 * */
    interface RenameFileType {
        /**
         * ORG, CNV and THM are upper-case tags while FLV and PNG are lower-case extensions.
         */
        String ORG = "ORG";
        String CNV = "CNV";
        String THM = "THM";
        String FLV = "flv";
        String PNG = "png";
    }

    interface newLine {
        /**
         * RN is CR LF and N is LF alone; SYSTEM is read at runtime like Formats.RETURN, so it is
         * not a compile-time constant.
         */
        String RN = "\r\n";
        String N = "\n";
        String SYSTEM = System.getProperty("line.separator");
    }

    interface questionMark {
        String q = "Q";
    }
    
    
    /** 配信対象
     * 0: PC
     * 1: モバイル
     * */
    interface DeliveryTargetType {
        /**
         * Codes are the strings "0" and "1", so compare them with equals, not with ints.
         */
        String PC = "0";
        String MOBILE = "1";
    }

   
    /** 会員削除フラグ
	 * 0: 削除していない
     * 1: 削除済み
	 * */

    interface MemberDelFlg { 
        /**
         * Same string values as DelFlg below.
         */
        String NOT_DEL = "0";
        String DEL = "1";
    }

   
    /** 会員コード（ecode）有効フラグ
     * 0: 無効
     * 1: 有効
	 * */

    interface MemberValidFlg { 
        /**
         * String counterpart of ValidFlg, with "1" as valid.
         */
        String VALID = "1";
        String INVALID = "0";
    }
    
    /** 理由(ECHOBO_POINT_USER_USER.reason)
     * 0: 移動
     * 1: メール大杉
	 * */
    interface ReasonType {
        /**
         * OTHER has code 2, which the comment above does not list.
         */
        int MOVING = 0;
        int MANY_MAIL = 1;
        int OTHER = 2;
    }

	/** 
     * 削除フラグ 0:有効（未削除） 1:無効（削除済）
     * 
	 * */
    interface DelFlg {
        String NOT_DEL = "0";
        String DEL = "1";
    }
    
    /** 
     * 受講アンケート区分タイプ  
     * 0:受講不可
     * 1:NULL以外時
     * 2：必須回答時
     **/
    interface freeTextFlg {
        int NONE = 0;
        int EXIST = 1;
        int REQUIRED = 2;
    }
    
    /** メール送信区分タイプ
     *0 グループ  
     */
    interface MailSendTypeStr {
        /**
         * String form of MailSendType; each string is the decimal text of the int with the same
         * name, for example AUTO is "2" here and 2 there.
         */
        String GROUP = "0";
        String FILE_UPLOAD = "1";
        String AUTO = "2";
    }

    /** 
     *  0:同報送信  
     *  1:公開メール送信 
     *   */
    interface MailSendType {
        int GROUP = 0;
        int FILE_UPLOAD = 1;
        int AUTO = 2;
    }
    
    /** 
    * 画面ID
     **/
    interface screenId {
        /**
         * Every id equals its own constant name, three letters followed by four digits, such as
         * SCM0001.
         */
        String SCM0001 = "SCM0001";//メッセージ確認
        String SME0001 = "SME0001";//会員登録
        String SME0002 = "SME0002";//基本情報登録
        String SME0003 = "SME0003";//確認
        String SME0004 = "SME0004";//登録完了
        String SAU0001 = "SAU0001";//ログイン
        String SPW0001 = "SPW0001";//パスワード変更
        String SPW0002 = "SPW0002";//パスワード変更
        String SPW0003 = "SPW0003";//パスワード変更
        String SPW0004 = "SPW0004";//パスワード変更        
        String STP0001 = "STP0001";//トップ画面
        String STP0002 = "STP0002";//受講メール
        String STP0003 = "STP0003";//調査報告
        String STP0004 = "STP0004";//投稿意見
        String STP0005 = "STP0005";//公開アンケート
        String SMY0001 = "SMY0001";//マイページ
        String SMC0001 = "SMC0001";//お知らせメール
        String SMC0002 = "SMC0002";//お知らせメール送信
        String SMC0003 = "SMC0003";//お知らせメール選択
        String SMC0004 = "SMC0004";//お知らせメール詳細
        String SEN0001 = "SEN0001";//調査参加
        String SEN0002 = "SEN0002";//アンケート画面
        String SEN0003 = "SEN0003";//アンケート確認
        String SEN0004 = "SEN0004";//アンケート完了
        String SEN0005 = "SEN0005";//アンケート詳細
        String SEN0006 = "SEN0006";//調査参加
        String SWD0001 = "SWD0001";//忘れたパスワード
        String SWD0002 = "SWD0002";//忘れたパスワード
        String SWD0003 = "SWD0003";//忘れたパスワード
        String SPE0001 =  "SPE0001";//選抜調査参加条件
        String SPE0002 =  "SPE0002";//参加AAA調査画面
        String SPE0003 =  "SPE0003";//参加AAA調査確認
        String SPE0004 =  "SPE0004";//参加AAA調査完了画面
        String CCM0001 = "CCM0001";//CMS共通メニュー
        String CAU0001 = "CAU0001";//ログイン画面
        String CAD0001 = "CAD0001";//管理者情報表示画面
        String CAD0002 = "CAD0002";//管理者追加画面
        String CAD0003 = "CAD0003";//管理者変更画面
        String CAD0004 = "CAD0004";//管理者削除画面
        String CAD0005 = "CAD0005";//パスワード変更画面
        String CMM0001 = "CMM0001";//フィルタ一覧
        String CMM0002 = "CMM0002";//フィルタ削除
        String CMM0003 = "CMM0003";//フィルタ追加
        String CMM0004 = "CMM0004";//フィルタ変更
        String CMM0005 = "CMM0005";//差出人一覧
        String CMM0006 = "CMM0006";//差出人削除
        String CMM0007 = "CMM0007";//差出人追加
        String CMM0008 = "CMM0008";//差出人変更
        String CMM0009 = "CMM0009";//グループ一覧
        String CMM0010 = "CMM0010";//グループ削除
        String CMM0011 = "CMM0011";//グループ追加
        String CEN0001 = "CEN0001";//アンケートエンターテイメント一覧
        String CEN0002 = "CEN0002";//集計更新
        String CEN0003 = "CEN0003";//集計ダウンロード画面
        String CEN0004 = "CEN0004";//アンケートファイルアップロード
        String CEN0005 = "CEN0005";//アンケート編集画面
        String CEN0006 = "CEN0006";//受講条件指定画面
        String CEN0007 = "CEN0007";//受講条件指定画面(詳細参考)
        String CEN0008 = "CEN0008";//受講条件指定画面
        String CEN0009 = "CEN0009";//アンケート登録ボタン 
        String CEN0010 = "CEN0010";//アンケート確認画面
        String CEN0011 = "CEN0011";//アンケート完了画面
        String CEN0012 = "CEN0012";//ステータス変更画面
        String CEN0013 = "CEN0013";//使用領域一覧
        String CEN0014 = "CEN0014";//アンケートコード発行
        String CEN0015 = "CEN0015";//アンケートコメント更新
        String CEN0016 = "CEN0016";//アンケートコメント編集画面
        String CDG0001 = "CDG0001";//診断グループ一覧
        String CDG0002 = "CDG0002";//診断グループ編集画面
        String CDG0003 = "CDG0003";//画像アップロード
        String CDG0004 = "CDG0004";//成功完了画面
        String CDG0005 = "CDG0005";//失敗完了画面
        String CMS0001 = "CMS0001";//ファイル一覧
        String CMS0002 = "CMS0002";//ファイル登録
        String CMS0003 = "CMS0003";//ファイル削除
        String CMS0004 = "CMS0004";//ファイル削除完了
        String CMS0005 = "CMS0005";//一括登録
        String CMS0006 = "CMS0006";//ファイル変更
        String CMS0007 = "CMS0007";//ファイル変更完了
        String CMS0008 = "CMS0008";//一括登録
        String CMS0009 = "CMS0009";//ファイル登録完了
        String CMS0010 = "CMS0010";//ファイル一括インポート完了
        String CMS0011 = "CMS0011";//ファイル一括インポート出力CSV
        String CPE0001 = "CPE0001";//申請書一覧
        String CPE0002 = "CPE0002";//申請書編集
        String CSS0001 = "CSS0001";//用途別領域一覧
        String CSS0002 = "CSS0002";//デザイン一覧
        String CSS0003 = "CSS0003";//デザイン編集
        String COS0001 = "COS0001";//操作履歴一覧
        String COS0002 = "COS0002";//操作履歴詳細
        String COS0003 = "COS0003";//使用領域削除
        String COS0004 = "COS0004";//使用領域完了
        String COS0005 = "COS0005";//領域使用CSVのダンロード
        
        /**
         * COS0006 shares the description of COS0005 but is a separate id with its own value.
         */
        String COS0006 = "COS0006";//領域使用CSVのダンロード
        String COS0007 = "COS0007";//稼働状況履歴
        
        String SFA0001 = "SFA0001";// FAQ	
    }
    
    /** 
     * メール送信結果タイプ
     *異常時：1
     * 正常時：0
     */
    interface SendResultType {
        /**
         * Success is 0 and failure 1, the reverse of the 1-means-on pattern in ValidFlg.
         */
        int SUCCESS = 0;
        int FAIL = 1;
    }
    
    /** メール種別 パスワード変更:1  */
    interface MailType {
        /**
         * Boxed Integer constants, so compare them with equals; == compares references.
         */
        Integer PASSWORD = 1;
        Integer MEMBER_REGIST = 2;
        Integer ENQUETE_INFO = 3;
    }
    
    /** リクエストアクセスタイプ */
    interface AccessType {
        /**
         * Starts at 1, so 0 is not one of the access types.
         */
        int PC = 1;
        int MOBILE = 2;
        int SMARTPHONE = 3;
    }
    
    /** コントロールタイプ */
    interface ControlType {
        /**
         * Six controls coded 0 to 5 in declaration order.
         */
        int RADIO = 0;
        int CHECKBOX = 1;
        int SELECTMENU = 2;
        int TEXTAREA = 3;
        int TEXTFIELD = 4;
        int HIDUKE = 5;
    }

    /** 画像ファイルTYPE */
    interface UploadFileType {
        String IMG = "1";
        String DOC = "2";
    }
    
    /** エラーメッセージ文字列 */  
    interface MesResKey {
        interface Errors {
            /**
             * Keys of the form errors.xxx; the first two name an exception kind and the rest a
             * coded error.
             */
            String SYSTEMEXCEPTION = "errors.SystemException";
            String EXPECTEDEXCEPTION = "errors.ExpectedException";
            String GeneralError = "errors.E000";
            String InvalidAccess = "errors.E001";
            String LoginAuthError = "errors.E002";
            String VelocityRenderError = "errors.V001";
            String SESSION_TIMEOUT = "errors.session_timeout";
        }
    }
   
    /** 正規表現 */  
    interface Regex {
        /**
         * Group 1 captures the whole date; the digit counts are fixed at four, two and two, but
         * the values are not range-checked, so 9999/99/99 matches.
         */
        String SLASH_DATE = "([0-9]{4}\\/[0-9]{2}\\/[0-9]{2})";
        /**
         * At most nine digits, so any match fits an int: 999999999 is below Integer.MAX_VALUE,
         * 2147483647.
         */
        String INT_STRING = "[0-9]{1,9}";
        /**
         * No length limit, so a matching string can exceed the int or long range when parsed.
         */
        String HANKAKU_09 = "[0-9]+";
        /**
         * ASCII letters and digits only.
         */
        String HANKAKU_E09 = "[0-9a-zA-Z]+";
        /**
         * Anchored; allows only full-width katakana from ァ to ヶ, the long vowel mark and the
         * full-width space.
         */
        String ZENKAKU_KANA = "^[ァ-ヶー　]+$";
        /**
         * Anchored; rejects any ASCII printable character from space to tilde and any half-width
         * katakana from ｡ to ﾟ, so one such character fails the whole string.
         */
        String ZENKAKU = "^[^ -~｡-ﾟ]+$";
        /**
         * Exactly seven digits with no hyphen; without anchors, Matcher.find would also match
         * inside a longer string, while String.matches needs the whole input to match.
         */
        String POSTNO   = "[0-9]{7}";
    }
    interface LoggerName {
        String PROCESS = "PROCESS";
    }
    
    /** 明示的な操作履歴登録を行わない場合に指定する */  
    interface notRegistOperationHistoryKey {
        String notRegist = "notRegistOperationHistoryKey";
    }
    
    /** アンケート種別 */
    interface EnqueteType {
    	int EMONITOR = 0;
    	int PUBLIC_COMMENT = 1;
    	int ORGANIZATION_CONTRIBUTE = 2;
    	int POINT_EXCHANGE = 3;
    	int WEB_ENQUETE = 4;
    	int RECRUITMENT = 5;
    }
    
    /** アンケート実施可否 */
    interface EnqueteStatusType {
    	int UNENFORCEMENT = 0;
    	int ENFORCEMENT = 1;
    	int COMPLETE = 2;
    }
    
    /** 操作タイプ */
    interface OperationType {
        /**
         * Codes 0 to 6 in declaration order, with LOGIN and LOGOUT beside the data operations.
         */
        int INSERT = 0;
        int UPDATE = 1;
        int DELETE = 2;
        int UPLOAD = 3;
        int DOWNLOAD = 4;
        int LOGIN = 5;
        int LOGOUT = 6;
    }
    
    /** 必須・任意 */
    interface requiredFlg {
        /**
         * Int form, with 1 meaning required and 0 not.
         */
        int REQUIRED = 1;
        int NON_REQUIRED = 0;
    }
    
    /** 配信区分 */
    interface DeliveryMethodType {
        int SPECIFY = 0;
        int IMMEDIATE = 1;
    }
    
    /** メッセージコード */
    interface MessageCode {
    	/**
    	 * Codes start at 1, so 0 is not a message code.
    	 */
    	int NEWS = 1;           // お知らせ
    	int REPLYMAIL = 2;      // 返信のお願い（アンケート）
    	int ENQUETE = 3;        // アンケート調査について
    	int SUPPORT_SYSTEM = 4; // サポートシステム
    	int PASS_WORD_CONFIRM = 5; // パスワード確認
    	int POINT_USE = 6; // ポイント利用
    	int MEMBER_REGISTERD = 7; // メンバー登録
    	int MEMBER_REGISTER_CONFIRM = 8; // メンバー登録確認
    }
}
