/*
 * Process-wide handler for uncaught exceptions. It logs the throwable, appends a timestamped stack
 * trace to crash.log in the app's files folder, and then passes the exception to the handler that
 * was the default when this object was created, or kills the process if there was none.
 */
package com.cn.tc.client.nethospital.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 未捕获异常：把堆栈追加到 files/crash.log，再交给系统默认处理（结束进程）。
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private static MyCrashHandler mInstance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private MyCrashHandler(Context context) {
		// Keeps the application context, not an activity, because this singleton lives as long as
		// the process.
		mContext = context.getApplicationContext();
		// The previous default is captured at construction. getInstance must therefore run before
		// this object is installed as the default handler, otherwise it would capture and call
		// itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized MyCrashHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MyCrashHandler(context);
		}
		return mInstance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("MyCrashHandler", "crash in thread " + thread.getName(), ex);
		PrintWriter out = null;
		try {
			// true opens the file in append mode, so earlier crashes are kept.
			out = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true));
			out.println(new Date() + " " + thread.getName());
			ex.printStackTrace(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
		// The log write is done before this hand-off because the default handler normally ends the
		// process.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
