/*
 * Runs background remote-office jobs chosen by operationType. Code 7000 moves a list of computers
 * to another remote office and then clears their pending move tasks from memory, and 6402 imports
 * IP scopes from a CSV reader. Every other value imports remote offices from a CSV reader.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeConf;
import com.adventnet.sym.webclient.admin.som.MoveComputerBean;
import com.csvreader.CsvReader;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsynROImportFromCSVTask implements SchedulerExecutionInterface {
	private static Logger logger = Logger.getLogger(AsynROImportFromCSVTask.class.getName());
	@Override
	public void executeTask(Properties taskProps) {
        logger.log(Level.INFO, "**********************Executing AsynROImportFromCSVTask **************************");
        int operationType = 0;
 try{        
        // Unboxing fails on a missing operationType, which lands in the catch block like any other
        // error.
        operationType = (Integer) taskProps.get("operationType");//No I18N
        if(operationType ==7000){
           Long userID = (Long) taskProps.get("userID");//No I18N
           List resList = (List) taskProps.get("resList");//No I18N
           Long targetRemOffID = (Long) taskProps.get("targetRemOffID");//No I18N
           MoveComputerBean.MovetoOtherRemoteOffice(resList, targetRemOffID, userID);
           // Clearing runs only after the move call returns normally; if the move throws, the
           // pending entries are not cleared.
           MoveComputerBean.clearAgentMoveTaskFromMemory(resList);
        }
        else if(operationType == 6402){
            Long ipCSVUserID = (Long) taskProps.get("ipCSVUserID");//No I18N
            CsvReader ipCsvReader = (CsvReader) taskProps.get("ipCsvReader");//No I18N
            String ipCsvUserName = (String) taskProps.get("ipCsvUserName");//No I18N
            Long ipCsvCustomerId = (Long) taskProps.get("customerId");//No I18N
            BranchOfficeUtil branchConf = new BranchOfficeUtil();
            branchConf.importIPScopeFromCSV(ipCSVUserID, ipCsvReader, ipCsvUserName, ipCsvCustomerId);
        }
       else{
            Long roCSV_userID = (Long) taskProps.get("roCSV_userID");//No I18N
            CsvReader roCSV_reader = (CsvReader) taskProps.get("roCSV_reader");//No I18N
            String roCSV_userName = (String) taskProps.get("roCSV_userName");//No I18N
            Long roCSV_customerId = (Long) taskProps.get("customerId");//No I18N
            BranchOfficeConf branchConf = new BranchOfficeConf();
            branchConf.importRemoteOfficesFromCSV(roCSV_userID, roCSV_reader, roCSV_userName, roCSV_customerId);            
        }
	    logger.log( Level.FINEST, "Finished task execution for operationType: "+operationType+"customerId: "+taskProps.get("customerId"));
       }catch(Exception e) {e.printStackTrace();}
        logger.log(Level.INFO, "**********************Finished Executing AsynROImportFromCSVTask **************************");
    }

}
