/*
 * Screens request parameters for cross-site scripting before requests go further. init loads two
 * exclusion sets from files under the server's conf/security folder: exact URIs and regular
 * expressions. doFilter publishes the CSRF cookie and parameter names as request attributes and
 * sends excluded URIs straight to the parent SecurityFilter. Other requests are wrapped, multipart
 * bodies are parsed with a size limit taken from the Struts controller config, and
 * detectXSSInHttpRequestParameters runs. A hit gets a JSON error for API paths and a forward to
 * /XSSAttack.do otherwise, while a clean request continues down the chain. A finally block then
 * deletes upload temp files and restores the thread name set by setThreadName.
 */
package com.me.dconpremise.webclient.filter;

import com.adventnet.iam.security.SecurityFilter;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.XSSUtil;
import com.me.devicemanagement.onpremise.server.fileaccess.FileAccessImpl;
import com.me.devicemanagement.onpremise.server.general.UtilAccessImpl;
import com.me.devicemanagement.onpremise.webclient.file.DMThreadLocal;
import com.me.devicemanagement.onpremise.webclient.file.SecurityRequestWrapper;
import com.me.devicemanagement.onpremise.webclient.file.UploadedFile;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.config.ModuleConfig;
import org.json.JSONObject;

public class XSSFilter extends SecurityFilter {

	private String xssResponseMessage = "XSS attempted either deliberately or by mistake";
	private Set<String> excludeURIList;
	private Set<String> excludeURIRegexList;
	/**
	 * Holds the thread's original name while the thread is renamed for the current request, so
	 * reSetThreadName can put it back.
	 */
	private static final ThreadLocal<String> CURRENT_THREAD_NAME = new ThreadLocal<String>();
	private RequestDispatcher root = null;
	private FilterConfig config = null;
	private String forward = null;
	/**
	 * Upload limit in bytes, recomputed on each request from the Struts config and kept in this
	 * instance field shared by all requests. It stays null until a module config is found.
	 */
	private Long maxFileSize;
	
	/**
	 * Destroy method for this filter 
	 */
	public void destroy() {
		this.root = null;
	}

	/**
	 * Init method for this filter 
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.config = filterConfig;
		this.forward = filterConfig.getInitParameter("forward");
		this.excludeURIList = getExcludePaths("xss_filter_exclude_url.conf");
		this.excludeURIRegexList = getExcludePaths("xss_filter_exclude_url_regex.conf");
		super.init(filterConfig);
	}
	
	/**
	 * Reads the file as one string, drops newlines and spaces, and splits on semicolons, so
	 * "/a.do;\n/b.do" gives {"/a.do", "/b.do"}. Entries must be separated by semicolons, and any
	 * space inside an entry is removed.
	 */
	private Set<String> getExcludePaths(String excludeConfFileName){
		String excludeConfFilePath = (new UtilAccessImpl().getServerHome() + File.separator + "conf" + File.separator + "security" + File.separator + excludeConfFileName);
		return (new HashSet(Arrays.asList((new FileAccessImpl().readFileIntoString(excludeConfFilePath)).replace("\n", "").replace(" ","").split(";"))));
	}
	
	/**
	 * doFilter method for the filter servlet which checks request parameters for cross site script
	 * and exposes the csrf cookie and parameter names to the request.
	 */
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException 
	{
		logger.log(Level.FINE, "Req encoding : { }", servletRequest.getCharacterEncoding());
		final HttpServletRequest request = (HttpServletRequest) servletRequest;
		final HttpServletResponse response = (HttpServletResponse) servletResponse;

		// Adding csrf related names as request attributes for JSP
		try
		{
			servletRequest.setAttribute("cookieName", SecurityUtil.getCSRFCookieName(request));
			servletRequest.setAttribute("csrfParamName", SecurityUtil.getCSRFParamName(request));
		}
		catch(Exception exception)
		{
			// If the CSRF names cannot be looked up, fixed default names are exposed instead, so
			// JSPs still receive a value.
			servletRequest.setAttribute("cookieName", "dccookcsr");
			servletRequest.setAttribute("csrfParamName", "dcparamcsr");
		}
		servletRequest.setAttribute("isCsrfEnabled", true);
		
		String requestURI = String.valueOf(((HttpServletRequest) servletRequest).getRequestURI());
		// Excluded URIs skip the XSS check, the thread renaming and the cleanup in the finally
		// block, and go straight to the parent filter.
		if(excludeURIList.contains(requestURI) || isPatternMatches(requestURI)){
			super.doFilter(servletRequest, servletResponse, filterChain);
			return;
		}
		try {
			// Sets UTF-8 before any parameter is read, because a character encoding set after the
			// parameters are parsed has no effect.
			if(servletRequest.getCharacterEncoding() == null){
				servletRequest.setCharacterEncoding("UTF-8");
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, null, e);  
		}
		
		try 
		{
			setThreadName(request);
			String uri = request.getRequestURI();
			String queryString = request.getQueryString();
			
			logger.log(Level.FINE, "The request URI is { }", uri);
			logger.log(Level.FINE, "The request QS  is { }", queryString);
			
			SecurityRequestWrapper securedRequest = new SecurityRequestWrapper(request);
			ModuleConfig mc = (ModuleConfig) request.getAttribute("org.apache.struts.action.MODULE");
			if (mc == null) {
				mc =  (ModuleConfig)config.getServletContext().getAttribute("org.apache.struts.action.MODULE");
			}
			// The limit comes from the Struts controller's maxFileSize, such as "10M". The module
			// config is looked up on the request first, then on the servlet context.
			if (mc != null) {
				String size = mc.getControllerConfig().getMaxFileSize();
				maxFileSize = convertSizeToBytes(size);
			}
			if (securedRequest.isMultipartRequest()) {
				securedRequest.initMultipartParams(maxFileSize);
			}
			// These two URIs go down the chain unchecked. Unlike the configured exclusions, they
			// still pass through the wrapper, multipart parsing and cleanup.
			List<String> excludeUri = new ArrayList();
			excludeUri.add("/configureAlertFormat.do");
			excludeUri.add("/announcement.do");
			RequestDispatcher dispatcher = null;
			if (!excludeUri.contains(uri)) {
				
				boolean isParamDetect = detectXSSInHttpRequestParameters(securedRequest);
				
				if (isParamDetect) {
					
					// An index of 1 means the URI is one character followed by api/, as in
					// "/api/1.0/x". Such callers get a JSON error body instead of an HTML forward.
					if(uri.indexOf("api/")==1){
						JSONObject xssResponse = new JSONObject();
						xssResponse.put("message_version", "1.0");
						xssResponse.put("status", "error");
						xssResponse.put("error_code", "3015");
						xssResponse.put("error_description", "XSS attempted either deliberately or by mistake.");
						Object output = xssResponse;
						
						response.setHeader("Content-Type", "text/plain;charset=UTF-8");
						response.setCharacterEncoding("UTF-8");
						PrintWriter pout = response.getWriter();
						pout.print(output.toString());
						pout.close();
						return;
					}
					else{
						logger.log(Level.WARNING, "Processing request sucess DETECT_THROW_ERROR ");
						
							request.setAttribute("XSSHack", "true");
							request.setAttribute("HACKURL", request.getRequestURI());
							request.setAttribute("XSSResponseMessage", this.xssResponseMessage);
							request.setAttribute("XSSHACKIPADDRESS", request.getRemoteAddr());
							request.setAttribute("XSSHACKHOST", request.getRemoteHost());
							// The attributes set above carry the offending URI, the message and
							// the client address to the /XSSAttack.do handler, which receives the
							// wrapped request.
							dispatcher = request.getRequestDispatcher(request.getContextPath()+"/XSSAttack.do");
							dispatcher.forward(securedRequest, response);
							return;
						
					}
				}
			} 
			
			// Once the response is committed, nothing more can be written to it, so the chain is
			// not called.
			if (response.isCommitted()) {
				return;
			}
			filterChain.doFilter(securedRequest, response);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		} finally {
			// Each cleanup step has its own try block, so a failure in one does not stop the other
			// step or the thread name restore.
			try {
				cleanupTempFiles(request);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while cleaning temp files{0}", e);
			}
			try {
				DMThreadLocal.clearUploadFiles();
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while cleaning uploaded files{0}", e);
			}
			reSetThreadName();
		}
	}
	
	/**
	 * Each pattern is compiled on every call and must match the whole URI, not just part of it.
	 */
	private boolean isPatternMatches(String requestURI){
		for(String currentRegex : excludeURIRegexList){
			Pattern pattern = Pattern.compile(currentRegex);
			Matcher matcher = pattern.matcher(requestURI);
			if(matcher.matches()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Detect Cross Site Script for Http Request Parameters
	 */
	public static boolean detectXSSInHttpRequestParameters(HttpServletRequest req)
      throws Exception
  {
      // Sets up the htmlfilter check from the two security XML files, given as paths relative to
      // the working directory. This runs on every call, before any parameter is checked.
      SecurityUtil.createXSSUtil("htmlfilter", new String[] { "../webapps/Desktopcentral/WEB-INF/security-common.xml", "../webapps/Desktopcentral/WEB-INF/security-properties.xml" });


      try
      {
    	  if(req.getCharacterEncoding() == null){
    		  req.setCharacterEncoding("UTF-8");
    	  }
      }
      catch (Exception e) {
    	  logger.log(Level.WARNING, "" + e);
          }
      HttpServletRequest request = req;
         
      for (Enumeration paramNames = req.getParameterNames(); paramNames.hasMoreElements();)
      {
          String paramName = (String)paramNames.nextElement();
          // getParameter returns only the first value of a multi-valued parameter.
          String paramValue = req.getParameter(paramName);
          boolean isParamValueDetect = XSSUtil.detectXSS(paramValue);
          boolean isParamNameDetect = XSSUtil.detectXSS(paramName);
          	if (isParamValueDetect || isParamNameDetect) {
      		// On a hit, the value is checked again after URL decoding, and that result replaces
      		// the raw result. A hit on the name is never re-examined. So a value flagged in raw
      		// form but clean once decoded does not count unless the name was also flagged.
      		try {
      			isParamValueDetect = XSSUtil.detectXSS(URLDecoder.decode(paramValue, "UTF-8"));
      		} catch (IllegalArgumentException e) {
      			// value is not valid URL encoding; keep the result of the raw value check
      			logger.log(Level.FINE, "Unable to URL decode value of param {0}", paramName);
      		}
      		if(isParamValueDetect || isParamNameDetect){
      			// Records the offending parameter name on the request for later handlers.
      			request.setAttribute("XSSHACHSTRING", paramName);
      			logger.log(Level.WARNING, "XSS Hacking ip {0} request URL {1} and request queryString {2} paramname {3} paramValue {4} ", new Object[] {   request.getRemoteAddr(), request.getRequestURI(), request.getQueryString(), paramName , paramValue });
      			return true;
      		}
  		   }
      }
      return false;
  
   }

	
	private void setThreadName(HttpServletRequest request) {
		CURRENT_THREAD_NAME.set(Thread.currentThread().getName());
		// The new name has the form URI-millis_###_originalName, for example
		// "/x.do-<millis>_###_worker-1".
		String threadStr = request.getRequestURI()+"-"+System.currentTimeMillis()+"_###_"+Thread.currentThread().getName();
		Thread.currentThread().setName(threadStr);
	}
	
	private void reSetThreadName() {
		Thread.currentThread().setName(CURRENT_THREAD_NAME.get());
		// After the original name is restored, the stored value is set to an empty string, so the
		// thread carries no leftover name into its next request.
		CURRENT_THREAD_NAME.set("");
	}
	
	/**
	 * Removal of the temporary files got created if the request is multi part request.
	 */
	private void cleanupTempFiles(HttpServletRequest request) {
		try {
			// The attribute holds the UploadedFile list from multipart parsing. Each file that
			// still exists is deleted, and any failure is only logged.
			if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null){
		ArrayList<UploadedFile> list = (ArrayList<UploadedFile>)request.getAttribute("MULTIPART_FORM_REQUEST");
		for (UploadedFile p : list) {
			File f = p.getUploadedFile();
			if (f != null && f.exists())
				f.delete();
			}
			}
		}
		catch (Exception e) {
              logger.log(Level.INFO, "Exception while deleting the temp files",e);
            }
	}

	/**
	 * Convert the size String in "K", "M" or "G" format to a long Byte value
	 */
	private long convertSizeToBytes(String sizeString) {
		int multiplier = 1;
		// Only the upper-case suffixes K, M and G are recognised, as powers of 1024. For example,
		// "10M" gives 10 × 1048576 = 10485760 bytes.
		if (sizeString.endsWith("K")) {
			multiplier = 1 << 10;
		} else if (sizeString.endsWith("M")) {
			multiplier = 1 << 20;
		} else if (sizeString.endsWith("G")) {
			multiplier = 1 << 30;
		}
		if (multiplier != 1) {
			sizeString = sizeString.substring(0, sizeString.length() - 1);
		}
		long size = 0;
		// Text that does not parse, such as "10k" or "", leaves size at 0, so the method returns
		// 0.
		try {
			size = Long.parseLong(sizeString);
		}
		catch (NumberFormatException e) {
		}
		return size * multiplier;
	}
	
}
