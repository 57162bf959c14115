/*
 * Checks the crash path from end to end. An exception that escapes a plain thread is written as
 * one file in the game's "crash" folder, and its text and file name go to the game's listener. A
 * later upload call posts the report to the crash tracking path. The first upload is sent to a
 * port that cannot be reached, so the report has to survive a failed send. Only after the server
 * has received it does the file go away.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.common.CrashHandler;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;

/** An uncaught exception is saved, told to the game and uploaded on the next start. */
public class CrashReportTest extends SdkTestBase {

    @Test
    public void crashIsSavedToldAndUploadedThenDeleted() throws Exception {
        startGame();
        // The report must contain "thread: game-thread", so this name has to match the assertion
        // below.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "game-thread");
        thread.start();
        // join makes the uncaught handler run and write its file before the folder is listed, so
        // exactly one file is present.
        thread.join();
        File dir = new File(game.getFilesDir(), "crash");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        String report = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("thread: game-thread\n")
                && report.contains("java.lang.IllegalStateException: boom"));
        assertEquals("crash " + saved[0].getName() + " " + report, game.received.get(game.received.size() - 1));

        // The next start uploads the saved reports; one the server does not get stays saved.
        ApiUrls.TrackingUrls.setTrackingBaseUrl("http://127.0.0.1:1/");
        // Nothing listens on port 1 of the local host, so this upload fails with the network-error
        // toast and the file has to stay.
        CrashHandler.getInstance().uploadExceptionToServer();
        idleUntil(() -> string("fyos_net_error").equals(lastToast()));
        assertTrue(saved[0].exists());
        ApiUrls.TrackingUrls.setTrackingBaseUrl(server.baseUrl());
        CrashHandler.getInstance().uploadExceptionToServer();
        idleUntilRequest("tj/sdk/v1/crash");
        // The expected fields are the common tracking set with ver and content added; _sr, _nt and
        // _isp are removed before the comparison.
        TreeMap<String, String> fields = TrackingTest.fields("ver", "1.0", "content", report);
        fields.keySet().removeAll(java.util.Arrays.asList("_sr", "_nt", "_isp"));
        TrackingTest.assertTracked("tj/sdk/v1/crash", fields);
        // The file is deleted after the successful reply arrives, so the test idles until it is
        // gone instead of checking at once.
        idleUntil(() -> !saved[0].exists());
    }
}
