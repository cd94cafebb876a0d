/*
 * Provides the same deploy entry points as DCConfigAPIUtil, mapping actionToPerform to a
 * ConfigRequestHandler request code and wrapping unexpected errors as SyMException 1002. It also
 * fetches the service pack list for a product id from EPMDataProvider so patches can be filtered
 * by service pack.
 */
package com.adventnet.sym.server.mesolutions.config;

import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCPatchAPIUtil {
    private static Logger logger = Logger.getLogger("SDPLogger");
    private static String className = "DCPatchAPIUtil | ";
    
    /**
     * actionToPerform 2 sends request code 2; any other value sends code 1. A missing or
     * non-Integer value fails and is wrapped as SyMException 1002.
     */
    public Properties persistAndDeploy(Properties addCollProps) throws SyMException {
        Properties collProps = null;
        try {
            ConfigRequestHandler crh = new ConfigRequestHandler();
            Integer actionToPerform = (Integer) addCollProps.get("actionToPerform");
            logger.log(Level.INFO, className + "In persistAndDeploy method.., actionToPerform: " + actionToPerform);
            if (actionToPerform.intValue() == 2) {
                collProps = crh.handleRequest(2, addCollProps);
            } else {
                collProps = crh.handleRequest(1, addCollProps);
            }
            return collProps;
        } catch (SyMException exp) {
            logger.log(Level.WARNING, className + " SyMException while adding single configuration to DB...", exp);
            throw exp;
        } catch (Exception exp) {
            logger.log(Level.WARNING, className + " Exception while adding single configuration to DB...", exp);
            throw new SyMException(1002, exp);
        }
    }
    
    /**
     * actionToPerform 2 maps to request code 4 and any other value to code 3, as in
     * DCConfigAPIUtil.modifyAndDeploy.
     */
    public Properties modifyAndDeploy(Properties modifyCollProps) throws SyMException {
        Properties collProps = null;
        try {
            ConfigRequestHandler crh = new ConfigRequestHandler();
            Integer actionToPerform = (Integer) modifyCollProps.get("actionToPerform");
            logger.log(Level.INFO, className + "In modifyAndDeploy method.., actionToPerform: " + actionToPerform);
            if (actionToPerform.intValue() == 2) {
                collProps = crh.handleRequest(4, modifyCollProps);
            } else {
                collProps = crh.handleRequest(3, modifyCollProps);
            }
            return collProps;
        } catch (SyMException exp) {
            logger.log(Level.WARNING, className + "SyMException while adding single configuration to DB...", exp);
            throw exp;
        } catch (Exception exp) {
            logger.log(Level.WARNING, className + "Exception while adding single configuration to DB...", exp);
            throw new SyMException(1002, exp);
        }
    }
    
   
    /**
     * A null or empty productId returns an empty list without a lookup. Otherwise the id is parsed
     * as an int, and a non-numeric value or any provider error is wrapped as SyMException 1001.
     */
    public List getPatchFilterByServicepack(String productId) throws SyMException{
        List serviceList = new ArrayList();
        try{
            if(productId!=null && !productId.equals("")){
                serviceList = EPMDataProvider.getInstance().getServicePackList(Integer.parseInt(productId));
                logger.log(Level.WARNING, className + "Service List details.",serviceList);
            }
        }       
        catch(Exception ex){
           throw new SyMException(1001, ex);
        }
        return serviceList;
    }
     
}
