/*
 * Keeps one process-wide handler. Once init has installed it as the default, it writes a crash
 * report for each uncaught exception that reaches it, then passes the exception on to the default
 * handler that was there before. A report holds the time, app version, OS version, device model,
 * thread name and full stack trace, written as UTF-8 text to a new file for each crash. A failure
 * while writing is printed and swallowed, so the earlier handler still runs.
 */
package cn.eldario.sz.crash;

import android.content.Context;
import android.os.Build;

import cn.eldario.sz.util.AppInfoUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.SDcardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @info: 未捕获异常处理：把异常报告写入文件（SD卡/33kongtiao/crash，无SD卡时写到应用files/crash），
 * 然后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    /**
     * Created lazily under the class lock, so all callers share one instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 设为默认的未捕获异常处理器；重复调用不会把自己当成原处理器
     */
    public void init(Context context) {
        // Keeps the application context when there is one, so the handler does not hold on to an
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If this handler were stored as mDefaultHandler, uncaughtException would end up calling
        // itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File file = saveCrashInfo(thread, ex);
            LogUtil.e(CrashHandler.class, "crash report : " + file);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // With no earlier handler, nothing more is done here after the report.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private File saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        // One Date feeds both the report's time line and the file name, so the two match.
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now)).append('\n');
        sb.append("versionName=").append(AppInfoUtil.getAppVersionName(mContext)).append('\n');
        sb.append("versionCode=").append(AppInfoUtil.getAppVersionCode(mContext)).append('\n');
        sb.append("osVersion=").append(Build.VERSION.RELEASE).append('\n');
        sb.append("model=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        sb.append(writer.toString());

        File dir;
        if (SDcardUtil.isHasSdcard()) {
            dir = new File(SDcardUtil.getFileCacheDirectory("crash"));
        } else {
            dir = new File(mContext.getFilesDir(), "crash");
        }
        // If the SD-card folder cannot be made, the app's own files/crash folder is used instead;
        // if that fails too, opening the file throws.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
        }
        // The milliseconds in the name give crashes within the same second separate files.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.CHINA).format(now) + ".log");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(sb.toString().getBytes("UTF-8"));
            fos.flush();
        } finally {
            // Closed in finally; a write error still goes up to the catch in uncaughtException.
            fos.close();
        }
        return file;
    }
}
