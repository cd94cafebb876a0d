/*
 * Loads an Internet Explorer configuration as one DataObject joined across four tables, passes it
 * with matching forms to IEFormBean.getModifiedDO, and stores the result. The seeded rows and the
 * forms describe the same home page and favorite. The assertions then count exactly one home page
 * row and one favorite row for the configuration.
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

/** An Internet Explorer configuration modified with the home page and favorite it has keeps one of each. */
public class IEFormBeanTest {

    @Test
    public void aModifiedConfigurationKeepsOneOfEachHomePageAndFavorite() throws Exception {
        TestServer.start();
        // One fixed id serves as both CONFIG_DATA_ID and CONFIG_DATA_ITEM_ID, so a single number
        // ties all four tables together.
        long id = 97431;
        // The ConfigDataItem and IEHomepageConfig rows are removed before the ConfigData row they
        // refer to.
        TestServer.update("DELETE FROM \"ConfigDataItem\" WHERE \"CONFIG_DATA_ID\" = ?", id);
        TestServer.update("DELETE FROM \"IEHomepageConfig\" WHERE \"CONFIG_DATA_ID\" = ?", id);
        TestServer.update("DELETE FROM \"ConfigData\" WHERE \"CONFIG_DATA_ID\" = ?", id);
        TestServer.update("INSERT INTO \"ConfigData\" (\"CONFIG_DATA_ID\", \"LABEL\") VALUES (?, 'ie')", id);
        TestServer.update("INSERT INTO \"IEHomepageConfig\" (\"CONFIG_DATA_ID\", \"SEC_START_PAGE\") VALUES (?, 'http://b.example')", id);
        // The item row, at execution order 0, links the single favorite to the configuration.
        TestServer.update("INSERT INTO \"ConfigDataItem\" (\"CONFIG_DATA_ITEM_ID\", \"CONFIG_DATA_ID\", \"EXECUTION_ORDER\") VALUES (?, ?, 0)", id, id);
        TestServer.update("INSERT INTO \"IEFavoritesConfig\" (\"CONFIG_DATA_ITEM_ID\", \"ACTION\", \"FAVORITE_NAME\", \"FOLDER_PATH\", \"TARGET_URL\")"
                + " VALUES (?, 1, 'news', '', 'http://c.example')", id);

        // The left joins keep the ConfigData row even where a joined table has no row. Selecting
        // every column of all four tables fills the DataObject with rows from each.
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
        query.addJoin(new Join("ConfigData", "IEHomepageConfig", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("ConfigData", "ConfigDataItem", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("ConfigDataItem", "IEFavoritesConfig", new String[] {"CONFIG_DATA_ITEM_ID"}, new String[] {"CONFIG_DATA_ITEM_ID"}, Join.LEFT_JOIN));
        for (String table : new String[] {"ConfigData", "IEHomepageConfig", "ConfigDataItem", "IEFavoritesConfig"}) {
            query.addSelectColumn(Column.getColumn(table, "*"));
        }
        query.setCriteria(new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), id, QueryConstants.EQUAL));
        DataObject config = SyMUtil.getPersistence().get(query);

        ModuleConfig module = TestServer.mapping("/configAction").getModuleConfig();
        DynaActionForm ie = form(module, "INTERNET_EXPLORER");
        // These text fields are set to empty strings instead of being left at the form's initial
        // values.
        for (String field : new String[] {"SEARCH_PAGE", "DOWNLOAD_DIR", "AUTO_CONFIG_SCRIPT"}) {
            ie.set(field, "");
        }
        // The start page holds a leading newline before the same address that is stored as
        // SEC_START_PAGE.
        ie.set("START_PAGE", "\nhttp://b.example");
        ie.set("PROXY_SERVER", "2");
        ie.set("REMOVE_WIZARD", "2");
        // This favorite repeats the stored one: action 1, name news, an empty folder and the same
        // target URL.
        DynaActionForm favorite = form(module, "IE_FAVORITE");
        favorite.set("OPERATION_TYPE", 1);
        favorite.set("FAVOURITE_NAME", "news");
        favorite.set("FAVOURITE_FOLDER", "");
        favorite.set("TARGET_PATH", "http://c.example");
        DynaActionForm multiple = form(module, "MULTIPLE_CONFIG");
        // A blank favorite form comes first and the real one second, so the bean receives two
        // entries of which only one has content.
        multiple.set("IE_FAVORITE", new DynaActionForm[] {form(module, "IE_FAVORITE"), favorite});

        // After the update, exactly one IEHomepageConfig row and one favorite reached through
        // ConfigDataItem must remain.
        SyMUtil.getPersistence().update(new IEFormBean().getModifiedDO(multiple, new DynaActionForm[] {ie}, config));
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"IEHomepageConfig\" WHERE \"CONFIG_DATA_ID\" = ?", id));
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"IEFavoritesConfig\" f JOIN \"ConfigDataItem\" i"
                + " ON i.\"CONFIG_DATA_ITEM_ID\" = f.\"CONFIG_DATA_ITEM_ID\" WHERE i.\"CONFIG_DATA_ID\" = ?", id));
    }

    private static DynaActionForm form(ModuleConfig module, String name) throws Exception {
        return (DynaActionForm) module.findFormBeanConfig(name).getDynaActionFormClass().newInstance();
    }
}
