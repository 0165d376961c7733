/*
 * Runs a caller-supplied Task on a background AsyncTask from inside a retained fragment with no
 * view, can show a modal progress dialog, and reports progress and the result through a Callback.
 * The caller sets the task, callback, title and progress-UI option, then calls start, which adds
 * the fragment. onCreate then shows the dialog and launches the Worker with the stored params.
 * When the task completes, onTaskFinished calls stop, which removes the fragment, dismisses the
 * dialog and cancels the worker, before handing the result to the callback.
 */
package com.privenex.taflib.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;

public class WorkerFragment extends Fragment {
    public static String TAG = "WorkerFragment";

    /**
     * Appended to the worker's tag to name its dialog; for example, tag "upload" gives
     * "uploadprogressDialog".
     */
    private static String TAG_PROGRESS_DIALOG =  "progressDialog";


    /**
     * Shows an indeterminate spinner next to the worker's title. setFragment must be called before
     * the view is created, because onCreateView reads mFragment.mTitle.
     */
    public static class MyProgressDialog extends DialogFragment {

        Context mContext;

        WorkerFragment mFragment;
        ProgressBar mProgressView;
        TextView mLabelView;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mContext = getActivity().getApplicationContext();

            // Retained so the dialog survives activity recreation along with its worker.
            setRetainInstance(true);

        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            int padding = DisplayHelper.dpToPx(mContext, 7 );

            int margin = DisplayHelper.dpToPx(mContext, 10 );


            // requestFeature must come before the dialog's content is set, so it is called at the
            // start of onCreateView.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layout.setGravity(Gravity.CENTER);
            layout.setPadding(padding,padding,padding,padding);

            mProgressView = new ProgressBar(mContext);
            mProgressView.setIndeterminate(true);

            mLabelView = new TextView(mContext);
            mLabelView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
            mLabelView.setText(mFragment.mTitle);


            layout.addView(mProgressView, lparams);
            lparams.setMargins(margin,0,0,0);
            layout.addView(mLabelView, lparams);

            getDialog().setCanceledOnTouchOutside(false);

            return layout;

        }

        @Override
        public void onDestroyView() {
            // Clearing the dismiss message stops the dialog's teardown with the view, for example
            // on rotation, from reaching onDismiss, which would otherwise remove the retained
            // dialog fragment.
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();

        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        void setFragment(WorkerFragment fragment){
            mFragment = fragment;
        }
    };

    public interface Callback{
        void onProgress(int progress);
        void onTaskFinished(Bundle result);
    }
    public interface Task{
        /**
         * Runs on the background thread. It may call worker.updateProgress, and the Bundle it
         * returns is passed to Callback.onTaskFinished.
         */
        Bundle run(Worker worker, Bundle params);
    }

    public static class Worker extends AsyncTask<Bundle, Integer, Bundle> {

        WorkerFragment mFragment;

        @Override
        protected Bundle doInBackground(Bundle... params) {
            Bundle result =  null;
            try{
                if(mFragment == null)
                    return result;

                // params[0] is the Bundle that was passed to start, and it may be null.
                result = mFragment.mTask.run(this, params[0]);

            }catch (Exception e){
                LogHelper.logx(e);

            }
            return result;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            if(mFragment == null)
                return;

            // Runs on the UI thread after the task ends. AsyncTask calls onCancelled instead of
            // this when the worker was cancelled.
            mFragment.onTaskFinished(result);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(mFragment == null)
                return;

            // Only the first value is forwarded, so updateProgress must be given at least one
            // argument.
            mFragment.onProgress(values[0]);

        }

        void setFragment(WorkerFragment fragment){
            mFragment = fragment;
        }


        /**
         * publishProgress is protected, so this wrapper lets the Task report progress; the values
         * reach onProgressUpdate on the UI thread.
         */
        public void updateProgress(Integer... values) {
            super.publishProgress(values);
        }

    };

    private Context mContext;

    private Callback mCallback;
    private Task mTask;
    private String mTitle;


    private FragmentManager mFragmentManager;

    private Worker mWorker;
    private MyProgressDialog mProgressDialog;

    private String mTag;
    private Bundle mParams;



    /**
     * Set by start after the add transaction is committed and cleared by stop; it keeps the same
     * instance from being started twice.
     */
    private boolean mIsRunning =  false;

    private boolean mEnableProgressUi =  true;

    public boolean isProgressDialogShowing(){
        return mFragmentManager.findFragmentByTag(mTag+TAG_PROGRESS_DIALOG) != null;
    }

    public WorkerFragment(){
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogHelper.log(TAG + " onAttach");
        // Stored here because onCreate and stop use it, and onDetach clears it.
        mFragmentManager = getFragmentManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        // Retaining keeps this instance and its running Worker across activity recreation, so
        // onCreate runs only once per start.
        setRetainInstance(true);

        mProgressDialog = new MyProgressDialog();
        mProgressDialog.setFragment(this);
        // The dialog tag is built from mTag, so each worker needs a distinct tag for
        // isProgressDialogShowing to find its own dialog.
        if(mEnableProgressUi)
            mProgressDialog.show(mFragmentManager, mTag+TAG_PROGRESS_DIALOG);

        mWorker = new Worker();
        mWorker.setFragment(this);
        // onCreate runs only after the add commits, so mTask, mTitle and mParams must be set
        // before start.
        mWorker.execute(mParams);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG + " onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogHelper.log(TAG + " onDetach");
        mFragmentManager = null;
    }

    public void onProgress(int progress){
        if(mCallback != null){
            mCallback.onProgress(progress);
        }
    }

    public void onTaskFinished(Bundle result){
        // stop runs first, so the dialog is gone and the fragment removed before the callback sees
        // the result.
        stop();

        if(mCallback != null)
            mCallback.onTaskFinished(result);
    }

    public void setCallback(Callback callback){
        mCallback = callback;
    }
    public void setTask(Task task){
        mTask = task;
    }
    public void setTitle(String title){
        mTitle = title;
    }


    public void enableProgressUi(boolean enabled){
        mEnableProgressUi = enabled;
    }

    public synchronized boolean isRunning(){
        return mIsRunning;
    }
    /**
     * Returns false after logging if this instance is already running; a second start before the
     * first task finishes adds nothing.
     */
    public synchronized boolean start(FragmentManager fragmentManager, String tag, Bundle params) {
        LogHelper.log(TAG + " start");

        boolean result = true;
        try {
            if(isRunning())
                throw new Exception("Worker is already running");

            mTag = tag;
            mParams = params;

            // A worker still registered under the same tag is stopped first, so two tasks never
            // share a tag and dialog.
            WorkerFragment oldInstance = (WorkerFragment)fragmentManager.findFragmentByTag(tag);
            if(oldInstance != null){
                LogHelper.log("old instance found");
                oldInstance.stop();
            }

            // commit is asynchronous, so onAttach, onCreate and the task itself start later on the
            // UI thread.
            fragmentManager.beginTransaction().add(this, tag).commit();
            mIsRunning = true;

        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        }
        return result;
    }

    /**
     * Always returns true. Any exception, such as a null mFragmentManager after onDetach, is
     * logged and skips the remaining steps.
     */
    public synchronized boolean stop(){
        LogHelper.log(TAG + " stop");
        try {
            // commitAllowingStateLoss lets stop run after the activity has saved its state, for
            // example when the task ends while the app is in the background.
            mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();


            if (mEnableProgressUi && isProgressDialogShowing() ) {
                mProgressDialog.dismissAllowingStateLoss();
            }

            if(mWorker != null) {
                // cancel(true) interrupts the task's thread and prevents onPostExecute. When stop
                // is called from onTaskFinished, the task has already ended.
                mWorker.cancel(true);
            }
            mWorker = null;
            mIsRunning = false;
        }catch (Exception e){
            LogHelper.logx(e);
        }

        return true;
    }

}
