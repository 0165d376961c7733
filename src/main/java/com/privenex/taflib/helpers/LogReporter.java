/*
 * Keeps a running text log in shared preferences and lets the user email it. The addLog method, or
 * the callback from getLogCallback, appends timestamped lines to one stored string. The
 * no-argument sendEmail writes that string to a temporary file, attaches it to a send chooser with
 * a device header, and then clears the log. The sendEmail overloads all end in the four-argument
 * version, which builds the Intent.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.privenex.taflib.Gtaf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogReporter extends BasePrefsHelperMultiProcess
{
    private static LogReporter sInstance;
    public String KEY_LOGS = "keyLogs";

    /**
     * Registers KEY_LOGS as a string in the base class before any get or put uses it.
     */
    public LogReporter(Context context) {
        super(context);
        setPrefType(KEY_LOGS,TYPE_STRING);
    }

    @Override
    protected String getSharedPreferencesName() {
        return "logReport";
    }

    /**
     * Lazily builds one shared instance from Gtaf's context. It is synchronized so concurrent
     * first calls still create only one instance.
     */
    public static synchronized LogReporter i() {
        if (sInstance == null) {
            sInstance = new LogReporter(Gtaf.getContext());
        }
        return sInstance;
    }

    public void clear(){
        setLog("");
    }

    /**
     * Each call returns a new callback, and each callback routes its lines through addLog.
     */
    public LogHelper.LogCallback getLogCallback(){
        return new LogHelper.LogCallback() {
            @Override
            public void onLog(String log) {
                addLog(log);
            }
        };
    }

    /**
     * Rewrites the whole stored string with the new line appended, so each call costs the full log
     * length. With the "hh" pattern, a call at 14:05:07.123 writes "02:05:07:123 > msg" and a
     * newline.
     */
    public void addLog(String log){
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss:SSS");
        String logDate = sdf.format(new Date());
        put(KEY_LOGS, getLog() + logDate + " > " + log +"\n");
    }

    public void setLog(String log){
        put(KEY_LOGS, log);
    }

    public String getLog() {
        return getString(KEY_LOGS,"");
    }

    /**
     * If the package lookup fails, packageInfo stays null and the header shows "(null)" as the app
     * version.
     */
    public String getLogHeader() {
        PackageManager pm = Gtaf.getContext().getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(Gtaf.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        String model = android.os.Build.MODEL;
        // Adds the manufacturer only when the model lacks it. Manufacturer "X" with model "Y 5"
        // gives "X Y 5", while model "X Y 5" stays unchanged.
        if (!model.startsWith(Build.MANUFACTURER))
            model = Build.MANUFACTURER + " " + model;

        String header = "Android version : " + Build.VERSION.SDK_INT +"\n";
        header += "Device : " + model +"\n";
        header += "App version : "+ ((packageInfo==null)?"(null)":packageInfo.versionCode) +"\n";
        header +="Language : "+ Locale.getDefault().getDisplayLanguage();
        return header;
    }

    public void sendEmail(){
        String subject = "Logs [" + AppHelper.getAppName(Gtaf.getContext()) +"]";
        FileOutputStream fos = null;
        try {
            // The file goes in the external cache directory, and deleteOnExit removes it only when
            // the VM exits normally.
            File logFile = File.createTempFile("logs_", ".txt", mContext.getExternalCacheDir());
            logFile.deleteOnExit();
            fos = new FileOutputStream(logFile);
            fos.write(getLog().getBytes());
            fos.flush();
            fos.close();
            logFile.setReadable(true,false);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".fileProvider", logFile);
                sendEmail("contact@support.example", subject, uri);
            }else {
                sendEmail("contact@support.example", subject,  Uri.fromFile(logFile));
            }
        } catch (Exception e) {
           LogHelper.logx(e);
            sendEmail("contact@support.example", subject, getLog());
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
        // Runs after either path, once the chooser has started, so the log is emptied before
        // anything is actually sent.
        clear();
    }

    public void sendEmail(String recipient, String subject){
        sendEmail(recipient, subject, getLog());
    }

    public void sendEmail(String recipient, String subject, Uri logFileUri){
        sendEmail(recipient, subject, null, logFileUri);
    }

    public void sendEmail(String recipient, String subject, String text){
        sendEmail(recipient, subject, text, null);
    }

    /**
     * Prints everything to stdout, then prepends getLogHeader to the text. When text is null, the
     * body is the header alone and the log arrives only as the attachment.
     */
    public void sendEmail(String recipient, String subject, String text, Uri logFileUri){

                System.out.println("sending log..." );
                if (logFileUri != null)
                    System.out.println(" Uri : "+ logFileUri.toString() );
                System.out.println(recipient) ;
                System.out.println(subject) ;
                if (text != null)
                    System.out.println(text) ;

                String header = getLogHeader();
                if (text != null)
                    text = header + "\n\n----------------\n\n" + text;
                else
                    text = header;



                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                if (logFileUri != null){
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, logFileUri);
                }
                // NEW_TASK is set on both intents so the chooser can start from a non-Activity
                // context.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent chooser = Intent.createChooser(sendIntent, "Send Email")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Gtaf.getContext().startActivity(chooser);

    }

    /**
     * Sends the given string as the body and leaves the stored log unchanged.
     */
    public void sendLog(String log){
        String subject = "Log [" + AppHelper.getAppName(Gtaf.getContext()) +"]";

        sendEmail("contact@support.example", subject, log);
    }

}
