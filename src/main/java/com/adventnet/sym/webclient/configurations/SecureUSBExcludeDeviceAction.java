/*
 * Serves the requests for the excluded-USB-device list as a Struts DispatchAction, with one public
 * method per request. Two methods fill request attributes and forward to a named view: one for the
 * exclusion form and one for the device-type list. The others write a short plain-text reply and
 * return null, so no forward follows. Storage, lookups and duplicate checks all go through the
 * USBConfigUtil singleton, and localized replies come from I18NUtil using the request locale and
 * the logged-in user ID. Each method catches its own exceptions and logs them, and every method
 * that writes a text reply answers "Error" on failure.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.config.USBConfigUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

public class SecureUSBExcludeDeviceAction extends DispatchAction {
	
	private static Logger logger = Logger.getLogger(SecureUSBExcludeDeviceAction.class.getName());

	/**
	 * Copies deviceName into the request and resolves deviceName_I18N as a message key with no
	 * arguments. When that fails, the stack trace is printed and the forward still happens,
	 * possibly without the attributes.
	 */
	public ActionForward initUSBExecludeDevice(final ActionMapping mapping, final ActionForm form,
																	final HttpServletRequest request, final HttpServletResponse response) {
		try {
			final String deviceName = request.getParameter("deviceName");
			final String deviceName_I18N = request.getParameter("deviceName_I18N");
			logger.log(Level.INFO, "initUSBExecludeDevice() called  for deviceName {0}", deviceName);
			request.setAttribute("deviceName", deviceName);
			request.setAttribute("deviceName_I18N", I18N.getMsg(deviceName_I18N, new Object[0]));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return mapping.findForward("initUSBExecludeDevice");
	}

	public ActionForward addExcludeInstanceID(final ActionMapping mapping, final ActionForm form,
																	final HttpServletRequest request, final HttpServletResponse response) {
		try {
			logger.log(Level.INFO, "addExcludeInstanceID() called  ");
			final String deviceName = request.getParameter("deviceName");
			final String deviceInsID = request.getParameter("deviceInsID");
			final String excludeType = request.getParameter("excludeType");
			// A missing or non-numeric encryptCriteria throws here, before anything is stored, and
			// the client gets "Error".
			final Integer encryptCriteria = Integer.parseInt(request.getParameter("encryptCriteria"));
			final Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			logger.log(Level.INFO, "addExcludeInstanceID()  deviceName {0} , deviceInsID {1} , excludeType {2} LoginID {3} encryptionCriteria {4}",
					new Object[] { deviceName, deviceInsID, excludeType, userId, encryptCriteria });

			// A true result is answered with the localized "already added" message; a false result
			// is answered with "sucess".
			final boolean isAlreadyExsit = USBConfigUtil.getInstance().addOrUpdateDeviceInstaceID(deviceName, deviceInsID, excludeType, userId,
					encryptCriteria);
			logger.log(Level.INFO, "addExcludeInstanceID() Status  {0} ", isAlreadyExsit);
			if (isAlreadyExsit) {
				final Locale locale = request.getLocale();
				final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
				String i18n = "";
				// For criterion 3 the instance ID is itself looked up as a message key and the
				// resolved text goes into the message; for any other criterion the raw ID is
				// inserted.
				if (encryptCriteria == 3) {
					final String encryptedDevices = I18NUtil.getString(deviceInsID, null,
							locale, userID);
					i18n = I18NUtil.getString(
							"desktopcentral.collection.config.usb.configuration.excludedevices.already_added",
							new Object[] { encryptedDevices }, locale,
							userID);
				} else {
					i18n = I18NUtil.getString(
							"desktopcentral.collection.config.usb.configuration.excludedevices.already_added",
							new Object[] { deviceInsID }, locale,
							userID);
				}
				// The written text is the client's only result, since the method returns null.
				response.getWriter().write(i18n);
			} else {
				response.getWriter().write("sucess");
			}
		} catch (final Exception e) {
			// The reply is written in its own try because getWriter can also fail, and that
			// failure is only logged.
			try {
				response.getWriter().write("Error");
			} catch (final Exception e1) {
				logger.log(Level.INFO, "addExcludeInstanceID() Exception ", e1);
			}
			logger.log(Level.INFO, "addExcludeInstanceID() Exception 11111 ", e);
		}
		return null;
	}

	public ActionForward selectExcldueDeviceID(final ActionMapping mapping, final ActionForm form,
																	final HttpServletRequest request, final HttpServletResponse response) {
		try {
			final String deviceName = request.getParameter("deviceName");
			final String usbDeviceID = request.getParameter("usbDeviceID");
			logger.log(Level.INFO, "selectExcldueDeviceID()  deviceName {0} , usbDeviceID {1} ", new Object[] { deviceName, usbDeviceID });
			// usbDeviceID is a comma-separated list, and each piece names another request
			// parameter that holds that device's exclude type. For example, "A,B" reads parameters
			// A and B into {A=typeA, B=typeB}. A null list, or a piece with no matching parameter
			// (Hashtable rejects null values), throws and produces "Error" before anything is
			// stored.
			final String[] collectionIDArr = usbDeviceID.split(",");
			final Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			final Map deviceIDtoExcludeType = new Hashtable();
			for (int i = 0; i < collectionIDArr.length; ++i) {
				final String excType = request.getParameter(collectionIDArr[i]);
				deviceIDtoExcludeType.put(collectionIDArr[i], excType);
			}
			logger.log(Level.INFO, "selectExcldueDeviceID()  deviceName {0} , usbDeviceID {1} , deviceIDtoExcludeType {2} ", new Object[] { deviceName,
					usbDeviceID, deviceIDtoExcludeType });
			// Every ID in the batch is stored with encrypt option 1, whatever the request holds.
			final Integer defaultEncryptOption = 1;
			// On success nothing is written, so the reply body is empty.
			USBConfigUtil.getInstance().addOrUpdateDeviceInstaceID(deviceName, collectionIDArr, deviceIDtoExcludeType, userId,
					defaultEncryptOption);
		} catch (final Exception e) {
			try {
				response.getWriter().write("Error");
			} catch (final Exception e1) {
				logger.log(Level.INFO, "selectExcldueDeviceID() Exception   ", e1);
			}
			logger.log(Level.INFO, "selectExcldueDeviceID() Exception 11 ", e);
		}
		return null;
	}

	public ActionForward deleteExcludeInstanceID(final ActionMapping mapping, final ActionForm form,
																	final HttpServletRequest request, final HttpServletResponse response) {
		try {
			final String id = request.getParameter("id");
			logger.log(Level.INFO, "deleteExcludeInstanceID()  deviceInsID {0} ", new Object[] { id });
			// Deletes by the row id parameter, then answers "sucess".
			USBConfigUtil.getInstance().deleteDeviceInstaceID(id);
			response.getWriter().write("sucess");
		} catch (final Exception e) {
			try {
				response.getWriter().write("Error");
			} catch (final Exception e1) {
				logger.log(Level.INFO, "deleteExcludeInstanceID() Exception   ", e1);
			}
			logger.log(Level.INFO, "deleteExcludeInstanceID() Exception 11 ", e);
		}
		return null;
	}

	public ActionForward validateExcludeVendorID(final ActionMapping mapping, final ActionForm form,
																	final HttpServletRequest request, final HttpServletResponse response) {
		try {
			final String deviceInsID = request.getParameter("deviceInsID");
			// A null vendor name means the instance ID could not be resolved, and the request is
			// answered with the invalid-ID message.
			final String vendorName = USBConfigUtil.getInstance().getVendorName(deviceInsID);
			logger.log(Level.INFO, "validateExcludeVendorID()  deviceInsID {0} , vendorName {1} ", new Object[] { deviceInsID, vendorName });
			if (vendorName != null) {
				final String id = request.getParameter("id");
				final String deviceName = request.getParameter("deviceName");
				// The device name is mapped to an integer resource type, which is combined with
				// the vendor and the row id for the duplicate check.
				final Integer resourceType = USBConfigUtil.getInstance().getDeviceID(deviceName);
				final boolean isAlreadyAdded = USBConfigUtil.getInstance().isDeviceInstanceAlreadyAdded(vendorName, id, resourceType);
				if (!isAlreadyAdded) {
					response.getWriter().write("sucess");
				} else {
					final Locale locale = request.getLocale();
					final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
					final String i18n = I18NUtil.getString(
							"desktopcentral.collection.config.usb.configuration.excludedevices.vendor_already_added",
							new Object[] { vendorName }, locale,
							userID);
					response.getWriter().write(i18n);
				}
			} else {
				final Locale locale = request.getLocale();
				final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
				// The user-supplied ID is HTML-encoded before it is placed in the message written
				// back to the page.
				final String i18n = I18NUtil.getString(
						"desktopcentral.collection.config.usb.configuration.excludedevices.invalid_ins_id",
						new Object[] { DMIAMEncoder.encodeHTML(deviceInsID) }, locale,
						userID);
				response.getWriter().write(i18n);
			}
		} catch (final Exception e) {
			try {
				response.getWriter().write("Error");
			} catch (final Exception e1) {
				logger.log(Level.INFO, "validateExcludeVendorID() Exception   ", e1);
			}
			logger.log(Level.INFO, "validateExcludeVendorID() Exception 11 ", e);
		}
		return null;
	}

	public ActionForward modifyExcludeInstanceID(final ActionMapping mapping, final ActionForm form,
																	final HttpServletRequest request, final HttpServletResponse response) {
		try {
			final String deviceName = request.getParameter("deviceName");
			final String deviceInsID = request.getParameter("deviceInsID");
			final String excludeType = request.getParameter("excludeType");
			final String oldDeviceInsID = request.getParameter("oldDeviceInstanceID");
			// Both criteria must parse as integers; otherwise the reply is "Error" and no change
			// is attempted.
			final Integer encryptCriteria = Integer.parseInt(request.getParameter("encryptCriteria"));
			final Integer oldEncryptCriteria = Integer.parseInt(request.getParameter("oldEncryptionType"));
			final String oldExcludeType = request.getParameter("oldExcludeType");
			final String id = request.getParameter("id");

			logger.log(
					Level.INFO,
					"modifyExcludeInstanceID() deviceName {0}  deviceInsID {1} excludeType {2} , oldDeviceInstanceID {3}  , OldExcludeType {4}, encryptionType {5}, oldEncryptionType {6} ",
					new Object[] { deviceName, deviceInsID, excludeType, oldDeviceInsID, oldExcludeType, encryptCriteria, oldEncryptCriteria });

			final Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			final boolean isModifyDeviceInstaceID = USBConfigUtil.getInstance().modifyDeviceInstaceID(deviceName, deviceInsID, excludeType, userId,
					oldDeviceInsID, oldExcludeType, id, encryptCriteria, oldEncryptCriteria);
			logger.log(Level.INFO, "modifyExcludeInstanceID() Status {0} ", isModifyDeviceInstaceID);

			// An unchanged instance ID counts as success even when the modify call returns false.
			// For example, with old "X" and new "X", the result is false but the reply is still
			// "sucess".
			if (isModifyDeviceInstaceID || oldDeviceInsID.equals(deviceInsID)) {
				response.getWriter().write("sucess");
			} else {
				response.getWriter().write("Unable to modify ");
			}
		} catch (final Exception e) {
			try {
				response.getWriter().write("Error");
			} catch (final Exception e1) {
				logger.log(Level.INFO, "modifyExcludeInstanceID() Exception   ", e1);
			}
			logger.log(Level.INFO, "modifyExcludeInstanceID() Exception 11 ", e);
		}
		return null;
	}

	public ActionForward viewUSBExecludeDevice(final ActionMapping mapping, final ActionForm form,
																	final HttpServletRequest request, final HttpServletResponse response) {
		try {
			// Each key of the source map is translated as a message key into the display label.
			// The LinkedHashMap keeps the source map's iteration order, and if two keys translate
			// to the same text, the later value replaces the earlier one.
			final Map usbDeviceMap = USBConfigUtil.getInstance().getLocaliseUSBDevicesMap();
			final Map<String, Integer> usbDeviceTypeMap = new LinkedHashMap<String, Integer>();
			for (final Iterator itr = usbDeviceMap.entrySet().iterator(); itr.hasNext();) {
				final Map.Entry entry = (Map.Entry) itr.next();
				usbDeviceTypeMap.put(I18N.getMsg((String) entry.getKey(), new Object[0]), (Integer) entry.getValue());
			}
			logger.log(Level.INFO, "viewUSBExecludeDevice() usbDeviceMap {0} ", usbDeviceMap);
			request.setAttribute("USB_DEVICES_MAP", usbDeviceTypeMap);
		} catch (final Exception e) {
			// After an exception the attribute is absent, but the view is still forwarded.
			logger.log(Level.INFO, "viewUSBExecludeDevice() Exception 11 ", e);
		}
		return mapping.findForward("viewUSBExecludeDevice");
	}
}
