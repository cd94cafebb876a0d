/*
 * Loads a browser settings configuration from the database as a DataObject and runs
 * BrowserFormBean.getModifiedDO on it. The forms it passes are made from the configAction module's
 * form bean definitions, and the result is stored through the persistence layer. Before that, the
 * database is reset to one ConfigData row and one BrowserConfig row under a fixed id, so the
 * assertions see only this test's rows.
 */
package com.adventnet.sym.webclient.formbean;

import static org.junit.Assert.assertEquals;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.junit.Test;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SyMUtil;

import testsupport.TestServer;

/** A browser settings configuration modified keeps one row of its settings, with the default browser the form gives. */
public class BrowserFormBeanTest {

    @Test
    public void aModifiedConfigurationKeepsOneSettingsRow() throws Exception {
        TestServer.start();
        // A fixed id; the deletes below clear whatever an earlier run left under it.
        long id = 97432;
        // The BrowserConfig row goes before the ConfigData row that shares its id.
        TestServer.update("DELETE FROM \"BrowserConfig\" WHERE \"CONFIG_DATA_ID\" = ?", id);
        TestServer.update("DELETE FROM \"ConfigData\" WHERE \"CONFIG_DATA_ID\" = ?", id);
        TestServer.update("INSERT INTO \"ConfigData\" (\"CONFIG_DATA_ID\", \"LABEL\") VALUES (?, 'browser')", id);
        TestServer.update("INSERT INTO \"BrowserConfig\" (\"CONFIG_DATA_ID\", \"DEFAULT_BROWSER\", \"EDGE\", \"FIREFOX\", \"GOOGLE_CHROME\", \"INTERNET_EXPLORER\")"
                + " VALUES (?, 1, false, false, false, false)", id);

        // A left join keeps the ConfigData row even where no BrowserConfig row exists; here one
        // does, with DEFAULT_BROWSER 1.
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
        query.addJoin(new Join("ConfigData", "BrowserConfig", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("ConfigData", "*"));
        query.addSelectColumn(Column.getColumn("BrowserConfig", "*"));
        query.setCriteria(new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), id, QueryConstants.EQUAL));
        DataObject config = SyMUtil.getPersistence().get(query);

        ModuleConfig module = TestServer.mapping("/configAction").getModuleConfig();
        DynaActionForm browser = form(module, "BROWSER_SETTINGS");
        // Only the default browser changes, from the stored 1 to 2.
        browser.set("DEFAULT_BROWSER", 2);
        DynaActionForm multiple = form(module, "MULTIPLE_CONFIG");
        // The multiple-config form carries one blank favorite form and one blank Firefox parameter
        // form.
        multiple.set("IE_FAVORITE", new DynaActionForm[] {form(module, "IE_FAVORITE")});
        multiple.set("FIREFOX_PARAMS", new DynaActionForm[] {form(module, "FIREFOX_PARAMS")});

        // The modified DataObject is written with update. The asserts then need DEFAULT_BROWSER 2
        // and still exactly one BrowserConfig row for the id.
        SyMUtil.getPersistence().update(new BrowserFormBean().getModifiedDO(multiple, new DynaActionForm[] {browser}, config));
        assertEquals(2, TestServer.value("SELECT \"DEFAULT_BROWSER\" FROM \"BrowserConfig\" WHERE \"CONFIG_DATA_ID\" = ?", id));
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"BrowserConfig\" WHERE \"CONFIG_DATA_ID\" = ?", id));
    }

    /**
     * Creates a fresh, empty dynamic form of the named form bean from the module configuration.
     */
    private static DynaActionForm form(ModuleConfig module, String name) throws Exception {
        return (DynaActionForm) module.findFormBeanConfig(name).getDynaActionFormClass().newInstance();
    }
}
