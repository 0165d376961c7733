/*
 * Tracks one connection session: whether it is anonymous or uses a username and password, plus the
 * active, connected and connecting flags. The onConnect, onConnected, onDisconnected and onClosed
 * calls move it between these states, and reset returns it to an anonymous, inactive start with
 * empty credentials.
 */
package com.privenex.tafad.server;

public class UserSession {
    public static String TAG = "UserSession";

    public enum SessionType {
        ANONYMOUS,
        USERNAME_PASSWORD
    }


    private SessionType mType;
    private boolean mIsConnected;
    private boolean mIsActive;
    private String mPassword;
    private String mUsername;

    // True when a connection request is being processed.
    public boolean mIsConnecting;

    public UserSession(){
        reset();
    }

    public String  getUsername(){
        return mUsername;
    }

    public String  getPassword(){
        return mPassword;
    }

    public boolean isActive(){
        return mIsActive;
    }

    public boolean isAnonymousType(){
        return mType == SessionType.ANONYMOUS;
    }

    public boolean isConnected(){
        return mIsConnected;
    }

    public boolean isUsernamePasswordType(){
        return mType == SessionType.USERNAME_PASSWORD;
    }

    public void onClosed(){
        reset();
    }

    /**
     * Marks the session active but not yet connected; onConnected completes it.
     */
    public void onConnect(){
        mType = SessionType.ANONYMOUS;
        mIsActive = true;
    }

    public void onConnect(String username, String password){
        mType = SessionType.USERNAME_PASSWORD;
        mUsername = username;
        mPassword = password;
        mIsActive = true;
    }

    /**
     * No method in this class sets mIsConnecting to true; here it is only cleared.
     */
    public void onConnected(){
        mIsActive = true;
        mIsConnected = true;
        mIsConnecting = false;
    }

    public void onConnectedFailed(){
        reset();
    }

    /**
     * Keeps type, credentials and the active flag, unlike onClosed and onConnectedFailed, which
     * wipe everything through reset.
     */
    public void onDisconnected() {
        mIsConnected = false;
        mIsConnecting = false;
    }

    public void reset() {
        mType = SessionType.ANONYMOUS;
        mUsername = "";
        mPassword = "";
        mIsActive = false;
        mIsConnected = false;
        mIsConnecting = false;
    }
}
