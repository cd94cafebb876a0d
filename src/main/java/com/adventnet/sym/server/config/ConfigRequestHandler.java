/*
 * Routes a numbered configuration request to the handler that owns the kind of configuration
 * described in props, and returns the Properties that handler produces. Type 1 persists a
 * collection, 2 persists and deploys, 3 persists a modified collection, 4 persists a modified one
 * and deploys, 5 deploys, 6 deletes, 7 and 8 suspend and resume, 9 moves a list of collections to
 * trash and 10 restores one. In the persist paths an exclusive if-else chain picks one primary
 * handler, with ConfigHandler as the fallback. Then pre- or post-handling hooks run for each
 * matching type in a fixed order, each hook taking the Properties the previous step returned.
 * Handlers are reached through getInstance(), and the class itself holds only a logger.
 */
package com.adventnet.sym.server.config;

import com.adventnet.sym.server.patch.data.PatchConfigHandler;
import com.adventnet.sym.server.patch.data.TestGroupHandler;
import com.adventnet.sym.server.tools.SystemToolsHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no per-request state apart from locals, so each call to handleRequest depends only on its
 * arguments and on what the handlers do.
 */
public class ConfigRequestHandler{

	/**
	 * Used for the two INFO lines written on entry and for the WARNING logged when regenerating
	 * XML fails in request type 3.
	 */
	private Logger logger = Logger.getLogger(ConfigRequestHandler.class.getName());

	/**
	 * requestType selects the operation and props carries its input, including the keys the
	 * is-checks inspect. Exceptions thrown by handlers are not caught here, except in the XML step
	 * of type 3.
	 */
	public Properties handleRequest(int requestType, Properties props) throws SyMException {
		logger.log(Level.INFO,"handleRequest invoked with request type: "+requestType);
		// Writes the whole props at INFO, so every key and value in the request ends up in the
		// log.
		logger.log(Level.INFO,"handleRequest Properties: "+props);
		// Stays null when requestType is outside 1 to 10, because the switch has no default case.
		Properties returnHash=null;
                switch(requestType){
                        // Persist without deploying. Patch-type, software and OSX configurations
                        // are handled entirely by their own handler, so none of the hooks in the
                        // else block run for them.
                        case 1 :

                                // The patch, service pack and patch uninstall checks are ORed and
                                // short-circuit left to right, so a match on any of them sends the
                                // request to PatchConfigHandler.
                                if(PatchConfigHandler.getInstance().isPatchConfig(props) || PatchConfigHandler.getInstance().isSPConfig(props) || PatchConfigHandler.getInstance().isPatchUninstallConfig(props)) {
                                        returnHash = PatchConfigHandler.getInstance().persistCollection(props);
                                } else if(SWConfigHandler.getInstance().isSWConfig(props)) {
                                        returnHash =  SWConfigHandler.getInstance().persistCollection(props);
				} else if(OSXConfigHandler.getInstance().isOSXConfig(props)) {
                                        returnHash =  OSXConfigHandler.getInstance().persistCollection(props);
				}else {
					// Exactly one handler in this chain persists the collection, and each
					// specialized persistCollection is passed false. The first match wins, so a
					// request that is both file/folder and wireless is persisted by the
					// file/folder handler.
					if(FileFolderConfigHandler.getInstance().isFileFoderConfig(props)){
						returnHash = FileFolderConfigHandler.getInstance().persistCollection(props,false);
					}else if(WirelessConfigHandler.getInstance().isWirelessConfig(props)){
						returnHash = WirelessConfigHandler.getInstance().persistCollection(props,false);
					}else if(DisplayConfigHandler.getInstance().isDisplayConfig(props)){
						returnHash = DisplayConfigHandler.getInstance().persistCollection(props,false);
					}else if(AppearanceAndPersonalizationConfigHandler.getInstance().isAppearanceAndPersonalizationConfig(props)){
						returnHash = AppearanceAndPersonalizationConfigHandler.getInstance().persistCollection(props,false);
					}else if(FontConfigHandler.getInstance().isFontConfig(props)){
						returnHash = FontConfigHandler.getInstance().persistCollection(props,false);
					}else if(CustomRegistryConfigHandler.getInstance().isCustomRegistryConfig(props)){
						returnHash = CustomRegistryConfigHandler.getInstance().persistCollection(props,false);
					}else if(ShortcutConfigHandler.getInstance().isShortcutConfig(props)){
						returnHash = ShortcutConfigHandler.getInstance().persistCollection(props,false);
					}else if(IPPrinterConfigHandler.getInstance().isIPPrinterConfig(props)){
						returnHash = IPPrinterConfigHandler.getInstance().persistCollection(props,false);
					}else if(InstallCertificateConfigHandler.getInstance().isCertificateConfig(props)){
						returnHash = InstallCertificateConfigHandler.getInstance().persistCollection(props,false);
					}else{
							// USB and custom script configurations have no branch in this chain,
							// so they are persisted here by the generic handler and only get their
							// own post-handling below.
							returnHash =  ConfigHandler.getInstance().persistCollection(props);
					}
						// Post-handling uses independent ifs, not else-if, so each listed type
						// that props matches gets its hook, chained through returnHash. For
						// example, a Display plus Font request runs Display persist, then Display
						// post, then Font post. The checks read the original props, not
						// returnHash.
						if(FileFolderConfigHandler.getInstance().isFileFoderConfig(props)){
							returnHash = FileFolderConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
						}
						if(WirelessConfigHandler.getInstance().isWirelessConfig(props)){
							returnHash = WirelessConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
						}
						if(DisplayConfigHandler.getInstance().isDisplayConfig(props)){
							returnHash = DisplayConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
						}
						if(AppearanceAndPersonalizationConfigHandler.getInstance().isAppearanceAndPersonalizationConfig(props)){
							returnHash = AppearanceAndPersonalizationConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
						}
						if(FontConfigHandler.getInstance().isFontConfig(props)){
							returnHash = FontConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
						}
						if(CustomRegistryConfigHandler.getInstance().isCustomRegistryConfig(props)){
							returnHash = CustomRegistryConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
						}
						// In type 1, custom script post-handling runs after custom registry and
						// before USB. Types 2, 3 and 4 use different orders, so changing one of
						// them leaves the others unchanged.
						if(CustomScriptConfigHandler.getInstance().containsCustomScriptConfig(props)){
							returnHash = CustomScriptConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
						}
						if(USBConfigHandler.getInstance().isUSBConfig(props)){
							returnHash = USBConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
						}
						if(ShortcutConfigHandler.getInstance().isShortcutConfig(props)){
							returnHash = ShortcutConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
						}
						if(InstallCertificateConfigHandler.getInstance().isCertificateConfig(props)){
							returnHash = InstallCertificateConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
						}
						if(IPPrinterConfigHandler.getInstance().isIPPrinterConfig(props)){
							returnHash = IPPrinterConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
						}
				}

                                break;

                        // Persist and deploy. Patch, test group, tools, software, OSX,
                        // target-based and package pre/post configurations each return straight
                        // from their handler's persistAndDeployCollection.
                        case 2 :
                                if(PatchConfigHandler.getInstance().isPatchConfig(props) || PatchConfigHandler.getInstance().isSPConfig(props) || PatchConfigHandler.getInstance().isPatchUninstallConfig(props)) {
                                        returnHash = PatchConfigHandler.getInstance().persistAndDeployCollection(props);
                                } else if( TestGroupHandler.getInstance().isTestGroupDeployConfig(props)){
					returnHash = TestGroupHandler.getInstance().persistAndDeployCollection(props);
				} else if( SystemToolsHandler.getInstance().isTools(props) || SystemToolsHandler.getInstance().isTools(props) ){
					returnHash = SystemToolsHandler.getInstance().persistAndDeployCollection(props);
				} else if( SWConfigHandler.getInstance().isSWConfig(props) ) {
					returnHash = SWConfigHandler.getInstance().persistAndDeployCollection(props);
				} else if( OSXConfigHandler.getInstance().isOSXConfig(props) ) {
                                        returnHash = OSXConfigHandler.getInstance().persistAndDeployCollection(props);
				} else if(TargetBasedConfigHandler.getInstance().isTargetBasedConfig(props) ) {
                                        returnHash = TargetBasedConfigHandler.getInstance().persistAndDeployCollection(props);
				} else if(SWPkgPrePostConfigHandler.getInstance().isSWPkgPrePostConfig(props) ) {
					returnHash = SWPkgPrePostConfigHandler.getInstance().persistAndDeployCollection(props);
				}else{
						// Other configurations are persisted through the generic
						// persistCollection, never through the specialized
						// persistCollection(props,false) used in type 1. After that comes
						// post-handling, and deployment follows at the end.
						returnHash =  ConfigHandler.getInstance().persistCollection(props);
							// Here custom script post-handling runs first, whereas type 1 runs it
							// after the registry hook.
							if(CustomScriptConfigHandler.getInstance().containsCustomScriptConfig(props)){
								returnHash = CustomScriptConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
							}
							if(FileFolderConfigHandler.getInstance().isFileFoderConfig(props)){
								returnHash = FileFolderConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
							}
							if(WirelessConfigHandler.getInstance().isWirelessConfig(props)){
								returnHash = WirelessConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
							}
							if(DisplayConfigHandler.getInstance().isDisplayConfig(props)){
								returnHash = DisplayConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
							}
							if(ShortcutConfigHandler.getInstance().isShortcutConfig(props)){
								returnHash = ShortcutConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
							}
							if(InstallCertificateConfigHandler.getInstance().isCertificateConfig(props)){
								returnHash = InstallCertificateConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
							}
							if(AppearanceAndPersonalizationConfigHandler.getInstance().isAppearanceAndPersonalizationConfig(props)){
								returnHash = AppearanceAndPersonalizationConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
							}
							if(FontConfigHandler.getInstance().isFontConfig(props)){
								returnHash = FontConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
							}
							if(CustomRegistryConfigHandler.getInstance().isCustomRegistryConfig(props)){
								returnHash = CustomRegistryConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
							}
							if(USBConfigHandler.getInstance().isUSBConfig(props)){
								returnHash = USBConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
							}
							if(IPPrinterConfigHandler.getInstance().isIPPrinterConfig(props)){
								returnHash = IPPrinterConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
							}
							// Deployment comes after all the post-handling, so it receives the
							// fully updated Properties. Its return value becomes the method's
							// result.
							returnHash = ConfigHandler.getInstance().deployCollection(returnHash);
				}
                                break;

                        // Persist changes to an existing collection without deploying. Patch-type,
                        // software and OSX configurations are handled entirely by their own
                        // handler's persistModifiedCollection.
                        case 3 :
                                if(PatchConfigHandler.getInstance().isPatchConfig(props) || PatchConfigHandler.getInstance().isSPConfig(props) || PatchConfigHandler.getInstance().isPatchUninstallConfig(props)) {
                                        returnHash = PatchConfigHandler.getInstance().persistModifiedCollection(props);
                                } else if(SWConfigHandler.getInstance().isSWConfig(props)) {
                                        returnHash =  SWConfigHandler.getInstance().persistModifiedCollection(props);
				} else if(OSXConfigHandler.getInstance().isOSXConfig(props)) {
                                        returnHash =  OSXConfigHandler.getInstance().persistModifiedCollection(props);
				}else {
					// Starts from props itself. The pre-handling hooks below may replace it before
					// the persist call is chosen.
					returnHash = props;
					// Pre-handling runs independently for Display, Appearance, Font, Custom
					// registry and IP printer, in that order, and always before any persisting.
					if(DisplayConfigHandler.getInstance().isDisplayConfig(props)){
						returnHash = DisplayConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
					}
					if(AppearanceAndPersonalizationConfigHandler.getInstance().isAppearanceAndPersonalizationConfig(props)){
						returnHash = AppearanceAndPersonalizationConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
					}
					if(FontConfigHandler.getInstance().isFontConfig(props)){
						returnHash = FontConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
					}
					if(CustomRegistryConfigHandler.getInstance().isCustomRegistryConfig(props)){
						returnHash = CustomRegistryConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
					}
					if(IPPrinterConfigHandler.getInstance().isIPPrinterConfig(props)){
						returnHash = IPPrinterConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
					}

					// One persistModifiedCollection is chosen, as in type 1, but USB has its own
					// branch here and is checked first. So a request that is both USB and
					// file/folder is persisted by the USB handler.
					if(USBConfigHandler.getInstance().isUSBConfig(props)){
						returnHash = USBConfigHandler.getInstance().persistModifiedCollection(returnHash,false);
					}else if(FileFolderConfigHandler.getInstance().isFileFoderConfig(props)){
						returnHash = FileFolderConfigHandler.getInstance().persistModifiedCollection(returnHash,false);
					}else if(WirelessConfigHandler.getInstance().isWirelessConfig(props)){
						returnHash = WirelessConfigHandler.getInstance().persistModifiedCollection(returnHash,false);
					}else if(DisplayConfigHandler.getInstance().isDisplayConfig(props)){
						returnHash = DisplayConfigHandler.getInstance().persistModifiedCollection(returnHash,false);
					}else if(AppearanceAndPersonalizationConfigHandler.getInstance().isAppearanceAndPersonalizationConfig(props)){
						returnHash = AppearanceAndPersonalizationConfigHandler.getInstance().persistModifiedCollection(returnHash,false);
					}else if(FontConfigHandler.getInstance().isFontConfig(props)){
						returnHash = FontConfigHandler.getInstance().persistModifiedCollection(returnHash,false);
					}else if(CustomRegistryConfigHandler.getInstance().isCustomRegistryConfig(props)){
						returnHash = CustomRegistryConfigHandler.getInstance().persistModifiedCollection(returnHash,false);
					}else if(ShortcutConfigHandler.getInstance().isShortcutConfig(props)){
						returnHash = ShortcutConfigHandler.getInstance().persistModifiedCollection(returnHash,false);
					}else if(IPPrinterConfigHandler.getInstance().isIPPrinterConfig(props)){
						returnHash = IPPrinterConfigHandler.getInstance().persistModifiedCollection(returnHash,false);
					}else if(InstallCertificateConfigHandler.getInstance().isCertificateConfig(props)){
						returnHash = InstallCertificateConfigHandler.getInstance().persistModifiedCollection(returnHash,false);
					}else{
							// The generic fallback receives the pre-handled returnHash, not the
							// raw props.
							returnHash =  ConfigHandler.getInstance().persistModifiedCollection(returnHash);
						}
						// Post-handling again runs independently for each matching type, in the
						// order USB, file/folder, wireless, display, appearance, font, registry,
						// custom script, shortcut, IP printer, certificate.
						if(USBConfigHandler.getInstance().isUSBConfig(props)){
							returnHash = USBConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
						}
						if(FileFolderConfigHandler.getInstance().isFileFoderConfig(props)){
							returnHash = FileFolderConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
						}
						if(WirelessConfigHandler.getInstance().isWirelessConfig(props)){
							returnHash = WirelessConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
						}
						if(DisplayConfigHandler.getInstance().isDisplayConfig(props)){
							returnHash = DisplayConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
						}
						if(AppearanceAndPersonalizationConfigHandler.getInstance().isAppearanceAndPersonalizationConfig(props)){
							returnHash = AppearanceAndPersonalizationConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
						}
						if(FontConfigHandler.getInstance().isFontConfig(props)){
							returnHash = FontConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
						}
						if(CustomRegistryConfigHandler.getInstance().isCustomRegistryConfig(props)){
							returnHash = CustomRegistryConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
						}
						if(CustomScriptConfigHandler.getInstance().containsCustomScriptConfig(props)){
							returnHash = CustomScriptConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
						}
						if(ShortcutConfigHandler.getInstance().isShortcutConfig(props)){
							returnHash = ShortcutConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
						}
						if(IPPrinterConfigHandler.getInstance().isIPPrinterConfig(props)){
							returnHash = IPPrinterConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
						}
						if(InstallCertificateConfigHandler.getInstance().isCertificateConfig(props)){
							returnHash = InstallCertificateConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
						}

						// Dependent XMLs are regenerated only when the result carries a
						// previousStatus other than 1 and 9. For example, 1 or 9 skips generation
						// and 2 triggers it.
						try
						{
							// previousStatus must be an Integer. A non-Integer fails the cast, and
							// a missing value makes the comparison unbox null and throw. Both land
							// in the catch below.
							Integer prevStatus = (Integer)returnHash.get("previousStatus");
							if(prevStatus != 1 && prevStatus != 9)
								ConfigHandler.getInstance().generateAllDependentXMLs(returnHash);
						}
						catch(Exception ex)
						{
							logger.log(Level.WARNING,"Exception while generating XMLs for draft configurations",ex);
							// Any failure in the block becomes a SyMException with code 1001 that
							// carries the original exception, after a WARNING is logged.
							throw new SyMException(1001, ex);
						}
				}
                                break;

                        // Persist a modified collection and deploy it. OSX is checked before tools
                        // and software here, whereas type 2 checks it after them; that order
                        // matters only when a request matches more than one check.
                        case 4 :
                                if(PatchConfigHandler.getInstance().isPatchConfig(props) || PatchConfigHandler.getInstance().isSPConfig(props) || PatchConfigHandler.getInstance().isPatchUninstallConfig(props)) {
                                        returnHash = PatchConfigHandler.getInstance().persistAndDeployModifiedCollection(props);
                                } else if( TestGroupHandler.getInstance().isTestGroupDeployConfig(props)){
					returnHash = TestGroupHandler.getInstance().persistAndDeployModifiedCollection(props);
				} else if( OSXConfigHandler.getInstance().isOSXConfig(props) ) {
                                        returnHash = OSXConfigHandler.getInstance().persistAndDeployModifiedCollection(props);
                                } else if( TargetBasedConfigHandler.getInstance().isTargetBasedConfig(props) ) {
                                        returnHash = TargetBasedConfigHandler.getInstance().persistAndDeployModifiedCollection(props);
                                } else if( SystemToolsHandler.getInstance().isTools(props) || SystemToolsHandler.getInstance().isTools(props) ){
					returnHash = SystemToolsHandler.getInstance().persistAndDeployModifiedCollection(props);
				} else if( SWConfigHandler.getInstance().isSWConfig(props) ) {
					returnHash = SWConfigHandler.getInstance().persistAndDeployModifiedCollection(props);
				} else if( SWPkgPrePostConfigHandler.getInstance().isSWPkgPrePostConfig(props) ) {
					returnHash = SWPkgPrePostConfigHandler.getInstance().persistAndDeployModifiedCollection(props);
				}else {
									// returnHash is props itself at this point, so the next put
									// writes generateMetaData into the caller's own Properties
									// object.
									returnHash = props;
									// Set to "false" while the pre- and post-handling steps run,
									// and set back to "true" just before the final
									// deployCollection.
									returnHash.put("generateMetaData","false");
									if(DisplayConfigHandler.getInstance().isDisplayConfig(props)){
										returnHash = DisplayConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
									}
									if(ShortcutConfigHandler.getInstance().isShortcutConfig(props)){
										returnHash = ShortcutConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
									}
									if(InstallCertificateConfigHandler.getInstance().isCertificateConfig(props)){
										returnHash = InstallCertificateConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
									}
									if(AppearanceAndPersonalizationConfigHandler.getInstance().isAppearanceAndPersonalizationConfig(props)){
										returnHash = AppearanceAndPersonalizationConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
									}
									if(FontConfigHandler.getInstance().isFontConfig(props)){
										returnHash = FontConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
									}
									if(CustomRegistryConfigHandler.getInstance().isCustomRegistryConfig(props)){
										returnHash = CustomRegistryConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
									}
									if(IPPrinterConfigHandler.getInstance().isIPPrinterConfig(props)){
										returnHash = IPPrinterConfigHandler.getInstance().persistModifiedCollectionPreHandling(returnHash);
									}



										// There is no type-specific persist branch here, so every
										// remaining type is saved through the generic
										// persistModifiedCollection. Type 3, by contrast, picks a
										// specialized handler.
										returnHash =  ConfigHandler.getInstance().persistModifiedCollection(returnHash);
										// Post-handling starts with custom script and USB, unlike
										// type 3, where USB comes first and custom script comes
										// late.
										if(CustomScriptConfigHandler.getInstance().containsCustomScriptConfig(props)){
											returnHash = CustomScriptConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
										}
										if(USBConfigHandler.getInstance().isUSBConfig(props)){
											returnHash = USBConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
										}
										if(FileFolderConfigHandler.getInstance().isFileFoderConfig(props)){
											returnHash = FileFolderConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
										}
										if(WirelessConfigHandler.getInstance().isWirelessConfig(props)){
											returnHash = WirelessConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
										}
										if(DisplayConfigHandler.getInstance().isDisplayConfig(props)){
											returnHash = DisplayConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
										}
										if(ShortcutConfigHandler.getInstance().isShortcutConfig(props)){
											returnHash = ShortcutConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
										}
										if(InstallCertificateConfigHandler.getInstance().isCertificateConfig(props)){
											returnHash = InstallCertificateConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
										}
										if(AppearanceAndPersonalizationConfigHandler.getInstance().isAppearanceAndPersonalizationConfig(props)){
											returnHash = AppearanceAndPersonalizationConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
										}
										if(FontConfigHandler.getInstance().isFontConfig(props)){
											returnHash = FontConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
										}
										if(CustomRegistryConfigHandler.getInstance().isCustomRegistryConfig(props)){
											returnHash = CustomRegistryConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
										}
										if(IPPrinterConfigHandler.getInstance().isIPPrinterConfig(props)){
											returnHash = IPPrinterConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
										}
										// This put goes onto whatever object the last hook
										// returned. If no hook replaced it, the caller's props now
										// reads "true".
										returnHash.put("generateMetaData","true");
										// Deployment works from the persisted and post-handled
										// Properties, and its return value is the method's result.
										returnHash = ConfigHandler.getInstance().deployCollection(returnHash);
									}
                                break;

                        // Deploy an existing collection. collectionId must be a Long and userName
                        // a String, or the casts throw ClassCastException; a missing key yields
                        // null. Inventory configurations pass the whole props instead of the two
                        // values.
                        case 5 :
                                // Declared here but in scope for the whole switch block, which is
                                // why the later cases assign it without declaring it. Its
                                // initializer runs only for type 5.
                                Long collectionId=(Long)props.get("collectionId");
                                String userName=(String)props.get("userName");
                                if( PatchConfigHandler.getInstance().isPatchConfig(props) || PatchConfigHandler.getInstance().isSPConfig(props) || PatchConfigHandler.getInstance().isPatchUninstallConfig(props) ){
                                        returnHash = PatchConfigHandler.getInstance().deployCollection(collectionId, userName);
                                }else if(SWConfigHandler.getInstance().isSWConfig(props)) {
					returnHash = SWConfigHandler.getInstance().deployCollection(collectionId, userName);
				 } else if( OSXConfigHandler.getInstance().isOSXConfig(props) ) {
                                        returnHash = OSXConfigHandler.getInstance().deployCollection(collectionId, userName);
				 } else if( InventoryConfigHandler.getInstance().isInvConfig(props)){
						returnHash = InventoryConfigHandler.getInstance().deployCollection(props);
				 }else {
						returnHash = ConfigHandler.getInstance().deployCollection(collectionId, userName);
				}
                                break;

                        case 6 :
                                // Must be assigned again, because this case does not run type 5's
                                // initializer.
                                collectionId=(Long)props.get("collectionId");
				// Target-based, package pre/post and test group configurations are deleted by
				// their own handler, and nothing else runs for them.
				if(TargetBasedConfigHandler.getInstance().isTargetBasedConfig(props)) {
					returnHash = TargetBasedConfigHandler.getInstance().deleteCollection(collectionId);
				} else if(SWPkgPrePostConfigHandler.getInstance().isSWPkgPrePostConfig(props) ) {
					returnHash = SWPkgPrePostConfigHandler.getInstance().deleteCollection(collectionId);
				} else if( TestGroupHandler.getInstance().isTestGroupDeployConfig(props)){
					returnHash = TestGroupHandler.getInstance().deleteCollection(collectionId);
				}else {
					// The generic delete runs first, and file/folder and custom script cleanup
					// follow using the same id. Their return values are ignored, so the result is
					// the generic delete's Properties.
					returnHash = ConfigHandler.getInstance().deleteCollection(collectionId);
					if(FileFolderConfigHandler.getInstance().isFileFoderConfig(props)){
						FileFolderConfigHandler.getInstance().deleteCollectionPostHandling(collectionId);
					}
					if(CustomScriptConfigHandler.getInstance().containsCustomScriptConfig(props)){
						CustomScriptConfigHandler.getInstance().deleteCollectionPostHandling(collectionId);
					}
				}
                                break;

			// Suspend goes straight to ConfigHandler with no type checks. It uses userID, a Long,
			// not the userName String that type 5 reads.
			case 7 : collectionId=(Long)props.get("collectionId");
				// Declared here and reused by types 8, 9 and 10, each of which assigns it before
				// use.
				Long userID=(Long)props.get("userID");
				returnHash=ConfigHandler.getInstance().suspendCollection(collectionId, userID);
				break;

			// Resume mirrors suspend: the same two keys are read and passed to ConfigHandler with
			// no type checks.
			case 8 : collectionId=(Long)props.get("collectionId");
				userID=(Long)props.get("userID");
				returnHash=ConfigHandler.getInstance().resumeCollection(collectionId, userID);
				break;

			// Reads a list of ids rather than a single collectionId. The move call's outcome is
			// not captured, so the request's own props is returned unchanged.
			case 9 : List collectionIds=(List)props.get("collectionIds");
				userID=(Long)props.get("userID");
				ConfigHandler.getInstance().moveCollectionsToTrash(collectionIds,userID);
				returnHash=props;
				break;

			// Restores one collection from trash using the collectionId and userID keys. The
			// handler's return value becomes the result.
			case 10 : collectionId=(Long)props.get("collectionId");
				userID=(Long)props.get("userID");
				returnHash=ConfigHandler.getInstance().restoreCollnFromTrash(collectionId, userID);
				break;
                }
		// null when requestType matched no case; otherwise whatever the last assignment in the
		// chosen case produced.
		return returnHash;
	}

}
