/*
 * Carries one entry of a result list in one of three forms: a separator from the no-argument
 * constructor, a raw message from the one-string constructor, or a message with a boolean state
 * and extra info from the three-argument constructor. The raw and separator flags are fixed at
 * construction, and the setters change only the message, extra info and state.
 */
package com.privenex.taflib.entities;

public class ResultMessage {
    private String mMessage;
    private String mMoreInfo;
    private boolean mState;
    private boolean mIsRaw;
    private boolean mIsSeparator = false;


    public ResultMessage() {
        // For a separator, the message and more-info stay null, and raw and state stay false.
        mIsSeparator = true;
    }

    public ResultMessage(String message) {
        mMessage = message;
        // A raw message leaves the state false and more-info null.
        mIsRaw = true;
    }

    public ResultMessage(boolean state, String message, String moreInfo) {
        super();
        mState = state;
        mMessage = message;
        mMoreInfo = moreInfo;
        mIsRaw = false;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMoreInfo() {
        return mMoreInfo;
    }

    public boolean getState() {
        return mState;
    }

    public boolean isRaw(){
        return mIsRaw;
    }

    public boolean isSeparator(){
        return mIsSeparator;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setMoreInfo(String moreInfo) {
        this.mMoreInfo = moreInfo;
    }

    public void setState(boolean state) {
        this.mState = state;
    }
}
