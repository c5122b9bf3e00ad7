/*
 * Uploads two image files through the admin screen, each with its own token and memo, and checks
 * that each file is written under /tmp/sinaburocast/img. A file name containing a space is refused
 * and not written. Each uploaded file is then deleted by its t_file_manage id, which removes it
 * from the list and from disk.
 */
package jp.ralnovio.sinaburocast.web;

import java.io.File;
import java.net.http.HttpResponse;

/**
 * 画像ファイルのアップロード・一覧・削除
 */
public class ImageFileTest extends WebTestCase {

	public void testUploadListDelete() throws Exception {
		adminLogin();
		String token = null;
		String[] names = {"img9_" + unique + "-1.png", "img9_" + unique + "-2.gif"};
		for (String name : names) {
			// Each upload uses a token from a freshly loaded registration form.
			token = token(get("/admin/setting/imageFileRegist/imageFileRegist").body());
			HttpResponse<String> res = upload("/admin/setting/imageFileRegist/imageFileUpload", "file", name,
					new byte[] {1, 2, 3}, TOKEN, token, "memo", "メモ" + name);
			// The memo echoed in the result page confirms that this upload was stored; the body is
			// the assertion message if it fails.
			assertTrue(res.body(), res.body().contains("メモ" + name));
			assertTrue(new File("/tmp/sinaburocast/img/" + name).isFile());
		}
		// 使えない文字を含むファイル名(アップロードに成功するとトークンは再発行)
		token = token(get("/admin/setting/imageFileRegist/imageFileRegist").body());
		HttpResponse<String> res = upload("/admin/setting/imageFileRegist/imageFileUpload", "file", "img9 bad.png",
				new byte[] {1}, TOKEN, token);
		assertTrue(res.body().contains("ファイル名には半角英数字、ハイフン、アンダースコアのみ使用できます。"));
		assertFalse(new File("/tmp/sinaburocast/img/img9 bad.png").exists());

		for (String name : names) {
			// The id the delete link needs is looked up by file name.
			Object id = queryOne("select file_manage_id from t_file_manage where file_name = ?", name);
			assertFalse(get("/admin/setting/imageFileRegist/fileDelete?fileManageId=" + id).body().contains(name));
			assertFalse(new File("/tmp/sinaburocast/img/" + name).exists());
		}
	}
}
