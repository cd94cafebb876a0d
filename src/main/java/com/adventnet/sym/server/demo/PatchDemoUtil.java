/*
 * Assigns demo operating-system and service-pack values to managed computers by cycling through a
 * fixed list of product and service-pack pairs, saving each pair as a Computer row alongside its
 * Resource row. getOSSPcombinations builds the pairs from the product IDs in valideProduct and the
 * names in validateSPs, looking up each product name through EPMPatchUtil. dumpOSSPforResource
 * then walks the Resource rows and hands each row with its pair to addOrUpdateComputerRow.
 */
package com.adventnet.sym.server.demo;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.DBUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchDemoUtil {

	PatchUtil patchUtil = null;

	private Logger logger = Logger.getLogger(PatchDemoUtil.class.getName());

	public PatchDemoUtil() {
		patchUtil = PatchUtil.getInstance();
	}

	/**
	 * Pairs are assigned round-robin: the current product lists yield 7 pairs (3 + 1 + 1 + 2), so
	 * the 8th computer wraps back to pair 0.
	 */
	public void dumpOSSPforResource() {

		try {
			DataObject dataObject = SoMUtil.getInstance().getManagedComputers();
			dataObject.getRows("Computer");

			Iterator resourceIt = dataObject.getRows("Resource");
			int compCount = dataObject.size("Resource");
			List osspList = getOSSPcombinations();
			int size = osspList.size();

			int section = 0;
			for (int i = 0; i <= compCount; i++) {
				while (resourceIt.hasNext()) {
					Row resourceRow = (Row) resourceIt.next();

					Properties props = new Properties();
					// Wraps section to 0 before use, which keeps the index inside the pair list.
					if (section >= size) {
						section = 0;
					}
					props.put("RESOURCE_ID", (Long) resourceRow.get("RESOURCE_ID"));
					props.put("OS_NAME", ((Hashtable) osspList.get(section)).get("productName"));
					props.put("SERVICE_PACK", ((Hashtable) osspList.get(section)).get("spName"));
					addOrUpdateComputerRow(resourceRow, props);

					section++;

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Produces one Hashtable per (product, service pack) with productName and spName keys, ordered
	 * by product and then by service pack. Returns null when a product-name lookup throws
	 * DataAccessException.
	 */
	private List getOSSPcombinations() {

		EPMPatchUtil empPatchUtil = EPMPatchUtil.getInstance();

		try {
			List osList = valideProduct();
			List osspList = new ArrayList();

			if ((osList != null) && (!osList.isEmpty())) {

				Iterator osProd = osList.iterator();

				while (osProd.hasNext()) {
					Integer productId = (Integer) osProd.next();

					List spList = validateSPs(productId);

					Iterator spNames = spList.iterator();

					while (spNames.hasNext()) {
						Hashtable h = new Hashtable();
						String r = (String) spNames.next();
						h.put("productName", empPatchUtil.getProductName(productId));
						h.put("spName", r);
						osspList.add(h);
					}
				}

			}

			return osspList;
		} catch (DataAccessException e) {
			logger.log(Level.INFO, "Exception caught while getting OS and servicepack details");
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Maps a product ID to its service-pack names; IDs outside the listed groups get an empty list
	 * and so add no pairs.
	 */
	private List validateSPs(Integer productId) {

		List spList = new ArrayList();

		if ((productId.intValue() == 143) || (productId.intValue() == 146) || (productId.intValue() == 145)) {

			spList.add("Windows 2000 Service Pack 4");
		}

		if ((productId.intValue() == 176) || (productId.intValue() == 177) || (productId.intValue() == 178)
				|| (productId.intValue() == 179)) {

			spList.add("Windows Server 2003 Gold");
			spList.add("Windows Server 2003 Service Pack 1");
		}

		if (productId.intValue() == 183) {

			spList.add("Windows XP Gold");
			spList.add("Windows XP Service Pack 1");
			spList.add("Windows XP Service Pack 2");
		}

		return spList;

	}

	/**
	 * Product IDs used to build the pairs, in the order in which they are cycled.
	 */
	private List valideProduct() {

		List productList = new ArrayList();

		productList.add(Integer.valueOf(183));

		productList.add(Integer.valueOf(145));

		productList.add(Integer.valueOf(146));

		productList.add(Integer.valueOf(178));

		return productList;
	}

	/**
	 * Builds a Computer row from RESOURCE_ID, OS_NAME and SERVICE_PACK and passes it together with
	 * the Resource row to ResourceDataPopulator.addOrUpdateResource.
	 */
	private void addOrUpdateComputerRow(Row resRow, Properties prop) throws Exception {
		List list = null;
		Row compRow = DBUtil.constructRowFromProps("Computer", prop);
		list = new ArrayList();
		list.add(resRow);
		list.add(compRow);
		ResourceDataPopulator.addOrUpdateResource(list, 1);
	}

}
