/*
 * Models one software package definition. It holds a name, numeric type, platform and architecture
 * codes, version details and timestamps. It also holds nested argument, script and MSI option
 * objects, plus eight JSON arrays of pre and post install and uninstall filters and configs. The
 * constructor gives every object field except modifiedByUserId a non-null starting value, so a new
 * Package can be read at once, though the setters accept null. toString builds a multi-line log
 * summary and calls SWPackageUtil to flatten the config arrays.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.sym.server.swpackage.util.SWPackageUtil;

import org.json.JSONArray;

public class Package {

	private String name = "";
	/**
	 * toString labels type 1 as MSI and 3 as MAC. Any other value, including this default of 2, is
	 * labelled EXE.
	 */
	private int type = 2;
	private int platform = 1;
	private int isForAllLang = 1;
	private int licenseType;
	private int architecture = 1;
	private int timeout = 7200000;
	/**
	 * Kept as a String, and the constructor sets it to "0".
	 */
	private String installExitcode;
	private String manufacturer = "";
	private String version = "";
	private String language = "";
	private String description = "";
	/**
	 * Both timestamps stay 0 until a caller sets them; nothing in this class reads the clock.
	 */
	private long createdTime = 0;
	private long modifiedTime = 0;
	private Long modifiedByUserId;
	/**
	 * Starts at -1. setSearchID takes a Long and unboxes it into this primitive, so passing null
	 * throws a NullPointerException.
	 */
	private long searchID = -1;
	/**
	 * Boxed, unlike searchID. The constructor sets it to -1, but a later setter call can store
	 * null.
	 */
	private Long softwareId;
	private SoftwareArguments arguments;
	private PackageScripts scripts;
	private MSIProperties msiProperties;
	
	private JSONArray preInstallFilters;
	private JSONArray postInstallFilters;
	private JSONArray preUnInstallFilters;
	private JSONArray postUnInstallFilters;
	
	private JSONArray preInstallConfigs;
	private JSONArray postInstallConfigs;
	private JSONArray preUnInstallConfigs;
	private JSONArray postUnInstallConfigs;

	/**
	 * Each nested object and array is created fresh for each instance. Two packages only share a
	 * list if a setter passes them the same one.
	 */
	public Package() {
		this.installExitcode = "0";
		this.softwareId = -1L;
		this.arguments = new SoftwareArguments();
		this.scripts = new PackageScripts();
		this.msiProperties = new MSIProperties();
		
		this.preInstallFilters = new JSONArray();
		this.postInstallFilters = new JSONArray();
		this.preUnInstallFilters = new JSONArray();
		this.postUnInstallFilters = new JSONArray();
		
		this.preInstallConfigs = new JSONArray();
		this.postInstallConfigs = new JSONArray();
		this.preUnInstallConfigs = new JSONArray();
		this.postUnInstallConfigs = new JSONArray();
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public Long getModifiedBy() {
		return modifiedByUserId;
	}

	public void setModifiedBy(Long modifiedBy) {
		this.modifiedByUserId = modifiedBy;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}
	public int getPlatform() {
		return platform;
	}

	public void setIsForAllLang(int isForAllLang) {
		this.isForAllLang = isForAllLang;
	}
	public int getIsForAllLang() {
		return isForAllLang;
	}

	public void setArchitecture(int architecture) {
		this.architecture = architecture;
	}
	public int getArchitecture() {
		return architecture;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setSearchID(Long searchID) {
		this.searchID = searchID;
	}
	public long getSearchID() {
		return searchID;
	}

	public SoftwareArguments getArguments() {
		return arguments;
	}

	public void setArguments(SoftwareArguments arguments) {
		this.arguments = arguments;
	}

	public MSIProperties getMsiProperties() {
		return msiProperties;
	}

	public void setMsiProperties(MSIProperties msiProperties) {
		this.msiProperties = msiProperties;
	}

	public PackageScripts getScripts() {
		return scripts;
	}

	public void setScripts(PackageScripts scripts) {
		this.scripts = scripts;
	}

	/**
	 * The getters return the live arrays, so entries added through a returned JSONArray change
	 * this package directly.
	 */
	public JSONArray getPreInstallFilters() {
		return preInstallFilters;
	}

	public JSONArray getPostInstallFilters() {
		return postInstallFilters;
	}

	public JSONArray getPreUnInstallFilters() {
		return preUnInstallFilters;
	}

	public JSONArray getPostUnInstallFilters() {
		return postUnInstallFilters;
	}
	
	public void setPreInstallFilters(JSONArray preInstallFilters) {
		this.preInstallFilters = preInstallFilters;
	}

	public void setPostInstallFilters(JSONArray postInstallFilters) {
		this.postInstallFilters = postInstallFilters;
	}

	public void setPreUnInstallFilters(JSONArray preUnInstallFilters) {
		this.preUnInstallFilters = preUnInstallFilters;
	}

	public void setPostUnInstallFilters(JSONArray postUnInstallFilters) {
		this.postUnInstallFilters = postUnInstallFilters;
	}
	
	public JSONArray getPreInstallConfigs() {
		return preInstallConfigs;
	}

	public JSONArray getPostInstallConfigs() {
		return postInstallConfigs;
	}

	public JSONArray getPreUnInstallConfigs() {
		return preUnInstallConfigs;
	}

	public JSONArray getPostUnInstallConfigs() {
		return postUnInstallConfigs;
	}
	
	public void setPreInstallConfigs(JSONArray preInstallConfigs) {
		this.preInstallConfigs = preInstallConfigs;
	}

	public void setPostInstallConfigs(JSONArray postInstallConfigs) {
		this.postInstallConfigs = postInstallConfigs;
	}

	public void setPreUnInstallConfigs(JSONArray preUnInstallConfigs) {
		this.preUnInstallConfigs = preUnInstallConfigs;
	}

	public void setPostUnInstallConfigs(JSONArray postUnInstallConfigs) {
		this.postUnInstallConfigs = postUnInstallConfigs;
	}
	
	public int getTimeout(){
		return this.timeout;
	}
	
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}
	
	public String getInstallExitcode() {
		return installExitcode;
	}

	public void setInstallExitcode(String exitcode) {
		this.installExitcode = exitcode;
	}
	
	public void setLicenseType(int licenseType){
		this.licenseType = licenseType;
	}

	public int getLicenseType() {
		return licenseType;
	}
	
	public void setSoftwareId(Long softwareId) {
		this.softwareId = softwareId;
	}

	public Long getSoftwareId() {
		return softwareId;
	}
	
	/**
	 * The header label follows type. For example, a package named Foo of type 1 starts with a
	 * dashed line containing "Foo (MSI)". Any exception while building the text replaces the whole
	 * summary with a fixed error message and prints the stack trace.
	 */
	public String toString() {
		String desc = "";
		try {
			String packValue = "EXE";
			if(this.type == 1) {
				packValue = "MSI";
			} else if(this.type == 3) {
				packValue = "MAC";
			}
			desc += "\n----------------------------------- "+this.name+" ("+packValue+") ----------------------------------------";
			// Each section is skipped when its field is null, since the setters allow null. The
			// filter arrays and the scripts do not appear in this summary.
			desc += ( arguments != null ? this.arguments.toString() : "" );
			desc += ( preInstallConfigs != null ? "\n PRE_INSTALL CONFIGS    :: "+SWPackageUtil.getInstance().convertJSONArrayToString(preInstallConfigs) : "");
			desc += ( postInstallConfigs != null ? "\n POST_INSTALL CONFIGS   :: "+SWPackageUtil.getInstance().convertJSONArrayToString(postInstallConfigs) : "");
			desc += ( preUnInstallConfigs != null ? "\n PRE_UNINSTALL CONFIGS  :: "+SWPackageUtil.getInstance().convertJSONArrayToString(preUnInstallConfigs) : "");
			desc += ( postUnInstallConfigs != null ? "\n POST_UNINSTALL CONFIGS :: "+SWPackageUtil.getInstance().convertJSONArrayToString(postUnInstallConfigs) : "");
			// MSI options are appended only when type is 1, even though every new package carries
			// an MSIProperties object.
			desc += ( msiProperties != null && type == 1 ? this.msiProperties.toString() : "");
		} catch (Exception e) {
			desc = "Exception occured while logging package info";
			e.printStackTrace();
		}
		return desc;
	}
}
