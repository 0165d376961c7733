package com.privenex.uitasks;

public class TResult {
    public static int STATUS_ERROR = 1;
    public static int STATUS_SUCCESS = 0;
    public static int STATUS_SKIP_STAGE = 2;
    public static int STATUS_SKIP_TASK = 3;
    public static int STATUS_PREV_STAGE = 4;
    public static int STATUS_KEEP_STAGE = 5;
    public static int STATUS_SKIP_ACTIONS = 6;
    public static int STATUS_REPEAT_STAGE = 7;

    private int mStatus;

    public TResult(boolean res){
        mStatus = res? STATUS_SUCCESS : STATUS_ERROR;
    }

    public TResult(int status){
        mStatus = status;
    }


    static public TResult success(){
        return new TResult(true);
    }

    static public TResult error(){
        return new TResult(false);
    }

    static public TResult keepStage(){
        return new TResult(STATUS_KEEP_STAGE);
    }



    static public TResult prevStage(){
        return new TResult(STATUS_PREV_STAGE);
    }


    static public TResult skipTask(){
        return new TResult(STATUS_SKIP_TASK);
    }

    static public TResult skipStage(){
        return new TResult(STATUS_SKIP_STAGE);
    }

    static public TResult skipActions(){
        return new TResult(STATUS_SKIP_ACTIONS);
    }


    static public TResult repeatStage(){
        return new TResult(STATUS_REPEAT_STAGE);
    }




    public boolean getKeepStage(){
        return (mStatus == STATUS_KEEP_STAGE );
    }

    public boolean getRepeatStage(){
        return (mStatus == STATUS_REPEAT_STAGE );
    }

    public boolean getPrevStage(){
        return (mStatus == STATUS_PREV_STAGE );
    }


    public boolean getSkip(){
        return (mStatus == STATUS_SKIP_TASK || mStatus == STATUS_SKIP_STAGE
                || mStatus == STATUS_SKIP_ACTIONS);
    }

    public boolean getSkipTask(){
        return (mStatus == STATUS_SKIP_TASK );
    }

    public boolean getSkipStage(){
        return (mStatus == STATUS_SKIP_STAGE );
    }

    public boolean getSkipActions(){
        return (mStatus == STATUS_SKIP_ACTIONS );
    }



    public boolean getSuccess(){
        return (mStatus == STATUS_SUCCESS || mStatus == STATUS_SKIP_TASK || mStatus == STATUS_SKIP_STAGE
                || mStatus == STATUS_SKIP_ACTIONS);
    }

    public int getStatus() {
        return mStatus;
    }


}
