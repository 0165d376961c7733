/*
 * Rating prompt that decides from stored counters whether to ask the user to rate the app, then
 * shows a non-cancelable dialog with five stars plus OK and Cancel buttons. canBeShown is the
 * gate. onCreateDialog records each prompt by raising the count and stamping the time, and
 * onDismiss stamps the time again. Four or five stars or OK open the store page, and one to three
 * stars open an email. Each of these marks the app as rated, after which canBeShown stays false.
 * All state lives in the private "rateDialog" preferences file.
 */
package com.privenex.taflib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.R;
import com.privenex.taflib.helpers.FeedbackHelper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.PackageHelper;

public class RateDialog extends PersistingDialogFragment {

    /**
     * Thresholds for canBeShown: a first prompt needs more than 10 whole days since install, a
     * later one more than 30 days since the previous prompt, and none follows the third.
     */
    private final static int DAYS_UNTIL_PROMPT = 10;
    private final static int DAYS_BETWEEN_PROMPTS = 30;
    private final static int MAX_PROMPTS = 3;

    private static final String PREF_RATED = "prefRated";
    private static final String PREF_PROMPT_COUNT = "prefPromptCount";
    private static final String PREF_LAST_PROMPT_TIME = "prefPromptTime";

    private static String VENDOR_EMAIL = "contact@vendor.example";
    private static String VENDOR_NAME = "Sample+Vendor";

    SharedPreferences mPrefs;

    private int mTheme;
    String mTitle="";


    public RateDialog(){
        mTitle = PackageHelper.getAppLabel(Gtaf.getContext());
        mPrefs = Gtaf.getContext().getSharedPreferences("rateDialog", Context.MODE_PRIVATE);
    }

    public void setTheme(int theme){
        mTheme = theme;
    }
    public void setTitle(String title){
        mTitle = title;
    }

    private long getLastPromptTime() {
        // With no prompt stored yet, the app's first install time serves as the last prompt, so
        // the first-prompt delay counts from install.
        long timestamp = PackageHelper.getAppFirstInstallTime(Gtaf.getContext(), Gtaf.getContext().getPackageName() );
        return mPrefs.getLong(PREF_LAST_PROMPT_TIME, timestamp);
    }
    private long getPromptCount() {
        return mPrefs.getLong(PREF_PROMPT_COUNT, 0);
    }
    private boolean getRated() {
        return mPrefs.getBoolean(PREF_RATED, false);
    }
    private void setLastPromptTime(long timeStamp) {
        mPrefs.edit().putLong(PREF_LAST_PROMPT_TIME, timeStamp).commit();
    }
    private void setPromptCount(long count) {
        mPrefs.edit().putLong(PREF_PROMPT_COUNT, count).commit();
    }
    private void setRated(boolean rated) {
        mPrefs.edit().putBoolean(PREF_RATED, rated).commit();
    }

    /**
     * Returns false once rated or after MAX_PROMPTS prompts, otherwise only when enough whole days
     * have passed since install or the last prompt.
     */
    public boolean canBeShown(){
        if (getRated() || getPromptCount() >= MAX_PROMPTS) {
            return false;
        }

        // Integer division floors elapsed time to whole days: 10.9 days gives 10, which is still
        // <= DAYS_UNTIL_PROMPT and blocks a first prompt, while 11 days lets it through; after one
        // prompt, 31 days are needed.
        long diffInDays = (System.currentTimeMillis() - getLastPromptTime()) / (1000*60*60*24);
        if(getPromptCount() == 0 && diffInDays <= DAYS_UNTIL_PROMPT)
            return false;
        if (getPromptCount() > 0	&& diffInDays <= DAYS_BETWEEN_PROMPTS) {
            return false;
        }

        return true;
    }

    void logPrompt(){

        setLastPromptTime(System.currentTimeMillis());
        setPromptCount(getPromptCount() + 1);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        final Context ctx = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme);
        builder.setIcon(PackageHelper.getAppIcon(ctx, ctx.getPackageName()));

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate, null);

        TextView message = (TextView)view.findViewById(R.id.message);
        final View star1  = view.findViewById(R.id.star1);
        final View star2  = view.findViewById(R.id.star2);
        final View star3  = view.findViewById(R.id.star3);
        final View star4  = view.findViewById(R.id.star4);
        final View star5  = view.findViewById(R.id.star5);

        String msg = ctx.getResources().getString(R.string.msg_rateApp);

        // If the text has no sentence break yet, every period becomes a period plus newline;
        // replaceAll then drops spaces left after newlines, so "Like it. Rate it." becomes "Like
        // it.\nRate it.\n".
        if( !msg.contains(".\n")){
            msg = msg.replace(".", ".\n");
        }
        message.setText(msg.replaceAll("\n\\s+", "\n"));


        builder.setView(view);
        builder.setTitle(mTitle);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MarketHelper.showProductPage(ctx);
                setRated(true);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // nothing to do
            }
        });

        // One listener serves all five stars: comparing the clicked view to star4 and star5 sends
        // high ratings to the store page and low ones to email feedback, and both paths mark rated
        // and close the dialog.
        View.OnClickListener starsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == star5 || view == star4){
                    MarketHelper.showProductPage(ctx);
                }else{
                    FeedbackHelper.showSendEmailView(ctx
                            , VENDOR_EMAIL
                            , PackageHelper.getAppLabel(ctx));
                }

                setRated(true);
                RateDialog.this.dismiss();
            }
        };
        star1.setOnClickListener(starsListener);
        star2.setOnClickListener(starsListener);
        star3.setOnClickListener(starsListener);
        star4.setOnClickListener(starsListener);
        star5.setOnClickListener(starsListener);


        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {}
        });


        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) { }
        });

        // Back presses and outside touches cannot close the dialog, so it leaves only through OK,
        // Cancel or a star.
        builder.setCancelable(false);

        AppCompatDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Counting happens when the dialog is created, not on a button press, so each created
        // dialog uses up one of MAX_PROMPTS whatever the user chooses.
        logPrompt();

        return dialog;
    }



    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        // Stamping again on dismiss restarts the 30-day wait from when the dialog was closed
        // rather than when it opened.
        setLastPromptTime(System.currentTimeMillis());
    }
}
