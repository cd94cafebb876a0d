package com.me.devicemanagement.framework.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.ModuleConfig;

/**
 * Form beans of the configuration pages: the dynamic forms declared in the Struts module of the
 * last action mapping the configuration actions handed over.
 */
public class SYMConfigUtil {

    private static final Logger LOGGER = Logger.getLogger("ConfigLogger");
    public static ActionMapping actionMapping;

    public static void setActionMapping(ActionMapping mapping) {
        actionMapping = mapping;
    }

    /** Records where the collection's data files are (COLLECTION_FILE_PATH) and its namespace, in CollectionMetaData. */
    public static void addorUpdateCollectionMetaData(Long collectionId, String collectionPath, String domainName) throws SyMException {
        try {
            Criteria crit = new Criteria(Column.getColumn("CollectionMetaData", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            DataObject dobj = DataAccess.get("CollectionMetaData", crit);
            Row row = dobj.getRow("CollectionMetaData");
            boolean isNew = row == null;
            if (isNew) {
                row = new Row("CollectionMetaData");
                row.set("COLLECTION_ID", collectionId);
            }
            row.set("COLLECTION_FILE_PATH", collectionPath);
            row.set("DOMAIN_NETBIOS_NAME", domainName);
            if (isNew) {
                dobj.addRow(row);
                DataAccess.add(dobj);
            } else {
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The declaration of the named form bean; null when it is not declared or no mapping was handed over. */
    public static FormBeanConfig getformBeanDetails(String formName) {
        return actionMapping == null ? null : actionMapping.getModuleConfig().findFormBeanConfig(formName);
    }

    /** A new dynamic form of the named form bean, declared in the module of the given mapping. */
    public static DynaActionForm getDynaActionForm(ActionMapping mapping, String formName) {
        setActionMapping(mapping);
        return getDynaActionForm(formName);
    }

    /** A new dynamic form of the named form bean, declared in the given module. */
    public static DynaActionForm getDynaActionForm(ModuleConfig moduleConfig, String formName) {
        return create(moduleConfig.findFormBeanConfig(formName), formName);
    }

    /** A new dynamic form of the named form bean with its initial values; null when it is not declared. */
    public static DynaActionForm getDynaActionForm(String formName) {
        return create(getformBeanDetails(formName), formName);
    }

    private static DynaActionForm create(FormBeanConfig config, String formName) {
        if (config == null) {
            LOGGER.log(Level.WARNING, "No form bean {0} is declared", formName);
            return null;
        }
        try {
            DynaActionForm form = (DynaActionForm) DynaActionFormClass.createDynaActionFormClass(config).newInstance();
            form.initialize(config);
            return form;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot create form bean " + formName, ex);
            return null;
        }
    }
}
