/*
 * Holds a package's MSI-specific options: a logging flag, an uninstall-disabled flag and an MST
 * path, starting as false, false and an empty path.
 */
package com.adventnet.sym.server.swpackage;

public class MSIProperties {
	private boolean enableLogging = false;
	private boolean disableUninstall = false;
	private String mstPath = "";
	
	/**
	 * Package-private, so only code in this package can create one, such as Package's constructor.
	 */
	MSIProperties() {
	}

	public boolean isUninstallDisabled() {
		return disableUninstall;
	}

	public void setDisableUninstall(boolean disableUninstall) {
		this.disableUninstall = disableUninstall;
	}

	public boolean isEnableLogging() {
		return enableLogging;
	}

	public void setEnableLogging(boolean enableLogging) {
		this.enableLogging = enableLogging;
	}

	public String getMstPath() {
		return mstPath;
	}

	public void setMstPath(String mstPath) {
		this.mstPath = mstPath;
	}
	
	public String toString() {
		// Backslashes in the path are doubled, so C:\a.mst prints as C:\\a.mst.
		String description = "\n MSI_PROPERTIES :: ENABLE_LOGGING = "+enableLogging+" ; DISABLE_UNINSTALL =  "+disableUninstall+" ; MST_PATH = "+mstPath.replace("\\", "\\\\")+" ;";
		return description;
	}

}
