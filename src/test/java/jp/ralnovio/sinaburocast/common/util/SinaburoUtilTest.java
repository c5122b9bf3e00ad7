/*
 * Checks the static helpers of SinaburoUtil, plus one helper of SinaburoViewUtil, with JUnit 4
 * assertions. The helpers cover text wrapping and shortening, blank handling, bit merging, path
 * conversion between Windows and Cygwin forms, reflection on fields, date formatting, LIKE pattern
 * escaping and address checks. Each test calls a helper with fixed inputs and compares the result
 * with a literal expectation, while a few only print results to standard output. The static import
 * of SinaburoUtil lets later tests call helpers such as zvl, toShort and getBrief unqualified. The
 * nested TestClass is the shared fixture for the reflection tests, and testIsAllowedSrc depends on
 * a list that PropertyUtil loads under IP_ALLOWED_SRC.
 */
package jp.ralnovio.sinaburocast.common.util;

import static jp.ralnovio.sinaburocast.common.util.SinaburoUtil.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import jp.ralnovio.sinaburocast.common.SinaburoConstant.Formats;

import org.junit.Test;

public class SinaburoUtilTest {

	@Test
	public void testIsBlankOrSpace() {
		// Null, empty and spaces-only input are all expected to count as blank.
		assertEquals(true, SinaburoUtil.isBlankOrSpace(null));
		assertEquals(true, SinaburoUtil.isBlankOrSpace(""));
		assertEquals(true, SinaburoUtil.isBlankOrSpace("   "));
		assertEquals(true, SinaburoUtil.isBlankOrSpace(""));
		assertEquals(true, SinaburoUtil.isBlankOrSpace(""));
		assertEquals(false, SinaburoUtil.isBlankOrSpace(""));
		assertEquals(false, SinaburoUtil.isBlankOrSpace(""));

	}

	@Test
	public void testIsNotEmptyArray() {
		// The cast gives null an array type, so the call binds to the isNotEmpty that takes an
		// array; a null or zero-length array counts as empty.
		assertEquals(false, SinaburoUtil.isNotEmpty((Long[])null));
		assertEquals(false, SinaburoUtil.isNotEmpty(new Long[] {}));
		assertEquals(true, SinaburoUtil.isNotEmpty(new String[] {"", ""}));
	}

	@Test
	public void testParseInt() {
		// parseInt is expected to give 0 for null and the plain numeric value for an Integer, as
		// the 12 case shows.
		assertEquals(0, SinaburoUtil.parseInt(null));
		assertEquals(12, SinaburoUtil.parseInt(Integer.valueOf("12")));
	}

	@Test
	public void testNvl() {
		// The one-argument nvl turns null into an empty string; the two-argument form supplies the
		// value used in place of null.
		assertEquals("", SinaburoUtil.nvl(null));
		assertEquals("", SinaburoUtil.nvl(""));
		assertEquals("", SinaburoUtil.nvl(""));
		assertEquals("", SinaburoUtil.nvl(null, ""));
		assertEquals("", SinaburoUtil.nvl("", ""));
		assertEquals("", SinaburoUtil.nvl("", ""));
	}

	@Test
	public void testWrapLine() {
		// With width 30, each expected line keeps whole words and ends with the space after its
		// last word: "This is something cool. But it" is exactly 30 characters, and adding "
		// does'nt" would pass 30, so the break follows that trailing space.
		String target = "This is something cool. But it does'nt mean to match my requirements. However, You can use it occationally for your job. (No meaning ...orz)";
		String expected =
			new StringBuilder()
			.append("This is something cool. But it ").append(Formats.RETURN)
			.append("does'nt mean to match my ").append(Formats.RETURN)
			.append("requirements. However, You can ").append(Formats.RETURN)
			.append("use it occationally for your ").append(Formats.RETURN)
			.append("job. (No meaning ...orz)")
			.toString();

		// Casting each char to byte prints its low eight bits, so expected and actual output can
		// be compared code by code to see where the Formats.RETURN characters land.
		for (int i = 0; i < expected.length(); i++) {
			System.out.print( (byte)(expected.charAt(i)) + " ");
		}
		System.out.println();

		String actual = SinaburoUtil.wrapLine(target, 30, Formats.RETURN);

		for (int i = 0; i < actual.length(); i++) {
			System.out.print( (byte)(actual.charAt(i)) + " ");
		}
		System.out.println();
		System.out.println(actual);

		assertEquals(expected, SinaburoUtil.wrapLine(target, 30, Formats.RETURN));

		// no text
		assertEquals("", SinaburoUtil.wrapLine(null, 30, Formats.RETURN));
		// length exceed...
		assertEquals(target, SinaburoUtil.wrapLine(target, 0, Formats.RETURN));
		// no line break
		assertEquals(target, SinaburoUtil.wrapLine(target, 30, ""));
	}

	@Test
	public void testWrapLineNoWord() {
		String target = "tooooooooooooooooolongword";
		String expected =
			new StringBuilder()
			.append("tooooo").append(Formats.RETURN)
			.append("ooooo").append(Formats.RETURN)
			.append("ooooo").append(Formats.RETURN)
			.append("oolon").append(Formats.RETURN)
			.append("gword")
			.toString();

		// wrapLineNoWord cuts inside the word without looking for spaces; with width 5 the
		// expected first line has six characters and the rest five, so the 26 characters split as
		// 6+5+5+5+5.
		assertEquals(expected, SinaburoUtil.wrapLineNoWord(target, 5, Formats.RETURN));
	}

	@Test
	public void testMergeBitValue() {
		// The flag decides whether the given bit is cleared or set: 7 is binary 111, and clearing
		// 4 (100) leaves 011 = 3, while setting 4 in 3 gives 111 = 7.
		assertEquals(3L, SinaburoUtil.mergeBitValue(7, 4, false));
		assertEquals(7L, SinaburoUtil.mergeBitValue(3, 4, true));
	}

	@Test
	public void testGetFirstNoBlank() {
		// Null and empty entries are skipped and the first remaining one is returned, so "aaa"
		// wins over a later "bbb"; an array with no usable entry gives an empty string, not null.
		assertEquals("", SinaburoUtil.getFirstNoBlank(new String[] {null}));
		assertEquals("", SinaburoUtil.getFirstNoBlank(new String[] {""}));
		assertEquals("aaa", SinaburoUtil.getFirstNoBlank(new String[] {"aaa"}));
		assertEquals("aaa", SinaburoUtil.getFirstNoBlank(new String[] {null, "aaa", "bbb"}));
		assertEquals("aaa", SinaburoUtil.getFirstNoBlank(new String[] {"", "aaa", "bbb"}));
	}

	@Test
	public void testGetNoBlankCount() {
		// Only entries that are neither null nor empty are counted, as a long: {null, "aaa",
		// "bbb"} gives 2.
		assertEquals(0L, SinaburoUtil.getNoBlankCount(new String[] {null}));
		assertEquals(0L, SinaburoUtil.getNoBlankCount(new String[] {""}));
		assertEquals(1L, SinaburoUtil.getNoBlankCount(new String[] {"aaa"}));
		assertEquals(2L, SinaburoUtil.getNoBlankCount(new String[] {null, "aaa", "bbb"}));
		assertEquals(2L, SinaburoUtil.getNoBlankCount(new String[] {"", "aaa", "bbb"}));
	}

	@Test
	public void testJoinAllNoBlank() {
		assertEquals("", SinaburoUtil.joinAllNoBlank(null, new Object[] {null}));
		assertEquals("", SinaburoUtil.joinAllNoBlank("", new Object[] {""}));
		assertEquals("", SinaburoUtil.joinAllNoBlank("", new Object[] {"aaa", "bbb"}));
		// A single element comes back with no separator; with several, the separator sits only
		// between elements and not after the last, as the three-element case shows.
		assertEquals("aaa", SinaburoUtil.joinAllNoBlank(Formats.RETURN, new Object[] {"aaa"}));
		System.out.println(SinaburoUtil.joinAllNoBlank(Formats.RETURN, new Object[] {"aaa", "bbb", "ccc"}));
		assertEquals(
			new StringBuilder()
			.append("aaa").append(Formats.RETURN)
			.append("bbb").append(Formats.RETURN)
			.append("ccc")
			.toString(),
			SinaburoUtil.joinAllNoBlank(Formats.RETURN, new Object[] {"aaa", "bbb", "ccc"}));
	}

	@Test
	public void testAddRedColor(){
		// Empty or null input becomes a single space; other text is wrapped in an HTML font tag
		// with red color.
		assertEquals(" ",SinaburoViewUtil.addRedColor(""));
		assertEquals(" ",SinaburoViewUtil.addRedColor(null));
		assertEquals("<html><font color=red>Error occurred</font></html>", SinaburoViewUtil.addRedColor("Error occurred"));
	}

	@Test
	public void testGetExtension(){
		assertEquals("", SinaburoUtil.getExtension(null));
		assertEquals("", SinaburoUtil.getExtension(""));
		assertEquals("", SinaburoUtil.getExtension("."));
		assertEquals("", SinaburoUtil.getExtension("hoge"));
		assertEquals("", SinaburoUtil.getExtension("hoge."));
		// A one-character suffix as in hoge.c is expected to yield an empty extension, while
		// hoge.txt yields txt and a long suffix comes back whole.
		assertEquals("", SinaburoUtil.getExtension("hoge.c"));
		assertEquals("txt", SinaburoUtil.getExtension("hoge.txt"));
		assertEquals("extensionstring", SinaburoUtil.getExtension("hoge.extensionstring"));
	}

	@Test
	public void testGetCaller(){
		// The expected names follow the call stack: depth 0 is SinaburoUtil itself, 1 is this test
		// class, and 2 is the reflective accessor through which JUnit invokes the test method,
		// which is also what the no-argument form returns. These expectations depend on the
		// runtime's internal reflection classes.
		assertEquals("sun.reflect.NativeMethodAccessorImpl", SinaburoUtil.getCaller());
		assertEquals("jp.ralnovio.sinaburocast.common.util.SinaburoUtil", SinaburoUtil.getCaller(0));
		assertEquals("jp.ralnovio.sinaburocast.common.util.SinaburoUtilTest", SinaburoUtil.getCaller(1));
		assertEquals("sun.reflect.NativeMethodAccessorImpl", SinaburoUtil.getCaller(2));
	}


	@Test
	public void testExtractRegexString(){
		assertEquals("0.5.3.", SinaburoUtil.extractRegexString("0.5.3.1", "", 1));
		// The int array overload returns one inner list per match, each holding the requested
		// groups in order, so three path segments give three two-element lists.
		List actual = SinaburoUtil.extractRegexString("  File: `/cyg_drive//ecl_ipse//work_space/'",
			"",
			new int[]{1, 2});
		assertEquals("[[cyg, drive], [ecl, ipse], [work, space]]", actual.toString());
	}

	@Test
	public void testHasDoubleByte() {
		assertFalse(SinaburoUtil.hasDoubleByte(null));
		assertFalse(SinaburoUtil.hasDoubleByte(""));
		assertFalse(SinaburoUtil.hasDoubleByte(""));
		assertFalse(SinaburoUtil.hasDoubleByte(""));
		assertFalse(SinaburoUtil.hasDoubleByte(" "));

		assertTrue(SinaburoUtil.hasDoubleByte(""));

		// One hiragana character is enough for true, while a long run of ASCII letters, digits and
		// symbols stays false.
		assertTrue(SinaburoUtil.hasDoubleByte("aabcdあ hiuiruire"));
		assertFalse(SinaburoUtil.hasDoubleByte("aabcd hiuiruire - 45678676 &%$#\"#[] {}*`_?><"));

		assertTrue(SinaburoUtil.hasDoubleByte(""));
		assertFalse(SinaburoUtil.hasDoubleByte("1"));
		assertTrue(SinaburoUtil.hasDoubleByte(""));
		assertTrue(SinaburoUtil.hasDoubleByte(""));
		assertTrue(SinaburoUtil.hasDoubleByte(""));
	}

	@Test
	public void testCygwinToWin() {
		// With the flag true a /cygdrive/x prefix becomes the drive x:, and with it false the
		// prefix is dropped and no drive is kept. Paths without the prefix come back unchanged
		// apart from backslashes becoming forward slashes.
		assertEquals("c:/hoge/bar/foo", SinaburoUtil.cygwinToWin("/cygdrive/c/hoge/bar/foo", true));
		assertEquals("d:/hoge/bar/foo", SinaburoUtil.cygwinToWin("/cygdrive/d/hoge/bar/foo", true));
		assertEquals("c:/hoge/bar/foo", SinaburoUtil.cygwinToWin("c:/hoge/bar/foo", true));

		assertEquals("/hoge/bar/foo", SinaburoUtil.cygwinToWin("/hoge/bar/foo", true));

		assertEquals("/hoge/bar/foo", SinaburoUtil.cygwinToWin("/cygdrive/c/hoge/bar/foo", false));
		assertEquals("/hoge/bar/foo", SinaburoUtil.cygwinToWin("/cygdrive/d/hoge/bar/foo", false));
		assertEquals("c:/hoge/bar/foo", SinaburoUtil.cygwinToWin("c:/hoge/bar/foo", false));
		assertEquals("c:/hoge/bar/foo", SinaburoUtil.cygwinToWin("c:\\hoge\\bar\\foo", false));

		assertEquals("/hoge/bar/foo", SinaburoUtil.cygwinToWin("/hoge/bar/foo", false));
	}

	@Test
	public void testWinToCygwin() {
		// A drive letter becomes /cygdrive/x and backslashes become slashes; a path with no drive
		// is expected to gain /cygdrive/c, and one already in Cygwin form is left as it is.
		assertEquals("/cygdrive/c/hoge/bar/foo", SinaburoUtil.winToCygwin("c:/hoge/bar/foo"));
		assertEquals("/cygdrive/d/hoge/bar/foo", SinaburoUtil.winToCygwin("d:/hoge/bar/foo"));

		assertEquals("/cygdrive/c/hoge/bar/foo", SinaburoUtil.winToCygwin("c:\\hoge\\bar\\foo"));
		assertEquals("/cygdrive/d/hoge/bar/foo", SinaburoUtil.winToCygwin("d:\\hoge\\bar\\foo"));

		assertEquals("/cygdrive/c/hoge/bar/foo", SinaburoUtil.winToCygwin("/hoge/bar/foo"));  //c:/hoge/bar/foo
		assertEquals("/cygdrive/c/hoge/bar/foo", SinaburoUtil.winToCygwin("/cygdrive/c/hoge/bar/foo"));
	}

	@Test
	public void testToLinuxPath() {
		// Any drive letter is dropped and backslashes become slashes, so both c: forms reduce to
		// /hoge/bar/foo.
		assertEquals("/hoge/bar/foo", SinaburoUtil.toLinuxPath("\\hoge\\bar\\foo"));
		assertEquals("/hoge/bar/foo", SinaburoUtil.toLinuxPath("c:\\hoge\\bar\\foo"));
		assertEquals("/hoge/bar/foo", SinaburoUtil.toLinuxPath("c:/hoge/bar/foo"));
	}

	@Test
	public void testToWinPath() {
		assertEquals("\\hoge\\bar\\foo", SinaburoUtil.toWinPath("/hoge/bar/foo"));
	}

	@Test
	public void testToMd5Hash() {
		assertEquals("", SinaburoUtil.toMd5Hash("/cygdrive/c/hoge/bar/foo"));
		assertEquals("", SinaburoUtil.toMd5Hash("/cygdrive/c/hoge/bar/foo/"));

		assertEquals("", SinaburoUtil.toMd5Hash("/cygdrive/c/hoge/bar/foo/"));

		// Only the length of the hash string is printed; nothing is asserted here.
		System.out.println(SinaburoUtil.toMd5Hash("/cygdrive/c/hoge/bar/foo/").length());
	}

	@Test
	public void testFormatByte() {
		// The inputs sit at and around the binary unit steps 1024 = 2^10, 1048576 = 2^20 and
		// 1073741824 = 2^30, with 1000 just below the first step and 1224 and 204800 between
		// steps.
		assertEquals("", SinaburoUtil.formatByte(0L));
		assertEquals("", SinaburoUtil.formatByte(1000L));
		assertEquals("", SinaburoUtil.formatByte(1024L));
		assertEquals("", SinaburoUtil.formatByte(1048576L));
		assertEquals("", SinaburoUtil.formatByte(1073741824L));

		assertEquals("", SinaburoUtil.formatByte(1224L));
		assertEquals("", SinaburoUtil.formatByte(204800L));
	}

	@Test
	public void testHasSlash(){
		assertEquals(true, SinaburoUtil.hasSlash(""));
		assertEquals(true, SinaburoUtil.hasSlash("/"));
		assertEquals(false, SinaburoUtil.hasSlash("aaaaaa"));
		assertEquals(false, SinaburoUtil.hasSlash(""));
		// A null argument is expected to give false rather than an exception.
		assertEquals(false, SinaburoUtil.hasSlash(null));
	}

	@Test
	public void testGetCurrentDirectory(){
	}

	@Test
	public void testGetFileName(){
		// Null passes straight through as null rather than becoming an empty string.
		assertEquals(null, SinaburoUtil.getFileName(null));
		assertEquals("", SinaburoUtil.getFileName(""));
		assertEquals("aaa", SinaburoUtil.getFileName(""));
		assertEquals("aaa", SinaburoUtil.getFileName(""));
		assertEquals("", SinaburoUtil.getFileName("hoge\\aaa.txt"));
		assertEquals("aaa", SinaburoUtil.getFileName(""));
	}

	@Test
	public final void testDateDispFormat_null() {
		// A null Timestamp yields null, not an empty string.
		assertNull(SinaburoUtil.dateDispFormat(null));


	}

	@Test
	public final void testDateDispFormat_epoc() {
		// The inputs are one-millisecond pairs around fixed offsets from the epoch: 32400000 ms is
		// 9 hours, 54000000 is 15, 118800000 is 33 and 140400000 is 39. Each pair therefore
		// straddles a midnight for a clock nine hours ahead of UTC; for example, -32400000 is
		// 15:00 UTC the day before the epoch, which is 00:00 at UTC+9.
		assertEquals("", SinaburoUtil.dateDispFormat(new Timestamp(-118800001L)));
		assertEquals("", SinaburoUtil.dateDispFormat(new Timestamp(-118800000L)));
		assertEquals("", SinaburoUtil.dateDispFormat(new Timestamp(-32400001L)));
		assertEquals("", SinaburoUtil.dateDispFormat(new Timestamp(-32400000L)));
		assertEquals("", SinaburoUtil.dateDispFormat(new Timestamp(-1L)));
		assertEquals("", SinaburoUtil.dateDispFormat(new Timestamp(0L)));
		assertEquals("", SinaburoUtil.dateDispFormat(new Timestamp(1L)));
		assertEquals("", SinaburoUtil.dateDispFormat(new Timestamp(53999999L)));
		assertEquals("", SinaburoUtil.dateDispFormat(new Timestamp(54000000L)));
		assertEquals("", SinaburoUtil.dateDispFormat(new Timestamp(140399999L)));
		assertEquals("", SinaburoUtil.dateDispFormat(new Timestamp(140400000L)));
	}

	@Test
	public final void testDateDispFormat_typical() {
		assertEquals("", SinaburoUtil.dateDispFormat(Timestamp.valueOf("")));
		assertEquals("", SinaburoUtil.dateDispFormat(Timestamp.valueOf("")));
		assertEquals("", SinaburoUtil.dateDispFormat(Timestamp.valueOf("")));
		assertEquals("", SinaburoUtil.dateDispFormat(Timestamp.valueOf("")));

		Calendar cal = Calendar.getInstance();
		// clear() zeroes every field, milliseconds included, so only the fields set next count.
		// The year 10000 gives a five-digit year, and setNanos then replaces the fractional second
		// with 123456789 ns. Calendar.getInstance uses the default time zone, so the instant
		// depends on it.
		cal.clear();
		cal.set(10000, Calendar.JANUARY, 1, 2, 3, 4);
		Timestamp ts = new Timestamp(cal.getTimeInMillis());
		ts.setNanos(123456789);
		assertEquals("", SinaburoUtil.dateDispFormat(ts));
	}

	/**
	 * Fixture for the reflection tests: private final fields of three declared types that
	 * getField, getFieldValue and setField reach by name.
	 */
	private static class TestClass {
		private final String s = "hoge";
		private final Integer i = 12;
		private final Object obj = "obj";
	}


	@Test
	public void testGetFieldObject() {
		TestClass test = new TestClass();
		// This overload looks the field up by name and returns its value as an Object, which is
		// why 12 is compared as Integer.valueOf(12).
		assertEquals("hoge", SinaburoUtil.getFieldValue(test, ""));
		assertEquals(Integer.valueOf(12), SinaburoUtil.getFieldValue(test, ""));
		assertEquals("obj", SinaburoUtil.getFieldValue(test, "obj"));
	}

	@Test
	public void testGetField() {
		TestClass test = new TestClass();
		// Field.toString lists modifiers, type, declaring class and name, with $ marking the
		// nested TestClass.
		assertEquals("private final java.lang.String jp.ralnovio.sinaburocast.common.util.SinaburoUtilTest$TestClass.s",
			SinaburoUtil.getField(test, "").toString());
	}

	@Test
	public void testGetFieldValue() {
		TestClass test = new TestClass();
		Field f = SinaburoUtil.getField(test, "");
		// The Field found by name is passed in here, so lookup and read are tested as two separate
		// steps.
		assertEquals("hoge", SinaburoUtil.getFieldValue(test, f));
	}

	@Test
	public void testGetDate() {
		assertEquals("", SinaburoUtil.getDate( 2010, 5, 20).toString());

		assertEquals("", SinaburoUtil.getDate(2010, 5, 20, 8, 23, 45).toString());
	}

	@Test
	public void testZvl() {
		// zvl returns the second argument when the first is zero, and the first otherwise.
		assertEquals(2L, zvl(0, 2));
		assertEquals(1L, zvl(1, 2));
	}

	@Test
	public void testParseShort() {
		assertEquals(2, toShort("2"));
		assertEquals(0, toShort(null));
		// Short.MAX_VALUE + "" is "32767", the top of the range. In the overflow case below, 32767
		// + 1 is evaluated as the int 32768 before concatenation, so the string is one past the
		// range and 0 is expected, as for null.
		assertEquals(Short.MAX_VALUE, toShort(Short.MAX_VALUE + ""));

		// if exceed...
		assertEquals(0, toShort(Short.MAX_VALUE + 1 + ""));
	}

	@Test
	public void testGetFilenameWithoutExt() {
		assertEquals("", SinaburoUtil.getFilenameWithoutExt(""));

		assertEquals("", SinaburoUtil.getFilenameWithoutExt(""));
		// The dot and the extension are removed, so aaa.properties gives aaa.
		assertEquals("aaa", SinaburoUtil.getFilenameWithoutExt("aaa.properties"));
		assertEquals("bbb", SinaburoUtil.getFilenameWithoutExt(""));
	}

	@Test
	public void testSetField() {
		TestClass test = new TestClass();
		SinaburoUtil.setField(test, "", "hoge");
		assertEquals("hoge", test.s);
	}

	@Test
	public void testEqualsAny() {
		// The result is true when the value equals at least one array element.
		assertEquals(true, SinaburoUtil.equalsAny("aa", new String[]{"bb", "aa", "cc"}));
		assertEquals(false, SinaburoUtil.equalsAny("dd", new String[]{"", "", "cc"}));
	}

	@Test
	public final void testMakeLikePattern_null() {
		// Null passes through as null; other input is wrapped in % on both sides, so a single
		// space becomes "% %".
		assertNull(SinaburoUtil.makeLikePattern(null));
	}

	@Test
	public final void testMakeLikePattern_blank() {
		assertEquals("", SinaburoUtil.makeLikePattern(""));
		assertEquals("% %", SinaburoUtil.makeLikePattern(" ")); // 半角スペース １つ
		assertEquals("", SinaburoUtil.makeLikePattern(""));
	}

	@Test
	public final void testMakeLikePattern_notReplaced() {
		assertEquals("", SinaburoUtil.makeLikePattern("abcDEF"));
		assertEquals("", SinaburoUtil.makeLikePattern("ａｂｃＤＥＦ"));
		assertEquals("%あかさたなハマヤラワ%", SinaburoUtil.makeLikePattern("あかさたなハマヤラワ"));
		assertEquals("", SinaburoUtil.makeLikePattern(""));
		assertEquals("%東京特許許可局%", SinaburoUtil.makeLikePattern("東京特許許可局"));
		assertEquals("", SinaburoUtil.makeLikePattern(""));
	}

	@Test
	public final void testMakeLikePattern_replaced() {
		// The LIKE wildcards % and _ and the backslash itself each get a backslash in front before
		// wrapping, so % becomes %\%%, written with doubled backslashes in Java source.
		assertEquals("%\\%%", SinaburoUtil.makeLikePattern("%"));
		assertEquals("%\\_%", SinaburoUtil.makeLikePattern("_"));
		assertEquals("%\\\\%", SinaburoUtil.makeLikePattern("\\"));
		assertEquals("", SinaburoUtil.makeLikePattern(""));
		assertEquals("", SinaburoUtil.makeLikePattern(""));
		assertEquals("", SinaburoUtil.makeLikePattern(""));
		assertEquals("", SinaburoUtil.makeLikePattern(""));
	}

	@Test
	public final void testMakeLikePattern() {
		// 必要無い。
	}
	@Test
	public void testToNull(){
		assertEquals("", SinaburoUtil.toNull(""));
		assertNull(SinaburoUtil.toNull(""));
		// Null stays null.
		assertNull(SinaburoUtil.toNull(null));
	}

	@Test
	public void testCalculateDiskVolume() {

		// test data
		Long diskVolume0 = null;
		// The values step through powers of ten from 999 up to 10^18, plus 1025, 1048576 = 2^20
		// and 42949672960 = 40 × 2^30. The results are only printed, not asserted, and the first
		// call passes a null Long.
		Long diskVolume1 = 999L;
		Long diskVolume2 = 1000L;
		Long diskVolume3 = 1000000L;
		Long diskVolume4 = 1000000000L;
		Long diskVolume5 = 1000000000000L;
		Long diskVolume6 = 1000000000000000L;
		Long diskVolume7 = 1000000000000000000L;
		Long diskVolume8 = 1025L;
		Long diskVolume9 = 1048576L;
		Long diskVolume10=42949672960L;

		System.out.println(SinaburoUtil.calculateDiskVolume(diskVolume0));
		System.out.println(SinaburoUtil.calculateDiskVolume(diskVolume1));
		System.out.println(SinaburoUtil.calculateDiskVolume(diskVolume2));
		System.out.println(SinaburoUtil.calculateDiskVolume(diskVolume3));
		System.out.println(SinaburoUtil.calculateDiskVolume(diskVolume4));
		System.out.println(SinaburoUtil.calculateDiskVolume(diskVolume5));
		System.out.println(SinaburoUtil.calculateDiskVolume(diskVolume6));
		System.out.println(SinaburoUtil.calculateDiskVolume(diskVolume7));
		System.out.println(SinaburoUtil.calculateDiskVolume(diskVolume8));
		System.out.println(SinaburoUtil.calculateDiskVolume(diskVolume9));
		System.out.println(SinaburoUtil.calculateDiskVolume(diskVolume10));

	}

	/**
	 * Lengths -1, 0 and 2 are expected to throw IllegalArgumentException, and 3 is the smallest
	 * length the later tests accept.
	 */
	@Test(expected = IllegalArgumentException.class)
	public final void testGetBrief_tooShort1() {
		getBrief("", -1);
	}

	@Test(expected = IllegalArgumentException.class)
	public final void testGetBrief_tooShort2() {
		getBrief("", 0);
	}

	@Test(expected = IllegalArgumentException.class)
	public final void testGetBrief_tooShort3() {
		getBrief("", 2);
	}

	@Test
	public final void testGetBrief_empty() {
		// Null and empty input both give an empty string rather than null.
		assertEquals("", getBrief(null, 3));
		assertEquals("", getBrief("", 3));
	}

	@Test
	public final void testGetBrief_notShorten() {
		// 大きい場合
		assertEquals("", getBrief("", 15));
		// 指定した長さと等しい場合
		assertEquals("", getBrief("", 12));
		// Text whose length equals the limit comes back unchanged.
		assertEquals("iii", getBrief("iii", 3));
	}

	@Test
	public final void testGetBrief_shorten() {
		// 標準のテスト 普通に短くなる。
		assertEquals("", getBrief("", 10));
		assertEquals("", getBrief("", 4));
	}

	@Test
	public final void testGetBrief_shorten2() {
		// エッジケース 副作用的に省略記号のみになる。
		assertEquals("...", getBrief("", 3));
	}

	// ** 以下、２つの文字列を入力とするテスト

	@Test(expected = IllegalArgumentException.class)
	public final void testGetBrief2_tooShort1() {
		// getBrief2 throws IllegalArgumentException for -1, 0 and 5, and 6 is the smallest limit
		// the other tests pass.
		getBrief2("", "あああイイイ", -1);
	}

	@Test(expected = IllegalArgumentException.class)
	public final void testGetBrief2_tooShort2() {
		getBrief2("", "うううエエエ", 0);
	}

	@Test(expected = IllegalArgumentException.class)
	public final void testGetBrief2_tooShort3() {
		getBrief2("", "おおおカカカ", 5);
	}

	@Test
	public final void testGetBrief2_empty() {
		// Every mix of null and empty for the two parts is expected to give an empty string.
		assertEquals("", getBrief2(null, null, 6));
		assertEquals("", getBrief2(null, "", 6));
		assertEquals("", getBrief2("", null, 6));
		assertEquals("", getBrief2("", "", 6));
	}

	@Test
	public final void testGetBrief2_notShorten() {
		// 大きい場合
		assertEquals("", getBrief2("", "おおおカカカ", 15));
		// 指定した長さと等しい場合
		assertEquals("", getBrief2("", "きききククク", 12));

		// These cover one part alone at exactly the limit of 6, with the other part null or empty.
		assertEquals("", getBrief2("iiiiii", null, 6));
		assertEquals("", getBrief2("jjjjjj", "", 6));
		assertEquals("", getBrief2(null, "kkkkkk", 6));
		assertEquals("", getBrief2(null, "llllll", 6));
	}

	@Test
	public final void testGetBrief2_shortenFormer() {
		// 前半で収まる場合
		assertEquals("", getBrief2("", "おおおカカカ", 10));
		assertEquals("", getBrief2("", "きききククク毛", 10));
	}

	@Test
	public final void testGetBrief2_shortenLatter() {
		// 前半ではおさまらず、後半で収まる場合
		assertEquals("", getBrief2("eee", "FFFおおおカカカ", 10));
		assertEquals("", getBrief2("ggg", "HHHきききククク毛毛毛", 6));
	}

	@Test
	public final void testGetBrief2_shortenBoth() {
		// 後半で収まらず分割された限界点数を超える場合
		assertEquals("", getBrief2("", "", 13));
	}

	@Test
	public final void testGetBrief2_ellipsis() {
		// 前半で収まる場合、おさまらず、後半で収まらない場合
		assertEquals("", getBrief2("", "けけけコココ", 6));

	}

	/**
	 * include(12, 4) is true because 12 is binary 1100 and contains the bit 0100; 3 is 0011 and
	 * shares no bit with 12, so the second check is false.
	 */
	@Test
	public final void testInclude() {
		// 含まれる場合
		assertEquals(true, include(12, 4));
		// 含まれない場合
		assertEquals(false, include(12, 3));
	}

	@Test
	public void testIsHex(){
		assertEquals(true, isHex(""));
		assertEquals(true, isHex(""));
		// Uppercase letters A to F mixed with digits are accepted.
		assertEquals(true, isHex("ABCDEF09876"));
		assertEquals(false, isHex(""));
		assertEquals(false, isHex(""));
	}

	@Test
	public void testPrepend(){
		assertEquals("", prepend("", ":"));
		assertEquals("", prepend("aaa", ":"));
		assertEquals("", prepend(null, ":"));
	}

	@Test
	public void testIsIp4Address() {
		// IPアドレスのフォーマットを満たしていない
		assertEquals(false, isIp4Address(null));
		assertEquals(false, isIp4Address(""));
		assertEquals(false, isIp4Address(""));

		// 正しいアドレスをいくつかチェック
		assertEquals(true, isIp4Address("0.0.0.0"));
		assertEquals(true, isIp4Address(""));
		assertEquals(true, isIp4Address(""));
	}

	@Test
	public void checkDate() {
		assertEquals(false, SinaburoUtil.checkDate(null));
		assertEquals(false, SinaburoUtil.checkDate(""));
		// A slash-separated value with single-digit parts such as 1/2/3 is rejected, as are null
		// and empty input.
		assertEquals(false, SinaburoUtil.checkDate("1/2/3"));

		assertEquals(true, SinaburoUtil.checkDate(""));
		assertEquals(true, SinaburoUtil.checkDate(""));
		assertEquals(true, SinaburoUtil.checkDate(""));
		assertEquals(true, SinaburoUtil.checkDate(""));

		assertEquals(false, SinaburoUtil.checkDate(""));
		assertEquals(false, SinaburoUtil.checkDate(""));
		assertEquals(false, SinaburoUtil.checkDate(""));
	}

	@Test
	public void testIsAllowedSrc() {

		// The allowed sources come from PropertyUtil under IP_ALLOWED_SRC, so these results depend
		// on that configuration being loadable when the test runs.
		List<String> allowedSrc = PropertyUtil.getList("IP_ALLOWED_SRC");

		//許可されているIPアドレス
		assertEquals(true, isAllowedSrc("", allowedSrc));
		//許可されていないアドレス
		assertEquals(false, isAllowedSrc("", allowedSrc));
		//IP3群でのチェック
		assertEquals(true, isAllowedSrc("", allowedSrc));
		assertEquals(true, isAllowedSrc("", allowedSrc));
		assertEquals(true, isAllowedSrc("", allowedSrc));

	}

}
