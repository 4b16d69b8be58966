package com.mibevo.core.logging;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The process log. Each call writes one line: the time, the level and the parts joined by one
 * space. event and debug go to standard output, error and alert to standard error; a Throwable
 * part also prints its stack trace. debug writes only while DebugIsEnabled is set.
 */
public class Logger {

	public static boolean DebugIsEnabled = false;

	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public static void event(Object... parts) {
		write(System.out, "EVENT", parts);
	}

	public static void debug(Object... parts) {
		if (DebugIsEnabled)
			write(System.out, "DEBUG", parts);
	}

	public static void error(Object... parts) {
		write(System.err, "ERROR", parts);
	}

	public static void alert(Object... parts) {
		write(System.err, "ALERT", parts);
	}

	private static synchronized void write(PrintStream out, String level, Object[] parts) {
		StringBuilder sb = new StringBuilder(128);
		sb.append(TIME.format(new Date())).append(' ').append(level).append(' ')
				.append(Thread.currentThread().getName()).append(':');
		Throwable thrown = null;
		for (Object part : parts) {
			sb.append(' ').append(part);
			if (part instanceof Throwable)
				thrown = (Throwable) part;
		}
		out.println(sb);
		if (thrown != null)
			thrown.printStackTrace(out);
	}
}
