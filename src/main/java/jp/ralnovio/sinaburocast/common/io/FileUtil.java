/*
 * Static helpers for work on the local file system: listing, testing, creating, copying, moving,
 * renaming, deleting, reading and writing files, plus web upload and download. Many methods that
 * take path strings first pass them through check, which rejects a null or empty path with a
 * RuntimeException. Copying and forced deletion lean on Commons IO. The graceful delete pair
 * recurses between deleteDirectoryGracefully and cleanDirectoryGracefully and leaves ".nfs" files
 * in place, reporting false instead of failing. Failures surface in different ways depending on
 * the method: as exceptions, a false result, a null result or only a log entry. No state is shared
 * beyond the logger.
 */
package jp.ralnovio.sinaburocast.common.io;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import jp.ralnovio.sinaburocast.common.SinaburoConstant;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.upload.FormFile;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.util.ResponseUtil;

public class FileUtil {
	
	/** ロガー */
	private static final Logger LOGGER = Logger.getLogger(FileUtil.class);
	
	/**
	 * パス指定したディレクトリのlsを取る
	 * @param path
	 * @param patternList
	 * @return fileNameList
	 */
	public static List<String> ls(String path, String[] patternList) throws FileNotFoundException {
		// Each name is tested against every entry, and the test ignores case, so ".JPG" matches
		// "jpg"; a name ending with two listed suffixes is added twice.
		String[] fileList = FileUtil.ls(path);
		List<String> reList = new ArrayList<String>();
		for (String fileName : fileList) {
			for (String ext : patternList) {
				if (StringUtil.endsWithIgnoreCase(fileName , ext)) {
					reList.add(fileName);
				}
			}
		}
		return reList;
	}
	
	/**
	 * パス指定したディレクトリのlsを取る
	 * @param path
	 * @param pattern
	 * @return
	 * @throws FileNotFoundException
	 */
	public static List<String> ls(String path, String pattern) throws FileNotFoundException {
		String[] list = FileUtil.ls(path);
		List<String> reList = new ArrayList<String>();
		// matches() requires the whole name to fit, so ".*\\.log" accepts "a.log" but not
		// "a.log.1".
		Pattern p = Pattern.compile(pattern);
		for (String fileName : list) {
			Matcher m = p.matcher(fileName);
		     if (m.matches()){
		    	 reList.add(fileName);
		     }
		}
		return reList;
	}
	
	/**
	 * パス指定したディレクトリのlsを取る
	 * @param path
	 * @return fileNameローカルパス指定したディレクトリのlsを取る
	 * @throws FileNotFoundException 
	 */
	public static String[] ls(String path) throws FileNotFoundException{
		// A null or empty path fails before the file system is touched; an existing path that is
		// not a directory yields an empty array, while a missing one throws FileNotFoundException.
		check(path);
		File file = new File(path);

		if(file.exists()){
			if(file.isDirectory()){
				return file.list();
			}else{
				return new String[]{};
			}
		}else{
			throw new FileNotFoundException("No such file: " + path);
		}
	}

	/**
	 * パス指定したディレクトリのlsを取る
	 * @param path
	 * @param mode 1：ファイルのみ、2：ディレクトリのみ、それ以外：すべて
	 * @return fileNameローカルパス指定したディレクトリのlsを取る
	 * @throws FileNotFoundException 
	 */
	public static String[] ls(String path, FilenameFilter fileNameFilter, int mode) throws FileNotFoundException{
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("パス: " + path);
		}
		check(path);
		File file = new File(path);

		if(file.exists()){
			if(file.isDirectory()){
				// The filter is applied by File.list first; the mode switch then narrows by type,
				// rebuilding each child path from path, the platform separator and the name.
				String[] list = file.list(fileNameFilter);
				List<String> res = new ArrayList<String>();
				File resFile = null;
				switch(mode) {
				case 1:
					for(String fileName:list){
						resFile = new File(String.format("%s%s%s", path, File.separator, fileName));
						if(resFile.isFile()) {
							res.add(fileName);
						}
					}
					break;
				case 2:
					for(String fileName:list){
						resFile = new File(String.format("%s%s%s", path, File.separator, fileName));
						if(resFile.isDirectory()) {
							res.add(fileName);
						}
					}
					break;
				// Any mode other than 1 or 2 returns the filtered list without checking type.
				default:
					return list;
				}
				// Yields the collected names, or a fresh empty array when none matched.
				return (res != null && (res == null || res.size() != 0))
						? res.toArray(new String[res.size()])
						: new String[]{};
			}else{
				return new String[]{};
			}
		}else{
			throw new FileNotFoundException("No such file: " + path);
		}
	}
	
	/**
	 * 存在チェック
	 * @param path
	 * @return 存在したらtrue
	 */
	public static boolean exists(String path){
		check(path);
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * フォルダ作成
	 * @param path
	 */
	public static boolean mkdir(String path){
		check(path);
		File file = new File(path);
		try {
			// forceMkdir also creates missing parents; its IOException is only logged, and the
			// result is whether anything exists at the path afterwards, which is also true when it
			// was already there.
			FileUtils.forceMkdir(file);
		} catch (IOException e) {
			LOGGER.fatal("mkdir failed. dir=" + path, e);
		}
		return file.exists();
	}
	
	/**
	 * ファイル移動。存在するファイルに移動する場合は上書きする。
	 * @param srcPath
	 * @param destPath
	 * @return
	 * @throws IOException 
	 */
	public static boolean move(String srcPath, String destPath) throws IOException{
		check(srcPath, destPath);
		return FileUtil.move(new File(srcPath), new File(destPath));
	}
	
	/**
	 * ファイル移動。
	 * @param srcFile
	 * @param dstFile
	 * @return
	 * @throws IOException 
	 */
	public static boolean move(File srcFile, File dstFile) throws IOException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("file move from " + srcFile.getAbsolutePath() + " to " + dstFile.getAbsolutePath());
		}
		
		if(srcFile.exists() == false) {
			//コピー元ファイルが存在しなかった
			LOGGER.warn("No such file: " + srcFile.getAbsolutePath());
			// The warning logs the full path, while the exception message carries only the name
			// from SinaburoUtil.getFileName.
			throw new FileNotFoundException("No such file: " + SinaburoUtil.getFileName(srcFile.getAbsolutePath()));
		}
		
		// Moves by copy then delete rather than by renaming; the delete result is ignored here,
		// and success is judged by the source no longer existing.
		if(srcFile.isFile()){
			FileUtils.copyFile(srcFile, dstFile);
			srcFile.delete();
		}else{
			FileUtils.copyDirectory(srcFile, dstFile);
			FileUtils.deleteDirectory(srcFile);
		}
		return !srcFile.exists();
	}

	/**
	 * ファイル移動。移動先のディレクトリが無い場合は作成する。
	 * @param srcFile
	 * @param dstFile
	 * @return
	 * @throws IOException 
	 */
	public static boolean moveFile(File srcFile, File dstFile) throws IOException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("file move from " + srcFile.getAbsolutePath() + " to " + dstFile.getAbsolutePath());
		}
		
		// Only an existing regular file may be moved: a missing source raises
		// FileNotFoundException and a directory raises IOException.
		if(srcFile.exists() == false) {
			//コピー元ファイルが存在しなかった
			LOGGER.warn("No such file: " + srcFile.getAbsolutePath());
			throw new FileNotFoundException("No such file: " + SinaburoUtil.getFileName(srcFile.getAbsolutePath()));
		} else if (! srcFile.isFile()) {
			throw new IOException("source file is not a file.");
		}

		// Missing parent directories are created; a destination with no parent component is
		// written relative to the working directory.
		if (dstFile.getParentFile() != null && !dstFile.getParentFile().exists()) {
			// 移動先のディレクトリが無い場合作る。
			LOGGER.info("create dest dir. [" + dstFile.getParentFile().getAbsolutePath() + "]");	
			dstFile.getParentFile().mkdirs();
		}
		
		// A destination directory is refused, since the copy writes to dstFile itself rather than
		// into it.
		if (dstFile.exists() && dstFile.isDirectory()) {
			throw new IOException(new StringBuilder().append("Destination '").append(dstFile).append("' exists but is a directory").toString());
		}
		
		// The streams are nested so the output closes before the input, and each closes even if
		// the copy fails.
		FileInputStream input = new FileInputStream(srcFile);
		try {
			FileOutputStream output = new FileOutputStream(dstFile);
			try {
				IOUtils.copy(input, output);
			} finally {
				IOUtils.closeQuietly(output);
			}
		} finally {
			IOUtils.closeQuietly(input);
		}
		
		// Comparing lengths catches a short copy; the source is deleted only after this check and
		// after its modification time is carried over, and the result is that delete's return.
		if (srcFile.length() != dstFile.length()) {
			throw new IOException(new StringBuilder().append("Failed to copy full contents from '").append(srcFile).append("' to '").append(dstFile).append("'").toString());
        }
		
		dstFile.setLastModified(srcFile.lastModified());
		return srcFile.delete();
	}
	
	/**
	 * ファイルリネーム
	 * @param srcPath
	 * @param destPath
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static boolean rename(String srcPath, String destPath) throws FileNotFoundException {
		check(srcPath, destPath);
		return FileUtil.rename(new File(srcPath), new File(destPath));
	}
	
	/**
	 * ファイルリネーム
	 * @param srcFile
	 * @param dstFile
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static boolean rename(File srcFile, File dstFile) throws FileNotFoundException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("file rename from " + srcFile.getAbsolutePath() + " to " + dstFile.getAbsolutePath());
		}
		
		if(srcFile.exists() == false) {
			//コピー元ファイルが存在しなかった
			LOGGER.warn("No such file: " + srcFile.getAbsolutePath());
			throw new FileNotFoundException("No such file: " + SinaburoUtil.getFileName(srcFile.getAbsolutePath()));
		}
		
		// An existing destination is removed first so renameTo can take its place; that delete is
		// unchecked, so renameTo's return is the only signal.
		if(dstFile.exists()){
			dstFile.delete();
		}

		return srcFile.renameTo(dstFile);
	}
	
	/**
	 * ローカルファイルがディレクトリかチェック
	 * @param path
	 * @return
	 */
	public static boolean isDirectory(String path){
		check(path);
		File file = new File(path);
		if (file.exists() == false) {
			return false;
		}		
		return file.isDirectory();
	}
	
	/**
	 * ローカルファイルが通常ファイルかチェック
	 * @param path
	 * @return
	 */
	public static boolean isFile(String path){
		check(path);
		File file = new File(path);
		if (file.exists() == false) {
			return false;
		}
		return file.isFile();
	}
	
	/**
	 * ファイル削除
	 * @param path
	 * @return 成功したらtrue
	 */
	public static boolean deleteFile(String path){
		check(path);
		File file = new File(path);
		// A missing file counts as deleted, so repeated calls return true.
		if(file.exists() == false){
			return true;
		}
		return file.delete();
	}
	
	/**
	 * Deletes the contents of dir, recursing through deleteDirectoryGracefully for subdirectories,
	 * and returns false when something was left behind without an error. A missing dir or one that
	 * is not a directory raises IllegalArgumentException.
	 */
	private static boolean cleanDirectoryGracefully(File dir) throws IOException {
		boolean result = true;
		
        if (!dir.exists()) {
            throw new IllegalArgumentException(dir.getPath() + " does not exist");
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException(dir.getPath() + " is not a directory");
        }

        File[] files = dir.listFiles();
        if (files == null) {  // null if security restricted
            throw new IOException("Failed to list contents of " + dir);
        }

        IOException exception = null;
        // Per-entry failures are caught so every entry is still visited; only the last IOException
        // is rethrown, after the whole listing has been processed.
        for (File file : files) {
            try {
                if (file.isDirectory()) {
                	if (!deleteDirectoryGracefully(file)) {
                		result = false;
                	}
                } else {
                	// ".nfs" で始まるファイルは、他ノードでオープンしているので、ファイル削除エラーが発生する。
                	// その場合はディレクトリ削除が失敗しているとみなして、falseを返す。
                	if(file.getName().startsWith(".nfs")) {
                		result = false;
                	} else {
                        if (!file.delete()) {
                            throw new IOException("Unable to delete file: " + file);
                        }
                	}
                }
            } catch (IOException ioe) {
                exception = ioe;
            }
        }

        if (exception != null) {
            throw exception;
        }
        
        return result;
	}

	/**
	 * Missing paths and non-directories count as done. The directory itself is removed only when
	 * cleaning skipped nothing and it is empty; a refused delete of the emptied directory raises
	 * IOException.
	 */
	public static boolean deleteDirectoryGracefully(File dir) throws IOException {
		if ((dir.exists() == false) || (dir.isDirectory() == false)) {
			return true;
		}
		
		if (!cleanDirectoryGracefully(dir)) {
			return false;
		}
		
		// A fresh listing catches entries that survived cleaning or appeared while it ran.
		if (dir.listFiles().length > 0) {
			return false;
		}
		
		if (!dir.delete()) {
			throw new IOException("Failed to delete directory " + dir.getPath() + " gracefully.");
		}
		
		return true;
	}	

	/**
	 * Always forces, so the whole tree goes, whatever it contains.
	 */
	public static void deleteDirectory(String dir) throws IOException {
		deleteDirectory(dir, true);
	}
	
	/**
	 * ディレクトリごと削除
	 * @param dir
	 * @throws IOException
	 */
	public static void deleteDirectory(String dir, boolean forceFlag) throws IOException {
		File file = new File(dir);
		// With forceFlag false, only an existing empty directory is removed; a missing path, a
		// plain file or a non-empty directory is left alone with no error.
		if (forceFlag || (file.exists() && file.isDirectory() && (file.list().length == 0))) {
			FileUtils.deleteDirectory(file);
		}
	}

	/**
	 * A missing path counts as deleted; after removal the result is re-read from the file system
	 * instead of being taken from delete().
	 */
	public static boolean delete(String path)throws IOException {
		File file = new File(path);
		
		if (!file.exists()) {
			return true;
		}
		
		if (file.isDirectory()) {
			FileUtils.deleteDirectory(file);
		} else {
			if (!file.delete()) {
				return false;
			}
		}
		
		if (!file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	// File.delete() が返り値で true になっても、実際には削除できてないことがある。
	// したがって、削除後に存在チェックを行い、ディレクトリの場合は
	// deleteDirectoryGracefully メソッドを使う。
	public static boolean deleteGracefully(String path)throws IOException {
		File file = new File(path);
		
		if (!file.exists()) {
			return true;
		}
		
		// Directories return the graceful result directly, so ".nfs" leftovers give false rather
		// than an exception.
		if (file.isDirectory()) {
			return deleteDirectoryGracefully(file);
		} else {
			if (!file.delete()) {
				return false;
			}
		}
		
		if (!file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * パス指定したファイルサイズを取得する
	 * @param path
	 * @return ファイルサイズ
	 */
	public static long length(String path){
		check(path);
		// File.length gives 0 for a missing file, so 0 does not tell missing apart from empty.
		return (new File(path)).length();
	}
	
	/**
	 * 与えられたファイルがテキストファイルかどうかを判定する
	 *    ＊テキストファイルの場合は特殊文字以外の文字のみのためアスキーコードが8未満の文字が現れない
	 * @param path
	 * @return ファイルがテキスト形式の場合は"true" 以外は"false"
	 */
	public static boolean isTextFile(String path) throws IOException {
		check(path);
		File file = new File(path);
		if (file.isDirectory()) {
			return false;
		}
		
		// At most 1001 bytes are examined, since the counter is raised before the limit test; any
		// byte from 0 to 7 marks the file as non-text, an empty file counts as text, and the
		// stream is closed on both exits.
		final long CHECK_LENGTH = 1000;
		int i = 0;
		int c;

		FileInputStream fis = new FileInputStream(file);
		while ((c = fis.read()) != -1) {
			i++;
			if (c < 8) {
				fis.close();
				return false;
			}
			if (i > CHECK_LENGTH) {
				break;
			}
		}
		fis.close();
		return true;
	}
	
	/**
	 * パス指定したファイルを複写する
	 * @param path
	 */
	public static void copy(String srcPath, String destPath) throws IOException{
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("file copy from " + srcPath + " to " + destPath);
		}
		check(srcPath, destPath);
		// Commons IO copyFile overwrites an existing destination.
		FileUtils.copyFile(new File(srcPath), new File(destPath));
	}
	
	/**
	 * パス指定したファイルを新規に作成する。
	 *    すでに存在する場合は新規ファイルの作成は行わない。
	 * @param path
	 * @return 指定したファイルが存在するか
	 */
	public static boolean createFile(String path) throws IOException{
		check(path);
		File file = new File(path);
		
		// An existing file is left untouched; otherwise its parent, found through
		// SinaburoUtil.getParentPath, is created first. The result reports existence, so it is
		// true for both a new and an old file.
		if(file.exists() == false){
			File parent = new File(SinaburoUtil.getParentPath(path));
			if(parent.exists() == false){
				parent.mkdirs();
			}
			file.createNewFile();
		}
		return file.exists();
	}
	
	/**
	 * パス指定したファイルを新規に作成する。
	 * @param path
	 * @param content ファイル内容
	 * @throws IOException
	 */
	public static void createFile(String path, String content)
			throws IOException {
		check(path);
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if(!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// Any existing file is overwritten, and getBytes() uses the platform default charset,
			// unlike writeFile, which takes one.
			out.write(content.getBytes());
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * パス指定したファイルへ書き込みを行う。
	 * @param path
	 * @param content ファイル内容
	 * @param append true：追加 false：上書き
	 * @throws IOException
	 */
	public static void writeFile(String path, String content,
			String charSet, boolean append) throws IOException {
		check(path);
		// A blank or null charset falls back to UTF-8; append true adds to the end of the file,
		// false replaces its content.
		if(StringUtils.isBlank(charSet)) {
			charSet = "UTF-8";
		}
		OutputStreamWriter out = null;
		try {
			File file = new File(path);
			if(file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new OutputStreamWriter(new FileOutputStream(file,append), charSet);
			out.write(content);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}


	/**
	 * Checks each path in order and stops at the first null or empty one.
	 */
	private static void check(String...paths){
		for(String item : paths){
			check(item);
		}
	}

	private static void check(String path){
		// StringUtils.isEmpty is true for null and for the empty string, so both raise; a path
		// made only of spaces passes.
		if(StringUtils.isEmpty(path)){
			throw new RuntimeException("path is required.");
		}
	}
	
	/**
	 * カレントパスを取得します。
	 * 
	 * @return 取得したカレントパス
	 */
	public static String getCurrentPath() {
		// The absolute form of "." ends in a "." segment, so its parent is the working directory
		// itself.
		return new File(".").getAbsoluteFile().getParent();
	}
	
	/**
	 * ファイルが画像ファイルかどうかを判断する
	 * @return true：画像ファイル、false：画像ファイル以外
	 */
	public static boolean isImageFile(String path) throws IOException{
		return isImageFile(new File(path));
	}
	
	/**
	 * ファイルが画像ファイルかどうかを判断する
	 * @param file ファイル
	 * @return true：画像ファイル、false：画像ファイル以外
	 * @throws IOException
	 */
	public static boolean isImageFile(File file) throws IOException{
		
		//ファイルが存在しない、またはディレクトリの場合は例外とする
		if(!file.exists() || file.isDirectory()) {
			throw new IOException();
		}
		
		// A missing path or a directory has already raised IOException with no message;
		// ImageIO.read gives null when no installed reader recognizes the content, which yields
		// false.
		return ImageIO.read(file) != null;
	}
	
	/**
	 * ファイルサイズを取得する
	 * @param filePath ファイルのフルパス
	 * @return ファイルサイズ
	 */
	public static long getFileSize(String filePath) {
		// No path check here; a missing file gives 0.
		File file = new File(filePath);
		
		return file.length();
	}
	
	/**
	 * ファイルが存在していることを確認する
	 * @param filePath
	 */
	public static boolean checkFileExists(String filePath){
		File file = new File(filePath);
		
		// Only regular files count; an existing directory returns false.
		if (file.exists() && file.isFile()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * アップロードします。
	 * フォルダが存在しない場合は失敗します。
	 * @param path
	 * @param file
	 * @return
	 */
	public static boolean upload(String path, FormFile file){
		// An empty upload is refused before any file is created; the target folder must exist
		// because FileOutputStream does not create it, and write errors are logged and reported as
		// false.
		if(file.getFileSize() == 0){
			return false;
		}
		try{
			final OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
			try{
				// アップロードされたファイルの内容を書き出し
				out.write(file.getFileData(), 0, file.getFileSize());
			}finally{
				out.close();
			}
		}catch(IOException e){
			LOGGER.error("upload error.", e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * ファイルを読み込みます。
	 * @param reader
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static StringBuffer readFileAsStringBuffer(Reader reader, boolean trim) throws FileNotFoundException, IOException {
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		br = new BufferedReader(reader);
		// The reader is not closed here, so the caller keeps ownership. With trim, lines are
		// trimmed and joined with no separator, so "a " and " b" become "ab"; without it, each
		// line keeps its spaces and is followed by SinaburoConstant.Formats.RETURN.
		for (String line = null; (line = br.readLine()) != null;) {
			sb.append(trim ? line.trim() : (line + SinaburoConstant.Formats.RETURN));
		}
		return sb;
	}

	/**
	 * パスどうしを連結します。
	 * @param basePath 連結するパス名（前半）
	 * @param middlePath 連結するパス名（後半）
	 * @param fileName 連結するファイル名
	 * @param delimiter 連結する記号(デフォルト=/)
	 * @return
	 */
	public static String manipulatePath(String basePath, String middlePath, String fileName, String delimiter) {
		
		/*
		 * null だと文字列に入れるので null は除外
		 */
		String path = basePath;
		
		// Empty parts are skipped along with their delimiter: base "/a", middle "", file "x.txt"
		// and "/" give "/a/x.txt", while middle "b" gives "/a/b/x.txt".
		if(StringUtils.isNotEmpty(middlePath)) {
			path = String.format("%s%s%s", path, delimiter, middlePath);
		}
		
		if(StringUtils.isNotEmpty(fileName)) {
			path = String.format("%s%s%s", path, delimiter, fileName);
		}
		
		return path;
	}
	
	/**
	 * パスの連結をします。
	 * 再帰的に連結させます。
	 * @param dir 連結するファイル名
	 * @param delimiter 連結する記号(デフォルト=/)
	 * @param descIdx 最後のファイル名のインデックス(降順)
	 * @param endIdx 開始ファイル名のインデックス(昇順)
	 * @return
	 */
	public static String concatPathByRecursive(String[] dir,
			String delimiter, 
			int descIdx, 
			int endIdx) {
		// Recurses from descIdx down to endIdx, so descIdx must not be below endIdx. For
		// {"a","b","c"} with "/", descIdx 2 and endIdx 0, the call at index 0 returns "a", then
		// "a/b", then "a/b/c".
		if (descIdx == endIdx) {
			return dir[descIdx];
		} else {
			return String.format("%s%s%s", 
					concatPathByRecursive(dir, delimiter, descIdx-1, endIdx),
					delimiter,
					dir[descIdx]);
		}
	}
	
	/**
	 * 指定されたパスのファイルがシンボリックリンクかどうかを判定する
	 * @param path
	 * @return true：シンボリックリンク、またはファイルが存在しない、false：シンボリックリンク以外
	 * @throws IOException
	 */
	public static boolean isSymbolicLink(String path) throws IOException {
		
		// A null path raises FileNotFoundException; a missing file logs a warning and counts as a
		// link.
		if( path == null ) {
			throw new FileNotFoundException( path );
		}
		
		File file = new File(path);
		if(file.exists() == false) {
			LOGGER.warn("file is already deleted. [" + path + "]");
			return true;
		}
		
		// Any difference between the absolute and canonical forms gives true, so "." or ".."
		// segments, which the canonical form resolves, also report a link.
		return !(file.getAbsolutePath().equals(file.getCanonicalPath()));
	}
	
	/**
	 * ファイルをByte配列の形で取得します。
	 * @param file ファイル
	 * @return ファイル内容のByte配列
	 */
	public static byte[] convertFileToByteArray(File file) throws IOException {

		// The buffer is sized from File.length cast to int and is filled by a single read call.
		byte[] byteArray = new byte[(int) file.length()];
		FileInputStream fileInputStream = new FileInputStream(file);
		try {
			fileInputStream.read(byteArray);
		} finally {
			fileInputStream.close();
		}

		return byteArray;
	}
	
	/**
	 * Byte配列をファイルに書き出します。
	 * @param byteArray 書き出す内容
	 * @param file 書き出し先のファイル
	 * @return 書き出したファイル、エラーの場合はnull
	 */
	public static File convertByteArrayToFile(byte[] byteArray, File file) {
		// Any exception is logged and turned into a null result; an existing file is overwritten.
		try{
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(byteArray);
			fileOutputStream.flush();
			fileOutputStream.close();
			return file;
			
		}catch(Exception e) {
			LOGGER.error("convertByteArrayToFile error" + file.getAbsolutePath(), e);
			return null;
		}
	}
	
	/**
	 * 対象となるリスト｛拡張子の一覧｝の拡張子に入っているかを検索します。
	 * @param filename
	 * @param list
	 * @return  検索が成功すると true を、検索が失敗すると false を返します。
	 */
	public static boolean containsExtension(String filename , List<String> list){
		final String ext = SinaburoUtil.getExtension(filename);
		// The extension is lowercased before lookup, so list entries must be lowercase to match.
		return list.contains(ext.toLowerCase());
	}
	
	/**
	 * ファイルダウンロードを行う。
	 * @param filename ダウンロード対象のファイル
	 * @param encodeing ファイル名のエンコード(デフォルト=UTF-8)
	 */
	public static void fileDownload(String filename, String encodeing) 
			throws UnsupportedEncodingException, IOException {

		// A blank encoding falls back to UTF-8; only the file name is URL-encoded, a missing file
		// raises FileNotFoundException, and the open stream is passed to ResponseUtil.download.
		encodeing = StringUtil.isBlank(encodeing) ? "UTF-8" : encodeing;
		
		File file = new File(filename);
		InputStream in = new FileInputStream(file);

		// ダウンロード
		ResponseUtil.download(URLEncoder.encode(file.getName(), encodeing), in);

	}
	
}
