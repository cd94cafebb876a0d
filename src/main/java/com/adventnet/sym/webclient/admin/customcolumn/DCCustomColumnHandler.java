/*
 * Declares the callback a custom-column view uses to put its table's primary-key details into the
 * request.
 */
package com.adventnet.sym.webclient.admin.customcolumn;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.persistence.metadata.MetaDataException;

public interface DCCustomColumnHandler {

	public void setTablePrimaryKeyInfoInRequest(ViewContext viewCtx) throws MetaDataException;
}
