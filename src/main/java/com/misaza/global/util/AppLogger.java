/*
 * Sends SDK log lines to a per-day file and, when SdkDebug.enabled is set, to logcat. init must
 * run before anything reaches the file. Until init stores a configured java.util.logging Logger in
 * the static field, info, warn and debug write only to logcat. A custom Formatter encrypts each
 * file line through HexDesCipher. init also chains an uncaught-exception handler, so a crash is
 * logged before the previous handler runs.
 */
package com.misaza.global.util;

import android.content.Context;
import android.util.Log;

import com.misaza.global.SDKManager;
import com.misaza.global.SdkDebug;
import com.misaza.global.config.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class AppLogger {
    /**
     * Null until init has finished configuring it. log checks it on every call, and calls made
     * before init are dropped from the file, not buffered.
     */
    private static Logger logger;

    /**
     * Builds logDir/<package name>/<current date>.log. The date is read only when init runs, so a
     * process that stays alive past midnight keeps appending to the file of the day it started.
     */
    private static File createLogFile(Context context) {
        File base = new File(StoragePaths.logDir);
        base = new File(base, context.getPackageName());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);

        return new File(base, formatter.format(new Date()) + ".log");
    }

    public static void info(String content) {
        log("hgsdk", content, Level.INFO);
    }

    public static void info(String sub, String content) {
        log(sub, content, Level.INFO);
    }

    /**
     * The file receives "sub content" as one message. For logcat, WARNING goes to Log.w and every
     * other level goes to Log.i.
     */
    private static void log(String sub, String content, Level level) {
        if (logger != null) {
            logger.log(level, sub + " " + content);
        }

        if (SdkDebug.enabled) {
            if (level == Level.WARNING) {
                // Concatenating with "" turns a null content into the text "null", so Log is never
                // handed a null message.
                Log.w(sub, "" + content);
            } else {
                Log.i(sub, "" + content);
            }
        }
    }

    private static void installCrashHandler() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler uhandler = new Thread.UncaughtExceptionHandler() {
            Thread.UncaughtExceptionHandler previousHandler = defaultHandler;
            // Logging comes before delegation, so the entry is written even when the previous
            // handler ends the process.
            public void uncaughtException(Thread t, Throwable e) {
                // delegate the crash to the previous crash handler.
                logStackTrace(String.valueOf(t), e);
                // The Formatter writes only getMessage, so the throwable attached here does not
                // reach the file. The frames get there through logStackTrace just above.
                if (logger != null) {
                    logger.log(Level.SEVERE, String.valueOf(t), e);
                }
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(uhandler);
    }

    /**
     * Runs once per process; a later call returns at once because logger is already set.
     */
    public static void init(Context context) {
        if (logger != null) {
            return;
        }

        Formatter formatter = new Formatter() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
            @Override
            public String format(LogRecord record) {
                // Each message is encrypted with a fixed secret string, so a file line reads
                // timestamp-LEVEL:ciphertext. DesCipher.decrypt with the same secret can read it
                // back.
                String str = HexDesCipher.encrypt(record.getMessage(), "hgsdk");
                return dateFormat.format(new Date(record.getMillis()))
                        + "-" + record.getLevel()
                        + ":" + str + "\n";
            }
        };
        Logger logger = Logger.getLogger("hgsdk");
        File logFile = createLogFile(context);
        try {
            logFile.getParentFile().mkdirs();
            // The handler opens in append mode, so several starts on the same day share one file.
            // If the directory or handler cannot be created, the exception is only printed. The
            // logger is still installed with no handler, and output then appears only in logcat.
            FileHandler fileHandler = new FileHandler(logFile.getPath(), true);
            fileHandler.setFormatter(formatter);
            logger.addHandler(fileHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps records away from the parent logger's handlers, so they are not also printed to
        // the default console.
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);

        // The logger is published only after setup, so log never sees a half-configured one.
        AppLogger.logger = logger;
        AppLogger.info("", SDKManager.getVersionDesc() + ", pkg:" + context.getPackageName());
        Log.d("hgsdk", SDKManager.getVersionDesc() + ", pkg:" + context.getPackageName());
        installCrashHandler();
    }

    public static void warn(String content) {
        log("hgsdk", content, Level.WARNING);
    }

    public static void warn(String sub, String content) {
        log(sub, content, Level.WARNING);
    }

    /**
     * Builds one text block: the message, followed directly by one line per frame such as
     * "file:Foo.java class:a.b.Foo method:run line:42". Only the throwable's own frames are
     * listed, not those of its cause.
     */
    private static void logStackTrace(String tag, Throwable e) {
        StackTraceElement[] elements = e.getStackTrace();
        StringBuilder builder = new StringBuilder();
        builder.append(e.getMessage());
        for (StackTraceElement element : elements) {
            builder.append("file:");
            builder.append(element.getFileName());
            builder.append(" class:");
            builder.append(element.getClassName());
            builder.append(" method:");
            builder.append(element.getMethodName());
            builder.append(" line:");
            builder.append(element.getLineNumber());
            builder.append("\n");
        }
        log("hgsdk", builder.toString(), Level.WARNING);
    }

    /**
     * Logs at INFO, the same as info(String).
     */
    public static void debug(String content) {
        log("hgsdk", content, Level.INFO);
    }
}
