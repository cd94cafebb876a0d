package com.adventnet.sym.webclient.chat;

import javax.servlet.http.HttpServletResponse;

/**
 *  Class to manage information related to particpants 
 *  Implements setters and getters for member
 */
public class Participant 
{
    private HttpServletResponse m_respMember;
    private String participantID;
    private String m_strUserName;
    private int m_iParticipantType;
    /**
     * Customer id also starts at 0. The setters take Long, so passing null throws
     * NullPointerException when it is unboxed.
     */
    private long m_lResId = 0L, m_lCustId;
    
    /**
     * Mark the connection of Partipant for removal, when there is a need to terminate the participant.
     */
    public boolean isMarkedForClose;
    
    /*
     * Tracking the last transaction time of participant
     */
    private long memberLasTransctionTime = 0L;

    /* 
     * Default constructor does nothing    
     */
    public Participant(){}

    /*
     * Records the last transaction time of participant
     */
    public void setLastMemberTransactTime()
    {
            // isValid measures idle time from this stamp, so it must be refreshed on each
            // participant activity.
            this.memberLasTransctionTime = System.currentTimeMillis();
    }
    /*
     * Acts as Getter method for accessing the last transaction time    
     */
    public long getLastMemberTransactTime()
    {
        return this.memberLasTransctionTime;
    }
    
    /*
     * Acts as Setter method for storing clients respective response object
     */
     public void setResponse(HttpServletResponse resp)
    {
        this.m_respMember = resp;
    }

    /*
     * Acts as a getter method for retriving response object of particular client    
     */
    public HttpServletResponse getResponse()
    {
        return (this.m_respMember);
    }

    /*
     * Acts as a getter method for retriving senderID of particular client    
     */
    public String getParticipantID()
    {
        return(this.participantID);
    }

    /*
     * Acts as a getter method for retriving participant type like webclient or native client   
     */
    
    public int getParticipantType()
    {
        return(this.m_iParticipantType);
    }


    public void setResourceId(Long resId)
    {
        this.m_lResId = resId;
    }

    public Long getResourceId()
    {
        return(this.m_lResId);
    }


    public void setCustomerId(Long custId)
    {
        this.m_lCustId = custId;
    }

    public Long getCustomerId()
    {
        return(this.m_lCustId);
    }

    public String getUserName()
    {
        return(this.m_strUserName);
    }

    public void setUserName(String strUserName)
    {
        this.m_strUserName = strUserName;
    }
    
    /*
     * Stores the parameter to corresponding Particpant fields
     */
    void setMemberValue(HttpServletResponse resp,String senderId, int iParticipantType, String strUserName)
    {
        // Resource and customer ids are not set here; use their own setters.
        this.m_respMember       = resp;
        this.participantID      = senderId;
        this.m_iParticipantType = iParticipantType;
        this.m_strUserName      = strUserName;
    }
    /*
     * Checks whether the participant is in valid state with current session
     */
    boolean isValid()
    {
        // A participant is valid while idle time is at most 360000 ms. For a last transaction at
        // time t, a check at t+360000 returns true and one at t+360001 returns false. If the time
        // was never stamped it stays 0, so the participant is invalid.
        try
        {
            //Time diff will be six minutes
            long thirtysec = MessageConstants.MAX_IDLE_PARTICIPANT_TIMEOUT;            
            //Getting the last transaction time of the Participant
            long lTransactime = this.getLastMemberTransactTime();
            long checkTime = System.currentTimeMillis();
            long diffsec = (checkTime - lTransactime);
            if(diffsec <= thirtysec)
            {
                return true;
            }
            return false;
        }   
        catch (Exception e) 
        {
            e.printStackTrace();
            // An unexpected error counts as valid, so the participant is kept rather than dropped.
            return true;
        }
    }
}
