/*
 * Reads request content for callers. getPostContentData drains the whole request body into a
 * string through a reader chosen by SYMClientUtil. getParameterMap collects request attributes and
 * parameters into one map.
 */
package com.adventnet.sym.webclient.common;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class HttpRequestUtil {

	
	public HttpRequestUtil() {

	}

	public String getPostContentData(HttpServletRequest request) throws IOException {
		
		Reader reader = null;
		IOException cachedException = null;
		String strXml = null;
		try {
			// A null reader is passed in, so the returned reader is the one that gets read and
			// closed.
			reader = SYMClientUtil.getInstance().getProperEncodedReader(request, reader);
			int read=0;
			char[] chBuf = new char [500];
			StringBuilder strBuilder = new StringBuilder();
			// The body is copied in 500-character chunks until read returns -1.
			while( (read = reader.read(chBuf)) > -1 )
			{
				strBuilder.append(chBuf,0,read);
			}
			
			strXml = strBuilder.toString();
			
		} catch (IOException exp) {
			// The read failure is kept so that a later close failure can carry it as its cause.
			cachedException = exp;
			throw exp;
		}
		finally {
			if( reader != null )
			{
				try {
					reader.close();
				}
				catch(IOException ex) {
					if(cachedException != null){
						ex.initCause(cachedException);
					}
					throw ex;
				}
			}
		}
		return strXml;
	}
	
	/**
	 * Attributes are copied first, then parameters, so a parameter overwrites an attribute with
	 * the same name. For a repeated parameter, only the first value returned by getParameter is
	 * kept.
	 */
	public HashMap getParameterMap( HttpServletRequest request ) {
		
		Enumeration enume = request.getAttributeNames();
		HashMap map = new HashMap();
		String attrName = null;
		while( enume.hasMoreElements() )
		{
			attrName = (String)enume.nextElement();
			map.put(attrName,request.getAttribute(attrName));
		}
		
		enume = request.getParameterNames();
		while( enume.hasMoreElements() )
		{
			attrName = (String)enume.nextElement();
			map.put(attrName,request.getParameter(attrName));
		}
		
		return map;
	}

}
