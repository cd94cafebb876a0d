package com.me.devicemanagement.framework.server.util;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import java.util.List;
import org.json.JSONObject;

/**
 * Settings of the patch database download: which vendor domains are excepted, the database
 * sync and whether Mac patching is set up.
 */
public interface PatchDataBaseSettingAPI
{
    /**
     * Settings object whose parts the first getDomainExceptionListCri overload takes.
     */
    JSONObject getPatchDataBaseSetting();

    Criteria getDomainExceptionListCri(JSONObject patchDBSettingObj);

    /**
     * Same criteria built from explicit parts (URL type, validation flag, domain IDs) instead of
     * from the settings object.
     */
    Criteria getDomainExceptionListCri(String urlType, Boolean isDBUpdateValidation, Long[] urlList);

    List getDomainExceptionList(Criteria crit, String urlType);

    Long[] getSupportedDomainIdList(String urlType);

    void performActionAfterDomainValidation();

    void updateDBSync();

    String isMacEnabledSetup();

    void setDomainExceptionListViewCriteria(SelectQuery selectQuery, ViewContext viewCtx);
}
