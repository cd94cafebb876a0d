/*
 * Formats cells for two report tools, chosen by the numeric toolID parameter. A missing or empty
 * toolID gives 0, which matches no case, so cells keep the parent's output. 6103 converts the scan
 * summary total size and fills the occupied percentage from drive, computer and size. 6104
 * converts the file types summary total size. Exceptions are logged, and the cell keeps whatever
 * VALUE was already set.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.sym.server.inventory.InvFileScanUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvFileTypeReportViewTransformer extends RolecheckerTransformer {
	
	private static String className = InvFileTypeReportViewTransformer.class.getName();
	private static Logger logger = Logger.getLogger(className);

	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		super.renderHeader(tableContext);
	}
	@Override
	public void renderCell(TransformerContext tableContext) {
		try
		{
			super.renderCell(tableContext);
			HttpServletRequest request = tableContext.getRequest();
			String toolID = request.getParameter("toolID");
			HashMap columnProperties = tableContext.getRenderedAttributes();
			
			int viewID= 0;
			if(toolID != null && !"".equals(toolID)) {
				// A non-numeric toolID throws NumberFormatException. It is caught below, and no
				// cell is changed.
				viewID=Integer.parseInt(toolID);
			}
			
			String columnAlias = tableContext.getPropertyName();
			switch(viewID) {
				case 6103:
					if("InvComputerFileScanSummary.TOTAL_SIZE".equalsIgnoreCase(columnAlias))
					{
						// The size comes straight from the raw property value as a Long, not from
						// the rendered string.
						Long sizeInBytes = (Long) tableContext.getPropertyValue();
						columnProperties.put("VALUE", InvFileScanUtil.getInstance().memorySizeUnitTransformer(sizeInBytes));
					}
					
					if("Occupied_percent ".equalsIgnoreCase(columnAlias)) {
						// The percentage needs this row's drive, resource ID and occupied size,
						// all read from associated columns that the query must include.
						String drive = (String)tableContext.getAssociatedPropertyValue("InvComputerFileScanSummary.LOGICAL_DRIVE");
						Long computerID = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
						Long sizeOccupied = (Long) tableContext.getAssociatedPropertyValue("InvComputerFileScanSummary.TOTAL_SIZE");
						columnProperties.put("VALUE", InvFileScanUtil.getOccupiedPercentage(drive,sizeOccupied,computerID));
					}
					break;
				case 6104:
					if("InvComputerFileTypesSummary.TOTAL_SIZE".equalsIgnoreCase(columnAlias))
					{
						Long sizeInBytes = (Long) tableContext.getPropertyValue();
						columnProperties.put("VALUE", InvFileScanUtil.getInstance().memorySizeUnitTransformer(sizeInBytes));
					}
					break;
					
						
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "InvFileTypeReportViewTransformer -> Exception :  ", e);
		}
	}
}
