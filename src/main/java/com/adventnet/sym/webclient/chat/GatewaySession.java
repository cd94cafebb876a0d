/*
 * Holds one chat session's state: its id, creator, creation time, last activity time, last message
 * type and its list of participants. Participants are kept unique by participant id: addMember
 * replaces an entry with the same id, and removeMember and getMember find entries by that id with
 * a linear scan. The manager keeps these objects in its session pool and reads the activity time
 * and message type from its idle check.
 */
package com.adventnet.sym.webclient.chat;

import java.util.ArrayList;

public class GatewaySession {
    public String m_strSessionId;
    public String creatorId;
    public long createdTime = 0;
    private long lastTransctionTime = 0;
    public int lastMessageType = 0;

    /**
     * Kept in insertion order; a re-added participant moves to the end because its old entry is
     * removed and the new one appended.
     */
    private ArrayList<Participant> members = new ArrayList<Participant>();

    public GatewaySession() {
        creatorId = "0";
    }

    public int noofMemmbers() 
    {
        return members.size();
    }

    /**
     * Returns 1 when the participant id was not yet present and 2 when an entry with the same id
     * was replaced; a null member adds nothing and still returns 1.
     */
    public int addMember(Participant member) 
    {
        int returnCode = 1; //default returnCode is new member added to session
        if (member != null) {
            Participant temp;
            for (int i = 0; i < members.size(); i++) {
                temp = members.get(i);
                if (temp.getParticipantID().equals(member.getParticipantID())) {
                    //this is to ensure only one handle per participant.
                    temp.setMemberValue(member.getResponse(),member.getParticipantID(),member.getParticipantType(),member.getUserName());
                    temp.isMarkedForClose = false;
                    
                    members.remove(i);
                    returnCode = 2; // if participant already exists in session and overwrite it
                }
            }
            members.add(member);
        }
        return returnCode;
    }

    public void removeMember(String strId) 
    {
        if (strId != null) {
            Participant temp;
            for (int i = 0; i < members.size(); i++) {
                temp = members.get(i);
                if (temp.getParticipantID().equals(strId)) {
                    members.remove(i);
                }
            }
        }
    }

    /**
     * Returns null when no id matches or when an exception is caught; temp is reset after each
     * miss so a finished loop never returns the last non-matching member.
     */
    public Participant getMember(String strId) 
    {
        Participant temp = null;
        try
        {
        for (int i = 0; i < members.size(); i++) {
            temp = members.get(i);
            if (temp.getParticipantID().equals(strId)) {
                return temp;
            }
            temp = null;
        }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return temp;
    }

    public void SendEcho() 
    {
        try 
        {
            for (int i = 0; i < members.size(); i++) {
                Participant temp = members.get(i);
                ChatMessageProcessor msgProcessor = new ChatMessageProcessor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEmpty() 
    {
        return members.isEmpty();
    }

    public void setLastSessionTransactTime()
    {
        lastTransctionTime = System.currentTimeMillis();
    }

    public long getLastSessionTransactTime()
    {
        return lastTransctionTime;
    }

    /**
     * The live list is returned, so a caller that changes it changes the session.
     */
    public ArrayList <Participant> getMembers()
    {
        return members;
    }

    public void setLastMessageType(int i)
    {
        lastMessageType = i;
    }

    public int getLastMessageType() 
    {
        return lastMessageType;
    }
}
