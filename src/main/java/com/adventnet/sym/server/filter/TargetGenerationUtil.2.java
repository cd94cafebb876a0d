package com.adventnet.sym.server.filter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TargetGenerationUtil {

    /**
     * This gives the same values as getFilterClassID for types 10 to 14, and 0 for any other type.
     */
    private int getNonADFilterClassID(int targetType){
        if(targetType==10){
            return 8;
        }else if(targetType==11){
            return 18;
        }else if(targetType==12){
            return 11;
        }else if(targetType==13){
            return 20;
        }else if(targetType==14){
            return 14;
        }
        return 0;
    }

    private boolean isADFilter(int targetType){
        if(targetType==6 || targetType==5 
            || targetType==7 || targetType==8
            || targetType==9){
            return true;
        }
        return false;
    }

    private boolean isNonADFilter(int targetType){
        if(targetType==10 || targetType==11
            || targetType==14 || targetType==13
            || targetType==12){
            return true;
        }
        return false;
    }   

    private boolean isCustomGroup(int targetType){
        if(targetType==3){
            return true;
        }
        return false;
    }

    /**
     * This gives the same values as getFilterClassID for types 5 to 9, and 0 for any other type.
     */
    private int getADFilterClassID(int targetType){
        if(targetType==6){
            return 3;
        }else if(targetType==5){
            return 2;
        }else if(targetType==7){
            return 4;
        }else if(targetType==8){
            return 9;
        }else if(targetType==9){
            return 7;
        }
        return 0;
    }

    /**
     * Only type 4 is mapped, to 16; any other type gives 0.
     */
    private int getCGFilterClassID(int targetType){
        if(targetType==4){
            return 16;
        }
        return 0;
    }

    private List persistFilter(ArrayList<HashMap> targetList) throws SyMException, DataAccessException, Exception{
        List filterDOList = new ArrayList();
        // The result holds one {DataObject, sequence number} array per remote office of a mapped
        // main filter, or one per unmapped main filter, across all entries.
        int targetComponentsCount = targetList.size();
        for(int count = 0; count < targetComponentsCount; count++){
            // Every entry must hold mainFilters, nonADRefineFilters and adRefineFilters. Copying a
            // missing one into a new collection throws NullPointerException.
            HashMap<String,Object> targetData = new HashMap<String,Object>(targetList.get(count)); // 1. Main Filter, 2. Common Refine List, 3. AD Refine List
            ArrayList<HashMap> mainTargetsList = new ArrayList<HashMap>((ArrayList)targetData.get("mainFilters"));
            ArrayList<HashMap> nonADRefineList =  new ArrayList<HashMap>((ArrayList)targetData.get("nonADRefineFilters"));
            HashMap<String,ArrayList> adRefineTargets =  new HashMap<String,ArrayList>((HashMap)targetData.get("adRefineFilters"));
            int mainTargetsCount = mainTargetsList.size();
            for(int filterCount = 0; filterCount < mainTargetsCount; filterCount++){
                HashMap<String,Object> mainTarget = new HashMap<String,Object>(mainTargetsList.get(filterCount));
                // A null domain throws NullPointerException here.
                String domainName = mainTarget.get("domain").toString();
                ArrayList<HashMap> refineListForSingleDomain;
                // AD refine filters are keyed by the exact domain string. A domain without an
                // entry gets an empty refine list, not an error.
                if(adRefineTargets.containsKey(domainName)){
                    refineListForSingleDomain = new ArrayList<HashMap>(adRefineTargets.get(domainName));
                }else{
                    refineListForSingleDomain = new ArrayList<HashMap>();
                }
                // Each Object[] pairs a DataObject with a sequence number that runs across the
                // whole result. Passing the current size lets createFilterDO continue that count.
                // For example, with 3 arrays already collected and a main target mapped to 2
                // remote offices, the new arrays get 3 and 4.
                int currentTargetCount = filterDOList.size();
                filterDOList.addAll(createFilterDO(mainTarget,refineListForSingleDomain,nonADRefineList,currentTargetCount));
            }
        }
        return filterDOList;
    }

    private List createFilterDO(HashMap<String,Object> mainTarget, ArrayList<HashMap> refineListForSingleDomain, ArrayList<HashMap> nonADRefineList, int currentTargetCount) throws DataAccessException, Exception{
        List filterDOList = new ArrayList();
        // hasROMapping must be present, because unboxing a null throws NullPointerException. When
        // it is true, one DataObject is built per mapped remote office. Otherwise a single
        // DataObject is built for the domain.
        boolean hasROMapped = (Boolean)mainTarget.get("hasROMapping");
        String domainName = (String)mainTarget.get("domain");
        String adDomainName = (String)mainTarget.get("adDomainName");
        boolean isADDomain = isADDomain(domainName);
        int refineForDomainCount = refineListForSingleDomain.size();
        int commonRefineCount = nonADRefineList.size();
        if(hasROMapped){
            // remoteOfficesMapped must be present when hasROMapping is true. An empty list
            // produces no DataObject for this target.
            ArrayList<HashMap> roList = new ArrayList<HashMap>((ArrayList<HashMap>)mainTarget.get("remoteOfficesMapped"));
            int totalROCount = roList.size();
            for(int roCount = 0; roCount < totalROCount; roCount++){
                DataObject filterDO = SyMUtil.getPersistence().constructDataObject();               
                HashMap<String,String> roDetails = new HashMap<String,String>(roList.get(roCount));
                // String.valueOf turns a missing ID or name into the text "null" rather than
                // failing.
                String roId = String.valueOf(roDetails.get("remoteOfficeID"));
                String roName = String.valueOf(roDetails.get("remoteOfficeName"));
                Row filterRow = new Row("Filter");
                filterRow.set("FILTER_TYPE_VALUE",roId);
                filterRow.set("DOMAIN_NETBIOS_NAME",domainName.toUpperCase());
                // The label is the office name, a hyphen and the upper-cased domain. For example,
                // office "Branch1" in domain "corp" gives "Branch1-CORP".
                filterRow.set("BRANCH_LABEL",roName + "-" +domainName.toUpperCase());
                filterRow.set("FILTER_TYPE",Integer.valueOf(getFilterType(2, isADDomain)));
                filterDO.addRow(filterRow);

                boolean rbcaUser = Boolean.FALSE;
                if(rbcaUser){
                    //Add Entry in FilterToRemoteOfficeMap table
                    Row filterRORow = new Row("FilterToRemoteOfficeMap");
                    filterRORow.set("FILTER_ID",filterRow.get("FILTER_ID"));
                    filterRORow.set("BRANCH_OFFICE_ID",roId);
                    filterDO.addRow(filterRORow);
                }
                // One index runs across both refine loops, so the common (non-AD) refine
                // expressions are numbered after the domain's own. For example, 2 domain refines
                // and 1 common refine give indexes 0, 1 and 2.
                int filterExprIndex = 0;
                // When there are no refine filters at all, a single include expression stands for
                // the whole office. Its one component has class 52 and holds the remote office ID.
                if(refineForDomainCount==0 && commonRefineCount==0){
                    int filterCompExprCount = 0;
                    Row filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                    filterDO.addRow(filterExprRow);
                    Row filterCompExpr = constructFilterComponentExpr(filterExprRow,Boolean.FALSE,filterCompExprCount ,52, roId);
                    filterDO.addRow(filterCompExpr);
                }else{
                    if(refineForDomainCount > 0){
                        for(int targetCount=0;targetCount<refineForDomainCount;targetCount++)
                        {
                            HashMap<String,Object> targetRow = new HashMap<String,Object>(refineListForSingleDomain.get(targetCount));
                            int targetType = (Integer)targetRow.get("targetType");
                            boolean isExclude = (Boolean)targetRow.get("isExclude");
                            ArrayList<HashMap> targetValues = new ArrayList<HashMap>((ArrayList)targetRow.get("targetValues"));
                            int valuesCount = targetValues.size();
                            Row filterExprRow = null;
                                // Operator 21 marks an exclude expression and 22 an include one.
                                // constructFilterComponentExpr pairs these with comparators 16 and
                                // 15.
                                if(isExclude)
                                    filterExprRow = constructFilterExpr(filterRow,21,filterExprIndex);
                                else
                                    filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                            filterExprIndex++;
                            filterDO.addRow(filterExprRow);
                            // Component indexes restart at 0 for every expression.
                            int filterCompExprCount = 0;
                            int filterCompClassID = getFilterClassID(targetType);
                            for(int count=0;count<valuesCount;count++){
                                HashMap<String,String> targetDetails = new HashMap<String,String>(targetValues.get(count));                           
                                String targetValue = String.valueOf(targetDetails.get("targetDisplayText"));
                                Row filterCompExpr = constructFilterComponentExpr(filterExprRow,isExclude,filterCompExprCount ,filterCompClassID, targetValue);
                                filterDO.addRow(filterCompExpr);
                                // The GUID parameter row is added only when the value map has an
                                // "id" key. A key mapped to null still adds a row, with the text
                                // "null".
                                if(targetDetails.containsKey("id")){
                                    String targetID = String.valueOf(targetDetails.get("id"));
                                    Row filterCompExprParamForGUID = constructFilterComponentParamsExpr(filterCompExpr,targetID,FilterConstants.FILTER_COMP_PARAMS_BOTH_SIDE_USE);
                                    filterDO.addRow(filterCompExprParamForGUID);
                                }
                                filterCompExprCount++;
                            }
                        }
                    }
                    // This repeats the domain refine construction for the common refine list, and
                    // it runs again for every remote office.
                    if(commonRefineCount>0){
                        for(int targetCount=0;targetCount<commonRefineCount;targetCount++)
                        {
                            HashMap<String,Object> targetRow = new HashMap<String,Object>(nonADRefineList.get(targetCount));
                            int targetType = (Integer)targetRow.get("targetType");
                            boolean isExclude = (Boolean)targetRow.get("isExclude");
                            ArrayList<HashMap> targetValues = new ArrayList<HashMap>((ArrayList)targetRow.get("targetValues"));
                            int valuesCount = targetValues.size();
                            Row filterExprRow = null;
                            if(isExclude)
                                filterExprRow = constructFilterExpr(filterRow,21,filterExprIndex);
                            else
                                filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                            filterExprIndex++;
                            filterDO.addRow(filterExprRow);
                            int filterCompExprCount = 0;
                            int filterCompClassID = getFilterClassID(targetType);
                            for(int count=0;count<valuesCount;count++){
                                HashMap<String,String> targetDetails = new HashMap<String,String>(targetValues.get(count));
                                String targetValue = String.valueOf(targetDetails.get("targetDisplayText"));
                                Row filterCompExpr = constructFilterComponentExpr(filterExprRow,isExclude,filterCompExprCount ,filterCompClassID, targetValue);
                                filterDO.addRow(filterCompExpr);
                                if(targetDetails.containsKey("id")){
                                    String targetID = String.valueOf(targetDetails.get("id"));
                                    Row filterCompExprParamForGUID = constructFilterComponentParamsExpr(filterCompExpr,targetID,FilterConstants.FILTER_COMP_PARAMS_BOTH_SIDE_USE);
                                    filterDO.addRow(filterCompExprParamForGUID);
                                }
                                filterCompExprCount++;
                            }
                        }
                    }
                }
                Object[] filterObj = new Object[2];
                filterObj[0] = filterDO;
                // The post-increment gives the first array the number passed in, and each later
                // remote office gets the next one. The counter is local, so persistFilter takes
                // the list size again before the next call.
                filterObj[1] = currentTargetCount++;
                filterDOList.add(filterObj);
            }
        }else{
                DataObject filterDO = SyMUtil.getPersistence().constructDataObject();
                Row filterRow = new Row("Filter");
                filterRow.set("DOMAIN_NETBIOS_NAME",domainName.toUpperCase());
                // FILTER_TYPE_VALUE keeps the domain name as given, while DOMAIN_NETBIOS_NAME is
                // upper-cased.
                filterRow.set("FILTER_TYPE_VALUE",domainName);
                filterRow.set("FILTER_TYPE",Integer.valueOf(getFilterType(4,isADDomain)));
                filterDO.addRow(filterRow);
                int filterExprIndex = 0;
                if(refineForDomainCount==0 && commonRefineCount==0){
                    int filterCompExprCount = 0;
                        Row filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                        filterDO.addRow(filterExprRow);
                        Row filterCompExpr;
                    // The default component always carries adDomainName, for AD and non-AD domains
                    // alike. Only the class ID differs: 1 or 51.
                    if(isADDomain){
                            filterCompExpr = constructFilterComponentExpr(filterExprRow,Boolean.FALSE,filterCompExprCount ,1, adDomainName);
                    }else{
                            filterCompExpr = constructFilterComponentExpr(filterExprRow,Boolean.FALSE,filterCompExprCount ,51, adDomainName);
                    }
                        filterDO.addRow(filterCompExpr);
                }else{
                    if(refineForDomainCount > 0){
                        for(int targetCount=0;targetCount<refineForDomainCount;targetCount++)
                        {
                            HashMap<String,Object> targetRow = new HashMap<String,Object>(refineListForSingleDomain.get(targetCount));
                            int targetType = (Integer)targetRow.get("targetType");
                            boolean isExclude = (Boolean)targetRow.get("isExclude");
                            ArrayList<HashMap> targetValues = new ArrayList<HashMap>((ArrayList)targetRow.get("targetValues"));
                            int valuesCount = targetValues.size();
                            Row filterExprRow = null;
                                if(isExclude)
                                    filterExprRow = constructFilterExpr(filterRow,21,filterExprIndex);
                                else
                                    filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                            filterExprIndex++;
                            filterDO.addRow(filterExprRow);
                            int filterCompExprCount = 0;
                            int filterCompClassID = getFilterClassID(targetType);
                            for(int count=0;count<valuesCount;count++){
                                HashMap<String,String> targetDetails = new HashMap<String,String>(targetValues.get(count));
                                String targetValue = String.valueOf(targetDetails.get("targetDisplayText"));
                                Row filterCompExpr = constructFilterComponentExpr(filterExprRow,isExclude,filterCompExprCount ,filterCompClassID, targetValue);
                                filterDO.addRow(filterCompExpr);
                                if(targetDetails.containsKey("id")){
                                    String targetID = String.valueOf(targetDetails.get("id"));
                                    Row filterCompExprParamForGUID = constructFilterComponentParamsExpr(filterCompExpr,targetID,FilterConstants.FILTER_COMP_PARAMS_BOTH_SIDE_USE);
                                    filterDO.addRow(filterCompExprParamForGUID);
                                }
                                filterCompExprCount++;
                            }
                        }
                    }
                    if(commonRefineCount>0){
                        for(int targetCount=0;targetCount<commonRefineCount;targetCount++)
                        {
                            HashMap<String,Object> targetRow = new HashMap<String,Object>(nonADRefineList.get(targetCount));
                            int targetType = (Integer)targetRow.get("targetType");
                            boolean isExclude = (Boolean)targetRow.get("isExclude");
                            ArrayList<HashMap> targetValues = new ArrayList<HashMap>((ArrayList)targetRow.get("targetValues"));
                            int valuesCount = targetValues.size();
                            Row filterExprRow = null;
                            if(isExclude)
                                filterExprRow = constructFilterExpr(filterRow,21,filterExprIndex);
                            else
                                filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                            filterExprIndex++;
                            filterDO.addRow(filterExprRow);
                            int filterCompExprCount = 0;
                            int filterCompClassID = getFilterClassID(targetType);
                            for(int count=0;count<valuesCount;count++){
                                HashMap<String,String> targetDetails = new HashMap<String,String>(targetValues.get(count));
                                String targetValue = String.valueOf(targetDetails.get("targetDisplayText"));
                                Row filterCompExpr = constructFilterComponentExpr(filterExprRow,isExclude,filterCompExprCount ,filterCompClassID, targetValue);
                                filterDO.addRow(filterCompExpr);
                                if(targetDetails.containsKey("id")){
                                    String targetID = String.valueOf(targetDetails.get("id"));
                                    Row filterCompExprParamForGUID = constructFilterComponentParamsExpr(filterCompExpr,targetID,FilterConstants.FILTER_COMP_PARAMS_BOTH_SIDE_USE);
                                    filterDO.addRow(filterCompExprParamForGUID);
                                }
                                filterCompExprCount++;
                            }
                        }
                    }
                }                
                Object[] filterObj = new Object[2];
                filterObj[0] = filterDO;
                filterObj[1] = currentTargetCount++;
                filterDOList.add(filterObj);
        }
        return filterDOList;
    }

    private Row constructFilterExpr(Row filterRow, int exprOp,int filterIndex) throws Exception{
        Row filterExprRow = new Row("FilterExpression");
        // Child rows copy the parent's key value as it stands when they are built, so the parent
        // row has to exist before its children.
        filterExprRow.set("FILTER_ID",filterRow.get("FILTER_ID"));
        filterExprRow.set("FILTER_EXPR_OPERATOR",Integer.valueOf(exprOp));
        filterExprRow.set("FILTER_EXPR_INDEX",Integer.valueOf(filterIndex));
        return filterExprRow;
    }

    private Row constructFilterComponentParamsExpr(Row filterCompExprRow, String paramValue,int usagePattern) throws Exception{
        Row filterCompParamsRow = new Row("FilterComponentParams");
        filterCompParamsRow.set("FILTER_COMP_EXPR_ID",filterCompExprRow.get("FILTER_COMP_EXPR_ID"));
        // The parameter name is always RESOURCE_GUID; only the value and usage pattern vary.
        filterCompParamsRow.set("FC_PARAM_NAME","RESOURCE_GUID");
        filterCompParamsRow.set("FC_PARAM_VALUE",paramValue);
        filterCompParamsRow.set("USAGE_PATTERN",Integer.valueOf(usagePattern));
        return filterCompParamsRow;
    }

    private Row constructFilterComponentExpr(Row filterExprRow,boolean isExclude,int filterIndex,int filterClass,String filterCompValue) throws Exception{
        Row filterCompExprRow = new Row("FilterComponentExpr");
        filterCompExprRow.set("FILTER_EXPRESSION_ID",filterExprRow.get("FILTER_EXPRESSION_ID"));
        filterCompExprRow.set("FILTER_CATEGORY_ID",Integer.valueOf(getFilterCategoryID(filterClass)));
        filterCompExprRow.set("FILTER_CLASS_ID",new Integer(filterClass));
        filterCompExprRow.set("FILTER_COMP_VALUE",filterCompValue);
        if(isExclude)
            filterCompExprRow.set("COMPARATOR",new Integer(16));
        else
            filterCompExprRow.set("COMPARATOR",new Integer(15));
        filterCompExprRow.set("IS_EXCLUDE",Boolean.valueOf(isExclude));
        filterCompExprRow.set("FILTER_COMP_INDEX",Integer.valueOf(filterIndex));		
        return filterCompExprRow;
    }


    /**
     * Any type not listed returns 0, and that 0 is still written as the component's class. This
     * mapping and getTargetTypeFromFilterClassID are kept in step, so a pair added here needs its
     * reverse there.
     */
    public int getFilterClassID(int targetType){
        int category=0;
        if(targetType==12)
            category = 11;
        else if(targetType==13)
            category = 20;
        else if(targetType==6)
            category = 3;
        else if(targetType==7)
            category = 4;
        else if(targetType==9)
            category = 7;
        else if(targetType==8)
            category = 9;
        else if(targetType==14)
            category = 14;
        else if(targetType==5)
            category = 2;
        else if(targetType==3)
            category = 16;
        else if(targetType==15)
            category = 25;
        else if(targetType==10)
            category = 8;
        else if(targetType==11)
            category = 18;
        return category;		        	
    }

    /**
     * This is the reverse of getFilterClassID for the twelve classes that method produces. It also
     * maps 52 to 2 and 1 to 4, the default remote office and domain components, and maps 30 to
     * itself. Class 51 and any unlisted class give 0.
     */
    public static  int getTargetTypeFromFilterClassID(int classID){
        int targetType = 0;        
        if(classID==11){
            targetType = 12;
        }else if(classID==20){
            targetType = 13;
        }else if(classID==3){
            targetType = 6;
        }else if(classID==4){
            targetType = 7;
        }else if(classID==7){
            targetType = 9;
        }else if(classID==9){
            targetType = 8;
        }else if(classID==14){
            targetType = 14;
        }else if(classID==2){
            targetType = 5;
        }else if(classID==16){
            targetType = 3;
        }else if(classID == 25){
            targetType = 15;
        }else if(classID == 8){
            targetType = 10;
        }else if(classID == 18){
            targetType = 11;
        }else if(classID == 52){
            targetType = 2;
        }else if(classID == 1){
            targetType = 4;
        }else if(classID == 30){
            targetType = 30;
        }               
        return targetType;
    }

    /**
     * Callers pass a filter class ID here, because constructFilterComponentExpr hands in
     * filterClass. Classes 11, 14 and 20 give 101, 102 and 104. Every other value, including 0, 1,
     * 51 and 52, gives 100.
     */
    public int getFilterCategoryID(int targetType){
        int category=0;
        if(targetType==11)
            category = 101;
        else if(targetType==20)
            category = 104;
        else if(targetType==14)
            category = 102;
        else
            category = 100;
        return category;	
    }

    /**
     * Type 4, used for a whole domain, gives 1 for AD and 2 otherwise. Type 2, used per remote
     * office, gives 5 for AD and 6 otherwise. Any other type gives 1.
     */
    private int getFilterType(int targetType, boolean isADDomain){
        if(targetType==4){
            if(isADDomain){
                return 1;
            }else{
                return 2;
            }
        }else if(targetType==2){
            if(isADDomain){
                return 5;
            }else{
                return 6;
            }
        }
        return 1;
    }

    public String getADDomainNameForDomain(String domain) throws SyMException, DataAccessException{
        String adDomainName=null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource","ManagedDomain",    new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
        Criteria domainNBCri=null;
        // A null domain leaves the query without criteria, so the first ManagedDomain row of any
        // domain is used.
        if(domain!=null){
            Column domainNameCol = Column.getColumn("Resource", "NAME");
            domainNBCri=new Criteria(domainNameCol, domain, 0,Boolean.FALSE.booleanValue());
        }
        query.setCriteria(domainNBCri);
        query.addSelectColumn(new Column("ManagedDomain","AD_DOMAIN_NAME"));
        query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
        query.addSelectColumn(new Column("ManagedDomain","IS_AD_DOMAIN"));
        query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
        query.addSelectColumn(new Column("Resource","NAME"));
        DataObject resultDO = null;
        try {
            resultDO=SyMUtil.getPersistence().get(query);
            Iterator iter = resultDO.getRows("ManagedDomain");
            // Only the first matching row is read. With no match the method returns null.
            if(iter.hasNext()){
                Row managedDomainRow = (Row)iter.next();
                // This looks up, within the fetched result, the Resource row that shares the
                // managed domain's RESOURCE_ID.
                Row reseourceRow=resultDO.getRow("Resource",new Criteria(new Column("Resource","RESOURCE_ID"),managedDomainRow.get("RESOURCE_ID"),0));
                Boolean isAdDomain = (Boolean)managedDomainRow.get("IS_AD_DOMAIN");
                // AD domains yield AD_DOMAIN_NAME and others yield the Resource NAME. A null
                // IS_AD_DOMAIN fails on unboxing and surfaces as SyMException 1002, like any other
                // error in this block.
                if(isAdDomain){
                    adDomainName = String.valueOf(managedDomainRow.get("AD_DOMAIN_NAME"));
                }else{
                    adDomainName = String.valueOf(reseourceRow.get("NAME"));
                }
            }
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return adDomainName;
    }

	
}
