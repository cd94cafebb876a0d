package com.adventnet.sym.server.swpackage;

/**
 * Holds a file URL together with its checksum.
 */
public class UploadedFile {
	private String fileURL;
	private String checkSum;

	public UploadedFile(String url, String check) {
		fileURL = url;
		checkSum = check;
	}

	/**
	 * @return the uRL
	 */
	public String getURL() {
		return fileURL;
	}

	/**
	 * @param url
	 *            the uRL to set
	 */
	public void setURL(String url) {
		fileURL = url;
	}

	/**
	 * @return the checkSum
	 */
	public String getCheckSum() {
		return checkSum;
	}

	/**
	 * @param checkSum
	 *            the checkSum to set
	 */
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	@Override
	public String toString() {
		// Produces text such as "{URL : a ; CheckSum : b } " for logging.
		return "{URL : " + fileURL + " ; " + "CheckSum : " + checkSum + " } ";
	}

}
