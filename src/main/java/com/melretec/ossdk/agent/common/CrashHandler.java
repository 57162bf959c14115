/*
 * Records uncaught exceptions as text reports under the app's files/crash directory, then sends
 * them to the tracking server later. init installs the singleton as the process-wide default
 * handler and keeps the previous one. On a crash, uncaughtException writes a device header and the
 * stack trace to a file, tells the game's crash listener, then passes the exception on.
 * uploadExceptionToServer, called on its own, sends each saved file and leaves deleting it to
 * DeleteFileCallback.
 */
package com.melretec.ossdk.agent.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.account.DeleteFileCallback;
import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.Encryptor;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.ParamSigner;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

/**
 * Saves uncaught exceptions as reports under files/crash, tells the game, and uploads the saved
 * reports on the next start.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly when the class loads; every caller shares this one handler.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    /**
     * Null until init runs; getCrashDir needs it, so both saving and uploading require init first.
     */
    private Context context;
    /**
     * The handler that was installed before this one; it may be null.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Becomes the default handler; the one that was there before still gets every exception after
     * the report is saved.
     */
    public void init(Context context) {
        // The application context is kept, not the caller's, so the handler does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        // The current handler is read before it is replaced; reversing these two lines would make
        // the handler chain to itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private File getCrashDir() {
        return new File(context.getFilesDir(), "crash");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report starts with five "key: value" header lines, such as "thread: main", followed
        // by the stack trace.
        StringWriter writer = new StringWriter();
        writer.append("model: ").append(Build.MODEL).append('\n')
                .append("os: ").append(Build.VERSION.RELEASE).append('\n')
                .append("screen: ").append(DeviceInfo.getScreenSize()).append('\n')
                .append("network: ").append(DeviceInfo.getNetworkType()).append('\n')
                .append("thread: ").append(thread.getName()).append('\n');
        ex.printStackTrace(new PrintWriter(writer, true));
        String content = writer.toString();
        // Each report gets a name from the current millisecond, for example crash-123456789.log.
        String fileName = "crash-" + System.currentTimeMillis() + ".log";
        File dir = getCrashDir();
        // If the directory cannot be made, the FileOutputStream below throws, and that is only
        // logged.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("OSSDK", "save crash report failed", e);
        }
        // The listener gets the report text from memory, so it is told even when saving failed.
        OSCrashInfoListener listener = FoyoOSSDK.getInstance().getCrashInfoListener();
        if (listener != null) {
            listener.crashInfo(fileName, content);
        }
        // Chaining comes last, so the report is saved and the game is told before the earlier
        // handler acts on the exception.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * One tracking request per saved report, signed and encoded as the tracking events are; the
     * report is deleted once the server answers 200.
     */
    public void uploadExceptionToServer() {
        // listFiles gives null when the directory does not exist yet, for example when nothing has
        // crashed; an empty directory gives an empty array and the loop does nothing.
        File[] files = getCrashDir().listFiles();
        if (files == null) {
            return;
        }
        ServerApi serverApi = ServerApi.getInstance();
        for (File file : files) {
            // The buffer is sized to the file, and readFully fills it completely or throws.
            byte[] data = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(data);
                // A TreeMap keeps its keys sorted, so the parameters are encoded in key order,
                // whatever order they are put in.
                TreeMap<String, String> params = new TreeMap<>();
                params.put("puid", DeviceInfo.getPuid());
                params.put("gid", Config.gameId);
                params.put("ver", "1.0");
                params.put("_sv", Build.VERSION.RELEASE);
                params.put("_pm", Build.MODEL);
                params.put("content", new String(data, StandardCharsets.UTF_8));
                // The time is sent in whole seconds, not milliseconds.
                params.put("tm", System.currentTimeMillis() / 1000 + "");
                params.put("language", LanguageUtil.getLanguageCode());
                String transData = Encryptor.encodeWithKey(ParamSigner.encodeParams(params), "YOUR_TRANSDATA_KEY");
                Request<String> request = new StringRequest(ApiUrls.TrackingUrls.getCrashUrl(), RequestMethod.POST);
                request.add("transdata", transData);
                request.setPriority(Priority.LOW);
                // The file stays on disk until the answer arrives, so a failed send leaves it to
                // be tried on a later call.
                serverApi.addRequest(87, request, new DeleteFileCallback(serverApi, file));
            } catch (IOException e) {
                // A file that cannot be read is skipped and stays in place; the other files are
                // still sent.
                Log.e("OSSDK", "read crash report failed", e);
            }
        }
    }
}
