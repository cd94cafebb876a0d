/*
 * Keeps patch data in step with user account events. On non-MSP setups, adding a user may start an
 * asynchronous summary build for that technician. Role, scope or managed-computer changes queue
 * the affected technicians through addToSummaryReqTechs. Deleting a user or an admin runs every
 * one of the user's email addresses through PatchConfigUtil, passing along the alternate email.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.authentication.AbstractUserListener;
import com.me.devicemanagement.framework.server.authentication.ScopeEvent;
import com.me.devicemanagement.framework.server.authentication.UserEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class PatchUserListenerImpl extends AbstractUserListener{
    
    private static Logger logger = Logger.getLogger(PatchUserListenerImpl.class.getName());
    public void userAdded(UserEvent userEvent) {
        Long loginID = userEvent.loginID;
        Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        if(!isMsp){
        PatchUtil patchutil = PatchUtil.getInstance();
        // The async task receives the login ID under the key TECH_ID.
        if(patchutil.isPatchSummaryGenerationRequired(loginID)){
            Properties props = new Properties();
            props.put("TECH_ID", loginID);
            patchutil.executeAsAsynTask(props);
        }
        }
    }
    public void userDeleted(UserEvent userEvent) {
        deleteAllEmailIdsofuser(userEvent);
    }

    public void adminUserDeleted(UserEvent userEvent) { 
        deleteAllEmailIdsofuser(userEvent);
    }

    public void userModified(UserEvent userEvent){
        Long loginID = userEvent.loginID;
        Boolean isRoleChanged = userEvent.isUserRoleChanged;
        Boolean isScopeChanged = userEvent.isUserScopeChanged;
        // Edits that change neither role nor scope queue nothing.
        if (isScopeChanged || isRoleChanged){
            Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            if(!isMsp){
            ArrayList techList = new ArrayList();
            techList.add(loginID);
            PatchUtil.getInstance().addToSummaryReqTechs(techList);
        }
        }
    }
    
     
    public void userManagedComputerChanged(ScopeEvent scopeEvent){
        ArrayList techIds = scopeEvent.loginIds;
        Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        if(!isMsp){
            PatchUtil.getInstance().addToSummaryReqTechs(techIds);
        }
    }
    public void deleteAllEmailIdsofuser(UserEvent userEvent){
        
        PatchConfigUtil patchConfig =new PatchConfigUtil();
         Long loginID = userEvent.loginID;
         
         String emailID;
         
         emailID=(String) userEvent.userContactInfo.get("EMAILID");
         List additionalEmailList=(ArrayList)userEvent.userContactInfo.get("additionalEmailIDsList");
         String alternameEmail = (String) userEvent.userContactInfo.get("alternateEmail");
         // The primary address joins the additional-address list so one loop handles all of them;
         // a missing list starts empty.
         if(additionalEmailList == null){
             additionalEmailList = new ArrayList();
         }
         if(emailID != null){
             additionalEmailList.add(emailID);
         }         
         ArrayList alternateEmailIds=new ArrayList();
         // A missing alternate becomes an empty string, so the list passed on always holds exactly
         // one element.
         if(alternameEmail ==null){
             alternameEmail ="";
         }
         
         alternateEmailIds.add(alternameEmail);
         for(int i=0;i<additionalEmailList.size();i++) {
         emailID=additionalEmailList.get(i).toString();
         // Blank entries are skipped. Each remaining address is updated in ALERTSETTINGSFORAPD,
         // ALERTSETTINGS and EMAILADDR, keyed by the given ID columns, and in the task details.
         if(emailID !=null && !emailID.equalsIgnoreCase("")) {
             patchConfig.updateEmailIdfromPatch(emailID,"ALERTSETTINGSFORAPD","TASK_ID",alternateEmailIds);
             patchConfig.updateEmailIdfromPatch(emailID,"ALERTSETTINGS","ALERT_SETTINGS_ID",alternateEmailIds);
             patchConfig.updateEmailIdfromPatch(emailID,"EMAILADDR","EMAIL_ADDR_ID",alternateEmailIds);
             patchConfig.updateEmailInTaskDeatils(emailID,alternateEmailIds);
    }
  }
   }
}
