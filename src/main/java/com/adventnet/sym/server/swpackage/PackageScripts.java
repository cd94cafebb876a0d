/*
 * Groups a package's four ScriptObjects: pre-install, post-install, pre-uninstall and
 * post-uninstall. toString lists each non-null script on its own labelled line for logging.
 */
package com.adventnet.sym.server.swpackage;

public class PackageScripts {
	private ScriptObject preInstallScript;
	private ScriptObject postInstallScript;
	private ScriptObject preUninstallScript;
	private ScriptObject postUninstallScript;
	
	/**
	 * Only code in this package can construct one, as Package's constructor does for each new
	 * package. All four scripts start as fresh, non-null ScriptObjects.
	 */
	PackageScripts(){
		this.preInstallScript = new ScriptObject();
		this.postInstallScript = new ScriptObject();
		this.preUninstallScript = new ScriptObject();
		this.postUninstallScript = new ScriptObject();
	}
	
	public ScriptObject getPostInstallScript() {
		return postInstallScript;
	}
	public void setPostInstallScript(ScriptObject postInstallScript) {
		this.postInstallScript = postInstallScript;
	}
	public ScriptObject getPostUninstallScript() {
		return postUninstallScript;
	}
	public void setPostUninstallScript(ScriptObject postUninstallScript) {
		this.postUninstallScript = postUninstallScript;
	}
	public ScriptObject getPreInstallScript() {
		return preInstallScript;
	}
	public void setPreInstallScript(ScriptObject preInstallScript) {
		this.preInstallScript = preInstallScript;
	}
	public ScriptObject getPreUninstallScript() {
		return preUninstallScript;
	}
	public void setPreUninstallScript(ScriptObject preUninstallScript) {
		this.preUninstallScript = preUninstallScript;
	}
	
	/**
	 * Setters accept null, so a script's line is skipped when it is null, and an all-null set
	 * yields an empty string.
	 */
	public String toString() {
		String description = "";
		description += (preInstallScript != null ? "\n PRE_INSTALL    :: "+this.preInstallScript.toString() : "");
		description += (postInstallScript != null ? "\n POST_INSTALL   :: "+this.postInstallScript.toString() : "");
		description += (preUninstallScript != null ? "\n PRE_UNINSTALL  :: "+this.preUninstallScript.toString() : "");
		description += (postUninstallScript != null ? "\n POST_UNINSTALL :: "+this.postUninstallScript.toString() : "");
		return description;
	}
	
}
