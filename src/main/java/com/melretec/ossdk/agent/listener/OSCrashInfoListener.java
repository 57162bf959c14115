package com.melretec.ossdk.agent.listener;

/**
 * Told of a crash report (the saved file's name and the stack trace) and of a failed order (a
 * markdown message and the order text).
 */
public interface OSCrashInfoListener {
    void crashInfo(String info, String content);
}
