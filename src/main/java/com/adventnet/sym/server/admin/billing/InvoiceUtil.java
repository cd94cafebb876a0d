/*
 * Builds a PDF invoice for one or more customer billing records and either queues it as an email
 * attachment or streams it as an HTTP download. Both public entry points call getPDFContent, which
 * queries the billing, plan, service plan, customer and address rows and lays out a provider
 * header, a customer and bill block, a charges table per bill and, when units were consumed, a
 * computer list, all into an in-memory stream. While building, getPDFContent writes the instance
 * fields isConsolidated, customerName, invoiceId and emailContentDates. getFileName and the mail
 * body read those fields afterwards, so the PDF must be built before either is used. Each call
 * overwrites the values left by the previous one.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.admin.DMRebrandAction;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps its fonts, colours and per-invoice state in instance fields, so the layout helpers all
 * style cells from the same set and the entry points can read what the last build recorded.
 */
public class InvoiceUtil {

	private static Logger logger = Logger.getLogger(InvoiceUtil.class.getName());

	/**
	 * Fonts are built once per instance and reused by every cell. All of them ask FontFactory for
	 * the Lato family at a fixed size, weight and colour.
	 */
	public Font copyright_text = FontFactory.getFont("Lato", 10, Font.NORMAL, new Color(10790052));
	private Font black_bold_12 = FontFactory.getFont("Lato", 12, Font.BOLD, Color.BLACK);
	private Font black_bold_9_8 = FontFactory.getFont("Lato", (float) 9.8, Font.BOLD, Color.BLACK);
	private Font black_normal_9_8 = FontFactory.getFont("Lato", (float) 9.8, Font.NORMAL, Color.BLACK);
	private Font black_bold_8 = FontFactory.getFont("Lato", 8, Font.BOLD, Color.BLACK);
	private Font black_normal_9 = FontFactory.getFont("Lato", 9, Font.NORMAL, Color.BLACK);

	/**
	 * odd_row_blue fills header rows and alternate computer rows. even_row_blue and white are both
	 * pure white (255, 255, 255), so "even" rows and the spacer bands are not tinted.
	 */
	private Color odd_row_blue = new Color(16382457);
	private Color even_row_blue = new Color(255, 255, 255);
	private Color white = new Color(255, 255, 255);
	private Color table_border = new Color(14737632);

	/**
	 * isConsolidated becomes true when more than one billing id is passed. invoiceId stays -1 for
	 * consolidated invoices. customerName stays "" until a billing row is read. emailContentDates
	 * holds the start and end of the last processed bill period at [0] and [1], and the due date
	 * at [2], which is filled only for a single bill.
	 */
	private boolean isConsolidated = false;
	private Long invoiceId = -1L;
	private String customerName = "";
	private String[] emailContentDates = {"", "", ""};

	/**
	 * Builds the PDF, saves it as server.home/webapps/DesktopCentral/billing/<getFileName()>, and
	 * queues a mail to billingMailAddress with that file attached. Every failure is logged and
	 * nothing is thrown. If writing the file fails, no mail is queued, because the mail steps run
	 * after writeTo inside the same try.
	 */
	public void sendInvoiceToCustomer(Long customerId, Long[] billingIds, String billingMailAddress) {
		String dir = System.getProperty("server.home") + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "billing";

		try {
			logger.log(Level.INFO, "Start of InvoiceUtil - sendInvoiceToCustomer...");
			// This has to run before getFileName below, because it sets isConsolidated,
			// customerName and invoiceId, which decide the file name.
			ByteArrayOutputStream bos = this.getPDFContent(customerId, billingIds);

			String pdfFilePathName = dir + File.separator + getFileName();
			// The billing directory is created first so that the new file can be created inside it
			// on a first run.
			ApiFactoryProvider.getFileAccessAPI().createDirectory(dir);
			ApiFactoryProvider.getFileAccessAPI().createNewFile(pdfFilePathName);
			OutputStream fileOutputStream = new FileOutputStream(new File(pdfFilePathName));

			try {
				bos.writeTo(fileOutputStream);

				// Converts the path into the String[] form that the attachment field takes. A path
				// without commas becomes a one-element array.
				String[] attachFile = pdfFilePathName.split(",");

				// The sender name and address come from the configured mail server properties, not
				// from the customer record.
				Properties smtpProps = ApiFactoryProvider.getMailSettingAPI().getMailServerDetailsProps();
				String fromName = smtpProps.getProperty("mail.fromName");
				String fromAddress = smtpProps.getProperty("mail.fromAddress");

				MailDetails mDetails = new MailDetails(fromAddress, billingMailAddress);
				mDetails.senderDisplayName = fromName;
				mDetails.bodyContent = I18N.getMsg("dc.msp.billing.mail.body_greeting");
				// A consolidated mail gets one generic paragraph with no dates. A single-bill mail
				// fills three placeholders with the period start, period end and due date that
				// getPDFContent left in emailContentDates, then appends a closing line.
				if (isConsolidated) {
					mDetails.bodyContent = mDetails.bodyContent + I18N.getMsg("dc.msp.billing.mail.body_consolidated_content");
				} else {
					mDetails.bodyContent = mDetails.bodyContent + I18N.getMsg("dc.msp.billing.mail.body_non_consolidated_content", new Object[]{emailContentDates[0], emailContentDates[1], emailContentDates[2]}) + I18N.getMsg("dc.msp.billing.mail.body_have_great_service");
				}
				mDetails.subject = I18N.getMsg("dc.msp.billing.mail.subject");
				mDetails.attachment = attachFile;
				mDetails.toAddress = billingMailAddress;
				ApiFactoryProvider.getMailSettingAPI().addToMailQueue(mDetails, 0);
			} catch (IOException ie) {
				logger.log(Level.WARNING, "InvoiceUtil - sendInvoiceToCustomer : ", ie);
			} finally {
				// The file stream is closed in its own try, so a failure while closing is only
				// logged and does not hide an earlier error.
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (Exception ie) {
					logger.log(Level.WARNING, "InvoiceUtil - sendInvoiceToCustomer - close fileOutputStream", ie);
				}
			}
		} catch (Exception exception) {
			logger.log(Level.WARNING, "InvoiceUtil - sendInvoiceToCustomer : ", exception);
		}
	}

	/**
	 * A consolidated invoice always gets the fixed name. Otherwise the name uses the last customer
	 * name and bill number read, for example customer "Acme" with bill 1042 gives
	 * DCMSP_Acme_1042_Invoice.pdf. Called before any build, the defaults give
	 * DCMSP__-1_Invoice.pdf.
	 */
	public String getFileName() {
		if (isConsolidated) {
			return "Bill_Consolidated.pdf";
		}
		return "DCMSP_" + customerName + "_" + invoiceId + "_Invoice.pdf";
	}

	/**
	 * Builds the whole PDF in memory, then writes it to the response as an attachment named by
	 * getFileName. Errors are logged and not rethrown, so the client may receive a partial or
	 * empty response.
	 */
	public void downloadBillAsPDF(Long customerId, Long[] billingIds, HttpServletResponse response) {
		OutputStream os = null;
		try {
			logger.log(Level.INFO, "Start of InvoiceUtil - downloadBillAsPDF...");
			ByteArrayOutputStream streamToWritePdf = this.getPDFContent(customerId, billingIds);
			// The length is exact because the entire document is already buffered in the byte
			// stream.
			int length = streamToWritePdf.size();

			response.setContentType("application/pdf");
			response.setContentLength(length);
			// max-age=0 marks the response as stale at once, so a cache must revalidate before
			// reusing it.
			response.setHeader("Pragma", "public");
			response.setHeader("Cache-Control", "max-age=0");
			response.setHeader("Content-disposition", "attachment; filename=" + getFileName());
			// This is the stream that the finally block closes. It stays null if building the PDF
			// fails before this point.
			os = response.getOutputStream();
			os.write(streamToWritePdf.toByteArray());
			os.flush();
		} catch (Exception exception) {
			logger.log(Level.WARNING, "InvoiceUtil - downloadBillAsPDF : CustomerName : ", exception);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException ie) {
				logger.log(Level.WARNING, "InvoiceUtil - downloadBillAsPDF : close OutputStream : ", ie);
			}
		}
	}

	/**
	 * Lays out the invoice in a fixed order: header, customer and bill details, bill summary
	 * heading, a six-column charge table inside a one-column outer table, and then an optional
	 * computer page. Any exception is logged and the stream is returned holding whatever was
	 * written up to that point. The method also sets isConsolidated, customerName, invoiceId and
	 * emailContentDates as side effects.
	 */
	private ByteArrayOutputStream getPDFContent(Long customerId, Long[] billingIds) throws Exception {
		logger.log(Level.INFO, "Start of InvoiceUtil - getPDFContent...");
		ComputerManagedDetailsHandler computerManagedDetailsHandler = new ComputerManagedDetailsHandler();
		BillingOtherAmountsHandler billingOtherAmountsHandler = new BillingOtherAmountsHandler();
		BillingDateTimeUtils billingDateTimeUtils = new BillingDateTimeUtils();

		Document document = new Document();
		ByteArrayOutputStream streamToWritePdf = new ByteArrayOutputStream();
		PdfWriter pdfwriter = null;
		try {
			// The current time is captured once and reused both in the query criteria and as the
			// end point when counting units for a bill whose end date is still open.
			Long currentCustomerMilliTime = System.currentTimeMillis();
			// The inner joins go from billing details to plan mapping, and from the mapping to the
			// service plan, customer info and customer address. A bill that is missing any of
			// these related rows is left out of the result.
			SelectQuery query = new SelectQueryImpl(Table.getTable("CustomerBillingDetails"));
			query.addJoin(new Join("CustomerBillingDetails", "CustomerPlanMapping", new String[]{"CUSTOMER_PLAN_ID"}, new String[]{"CUSTOMER_PLAN_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("CustomerPlanMapping", "ServicePlan", new String[]{"PLAN_ID"}, new String[]{"PLAN_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("CustomerPlanMapping", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("CustomerPlanMapping", "CustomerAddress", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_ID"));
			query.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_NAME"));
			query.addSelectColumn(new Column("CustomerAddress", "CUSTOMER_ID"));
			query.addSelectColumn(new Column("CustomerAddress", "COMPANY_NAME"));
			query.addSelectColumn(new Column("CustomerPlanMapping", "*"));
			query.addSelectColumn(new Column("CustomerBillingDetails", "*"));
			query.addSelectColumn(new Column("ServicePlan", "*"));
			// The results are restricted to the requested billing ids, with an extra START_DATE
			// condition against the captured current time that uses the operator constant given
			// here.
			Criteria checkCriteria = new Criteria(new Column("CustomerBillingDetails", "CUSTOMER_BILLING_ID"), billingIds, QueryConstants.IN);
			checkCriteria = checkCriteria.and(new Criteria(new Column("CustomerBillingDetails", "START_DATE"), currentCustomerMilliTime, 6));
			query.setCriteria(checkCriteria);

			// The writer must be bound to the document before open(), so that every element added
			// afterwards is encoded into streamToWritePdf. The page event is registered at the
			// same point so that it sees every page.
			pdfwriter = PdfWriter.getInstance(document, streamToWritePdf);
			pdfwriter.setPageEvent(new InvoicePageNumeration());
			document.open();
			// After the provider header come a thin tinted band (padding 1) and a white spacer
			// band (padding 2), both made by getLineTable.
			document.add(getProviderDetailsTable());
			document.add(getLineTable(new Color(14802654), 0, 1));
			document.add(getLineTable(white, 0, 2));
			TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(customerId);
			// Any request with more than one id counts as consolidated, even if the query returns
			// only one matching row.
			isConsolidated = billingIds.length > 1;
			Properties customerAndBillDetails = new Properties();
			DataObject dataObject = SyMUtil.getPersistenceLite().get(query);
			// Only the billing rows are iterated. For each one, the related plan, customer,
			// address and service plan rows are looked up inside the same DataObject by their key
			// columns.
			Iterator dataItr = dataObject.getRows("CustomerBillingDetails");

			Row customerAddressRow = null;
			Row customerInfoRow = null;
			Row servicePlanRow = null;
			Row customerPlanMappingRow = null;
			Row customerBillingDetailsRow = null;
			// The first row is read here to fill the customer block. The customer name and company
			// name therefore always come from the first bill, and later bills only reload their
			// plan mapping and service plan.
			if (dataItr.hasNext()) {
				customerBillingDetailsRow = (Row) dataItr.next();
				Criteria criteria = new Criteria(Column.getColumn("CustomerPlanMapping", "CUSTOMER_PLAN_ID"), customerBillingDetailsRow.get("CUSTOMER_PLAN_ID"), QueryConstants.EQUAL);
				customerPlanMappingRow = dataObject.getRow("CustomerPlanMapping", criteria);
				criteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerPlanMappingRow.get("CUSTOMER_ID"), QueryConstants.EQUAL);
				customerInfoRow = dataObject.getRow("CustomerInfo", criteria);
				criteria = new Criteria(Column.getColumn("CustomerAddress", "CUSTOMER_ID"), customerPlanMappingRow.get("CUSTOMER_ID"), QueryConstants.EQUAL);
				customerAddressRow = dataObject.getRow("CustomerAddress", criteria);
				criteria = new Criteria(Column.getColumn("ServicePlan", "PLAN_ID"), customerPlanMappingRow.get("PLAN_ID"), QueryConstants.EQUAL);
				servicePlanRow = dataObject.getRow("ServicePlan", criteria);

				customerName = (String) customerInfoRow.get("CUSTOMER_NAME");
				customerAndBillDetails.put("customerName", customerName);
				customerAndBillDetails.put("companyName", customerAddressRow.get("COMPANY_NAME"));

				// For a single bill, result[0] is shown as the bill date and result[1] as the due
				// date. The due date is also kept in emailContentDates[2] for the mail body.
				if (!isConsolidated) {
					invoiceId = (Long) customerBillingDetailsRow.get("BILL_NO");
					customerAndBillDetails.put("billNo", String.valueOf(invoiceId));
					Long endDate = (Long) customerBillingDetailsRow.get("END_DATE");
					Long billDate = (Long) customerBillingDetailsRow.get("BILL_DATE");
					String[] result = billingDateTimeUtils.getBillAndDueDate(customerId, (Long) customerBillingDetailsRow.get("START_DATE"), endDate, billDate, (Integer) customerPlanMappingRow.get("BILLING_CYCLE"), (Integer) customerPlanMappingRow.get("DUE_DAYS"), timezone);
					emailContentDates[2] = result[1];
					customerAndBillDetails.put("billDate", result[0]);
					customerAndBillDetails.put("dueDate", result[1]);
				} else {
					// Each consolidated build increments a stored counter. An absent value is
					// stored as "1", and "4" becomes "5". A non-numeric stored value throws
					// NumberFormatException, which ends the layout in the catch below.
					String consolidatedDownloads = SoMUtil.getSoMParameter("BillingConsolidatedBillDownloads");
					if (consolidatedDownloads == null) {
						SoMUtil.updateSoMParameter("BillingConsolidatedBillDownloads", "1");
					} else {
						Long consolidatedDownloadsLng = Long.valueOf(consolidatedDownloads) + 1L;
						SoMUtil.updateSoMParameter("BillingConsolidatedBillDownloads", consolidatedDownloadsLng.toString());
					}
				}
			}
			// customerAndBillDetails holds two entries for a consolidated invoice and five for a
			// single one. getCustomerAndBillDetailsTable uses that size to decide whether to draw
			// the bill number and dates.
			document.add(this.getCustomerAndBillDetailsTable(customerId, customerAndBillDetails));
			document.add(getLineTable(white, 0, 2));
			document.add(this.getAlignedTextTable(I18N.getMsg("dc.msp.billing.bill_summary"), black_bold_12, 8, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_CENTER));
			document.add(this.getLineTable(white, 0, 2));

			// Everything in the charge section sits in a single cell of this table.
			// setSplitLate(false) lets that one large row split across pages instead of being
			// pushed whole onto the next page.
			PdfPTable outerTable = new PdfPTable(1);
			outerTable.setWidthPercentage(100f);
			outerTable.setSplitLate(false);

			// These running totals across all bills are printed only in the consolidated summary
			// after the loop.
			BigDecimal overAllDeviceAmount = new BigDecimal("0.00");
			BigDecimal overAllAdditionalAmount = new BigDecimal("0.00");
			BigDecimal overAllDiscountAmount = new BigDecimal("0.00");
			// Rows for every bill are appended to this one six-column table.
			// servicePlanDetailsCell is what places it into outerTable after the loop.
			PdfPTable servicePlanDetailsTable = new PdfPTable(6);
			PdfPCell servicePlanDetailsCell = new PdfPCell(servicePlanDetailsTable);
			// -1 means "not yet set". After the loop these hold the earliest start and the latest
			// end across all bills.
			Long startingPeriod = -1L;
			Long endingPeriod = -1L;
			// hasComputers is reassigned for every bill, so after the loop it reflects only the
			// last bill processed. dateHashTable maps each period's end date to its start date for
			// the computer page.
			boolean hasComputers = false;
			Hashtable<Long, Long> dateHashTable = new Hashtable<>();
			boolean isFirstRowProcessed = false;
			// The do-while handles the first row, which was already fetched above.
			// isFirstRowProcessed stops the loop from advancing the iterator on that first pass
			// and makes it fetch the next row on every later pass.
			if (customerBillingDetailsRow != null) {
				do {
					if (isFirstRowProcessed) {
						customerBillingDetailsRow = (Row) dataItr.next();
						Criteria criteria = new Criteria(Column.getColumn("CustomerPlanMapping", "CUSTOMER_PLAN_ID"), customerBillingDetailsRow.get("CUSTOMER_PLAN_ID"), QueryConstants.EQUAL);
						customerPlanMappingRow = dataObject.getRow("CustomerPlanMapping", criteria);
						criteria = new Criteria(Column.getColumn("ServicePlan", "PLAN_ID"), customerPlanMappingRow.get("PLAN_ID"), QueryConstants.EQUAL);
						servicePlanRow = dataObject.getRow("ServicePlan", criteria);
					}
					isFirstRowProcessed = true;

					// netAmount is reset for each bill. It gets the device amount plus that bill's
					// other amounts.
					BigDecimal netAmount = new BigDecimal("0.00");

					Long startDate = (Long) customerBillingDetailsRow.get("START_DATE");
					Long endDate = (Long) customerBillingDetailsRow.get("END_DATE");
					Long billDate = (Long) customerBillingDetailsRow.get("BILL_DATE");

					BigDecimal chargePerUnit = (BigDecimal) servicePlanRow.get("COST_PER_UNIT");
					Long noOfComputers = (Long) customerBillingDetailsRow.get("NO_OF_UNITS_CONSUMED");
					Long currentBillId = (Long) customerBillingDetailsRow.get("CUSTOMER_BILLING_ID");
					String servicePlanName = (String) servicePlanRow.get("NAME");
					// Any cycle value other than 1, 3 or 6 months, including 12, is labelled
					// yearly in the text below.
					int paymentCycle = (Integer) customerPlanMappingRow.get("BILLING_CYCLE");
					// billing cycle is stored as a number of months
					String billingCycle = paymentCycle == 1 ? I18N.getMsg("dc.common.MONTHLY") : paymentCycle == 3 ? I18N.getMsg("dc.msp.billing.Quarterly") : paymentCycle == 6 ? I18N.getMsg("dc.msp.billing.Half_Yearly") : I18N.getMsg("dc.msp.billing.Yearly");
					// Each entry is a JSON object whose "cost" is a decimal string and whose
					// "amount_desc" is the label shown on its row.
					JSONArray otherAmounts = billingOtherAmountsHandler.getOtherAmountsforBillId(currentBillId);

					// In a consolidated invoice, each bill first gets a nine-column header row:
					// invoice number, bill date and due date, separated by empty cells that carry
					// only a LEFT border as a divider. One trailing empty cell completes the ninth
					// column. The nested table spans all six columns, and 12 empty cells add two
					// blank rows.
					if (isConsolidated) {
						String[] result = billingDateTimeUtils.getBillAndDueDate(customerId, startDate, endDate, billDate, paymentCycle, (Integer) customerPlanMappingRow.get("DUE_DAYS"), timezone);
						PdfPTable billDetailsTable = new PdfPTable(9);
						billDetailsTable.setWidths(new float[]{11, 9, 3, 11, 13, 3, 11, 13, 26});
						billDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.invoice_number") + " : ", black_bold_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{1}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
						billDetailsTable.addCell(this.getTableCell(String.valueOf(customerBillingDetailsRow.get("BILL_NO")), black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{1}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
						billDetailsTable.addCell(this.getTableCell("", black_normal_9_8, 1, 1, even_row_blue, PdfPCell.LEFT, table_border, new float[]{1}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
						billDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.bill_date") + " : ", black_bold_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{1}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
						billDetailsTable.addCell(this.getTableCell(result[0], black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{1}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
						billDetailsTable.addCell(this.getTableCell("", black_normal_9_8, 1, 1, even_row_blue, PdfPCell.LEFT, table_border, new float[]{1}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
						billDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.due_date") + " : ", black_bold_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{1}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
						billDetailsTable.addCell(this.getTableCell(result[1], black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{1}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
						billDetailsTable = this.setEmptyCell(billDetailsTable, 1);
						PdfPCell billDetailsCell = new PdfPCell(billDetailsTable);
						billDetailsCell.setColspan(6);
						billDetailsCell.setBorder(PdfPCell.NO_BORDER);
						servicePlanDetailsTable.addCell(billDetailsCell);
						servicePlanDetailsTable = this.setEmptyCell(servicePlanDetailsTable, 12);
					}
					// An END_DATE of -1 is treated as a period still running. Units are counted
					// from the start up to the captured current time, and the end date is
					// projected from the billing cycle in the customer's time zone.
					if (endDate == -1) {
						noOfComputers = computerManagedDetailsHandler.getNoOfUnitsConsumedBetweenMillis(customerId, startDate, currentCustomerMilliTime);
						endDate = billingDateTimeUtils.getExpectedEndDateMillis(customerId, startDate, paymentCycle, timezone);
					}

					hasComputers = noOfComputers > 0;
					// With bills starting at 1000 and at 500, startingPeriod is first set to 1000
					// and then lowered to 500. endingPeriod keeps the largest end date in the same
					// way.
					if (startingPeriod == -1 || startingPeriod > startDate) {
						startingPeriod = startDate;
					}
					if (endingPeriod == -1 || endingPeriod < endDate) {
						endingPeriod = endDate;
					}
					// These entries are overwritten for each bill, so a single-bill mail shows
					// that bill's period.
					emailContentDates[0] = billingDateTimeUtils.getDateFromMillisecond(startDate, "MMM dd, YYYY", timezone);
					emailContentDates[1] = billingDateTimeUtils.getDateFromMillisecond(endDate, "MMM dd, YYYY", timezone);
					String billingPeriod = emailContentDates[0] + " to " + emailContentDates[1];
					// A later bill with the same end date replaces the start date stored by an
					// earlier one.
					dateHashTable.put(endDate, startDate);
					String currency = (String) servicePlanRow.get("CURRENCY");
					// A charge of 2.50 per unit times 40 units gives 100.00. The scale comes from
					// the per-unit cost, because the unit count has scale 0.
					BigDecimal deviceAmount = chargePerUnit.multiply(new BigDecimal(noOfComputers));
					netAmount = netAmount.add(deviceAmount);
					overAllDeviceAmount = overAllDeviceAmount.add(deviceAmount);
					// These are relative column widths that add up to 100. The same widths are set
					// again for every bill.
					float[] widths = {26, 13, 17, 19, 11, 14};
					servicePlanDetailsTable.setWidths(widths);
					servicePlanDetailsCell.setColspan(6);
					servicePlanDetailsCell.setBorder(PdfPCell.NO_BORDER);
					// The border masks give the header row and the value row an outer frame: top
					// and sides on the labels, bottom and sides on the values.
					int borderTopLeft = PdfPCell.TOP | PdfPCell.LEFT;
					int borderTopRight = PdfPCell.TOP | PdfPCell.RIGHT;
					int borderBottomLeft = PdfPCell.BOTTOM | PdfPCell.LEFT;
					int borderBottomRight = PdfPCell.BOTTOM | PdfPCell.RIGHT;
					// The first six cells form the label row, and the next six cells form the
					// value row for the same bill.
					servicePlanDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.billing_period"), black_bold_8, 1, 1, odd_row_blue, borderTopLeft, table_border, new float[]{8}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
					servicePlanDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.billing_cycle"), black_bold_8, 1, 1, odd_row_blue, PdfPCell.TOP, table_border, new float[]{8}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
					servicePlanDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.plan_name"), black_bold_8, 1, 1, odd_row_blue, PdfPCell.TOP, table_border, new float[]{8}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
					servicePlanDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.charge_per_computer"), black_bold_8, 1, 1, odd_row_blue, PdfPCell.TOP, table_border, new float[]{8}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
					servicePlanDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.no_of_computers"), black_bold_8, 1, 1, odd_row_blue, PdfPCell.TOP, table_border, new float[]{8}, PdfPCell.ALIGN_CENTER, PdfPCell.ALIGN_MIDDLE));
					servicePlanDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.amount") + "(" + currency + ")", black_bold_8, 1, 1, odd_row_blue, borderTopRight, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));

					servicePlanDetailsTable.addCell(this.getTableCell(billingPeriod, black_normal_9, 1, 1, even_row_blue, borderBottomLeft, table_border, new float[]{8}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
					servicePlanDetailsTable.addCell(this.getTableCell(billingCycle, black_normal_9, 1, 1, even_row_blue, PdfPCell.BOTTOM, table_border, new float[]{8}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
					servicePlanDetailsTable.addCell(this.getTableCell(servicePlanName, black_normal_9, 1, 1, even_row_blue, PdfPCell.BOTTOM, table_border, new float[]{8}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
					servicePlanDetailsTable.addCell(this.getTableCell(currency + " " + chargePerUnit.toString(), black_normal_9, 1, 1, even_row_blue, PdfPCell.BOTTOM, table_border, new float[]{8}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
					servicePlanDetailsTable.addCell(this.getTableCell(noOfComputers.toString(), black_normal_9, 1, 1, even_row_blue, PdfPCell.BOTTOM, table_border, new float[]{8}, PdfPCell.ALIGN_CENTER, PdfPCell.ALIGN_MIDDLE));
					servicePlanDetailsTable.addCell(this.getTableCell(deviceAmount.toString(), black_normal_9, 1, 1, even_row_blue, borderBottomRight, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));

					// A negative cost is shown as "- " plus its absolute value and added to the
					// discount total. Any other cost is added to the additional total. For
					// example, -15.00 appears as "- 15.00" and adds 15.00 to
					// overAllDiscountAmount. Each entry spans five columns for the label and one
					// for the amount.
					if (otherAmounts.length() > 0) {
						for (int i = 0; i < otherAmounts.length(); i++) {
							JSONObject otherAmount = otherAmounts.getJSONObject(i);
							BigDecimal cost = new BigDecimal(otherAmount.getString("cost"));
							String type = cost.compareTo(BigDecimal.ZERO) >= 0 ? "" : "- ";
							cost = cost.abs();
							if (type.equals("")) {
								overAllAdditionalAmount = overAllAdditionalAmount.add(cost);
							} else {
								overAllDiscountAmount = overAllDiscountAmount.add(cost);
							}
							servicePlanDetailsTable.addCell(this.getTableCell(otherAmount.getString("amount_desc"), black_normal_9, 5, 1, even_row_blue, PdfPCell.LEFT, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
							servicePlanDetailsTable.addCell(this.getTableCell(type + cost.toString(), black_normal_9, 1, 1, even_row_blue, PdfPCell.RIGHT, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
						}
						// The bill's net amount adds the total that the handler returns for this
						// bill id, not the values summed in the loop above.
						BigDecimal otherAmountTotal = billingOtherAmountsHandler.getOtherAmountsTotalforBillId(currentBillId);
						netAmount = netAmount.add(otherAmountTotal);
					}
					// The sign is shown as a text prefix. A device amount of 100.00 with other
					// amounts of -130.00 gives a net of -30.00, shown as "- 30.00".
					String type = netAmount.compareTo(BigDecimal.ZERO) >= 0 ? "" : "- ";
					netAmount = netAmount.abs();
					int borderTopBottomLeft = PdfPCell.TOP | PdfPCell.BOTTOM | PdfPCell.LEFT;
					int borderTopBottomRight = PdfPCell.TOP | PdfPCell.BOTTOM | PdfPCell.RIGHT;
					servicePlanDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.net_amount"), black_bold_8, 5, 1, odd_row_blue, borderTopBottomLeft, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
					servicePlanDetailsTable.addCell(this.getTableCell(type + netAmount.toString(), black_bold_8, 1, 1, odd_row_blue, borderTopBottomRight, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
					// 24 empty cells add four blank six-column rows between bills.
					servicePlanDetailsTable = this.setEmptyCell(servicePlanDetailsTable, 24);
				} while (dataItr.hasNext());
			}
			// The consolidated summary prints the device, additional and discount totals, then
			// device plus additional minus discount. For example, 300.00 + 20.00 - 15.00 gives a
			// total of 305.00.
			if (isConsolidated) {
				servicePlanDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.bill_amount"), black_bold_8, 5, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
				servicePlanDetailsTable.addCell(this.getTableCell(overAllDeviceAmount.toString(), black_bold_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
				servicePlanDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.additional_charges"), black_bold_8, 5, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
				servicePlanDetailsTable.addCell(this.getTableCell(overAllAdditionalAmount.toString(), black_bold_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
				servicePlanDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.discounts"), black_bold_8, 5, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
				servicePlanDetailsTable.addCell(this.getTableCell(overAllDiscountAmount.toString(), black_bold_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
				servicePlanDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.total_amount"), black_bold_8, 5, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
				servicePlanDetailsTable.addCell(this.getTableCell(overAllDeviceAmount.add(overAllAdditionalAmount).subtract(overAllDiscountAmount).toString(), black_bold_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{8}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
			}
			outerTable.addCell(servicePlanDetailsCell);
			document.add(outerTable);

			// The computer listing starts on a new page. It is added only when the last processed
			// bill had more than zero units.
			if (hasComputers) {
				document.newPage();
				document.add(this.getAlignedTextTable(I18N.getMsg("dc.inv.common.COMPUTER_DETAILS"), black_bold_12, 3, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
				this.setComputerManagedDetail(document, dateHashTable, customerId);
			}
		} catch (Exception exception) {
			// The error is logged and not rethrown. The caller still receives the stream, which
			// holds whatever was written before the failure.
			logger.log(Level.WARNING, "InvoiceUtil - getPDFContent : " + "customerId : " + customerId, exception);
		} finally {
			try {
				// Closing the document finishes the PDF into the byte stream before the writer is
				// closed. A failure here is logged only.
				document.close();
				pdfwriter.close();
			} catch (Exception e) {
				logger.log(Level.WARNING, "InvoiceUtil - getPDFContent : ", e);
			}
		}
		return streamToWritePdf;
	}

	/**
	 * For each billing period recorded in dateHashTable, this looks up the ids of the computers
	 * managed in that period, queries those computers with their resource rows for this customer,
	 * and appends a titled four-column table. Hashtable enumeration follows no date order, so
	 * periods can appear in any order. Errors are logged, and the pages written so far stay in the
	 * document.
	 */
	private void setComputerManagedDetail(Document document, Hashtable<Long, Long> dateHashTable, Long customerID) {
		try {
			ComputerManagedDetailsHandler computerManagedDetailsHandler = new ComputerManagedDetailsHandler();
			BillingDateTimeUtils billingDateTimeUtils = new BillingDateTimeUtils();
			TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(customerID);
			Long startDate;
			Long endDate;
			// The query is built once. Only its criteria change from one period to the next.
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ComputerManagedDetails"));
			selectQuery.addJoin(new Join("ComputerManagedDetails", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("ComputerManagedDetails", "ID"));
			selectQuery.addSelectColumn(Column.getColumn("ComputerManagedDetails", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ComputerManagedDetails", "INSTALLED_TIME"));
			selectQuery.addSelectColumn(Column.getColumn("ComputerManagedDetails", "UNINSTALLED_TIME"));
			selectQuery.addSelectColumn(Column.getColumn("ComputerManagedDetails", "BRANCH_OFFICE_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			Enumeration enumeration = dateHashTable.keys();
			while (enumeration.hasMoreElements()) {
				endDate = (Long) enumeration.nextElement();
				startDate = dateHashTable.get(endDate);
				String billingPeriod = billingDateTimeUtils.getDateFromMillisecond(startDate, "MMM dd, YYYY", timezone) + " to " + billingDateTimeUtils.getDateFromMillisecond(endDate, "MMM dd, YYYY", timezone);
				ArrayList<Long> list = computerManagedDetailsHandler.computerManagedDetailsList(customerID, startDate, endDate);
				Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
				// The id list becomes a Long[] for the IN condition, together with a restriction
				// to this customer's resources.
				Criteria computerCriteria = new Criteria(Column.getColumn("ComputerManagedDetails", "ID"), list.toArray(new Long[list.size()]), QueryConstants.IN);
				selectQuery.setCriteria(customerCriteria.and(computerCriteria));
				DataObject dataObject = SyMUtil.getPersistenceLite().get(selectQuery);

				Iterator dataItr = dataObject.getRows("ComputerManagedDetails");
				// The period heading, spacers, column widths and header cells are added only when
				// the first computer row is reached. A period with no rows gets no heading, but
				// the outer table at the end of the loop is still added.
				int rowCount = 0;
				PdfPTable computerOutsideTable = new PdfPTable(4);
				PdfPTable computerTable = new PdfPTable(4);
				PdfPCell computerDetailCell = new PdfPCell(computerTable);

				while (dataItr.hasNext()) {
					if (rowCount == 0) {
						document.add(getLineTable(white, 0, 4));
						document.add(this.getAlignedTextTable(I18N.getMsg("dc.msp.billing.billing_period") + " : " + billingPeriod, black_normal_9_8, 3, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
						document.add(getLineTable(white, 0, 4));
						computerOutsideTable.setWidthPercentage(100);
						// These are relative widths out of 150, so the computer name, office and
						// install time columns each take 40/150 and the domain column takes
						// 30/150.
						float[] widths = {40.0f, 30.0f, 40.0f, 40.0f};
						computerTable.setWidths(widths);
						computerTable.setWidthPercentage(100);
						computerDetailCell.setColspan(4);
						computerDetailCell.setBorder(PdfPCell.TOP | PdfPCell.RIGHT | PdfPCell.LEFT | PdfPCell.BOTTOM);
						computerDetailCell.setBorderColor(table_border);

						Phrase computerNamePhrase = new Phrase();
						computerNamePhrase.add(new Chunk(I18N.getMsg("dc.common.COMP_NAME"), black_bold_9_8));
						PdfPCell computerCell = new PdfPCell(computerNamePhrase);
						computerCell.setBackgroundColor(odd_row_blue);
						computerCell.setBorder(PdfPCell.NO_BORDER);
						computerCell.setPadding(8);
						computerTable.addCell(computerCell);

						Phrase domainNamePhrase = new Phrase();
						domainNamePhrase.add(new Chunk(I18N.getMsg("dc.common.DOMAIN_NAME"), black_bold_9_8));
						PdfPCell domainCell = new PdfPCell(domainNamePhrase);
						domainCell.setBackgroundColor(odd_row_blue);
						domainCell.setBorder(PdfPCell.NO_BORDER);
						domainCell.setPadding(8);
						computerTable.addCell(domainCell);

						Phrase remoteOfficePhrase = new Phrase();
						remoteOfficePhrase.add(new Chunk(I18N.getMsg("dc.common.REMOTE_OFFICE"), black_bold_9_8));
						PdfPCell remoteOfficeCell = new PdfPCell(remoteOfficePhrase);
						remoteOfficeCell.setBackgroundColor(odd_row_blue);
						remoteOfficeCell.setBorder(PdfPCell.NO_BORDER);
						remoteOfficeCell.setPadding(8);
						computerTable.addCell(remoteOfficeCell);

						Phrase agentPhrase = new Phrase();
						agentPhrase.add(new Chunk(I18N.getMsg("xml.som.Agent_Installed_On"), black_bold_9_8));
						PdfPCell agentCell = new PdfPCell(agentPhrase);
						agentCell.setBackgroundColor(odd_row_blue);
						agentCell.setBorder(PdfPCell.NO_BORDER);
						agentCell.setPadding(8);
						computerTable.addCell(agentCell);
					}

					Row computerManagedDetailsRow = (Row) dataItr.next();
					Long resourceID = (Long) computerManagedDetailsRow.get("RESOURCE_ID");
					Criteria resCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
					// The resource row is found by matching RESOURCE_ID inside the same DataObject
					// and supplies the computer and domain names.
					Row resourceRow = dataObject.getRow("Resource", resCriteria);
					// Row colours alternate starting from white. rowCount 0 is white, 1 is tinted,
					// 2 is white again.
					Color rowColor = rowCount % 2 == 0 ? even_row_blue : odd_row_blue;
					// The install time is formatted with date and clock time in the customer's
					// time zone. The period headings use the date only.
					String agentInstalledTime = billingDateTimeUtils.getDateFromMillisecond((Long) computerManagedDetailsRow.get("INSTALLED_TIME"), "MMM dd, YYYY h:mm a", timezone);

					Phrase resourcePhrase = new Phrase();
					resourcePhrase.add(new Chunk((String) resourceRow.get("NAME"), black_normal_9_8));
					PdfPCell resourceCell = new PdfPCell(resourcePhrase);
					resourceCell.setBackgroundColor(rowColor);
					resourceCell.setBorder(PdfPCell.NO_BORDER);
					resourceCell.setPadding(8);
					computerTable.addCell(resourceCell);

					Phrase domainPhrase = new Phrase();
					domainPhrase.add(new Chunk((String) resourceRow.get("DOMAIN_NETBIOS_NAME"), black_normal_9_8));
					PdfPCell domainNameCell = new PdfPCell(domainPhrase);
					domainNameCell.setBackgroundColor(rowColor);
					domainNameCell.setBorder(PdfPCell.NO_BORDER);
					domainNameCell.setPadding(8);
					computerTable.addCell(domainNameCell);

					Phrase remoteOfficeNamePhrase = new Phrase();
					remoteOfficeNamePhrase.add(new Chunk((String) computerManagedDetailsRow.get("BRANCH_OFFICE_NAME"), black_normal_9_8));
					PdfPCell remoteOfficeNameCell = new PdfPCell(remoteOfficeNamePhrase);
					remoteOfficeNameCell.setBackgroundColor(rowColor);
					remoteOfficeNameCell.setBorder(PdfPCell.NO_BORDER);
					remoteOfficeNameCell.setPadding(8);
					computerTable.addCell(remoteOfficeNameCell);

					Phrase agentTimePhrase = new Phrase();
					agentTimePhrase.add(new Chunk(agentInstalledTime, black_normal_9_8));
					PdfPCell agentTimeCell = new PdfPCell(agentTimePhrase);
					agentTimeCell.setBackgroundColor(rowColor);
					agentTimeCell.setBorder(PdfPCell.NO_BORDER);
					agentTimeCell.setPadding(8);
					computerTable.addCell(agentTimeCell);

					rowCount++;
				}
				// The nested table is wrapped in a single bordered cell inside a full-width table,
				// which gives the list one outer frame.
				computerOutsideTable.addCell(computerDetailCell);
				document.add(computerOutsideTable);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "InvoiceUtil - setComputerManagedDetail : ", e);
		}
	}

	/**
	 * Builds a cell holding a single text chunk in the given font and applies span, colours,
	 * alignment, border mask and padding in one call, so the layout code above can describe each
	 * cell on one line.
	 */
	private PdfPCell getTableCell(String value, Font font, int colspan, int rowspan, Color backgroundColor, int border, Color borderColor, float[] padding, int hAlignment, int vAlignment) {
		Phrase phrase = new Phrase();
		phrase.add(new Chunk(value, font));
		PdfPCell cell = new PdfPCell(phrase);
		cell.setColspan(colspan);
		cell.setRowspan(rowspan);
		cell.setBackgroundColor(backgroundColor);
		cell.setHorizontalAlignment(hAlignment);
		cell.setVerticalAlignment(vAlignment);
		cell.setBorder(border);
		cell.setBorderColor(borderColor);
		// padding is either {all} or {left, right, top/bottom}
		if (padding.length > 1) {
			// With {1, 1, 2}, as used for the customer address, the padding is left 1, right 1,
			// and top and bottom 2.
			cell.setPaddingLeft(padding[0]);
			cell.setPaddingRight(padding[1]);
			cell.setPaddingTop(padding[2]);
			cell.setPaddingBottom(padding[2]);
		} else {
			cell.setPadding(padding[0]);
		}
		return cell;
	}

	/**
	 * Returns a full-width, borderless, one-cell table. Padding is set on all sides, then the side
	 * matching the alignment is set to zero. ALIGN_LEFT zeroes the left padding, and any other
	 * alignment zeroes the right, so the text lines up with the page margin.
	 */
	private PdfPTable getAlignedTextTable(String text, Font font, float padding, int hAlignment, int vAlignment) {
		PdfPTable textTable = new PdfPTable(1);
		textTable.setWidthPercentage(100);
		Phrase phrase = new Phrase();
		phrase.add(new Chunk(text, font));
		PdfPCell cell = new PdfPCell(phrase);
		cell.setPadding(padding);
		if (hAlignment == PdfPCell.ALIGN_LEFT) {
			cell.setPaddingLeft(0);
		} else {
			cell.setPaddingRight(0);
		}
		cell.setHorizontalAlignment(hAlignment);
		cell.setVerticalAlignment(vAlignment);
		cell.setBorder(PdfPCell.NO_BORDER);
		textTable.addCell(cell);
		return textTable;
	}

	/**
	 * Draws a full-width band whose height comes only from the padding around an empty phrase. The
	 * border colour is the same as the fill, and callers pass 0, which means no border.
	 */
	private PdfPTable getLineTable(Color color, int border, float padding) {
		PdfPTable lineTable = new PdfPTable(1);
		lineTable.setWidthPercentage(100);
		PdfPCell emptyCell = new PdfPCell(new Phrase(""));
		emptyCell.setBackgroundColor(color);
		emptyCell.setBorder(border);
		emptyCell.setBorderColor(color);
		emptyCell.setPadding(padding);
		lineTable.addCell(emptyCell);
		return lineTable;
	}

	/**
	 * PdfPTable only emits a row once all its columns are filled, so these borderless empty cells
	 * complete rows or add blank spacing rows. The same table is returned so callers can reassign
	 * it.
	 */
	private PdfPTable setEmptyCell(PdfPTable table, int cellCount) {
		Phrase spacePhrase = new Phrase();
		spacePhrase.add(new Chunk("", black_bold_12));
		PdfPCell spaceCell = new PdfPCell(spacePhrase);
		spaceCell.setBorder(PdfPCell.NO_BORDER);
		for (int i = 0; i < cellCount; i++) {
			table.addCell(spaceCell);
		}
		return table;
	}

	/**
	 * The image is scaled to fit within 181 by 49 points, keeping its aspect ratio. If loading
	 * fails, the default empty cell created at the start is returned without the rowspan, border
	 * or padding settings.
	 */
	private PdfPCell getLogoCell(String logoPath, int rowspan) {
		PdfPCell logoCell = new PdfPCell();
		try {
			Image image = Image.getInstance(logoPath);
			image.scaleToFit(181, 49);
			Chunk chunk = new Chunk(image, 0, 0);
			logoCell = new PdfPCell(new Phrase(chunk));
			logoCell.setBorder(0);
			logoCell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
			logoCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			logoCell.setRowspan(rowspan);
			logoCell.setPadding(2);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "InvoiceUtil - getLogoCell : ", ex);
		}
		return logoCell;
	}

	/**
	 * Builds a multi-line address string. A null customerId reads the provider's rebranding
	 * details and the "EMAIL" key. Any other id reads the customer's details and "CUSTOMER_EMAIL".
	 * Values equal to "--" are skipped. A missing key causes an exception, which is logged, and
	 * the partial text is returned.
	 */
	private String getAddress(Long customerId) {
		String[] requiredProperties = {"DOOR_NO", "STREET", "LANDMARK", "CITY", "STATE", "COUNTRY", "POSTALCODE"};

		StringBuilder address = new StringBuilder();
		try {
			String emailKey;
			Properties addressProperties = new Properties();
			if (customerId == null) {
				emailKey = "EMAIL";
				addressProperties.putAll(DMRebrandAction.getRebrandCommDetails());
			} else {
				emailKey = "CUSTOMER_EMAIL";
				addressProperties = CustomerInfoUtil.getInstance().getAllDetailsOfCustomer(customerId);
			}

			for (String property : requiredProperties) {
				String currentPropertyValue = (String) addressProperties.get(property);
				if (!currentPropertyValue.equals("--")) {
					address.append(currentPropertyValue).append(", ");
				}
			}
			int addressLength = address.length();
			// drop the trailing space and turn the last comma into a line break
			if (addressLength != 0) {
				address.deleteCharAt(addressLength - 1);
				address.setCharAt(addressLength - 2, '\n');
			}
			String landline = addressProperties.getProperty("LANDLINE");
			if (!landline.equals("--")) {
				address.append(landline).append(" / ");
			}
			String email = addressProperties.getProperty(emailKey);
			if (!email.equals("--")) {
				address.append(email);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "InvoiceUtil - getAddress : ", ex);
		}
		return address.toString();
	}

	/**
	 * Lays out three columns in a 40/35/25 ratio. The first column holds a nested table with the
	 * customer name, the company (skipped when "--") and the address. When the bill fields are
	 * present, an empty middle cell is followed by the invoice number and dates. Otherwise two
	 * empty cells complete the row. Errors are logged, and the table is returned as far as it was
	 * filled.
	 */
	private PdfPTable getCustomerAndBillDetailsTable(Long customerId, Properties customerAndBillDetails) {
		PdfPTable detailsTable = new PdfPTable(3);
		try {
			detailsTable.setWidths(new float[]{40, 35, 25});
			detailsTable.setWidthPercentage(100);

			PdfPTable customerDetailsTable = new PdfPTable(1);
			String companyName = (String) customerAndBillDetails.get("companyName");
			customerDetailsTable.addCell(this.getTableCell((String) customerAndBillDetails.get("customerName"), black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{1}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
			if (!companyName.equals("--")) {
				customerDetailsTable.addCell(this.getTableCell(companyName, black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{1}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE));
			}
			customerDetailsTable.addCell(this.getTableCell(getAddress(customerId), black_normal_9, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{1, 1, 2}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_TOP));
			PdfPCell customerDetailsCell = new PdfPCell(customerDetailsTable);
			customerDetailsCell.setBorder(PdfPCell.NO_BORDER);
			detailsTable.addCell(customerDetailsCell);

			// bill number and dates are only present for a single (non-consolidated) bill
			if (customerAndBillDetails.size() > 2) {
				detailsTable = this.setEmptyCell(detailsTable, 1);
				PdfPTable billDetailsTable = new PdfPTable(3);
				// Each detail line is a label, a centred colon and a value, in a 40/5/55 ratio.
				billDetailsTable.setWidths(new float[]{40, 5, 55});
				billDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.invoice_number"), black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{3}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_TOP));
				billDetailsTable.addCell(this.getTableCell(":", black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{3}, PdfPCell.ALIGN_CENTER, PdfPCell.ALIGN_TOP));
				billDetailsTable.addCell(this.getTableCell((String) customerAndBillDetails.get("billNo"), black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{3}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_TOP));
				billDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.bill_date"), black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{3}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_TOP));
				billDetailsTable.addCell(this.getTableCell(":", black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{3}, PdfPCell.ALIGN_CENTER, PdfPCell.ALIGN_TOP));
				billDetailsTable.addCell(this.getTableCell((String) customerAndBillDetails.get("billDate"), black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{3}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_TOP));
				billDetailsTable.addCell(this.getTableCell(I18N.getMsg("dc.msp.billing.due_date"), black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{3}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_TOP));
				billDetailsTable.addCell(this.getTableCell(":", black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{3}, PdfPCell.ALIGN_CENTER, PdfPCell.ALIGN_TOP));
				billDetailsTable.addCell(this.getTableCell((String) customerAndBillDetails.get("dueDate"), black_normal_9_8, 1, 1, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{3}, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_TOP));
				PdfPCell billDetailsCell = new PdfPCell(billDetailsTable);
				billDetailsCell.setBorder(PdfPCell.NO_BORDER);
				detailsTable.addCell(new PdfPCell(billDetailsCell));
			} else {
				detailsTable = this.setEmptyCell(detailsTable, 2);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "InvoiceUtil - getCustomerAndBillDetailsTable : ", ex);
		}
		return detailsTable;
	}

	/**
	 * Builds the page header as three columns in a 40/20/40 ratio. The logo spans three rows on
	 * the left and the provider address spans three rows on the right, aligned right. The empty
	 * cells fill the middle column of each row.
	 */
	private PdfPTable getProviderDetailsTable() {
		PdfPTable detailsTable = new PdfPTable(3);
		try {
			detailsTable.setWidths(new float[]{40, 20, 40});
			detailsTable.setWidthPercentage(100);
			System.getProperty("user.dir");
			// The query string is removed from the web console logo path before the relative
			// webapps prefix is added. For example, "/images/logo.png?t=1" becomes
			// "../webapps/DesktopCentral/images/logo.png", which resolves against the process
			// working directory.
			String logoPath = "../webapps/DesktopCentral" + CustomerInfoUtil.getInstance().getRebrandLogoPathForWebConsole().split("\\?")[0];

			detailsTable.addCell(getLogoCell(logoPath, 3));
			detailsTable = this.setEmptyCell(detailsTable, 1);
			detailsTable.addCell(this.getTableCell(getAddress(null), black_normal_9, 1, 3, even_row_blue, PdfPCell.NO_BORDER, table_border, new float[]{2}, PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE));
			detailsTable = this.setEmptyCell(detailsTable, 2);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "InvoiceUtil - getProviderDetailsTable : ", ex);
		}
		return detailsTable;
	}
}
