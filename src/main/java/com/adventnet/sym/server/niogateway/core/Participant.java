package com.adventnet.sym.server.niogateway.core;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

/**
 * <p> This is to maintain the Member's Context.
 * <p> Records the time of the last transaction performed with the member.
 *
 */
public class Participant {

    private static Logger logger = Logger.getLogger("NioGatewayLogger");
    private HttpServletResponse m_respMember;
    private String participantID;
    private String m_strUserName;
    private int m_iParticipantType;
    private long m_lResId;
    private long m_lCustId;
    /**
     * A new participant starts closed, so writeMessage queues its messages for retry until this
     * flag is cleared.
     */
    public boolean isMarkedForClose = true;
    /**
     * 0 means no successful write has happened yet.
     */
    private long memberLasTransctionTime = 0L;
    /**
     * -1 means the member has not left. isValid relies on this sentinel.
     */
    private long memberLeftTime = -1L;
    private boolean isAvailable = false;
    boolean activateStatus = false;

    public Participant() {
        m_lResId = 0l;
    }

    public void setActivateStatus(boolean status) {
        activateStatus = status;
    }

    public boolean getActivateStatus() {
        return activateStatus;
    }

    public void setParticipantType(int iParticipantType) {
        m_iParticipantType = iParticipantType;
    }

    /**
     * Updates Last Transaction Time for Member
     */
    public void setLastMemberTransactTime() {
        memberLasTransctionTime = System.currentTimeMillis();
    }

    /**
     * Get Last Transaction Time for Member
     */
    public long getLastMemberTransactTime() {
        return memberLasTransctionTime;
    }

    public void setResponse(HttpServletResponse resp) {
        m_respMember = resp;
    }

    public HttpServletResponse getResponse() {
        return m_respMember;
    }

    // Getter & Setter functions
    public String getParticipantID() {
        return participantID;
    }

    public void setParticipantID(String participantID) {
        this.participantID = participantID;
    }

    public int getParticipantType() {
        return m_iParticipantType;
    }

    /**
     * The Long is unboxed into a primitive, so passing null throws NullPointerException.
     */
    public void setResourceId(Long lResId) {
        m_lResId = lResId;
    }

    public Long getResourceId() {
        return m_lResId;
    }

    /**
     * Passing null throws NullPointerException here as well, for the same unboxing reason.
     */
    public void setCustomerId(Long lCustId) {
        m_lCustId = lCustId;
    }

    public Long getCustomerId() {
        return m_lCustId;
    }

    public String getUserName() {
        return m_strUserName;
    }

    public void setUserName(String strUserName) {
        m_strUserName = strUserName;
    }

    /**
     * Replaces the response, ID, type and name in one call. It leaves isMarkedForClose and the
     * timestamps unchanged.
     */
    void setMemberValue(HttpServletResponse resp, String senderId, int iParticipantType, String strUserName) {
        this.m_respMember = resp;
        this.participantID = senderId;
        this.m_iParticipantType = iParticipantType;
        this.m_strUserName = strUserName;
    }

    /**
     * This to check the time when the Member has left.
     *
     */
    public boolean isValid() {
        try {
            long currentTime = System.currentTimeMillis();
            long difftime = currentTime - memberLeftTime;
            // For example, a member who left at t stays valid until t + 30000 ms. A left time
            // later than now gives a negative difference and also counts as valid.
            if ((memberLeftTime == -1L) || ((difftime <= 30000L)) ) // valid if the Member has not left, or left within the last 30 seconds
            {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * This is to set the time when the Member has left.
     *
     */
    public void setMemberLeftTime() {
        memberLeftTime = System.currentTimeMillis();
    }

    /**
     * This is to get the time when the Member has left.
     *
     */
    public long getMemberLeftTime() {
        return memberLeftTime;
    }

    /**
     * This is to set the default values of the time when the Member has left.
     *
     */
    public void setDefaultMemberLeftTime() {
        // Restores the "not left" sentinel, so isValid returns true again.
        memberLeftTime = -1L;
    }

    
    public void setMemberAvailableStatus(boolean b){
        this.isAvailable = b;
    }
    
    public boolean getMemberAvailableStatus(){
        return this.isAvailable;
    }
    public void setHttpResponse(HttpServletResponse resp){
	// Has the same effect as setResponse.
	this.m_respMember = resp;
    }
}
