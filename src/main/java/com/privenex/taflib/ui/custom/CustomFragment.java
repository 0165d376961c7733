/*
 * Base fragment that adds optional lifecycle logging, readiness checks and visibility callbacks.
 * Each lifecycle override calls super and then logs the callback with getClassTag when a subclass
 * makes allowTracingCycles return true. mIsUiReady is true between onStart and onStop, mIsVisible
 * follows setUserVisibleHint, and activity results are forwarded to child fragments. Teardown
 * unbinds the view's drawables and asks for garbage collection, and setActivity swaps the
 * fragment's host through reflection.
 */
package com.privenex.taflib.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentHostCallback;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.interfaces.ICustomActivity;

import java.lang.reflect.Field;
import java.util.List;

public abstract  class CustomFragment extends Fragment {
    public static String TAG = "CustomFragment";
    String mCustomTag;
    /**
     * Set by setUserVisibleHint and read through myIsVisible.
     */
    private volatile boolean mIsVisible = false;
    private volatile boolean mIsUiReady;
    private volatile boolean mIsPaused = true;

    abstract public String getClassTag();

    /**
     * Subclasses return true to log every lifecycle callback below.
     */
    protected boolean allowTracingCycles(){
        return false;
    }

    /**
     * Needs a live, non-finishing activity and an added fragment; isActivityReady drops the added
     * check.
     */
    public boolean isReady(){
        return (getActivity() != null && !getActivity().isFinishing() && isAdded()) ;
    }

    public boolean isActivityReady(){
        return (getActivity() != null && !getActivity().isFinishing());
    }

    public boolean isUiReady(){
        return mIsUiReady;
    }

    /**
     * The host activity must implement ICustomActivity or the cast throws. Returns false when
     * detached, and otherwise true only while the activity's state is not yet saved, when fragment
     * transactions can still commit without state loss.
     */
    public boolean isTransactReady(){
        ICustomActivity mainActivity = (ICustomActivity)getActivity();

        if(mainActivity != null)
            return !mainActivity.isStateSaved();

        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every fragment creation and needs the activity attached at this point.
        Gtaf.init(getActivity().getApplicationContext());
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onCreate");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onActivityCreated");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onActivityResult");
        // Each non-null child fragment receives the same request code, result code and data.
        List<Fragment> fragments = getChildFragmentManager()
                .getFragments();

        if(fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onStart");

        mIsUiReady = true;

    }



    /**
     * Hook that only logs here; it is not called by this class.
     */
    public void onChildViewReady(){
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onChildViewReady");

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onCreateOptionsMenu");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onPrepareOptionsMenu");
    }

    @Override
    public void onResume() {
        super.onResume();

        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onPause");
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop so anything checking isUiReady during the stop already sees
        // false.
        mIsUiReady = false;
        super.onStop();
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onSaveInstanceState");
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onViewStateRestored");
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView while getView still returns the fragment's view.
        ViewHelper.unbindDrawables(getView());
        super.onDestroyView();
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onDestroy");

        // Only a request; the runtime decides whether to collect.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onDetach");
    }

    public void onFragmentVisible(){
        if(allowTracingCycles())
            LogHelper.log("Frag " + getClassTag() + " : onFragmentVisible");
    }

    public void onFragmentInvisible(){
        if(allowTracingCycles())
        LogHelper.log("Frag " + getClassTag() + " : onFragmentInvisible");
    }

    public void onRegisterInPagerAdapter() {
        if(allowTracingCycles())
        LogHelper.log("Frag " + getClassTag() + " : onRegisterInPagerAdapter");
    }

    public boolean myIsVisible() {
        return mIsVisible;
    }

    /**
     * true always calls onFragmentVisible, even when already visible, while false calls
     * onFragmentInvisible only on a change from visible. For example the calls true, true, false,
     * false give two visible callbacks and one invisible callback.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (visible) {
            mIsVisible = true;
            onFragmentVisible();
        } else {
            if(mIsVisible) {
                onFragmentInvisible();
                mIsVisible = false;
            }

        }
    }


    protected void setCustomTag(String tag) {
        mCustomTag = tag;
    }

    protected String getCustomTag() {
        return mCustomTag;
    }


    /**
     * Writes Fragment's private mHost field by reflection with a host callback that posts on the
     * main looper and returns the given activity from onGetHost. If the field is absent or can't
     * be written, the error is rethrown as a RuntimeException.
     */
    public void setActivity(final AppCompatActivity activity){
        try {
            Field field = Fragment.class.getDeclaredField("mHost");
            field.setAccessible(true); // This suppresses Java language access checks.
            field.set(this, new FragmentHostCallback<AppCompatActivity>(activity, new Handler(Looper.getMainLooper()), 0) {
                @Override
                public AppCompatActivity onGetHost() {
                    return activity;
                }
            });
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
