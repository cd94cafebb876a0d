/*
 * Writes one padded, column-aligned line per MST creation attempt to a dedicated access log. The
 * single shared instance holds the source label, so setSource must be called before
 * logMSTAccessStatus, which reads it for the SOURCE_CALL column. All callers share that one value.
 * Each log call first passes the file name and two header lines to
 * SyMUtil.dataPopulationFileHandling, then writes through the logger named MSTAccessLogger.
 */
package com.adventnet.sym.server.msi;

import com.adventnet.sym.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MSTLogHandler {

    private static MSTLogHandler mstLogHandler = null;
    /**
     * Text for the SOURCE_CALL column; it must be non-null when logging because its length is
     * read.
     */
    private String source;

    public String getSource() { return source; }
    public void setSource(String source) {this.source = source; }

    private MSTLogHandler() {}

    public static MSTLogHandler getInstance() {
        if (mstLogHandler == null) {
            mstLogHandler = new MSTLogHandler();
        }
        return mstLogHandler;
    }

    /**
     * Header and underline lines handed to the file setup together with the log file name.
     */
    private static final String LOGGER_LINE1 = "  BRANCH_OFFICE_ID         BRANCH_OFFICE_NAME                       SOURCE_CALL                               DATE                               AGENT_TYPE                          NEW/REGENERATION                  MST_CREATION_STATUS ";
    private static final String LOGGER_LINE2 = "--------------------       ------------------             ------------------------------             ------------------------             -------------------------             -------------------------             --------------------";


    public Logger getMSTAccessLogger(){
        SyMUtil.dataPopulationFileHandling("mstaccesslog" + 0+".txt", LOGGER_LINE1, LOGGER_LINE2, "MSTAccessLogger");
        Logger mstaccessLogger = Logger.getLogger("MSTAccessLogger");
        return mstaccessLogger;
    }

    /**
     * Each field is followed by ||| and then SyMUtil.fillgaps. The count passed is the column
     * width minus the text length plus a gap of 10; for branch office id 123 it is 14 - 3 + 10 =
     * 21. Text longer than its width pushes the count below 10. branchOfficeName, date and source
     * must be non-null because their lengths are read.
     */
    public void logMSTAccessStatus(Long branchOfficeId, String branchOfficeName, boolean isDSAgent, boolean isNewlyAddedAgent, String date, boolean mstCreationStatus) {
        int branchOfficeIdLen = 14;
        int branchNameLen = 18;
        int dateLen = 24;
        int agentTypeLen = 26;
        int mstCreationStatusLen = 5;
        int agentRemarksLen = 27;
        int sourceTextLen = 30;
        int gaplen = 10;

        String printstr = branchOfficeId + "|||";
        printstr = SyMUtil.fillgaps(printstr, (branchOfficeIdLen - String.valueOf(branchOfficeId).length() + gaplen));
        printstr += branchOfficeName + "|||";
        printstr = SyMUtil.fillgaps(printstr, (branchNameLen - branchOfficeName.length() + gaplen));
        printstr += source + "|||";
        printstr = SyMUtil.fillgaps(printstr, (sourceTextLen - source.length() + gaplen));
        printstr += date + "|||";
        printstr = SyMUtil.fillgaps(printstr, (dateLen - date.length() + gaplen));
        // Agent type, remarks and result are fixed texts chosen by the flags, so their padding
        // counts are constant; for example, Success gives 5 - 7 + 10 = 8.
        String agentTypeText = isDSAgent ? "Distribution Server " : "Remote Office Agent";
        printstr += agentTypeText + "|||";
        printstr = SyMUtil.fillgaps(printstr, (agentTypeLen - agentTypeText.length() + gaplen));
        String agentRemarksText = isNewlyAddedAgent ? "Agent Added/Modified" : "Agent Regeneration";
        printstr += agentRemarksText + "|||";
        printstr = SyMUtil.fillgaps(printstr, (agentRemarksLen - agentRemarksText.length() + gaplen));
        String mstCreationResultText = mstCreationStatus ? "Success" : "Failure";
        printstr += mstCreationResultText + "|||";
        printstr = SyMUtil.fillgaps(printstr, (mstCreationStatusLen - mstCreationResultText.length() + gaplen));
        Logger processinglog = getMSTAccessLogger();
        processinglog.log(Level.INFO, printstr);
    }
}
