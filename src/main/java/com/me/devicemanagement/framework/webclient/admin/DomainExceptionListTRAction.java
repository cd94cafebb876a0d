package com.me.devicemanagement.framework.webclient.admin;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * The table of the domains the server or the distribution servers cannot reach
 * (domainExceptionListView, dcdomainExceptionListView, dsdomainExceptionListView): the product's
 * patch database settings narrow it to the request's URL type, page and office.
 */
public class DomainExceptionListTRAction extends DCTableRetrieverAction {

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        // The product's criteria are put on the query first. The base class's own criteria then
        // apply to that narrowed query.
        ApiFactoryProvider.getPatchDBAPI().setDomainExceptionListViewCriteria(selectQuery, viewCtx);
        super.setCriteria(selectQuery, viewCtx);
    }
}
