/*
 * Holds 48 int constants that name inventory summary statements, running in one unbroken sequence
 * from 31000 to 31047 with no gaps or repeats. The next free value is therefore 31048.
 */
package com.adventnet.sym.server.inventory;

public class InvSQLIdentifiers {
	
/**
 * 31000 to 31011 are the INV_COPY_TECH_ entries: software and hardware at plain, domain and branch
 * level, then complete, domain and branch summaries, each followed by its OS variant.
 */
public static final int	INV_COPY_TECH_SW_SUMMARY	=	31000;
public static final int	INV_COPY_TECH_SW_DOMAIN_SUMMARY	=	31001;
public static final int	INV_COPY_TECH_SW_BRANCH_SUMMARY	=	31002;
public static final int	INV_COPY_TECH_HW_SUMMARY	=	31003;
public static final int	INV_COPY_TECH_HW_DOMAIN_SUMMARY	=	31004;
public static final int	INV_COPY_TECH_HW_BRANCH_SUMMARY	=	31005;
public static final int	INV_COPY_TECH_COMPLETE_SUMMARY	=	31006;
public static final int	INV_COPY_TECH_COMPLETE_OS_SUMMARY	=	31007;
public static final int	INV_COPY_TECH_DOMAIN_SUMMARY	=	31008;
public static final int	INV_COPY_TECH_DOMAIN_OS_SUMMARY	=	31009;
public static final int	INV_COPY_TECH_BRANCH_SUMMARY	=	31010;
public static final int	INV_COPY_TECH_BRANCH_OS_SUMMARY	=	31011;
/**
 * 31012 to 31029 hold a delete, insert and update triple for software, then hardware, each at
 * plain, domain and branch level. Within a triple, the kind is the offset from its start:
 * INV_SW_DOMAIN_UPDATE_SUMMARY is 31015 + 2 = 31017.
 */
public static final int	INV_SW_DELETE_SUMMARY	=	31012;
public static final int	INV_SW_INSERT_SUMMARY	=	31013;
public static final int	INV_SW_UPDATE_SUMMARY	=	31014;
public static final int	INV_SW_DOMAIN_DELETE_SUMMARY	=	31015;
public static final int	INV_SW_DOMAIN_INSERT_SUMMARY	=	31016;
public static final int	INV_SW_DOMAIN_UPDATE_SUMMARY	=	31017;
public static final int	INV_SW_BRANCH_DELETE_SUMMARY	=	31018;
public static final int	INV_SW_BRANCH_INSERT_SUMMARY	=	31019;
public static final int	INV_SW_BRANCH_UPDATE_SUMMARY	=	31020;
public static final int INV_HW_DELETE_SUMMARY	=	31021;
public static final int	INV_HW_INSERT_SUMMARY	=	31022;
public static final int	INV_HW_UPDATE_SUMMARY	=	31023;
public static final int	INV_HW_DOMAIN_DELETE_SUMMARY	=	31024;
public static final int	INV_HW_DOMAIN_INSERT_SUMMARY	=	31025;
public static final int	INV_HW_DOMAIN_UPDATE_SUMMARY	=	31026;
public static final int	INV_HW_BRANCH_DELETE_SUMMARY	=	31027;
public static final int	INV_HW_BRANCH_INSERT_SUMMARY	=	31028;
public static final int	INV_HW_BRANCH_UPDATE_SUMMARY	=	31029;
/**
 * 31030 to 31047 repeat that eighteen-entry layout with TECH_ in the name, each exactly 18 above
 * its counterpart: INV_HW_BRANCH_UPDATE_SUMMARY 31029 + 18 gives INV_TECH_HW_BRANCH_UPDATE_SUMMARY
 * 31047.
 */
public static final int	INV_TECH_SW_DELETE_SUMMARY	=	31030;
public static final int	INV_TECH_SW_INSERT_SUMMARY	=	31031;
public static final int	INV_TECH_SW_UPDATE_SUMMARY	=	31032;
public static final int	INV_TECH_SW_DOMAIN_DELETE_SUMMARY	=	31033;
public static final int	INV_TECH_SW_DOMAIN_INSERT_SUMMARY	=	31034;
public static final int	INV_TECH_SW_DOMAIN_UPDATE_SUMMARY	=	31035;
public static final int	INV_TECH_SW_BRANCH_DELETE_SUMMARY	=	31036;
public static final int	INV_TECH_SW_BRANCH_INSERT_SUMMARY	=	31037;
public static final int	INV_TECH_SW_BRANCH_UPDATE_SUMMARY	=	31038;
public static final int	INV_TECH_HW_DELETE_SUMMARY	=	31039;
public static final int	INV_TECH_HW_INSERT_SUMMARY	=	31040;
public static final int	INV_TECH_HW_UPDATE_SUMMARY	=	31041;
public static final int	INV_TECH_HW_DOMAIN_DELETE_SUMMARY	=	31042;
public static final int	INV_TECH_HW_DOMAIN_INSERT_SUMMARY	=	31043;
public static final int	INV_TECH_HW_DOMAIN_UPDATE_SUMMARY	=	31044;
public static final int	INV_TECH_HW_BRANCH_DELETE_SUMMARY	=	31045;
public static final int	INV_TECH_HW_BRANCH_INSERT_SUMMARY	=	31046;
public static final int	INV_TECH_HW_BRANCH_UPDATE_SUMMARY	=	31047;

}
