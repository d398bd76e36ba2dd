package m.client.push.library.common;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;

import m.client.push.library.BuildConfig;

public class Logger {
	public static boolean	USE_LOG	= false;
	public static boolean	HEX_LOG	= false;
	private static long		start	= 0l;

	public static final int	VERBOSE	= Log.VERBOSE;
	public static final int	DEBUG	= Log.DEBUG;
	public static final int	INFO	= Log.INFO;
	public static final int	WARN	= Log.WARN;
	public static final int	ERROR	= Log.ERROR;
	public static final int	ASSERT	= Log.ASSERT;

	public static int		setLevel	= 999;

	public static void printHex(int nLevel, String stag, String mtag, String stitle, byte[] byteData, int nOffset,
			int nLen) {

		if (!HEX_LOG) {
			return;
		}

		if (!(PushLog.setLevel != PushLog.NONE)) {
			return;
		}

		print(nLevel, stag, mtag, "[" + stitle + "] " + nLen + "bytes");

		byte[] byteDump = new byte[nLen];
		System.arraycopy(byteData, nOffset, byteDump, 0, nLen);

		printHex(nLevel, stag, mtag, byteDump);
	}

	public static boolean isInvalidCharacter(char ch) {
		return (ch < ' ' || ch > '}');
	}

	public static void printHex(int nLevel, String stag, String mtag, byte[] byteData) {

		if (!HEX_LOG) {
			return;
		}

		if (!(PushLog.setLevel != PushLog.NONE)) {
			return;
		}

		int nConut = byteData.length;
		int nMaxLine = nConut / 16;

		print(nLevel, stag, mtag, "     00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15    0123456789abcdef");
		print(nLevel, stag, mtag, "     ===============================================    ================");

		for (int count = 0; count <= nMaxLine; count++) {
			StringBuffer stringLine = new StringBuffer();
			stringLine.append(fillZerosAhead(Integer.toHexString(count * 16) + " ", 5));
			int nLoopCount = 16;
			nLoopCount = Math.min(nLoopCount, nConut - count * nLoopCount);

			for (int i = 0; i < nLoopCount; i++) {
				char charX = forDigit((byteData[count * 16 + i] >> 4) & 0x0F, 16);
				char charY = forDigit((byteData[count * 16 + i] & 0x0F), 16);
				stringLine.append(Character.toUpperCase(charX));
				stringLine.append(Character.toUpperCase(charY));
				stringLine.append(':');
			}
			int nLen = 16;
			for (int i = nLen; i >= nLoopCount; i--) {
				stringLine.append("   ");
			}

			for (int i = 0; i < nLoopCount; i++) {
				if (isInvalidCharacter((char) (byteData[count * 16 + i])))
					stringLine.append('.');
				else
					stringLine.append((char) (byteData[count * 16 + i]));
			}

			print(nLevel, stag, mtag, stringLine.append("\n").toString());
		}
	}

	public static void print(String message) {

		if (!(PushLog.setLevel != PushLog.NONE)) {
			return;
		}

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[3].getMethodName();
			String stag = checkFileName(stackTrace[3].getFileName());
			String line = "(" + stackTrace[3].getLineNumber() + ")";

			Log.v(stag, line + " [" + mtag + "] " + message);

		} catch (NullPointerException npe) {
		}
	}

	public static void print(String message, int nType) {

		if (!(PushLog.setLevel != PushLog.NONE)) {
			return;
		}

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[3].getMethodName();
			String stag = checkFileName(stackTrace[3].getFileName());

			for (int i = 0; i < nType; i++) {
				Log.v(stag, "[" + mtag + "] " + message);
			}
		} catch (NullPointerException npe) {
		}
	}

	public static void print(String tag, String message) {

		if (!(PushLog.setLevel != PushLog.NONE)) {
			return;
		}

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String stag = checkFileName(stackTrace[3].getFileName());

			Log.v(stag, "[" + tag + "] " + message);

		} catch (NullPointerException npe) {
		}
	}

	public static void print(int type, String tag, String message) {

		if (!(PushLog.setLevel != PushLog.NONE)) {
			return;
		}

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[3].getMethodName();

			print(type, tag, mtag, message);
		} catch (NullPointerException npe) {
		}
	}

	public static void print(String stag, String mtag, String message) {

		if (!(PushLog.setLevel != PushLog.NONE)) {
			return;
		}

		int nLevel = VERBOSE;	// Log.v()

		print(nLevel, stag, mtag, message);
	}

	/**
	 * 
	 * @param nLevel
	 *            => 2:Log.v, 3:Log.d, 4:Log.i, 5:Log.w, 6:Log.e
	 * @param stag
	 * @param mtag
	 * @param msg
	 */
	public static void print(int nLevel, String stag, String mtag, String msg) {

		if (!(PushLog.setLevel != PushLog.NONE)) {
			return;
		}

		switch (nLevel) {
		case VERBOSE:
			Log.v(stag, "[" + mtag + "] " + msg);
			break;
		case DEBUG:
			Log.d(stag, "[" + mtag + "] " + msg);
			break;
		case INFO:
			Log.i(stag, "[" + mtag + "] " + msg);
			break;
		case WARN:
			Log.w(stag, "[" + mtag + "] " + msg);
			break;
		case ERROR:
			Log.e(stag, "[" + mtag + "] " + msg);
			break;
		default:
			break;
		}
	}

	public static void e(String message) {

		e(false, message);
	}

	/**
	 * 
	 * @param bTab
	 *            (Default: false)
	 * @param message
	 *            로그 메시지
	 */
	public static void e(boolean bTab, String message) {
		if (PushLog.setLevel > PushLog.ERROR)
			return;

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[4].getMethodName();
			String stag = checkFileName(stackTrace[4].getFileName());

			if (BuildConfig.DEBUG) {
				if (bTab) {
					Log.e(stag, message);
				} else {
					Log.e(stag, "(" + stackTrace[4].getLineNumber() + ")[" + mtag + "] " + message);
				}
			}

			if (PushLog.useFileLog) {
				PushFileLog.write("%s \t %s", stag, message);
			}
		} catch (NullPointerException npe) {
		}
	}

	public static String getLog(String message) {

		StringBuilder sb = new StringBuilder();

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[3].getMethodName();

			sb.append(checkFileName(stackTrace[3].getFileName()));
			sb.append(",");
			sb.append("(" + stackTrace[3].getLineNumber() + ")");
			sb.append(",");
			sb.append("[" + mtag + "] ");
			sb.append(",");
			sb.append(message);

		} catch (NullPointerException npe) {
		}

		return sb.toString();
	}

	public static String getTraceLog(Exception ex) {

		StringBuilder sb = new StringBuilder();

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[3].getMethodName();
			String stag = checkFileName(stackTrace[3].getFileName());
			String ttag = null;
			StringWriter sw = new StringWriter();

			if (ex != null) {
				ex.printStackTrace();

				ex.printStackTrace(new PrintWriter(sw));
				ttag = sw.toString();
			}

			sb.append(stag);
			sb.append(",");
			sb.append("(" + stackTrace[3].getLineNumber() + ")");
			sb.append(",");
			sb.append("[" + mtag + "] ");
			sb.append(",");
			sb.append(ttag);

		} catch (NullPointerException npe) {
		}

		return sb.toString();
	}

	public static void w(String message) {

		w(false, message);
	}

	/**
	 * 
	 * @param bTab
	 *            (Default: false)
	 * @param message
	 *            로그 메시지
	 */
	public static void w(boolean bTab, String message) {
		if (PushLog.setLevel > PushLog.WARN)
			return;

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[4].getMethodName();
			String stag = checkFileName(stackTrace[4].getFileName());

			if (BuildConfig.DEBUG) {
				if (bTab) {
					Log.w(stag, message);
				} else {
					Log.w(stag, "(" + stackTrace[4].getLineNumber() + ")[" + mtag + "] " + message);
				}
			}

			if (PushLog.useFileLog) {
				PushFileLog.write("%s \t %s", stag, message);
			}
		} catch (NullPointerException npe) {
		}
	}

	public static void i(String message) {

		i(false, message);
	}

	/**
	 * 
	 * @param bTab
	 *            (Default: false)
	 * @param message
	 *            로그 메시지
	 */
	public static void i(boolean bTab, String message) {
		if (PushLog.setLevel > PushLog.INFO)
			return;

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[4].getMethodName();
			String stag = checkFileName(stackTrace[4].getFileName());

			if (BuildConfig.DEBUG) {
				if (bTab) {
					Log.i(stag, message);
				} else {
					Log.i(stag, "(" + stackTrace[4].getLineNumber() + ")[" + mtag + "] " + message);
				}
			}

			if (PushLog.useFileLog) {
				PushFileLog.write("%s \t %s", stag, message);
			}
		} catch (NullPointerException npe) {
		}
	}

	public static void d(String message) {

		d(false, message);
	}

	/**
	 * 
	 * @param bTab
	 *            (Default: false)
	 * @param message
	 *            로그 메시지
	 */
	public static void d(boolean bTab, String message) {
		if (PushLog.setLevel > PushLog.DEBUG)
			return;

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[4].getMethodName();
			String stag = checkFileName(stackTrace[4].getFileName());

			if (BuildConfig.DEBUG) {
				if (bTab) {
					Log.d(stag, message);
				} else {
					Log.d(stag, "(" + stackTrace[4].getLineNumber() + ")[" + mtag + "] " + message);
				}
			}

			if (PushLog.useFileLog) {
				PushFileLog.write("%s \t %s", stag, message);
			}
		} catch (NullPointerException npe) {
		}
	}

	public static void v(String message) {

		v(false, message);
	}

	/**
	 * 
	 * @param bTab
	 *            (Default: false)
	 * @param message
	 *            로그 메시지
	 */
	public static void v(boolean bTab, String message) {
		if (PushLog.setLevel > PushLog.VERBOSE)
			return;

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[4].getMethodName();
			String stag = checkFileName(stackTrace[4].getFileName());

			if (BuildConfig.DEBUG) {
				if (bTab) {
					Log.v(stag, message);
				} else {
					Log.v(stag, "(" + stackTrace[4].getLineNumber() + ")[" + mtag + "] " + message);
				}
			}

			if (PushLog.useFileLog) {
				PushFileLog.write("%s \t %s", stag, message);
			}
		} catch (NullPointerException npe) {
		}
	}

	public static void printHex(String stitle, byte[] byteData, int nOffset, int nLen) {
		if (!HEX_LOG) {
			return;
		}

		if (!(PushLog.setLevel != PushLog.NONE)) {
			return;
		}

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[3].getMethodName();

			printHex(VERBOSE, checkFileName(stackTrace[3].getFileName()), mtag, stitle, byteData, nOffset, nLen);
		} catch (NullPointerException npe) {
		}

	}

	public static void printHex(byte[] byteData) {
		if (!HEX_LOG) {
			return;
		}

		if (!(PushLog.setLevel != PushLog.NONE)) {
			return;
		}

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[3].getMethodName();

			printHex(VERBOSE, checkFileName(stackTrace[3].getFileName()), mtag, byteData);
		} catch (NullPointerException npe) {
		}
	}

	public static void printHex(String stitle, ByteBuffer byteData, int nOffset, int nLen) {
		if (!HEX_LOG) {
			return;
		}

		StackTraceElement[] stackTrace = null;
		try {
			stackTrace = Thread.currentThread().getStackTrace();
			String mtag = stackTrace[3].getMethodName();

			printHex(VERBOSE, checkFileName(stackTrace[3].getFileName()), mtag, stitle, byteData, nOffset, nLen);
		} catch (NullPointerException npe) {
		}

	}

	public static void printHex(int nLevel, String stag, String mtag, String stitle, ByteBuffer byteData,
			int nOffset, int nLen) {

		if (!HEX_LOG) {
			return;
		}

		if (!(PushLog.setLevel != PushLog.NONE)) {
			return;
		}

		int nPosition = byteData.position();

		byteData.rewind();

		byte[] byteDump = new byte[nOffset + nLen];
		byteData.get(byteDump);

		byteData.position(nPosition);

		printHex(nLevel, stag, mtag, stitle, byteDump, nOffset, nLen);
	}

	/**
	 * 
	 * @param s
	 *            문자열
	 * @param length
	 *            총 길이
	 * @return
	 */
	public static String fillZerosAhead(String s, int length) {
		if (s.length() > length)
			return s;

		char[] chars = s.toCharArray();
		char[] padded = new char[length];
		int i;
		for (i = 0; i < length - s.length(); i++)
			padded[i] = '0';
		int j;
		for (j = 0; j < s.length(); j++) {
			padded[i++] = chars[j];
		}

		return new String(padded);
	}

	/**
	 * 
	 * @param fileName
	 * @return
	 */
	private static String checkFileName(String fileName) {
		if (fileName == null)
			fileName = "";
		else if (fileName.length() > 5)
			fileName = fileName.substring(0, fileName.length() - 5);

		return fileName;
	}

	public static void setStartTime() {
		start = System.currentTimeMillis();
	}

	public static void setEndTime() {
		long end_time = System.currentTimeMillis();
		v("reload end time [" + (end_time - start) / 1000.0 + "]");
	}

	/**
	 * Determines the <code>char</code> representation for a specific digit in the specified radix. If the value of <code>radix</code> is not a valid radix, or the value of <code>digit</code> is a
	 * not valid digit in the specified radix, the null character (<code>'\u0000'</code>) is returned.
	 * <p>
	 * The <code>radix</code> argument is valid if it is greater than or equal to <code>MIN_RADIX</code> and less than or equal to <code>MAX_RADIX</code>. The <code>digit</code> argument is valid if <code>0
	 * <=digit < </code>the specified radix.
	 * <p>
	 * If the digit is less than 10, then <code>'0' + digit</code> is returned. Otherwise, the value <code>'a' + digit - 10</code> is returned.
	 * 
	 * @param digit
	 *            the number to convert to a character.
	 * @param radix
	 *            the radix.
	 * @return the <code>char</code> representation of the specified digit in the specified radix.
	 * @see Character#MIN_RADIX
	 * @see Character#MAX_RADIX
	 */
	public static char forDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0)) {
			return '\0';
		}
		if ((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) {
			return '\0';
		}
		if (digit < 10) {
			return (char) ('0' + digit);
		}
		return (char) ('a' - 10 + digit);
	}
}
