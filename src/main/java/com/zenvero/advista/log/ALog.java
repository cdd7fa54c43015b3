/*
 * Sends SDK log messages to registered listeners and to Android logcat. Each public entry point
 * drops null messages, then has notifyListeners call every listener whose threshold the message's
 * level meets, then hands the message to print. print writes to logcat only when the tag or the
 * shared "ADVISTA" tag is loggable at that level, or when AdvistaSdk.debug is set. error splits
 * long messages into numbered chunks, and the Throwable variants make listeners get onException
 * instead of onLog.
 */
package com.zenvero.advista.log;

import android.util.Log;

import com.zenvero.advista.sdk.AdvistaSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Custom log utility for {@link AdvistaSdk}.
 * 
 */
public class ALog {
    public static final String requestTag = "ADVISTA-REQUEST";
    public static final String omidTag = "ADVISTA-OMID";
    private static final WeakReference<Object> reference = new WeakReference<>(null);
    /**
     * notifyListeners walks this shared list while holding the ALog class lock, so changing the
     * list on another thread without that lock during a walk can throw
     * ConcurrentModificationException.
     */
    public static final ArrayList<ALogListener> listeners = new ArrayList<>();

    /**
     * A null message is dropped before anything else, so neither listeners nor logcat see it.
     */
    public static void debug(String tag, String message) {
        if (message != null) {
            ALogListener.LOG_LEVEL level = ALogListener.LOG_LEVEL.D;
            synchronized (ALog.class){
                notifyListeners(level, tag,message,null);
            }
            print(tag,message,Log.DEBUG,null);
        }
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    /**
     * Despite its name, this overload reports at error level through logException, both to
     * listeners and to logcat.
     */
    public static void debug(String tag, String message, Throwable ex) {
        logException(tag, message, ex);
    }

    public static void e(String tag, String message, Throwable ex) {
        logException(tag, message, ex);
    }

    public static void notifyListener(ALogListener.LOG_LEVEL level, String tag, String message, Throwable exception) {
        notifyListeners(level, tag, message, exception);
    }

    public static void error(String tag, String message) {
        if (message != null) {
            ALogListener.LOG_LEVEL level = ALogListener.LOG_LEVEL.E;
            synchronized (ALog.class){
                notifyListeners(level, tag,message,null);
            }
            // Long messages are printed in chunks of at most 3000 characters
            int maxLogSize = 3000;
            if (message.length() <= maxLogSize){
                print(tag,message,Log.ERROR,null);
            }else{
              // This is ceiling division. A 7000-character message gives (7000 + 2999) / 3000 = 3
              // chunks covering 0–3000, 3000–6000 and 6000–7000, printed with tags "tag(1/3)" to
              // "tag(3/3)". print's 22-character cut can trim that suffix from a long tag.
              int chunkCount     = (message.length() + maxLogSize - 1) / maxLogSize;
              for (int i = 0; i < chunkCount; i++) {
                int max = (i + 1) * maxLogSize;
                String chunk = message.substring(i * maxLogSize, Math.min(max, message.length()));
                print(tag+"(" + (i + 1) + "/" + chunkCount + ")",chunk,Log.ERROR,null);
              }
            }
        }
    }

    public static void logException(String tag, String message,Throwable ex) {
        if (message != null) {
            ALogListener.LOG_LEVEL level = ALogListener.LOG_LEVEL.E;
            notifyListeners(level, tag,message,ex);
            print(tag,message,Log.ERROR,ex);
        }
    }

    public static synchronized void notifyListeners(ALogListener.LOG_LEVEL level, String tag, String message, Throwable exception) {
        for (ALogListener listener : listeners) {
            // Severity comes from the declaration order of LOG_LEVEL. A listener gets the message
            // when the message's constant is declared at or after its own threshold.
            boolean worthSending = level.ordinal() >= listener.getLogLevel().ordinal();
            if (worthSending) {
                if (exception != null) {
                    // The callbacks take no arguments, so a listener learns only that a log or an
                    // exception happened, not its tag or text.
                    listener.onException();
                }else{
                    listener.onLog();
                }
            }
        }
    }
    public static void print(String tag, String message, int level, Throwable ex) {
        try {
            // Keeps the tag within the length that Log.isLoggable accepts on older Android
            // releases, where longer tags throw.
            if (tag.length() > 22)
                tag = tag.substring(0, 22);

            // A level other than the five handled below prints nothing, even when this check
            // passes.
            if (Log.isLoggable(tag, level) || Log.isLoggable("ADVISTA", level) || AdvistaSdk.debug) {
                if (ex != null) {
                    if(level == Log.VERBOSE){
                        Log.v(tag, message, ex);
                        return;
                    }
                    if(level == Log.DEBUG){
                        Log.d(tag, message, ex);
                        return;
                    }
                    if(level == Log.INFO){
                        Log.i(tag, message, ex);
                        return;
                    }
                    if(level == Log.WARN){
                        Log.w(tag, message, ex);
                        return;
                    }
                    if(level == Log.ERROR){
                        Log.e(tag, message, ex);
                        return;
                    }
                } else {
                    if(level == Log.VERBOSE){
                        Log.v(tag, message);
                        return;
                    }
                    if(level == Log.DEBUG){
                        Log.d(tag, message);
                        return;
                    }
                    if(level == Log.INFO){
                        Log.i(tag, message);
                        return;
                    }
                    if(level == Log.WARN){
                        Log.w(tag, message);
                        return;
                    }
                    if(level == Log.ERROR){
                        Log.e(tag, message);
                        return;
                    }
                }
            }
        } catch (Exception ex1) {
            // Any failure while printing, such as the NullPointerException a null tag causes at
            // tag.length(), is logged here under "ADVISTA" instead of reaching the caller.
            Log.e("ADVISTA", "Exception while logging", ex1);
        }
    }
}
