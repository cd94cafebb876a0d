/*
 * Sets the contact-page support, quote and demo addresses from the server language at startup.
 * doStartupHandling makes an instance and calls setContactPageCountryKeys. For Japanese or
 * Chinese, that method writes the chosen entries to conf/general_properties.conf under
 * server.home, then pushes the same entries into the ProductUrlLoader cache. Other languages
 * return without writing, and every exception is only logged at INFO.
 */
package com.adventnet.sym.server.localization;

import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.io.File;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCContactPageOpeningHandler {
  private static Logger logger = Logger.getLogger(DCContactPageOpeningHandler.class.getName());
  
  /**
   * Startup entry point; a new instance per call is enough since the class holds no instance
   * fields.
   */
  public static void doStartupHandling() {
    try {
      logger.log(Level.INFO, "DCContactPageOpeningHandler.doStartupHandling() method called...!");
      DCContactPageOpeningHandler contactPageOpeningHandler = new DCContactPageOpeningHandler();
      contactPageOpeningHandler.setContactPageCountryKeys();
    } catch (Exception ex) {
      logger.log(java.util.logging.Level.INFO, "Exception occurred : ", ex);
    }
  }
  
  //To update URL in contact page
  public void setContactPageCountryKeys() {
    try {
      // Starts from the JVM default locale's language, which a non-empty
      // page_opening_language_code setting replaces.
      String languageCode = Locale.getDefault().getLanguage();
      logger.log(Level.INFO, "languageCode : "+languageCode);
      String priorityLanguageCode = ProductUrlLoader.getInstance().getValue("page_opening_language_code");
      
      if (priorityLanguageCode != null && !priorityLanguageCode.equalsIgnoreCase("")) {
        logger.log(Level.INFO, "languageCode available in general_properties : "+priorityLanguageCode);
        languageCode = priorityLanguageCode;
      }

      // Only license type "R", ignoring case, counts as purchased; this chooses the post-sales or
      // pre-sales Japanese forms.
      boolean purchased = LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("R");
      Properties properties = new Properties();
      
      String requestDemoJPPreSales = "http://forms.jp.example/form/form_mail.php?dest=sales&category=b1010&nickname=Desktop+Central";
      String requestDemoJPPostSales = "http://forms.jp.example/form/form_mail.php?dest=support&category=c1010&nickname=Desktop+Central";
      String requestDemoCN = "http://www.vendor-cn.example/products/request-demo.html";
    
      String requestSupportJPPreSales = "http://forms.jp.example/form/form_mail.php?dest=sales&category=b1010&nickname=Desktop+Central";
      String requestSupportJPPostSales = "http://forms.jp.example/form/form_mail.php?dest=support&category=c1010&nickname=Desktop+Central";
      
      String getQuoteJP = "http://forms.jp.example/form/form_mail.php?dest=sales&category=a1010&nickname=Desktop+Central";
      String getQuoteCN = "http://www.vendor-cn.example/products/deal-form.html";
   
      
      // Example: locale ja_JP with no override gives "ja", and three keys are written. "zh" writes
      // only get_quote and requestdemo, leaving requestsupport as it was, and any other language
      // returns before writing.
      if(Locale.JAPANESE.getLanguage().equals(languageCode)) {
        logger.log(Level.INFO, "Contact page country keys updated as JAPANESE language keys");
        properties.put("requestsupport", purchased ? requestSupportJPPostSales : requestSupportJPPreSales);
        properties.put("get_quote", getQuoteJP);
        properties.put("requestdemo", purchased ? requestDemoJPPostSales : requestDemoJPPreSales);
      }
      else if(Locale.CHINESE.getLanguage().equals(languageCode)) {
        logger.log(Level.INFO, "Contact page country keys updated as CHINESE language keys");
        properties.put("get_quote", getQuoteCN);
        properties.put("requestdemo", requestDemoCN);
      }
      else {
        logger.log(Level.INFO, "No need to change the contact page country keys");
        return;
      }
      // The file is stored before the cache is updated, so if storing throws, the cache keeps its
      // old values.
      FileAccessUtil.storeProperties(properties, System.getProperty("server.home") + File.separator + "conf" + File.separator + "general_properties.conf", true);
      // The cache receives exactly the entries just written, so lookups made after this call
      // return the new values.
      ProductUrlLoader.getInstance().updateGeneralPropsCache(properties);      
    } 
    catch (Exception ex) {
      logger.log(java.util.logging.Level.INFO, "Exception occurred : ", ex);
    }
  }  
}
