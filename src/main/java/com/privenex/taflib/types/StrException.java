/*
 * Exception that can carry a separate message for the user and a boolean return flag for the
 * caller. Every constructor calls init last, as a no-op hook for subclasses.
 */
package com.privenex.taflib.types;

public class StrException extends Exception {
    protected  boolean mRet = false;
    protected  String mUserMsg = null;

    public StrException() {
        super();
        init();
    }

    public StrException(String sMsg) {

        super(sMsg);
        init();
    }

    public StrException(String sMsg, String userMsg) {

        super(sMsg);
        mUserMsg = userMsg;
        init();
    }

    public StrException(String sMsg, boolean ret) {
        super(sMsg);
        mRet = ret;
        init();
    }

    protected void init() {
    }

    /**
     * Among the constructors, only the two-string one sets a user message.
     */
    public boolean isUserMsg() {
        return (mUserMsg != null);
    }

    public boolean ret() {
        return mRet;
    }

    protected void setRet(boolean value) {
        mRet = value;
    }

    public String userMsg() {
        return mUserMsg;
    }
}
