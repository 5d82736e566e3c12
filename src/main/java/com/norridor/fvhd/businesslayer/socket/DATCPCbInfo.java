/*
 * Holds one callback registration: the listener to notify, the id of the owning activity, and the
 * sequence number and command id used to identify the message. The last two are set after
 * construction.
 */
package com.norridor.fvhd.businesslayer.socket;

/**
 * Class to represent callback information for a socket message.
 */
public class DATCPCbInfo {

    private DATCPFvhdBinder.SocketDataListenerCallBack callBack;//Listener for the activity
    private int msgSeq; //msg sequennce to identify the message
    private int commandId; //command of the message
    private String activityId;


    /**
     * msgSeq and commandId stay 0 until their setters are called, and 0 is also
     * MSG_REQUEST_SEQ_ID_START.
     */
    public DATCPCbInfo(DATCPFvhdBinder.SocketDataListenerCallBack callBack, String activityId) {
        this.callBack = callBack;
        this.activityId = activityId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public DATCPFvhdBinder.SocketDataListenerCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(DATCPFvhdBinder.SocketDataListenerCallBack callBack) {
        this.callBack = callBack;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(int msgSequence) {
        this.msgSeq = msgSequence;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }
}
