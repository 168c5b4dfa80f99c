/*
 * Static logger whose level methods d, i, v, w and e have empty bodies and write nothing. Only
 * printLog produces output: it appends to a UTF-8 file that openLogFile opens and closeLogFile
 * releases. Until a file is open, or after it is closed, printLog does nothing.
 */
package elmevan.system;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ELog {

	private static File				logFile;

	private static OutputStreamWriter	writer;

	private final static StackTraceElement getInvoker()
	{
		final Thread thread = Thread.currentThread();
		final StackTraceElement[] stacks = thread.getStackTrace();
		// Index 4 assumes a fixed stack depth between this method and the code being reported; a
		// shallower stack throws ArrayIndexOutOfBoundsException.
		final StackTraceElement invoker = stacks[4];
		return invoker;
	}

	public static void d(String msg) {}

	public static void i(String msg) {}

	public static void v(String msg) {}

	public static void w(String msg) {}

	public static void e(String msg) {}

	public static void e(Exception exception) {}

	public static void e(Error exception) {}

	public static void openLogFile(String logPath) throws Exception {
		logFile = new File(logPath);
		// Passing true opens the file in append mode, so text from earlier runs is kept.
		writer = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
	}

	/**
	 * Clearing both fields turns printLog into a no-op until the file is reopened; an IOException
	 * from close is ignored.
	 */
	public static void closeLogFile() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {}
			writer = null;
			logFile = null;
		}
	}

	public static void printLog(final String content) {
		if (writer != null)
			try {
				writer.append(content);
				// Flushing after each append writes the text out at once instead of holding it in
				// the writer's buffer.
				writer.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

}
