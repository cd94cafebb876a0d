package com.adventnet.sym.server.deploy;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.logging.Level;

/**
 * Subclass of the framework DCMetaDataUtil that regenerates the per-namespace collection metadata
 * XML files when a collection's read-write flag or apply type changes.
 */
public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {

    /**
     * Writes one file when neither flag nor apply type changes, otherwise two: the file the
     * collection leaves, then the file it moves to. Failures are logged, not rethrown, so callers
     * see no error from this body.
     */
    public void generateCollectionMetaData(Long customerID, String nameSpace, int targetType, int platFormID, Boolean oldRWTYpe, Boolean newRWType, int oldApplyType, int newApplyType) throws SyMException {
        try {
            String metaDataFile;
            String configMetaDataXMLFile = null;
            // Following Default values are for Windows
            String userMeta = "UserMetaData";
            String userAAMeta = "UserAAMetaData";
            String computerMeta = "ComputerMetaData";
            String computerAAMeta = "ComputerAAMetaData";
            String userMetaRW = "UserMetaDataRW";
            String userAAMetaRW = "UserAAMetaDataRW";
            String computerMetaRW = "ComputerMetaDataRW";
            String computerAAMetaRW = "ComputerAAMetaDataRW";
            DataObject collnMetaDO = null;
            // Only 2 and 3 swap in platform names; every other platFormID keeps the Windows keys
            // above.
            if (platFormID == 2) {
                userMeta = "UserMacMetaData";
                userAAMeta = "UserMacAAMetaData";
                computerMeta = "ComputerMacMetaData";
                computerAAMeta = "ComputerMacAAMetaData";
                userMetaRW = "UserMacMetaDataRW";
                userAAMetaRW = "UserMacAAMetaDataRW";
                computerMetaRW = "ComputerMacMetaDataRW";
                computerAAMetaRW = "ComputerMacAAMetaDataRW";
            } else if (platFormID == 3) {
                userMeta = "UserLinuxMetaData";
                userAAMeta = "UserLinuxAAMetaData";
                computerMeta = "ComputerLinuxMetaData";
                computerAAMeta = "ComputerLinuxAAMetaData";
                userMetaRW = "UserLinuxMetaDataRW";
                userAAMetaRW = "UserLinuxAAMetaDataRW";
                computerMetaRW = "ComputerLinuxMetaDataRW";
                computerAAMetaRW = "ComputerLinuxAAMetaDataRW";
            }

            // Only when both apply types are -1 are both files for the target written, and always
            // from the non-RW keys. If just one is -1, that value falls to the branches below and
            // counts as "not 1", so it maps to the AA file.
            if ((oldApplyType == -1) && (newApplyType == -1)) {
                // Only targetType 1 and 2 are handled here; any other value writes nothing. The
                // branches below treat every value but 2 as computer.
                if (targetType == 1) { // COMPUTER
                    metaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);

                    // The fourth argument selects the content and tracks the file: 1 for the plain
                    // file, 2 for the AA file.
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    // Compression runs only for platFormID 1, and must follow generateXML because
                    // it works on the file just written to configMetaDataXMLFile.
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    metaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                } else if (targetType == 2) { // USER
                    metaDataFile = this.getMetaDataFileNameForKey(userMeta);
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                    // Announcement metadata goes only into the plain user file of this branch; the
                    // AA file and all later branches never get it.
                    DataObject announcementMetaDO = this.getTrashAnnouncemnetMetaData(customerID, nameSpace, targetType, 1, platFormID);
                    // Merged only when it holds rows, so an empty result leaves the collection
                    // data as is.
                    if (!(announcementMetaDO.isEmpty())) {
                        collnMetaDO.merge(announcementMetaDO);
                    }
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    metaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }
                }
            } else if (oldRWTYpe == newRWType) {
                // Both flags are RW here; the file pair stays within the RW keys and only the
                // apply type can move the collection between files.
                if (oldRWTYpe) { //RW Type collection 
                    if (oldApplyType == newApplyType) {
                        // Apply type 1 maps to the plain file; any other value maps to the AA
                        // file.
                        if (oldApplyType == 1) {
                            metaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                            // targetType 2 picks the user key; every other value keeps the
                            // computer key.
                            if (targetType == 2) {
                                metaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                            }
                            configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);

                            collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                            this.generateXML(collnMetaDO, configMetaDataXMLFile);
                            if (platFormID == 1) {
                                this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                            }
                        } else {
                            metaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                            if (targetType == 2) {
                                metaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                            }
                            configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);

                            collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                            this.generateXML(collnMetaDO, configMetaDataXMLFile);
                            if (platFormID == 1) {
                                this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                            }
                        }
                    } else if (oldApplyType == 1) {
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);

                        // The old file is built with the current flag and its own apply type, so
                        // it is regenerated from the stored data rather than left stale.
                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);

                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    } else {
                        // Reverse move: the AA file is rewritten with 2, then the plain file with
                        // 1.
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);

                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);

                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    }
                } else { //RO collection type (oldRWTYpe == newRWType == false)
                    // Read-only mirror of the RW block above, using the keys without the RW
                    // suffix.
                    if (oldApplyType == newApplyType) {
                        if (oldApplyType == 1) {
                            metaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                            if (targetType == 2) {
                                metaDataFile = this.getMetaDataFileNameForKey(userMeta);
                            }
                            configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);

                            collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                            this.generateXML(collnMetaDO, configMetaDataXMLFile);

                            if (platFormID == 1) {
                                this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                            }
                        } else {
                            metaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                            if (targetType == 2) {
                                metaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                            }
                            configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
                            collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                            this.generateXML(collnMetaDO, configMetaDataXMLFile);

                            if (platFormID == 1) {
                                this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                            }
                        }
                    } else if (oldApplyType == 1) {
                        // Example for platFormID 3, targetType 2, old 1 and new 2: writes
                        // UserLinuxMetaData first, then UserLinuxAAMetaData, with no compression.
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userMeta);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);

                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    } else {
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userMeta);
                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);

                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    }

                }
            } else if (oldRWTYpe) { // old type is RW and new type is RO
                // Flag went from RW to read-only. Each file is built with the flag of the side it
                // belongs to: oldRWTYpe for the RW file, newRWType for the plain one.
                if (oldApplyType == newApplyType) {
                    if (oldApplyType == 1) {
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userMeta);

                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                        // Passing oldRWTYpe here, not newRWType, keeps the RW file's content in
                        // step with the RW key it is written to.
                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, oldRWTYpe);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    } else {
                        // Same flag change within the AA pair: AA RW file with apply type 2 and
                        // the old flag, then the AA file with 2 and the new flag.
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);

                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);

                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, oldRWTYpe);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    }

                } else if (oldApplyType == 1) {
                    // Both flag and apply type changed. Example for platFormID 2, targetType 2,
                    // old apply 1 and new 2: old file from key UserMacMetaDataRW with apply 1, new
                    // file from UserMacAAMetaData with apply 2.
                    String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                    String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                    if (targetType == 2) {
                        oldMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                        newMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                    }
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                    DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, oldRWTYpe);
                    this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }
                } else {
                    // Reverse of the case above: the AA RW file is rewritten with apply 2, then
                    // the plain file with apply 1.
                    String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                    String newMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                    if (targetType == 2) {
                        oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                        newMetaDataFile = this.getMetaDataFileNameForKey(userMeta);
                    }
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                    DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, oldRWTYpe);
                    this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }
                }
            } else { // old type is RO and new type is RW
                // Flag went from read-only to RW. Each file again takes the flag of its side,
                // oldRWTYpe for the plain file and newRWType for the RW one.
                if (oldApplyType == newApplyType) {
                    if (oldApplyType == 1) {
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userMeta);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, oldRWTYpe);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    } else {
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);

                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);

                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, oldRWTYpe);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == 1) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    }

                } else if (oldApplyType == 1) {
                    // Example for platFormID 1, targetType 1, old 1 and new 2: writes
                    // ComputerMetaData, then ComputerAAMetaDataRW, compressing each after it is
                    // written.
                    String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                    String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                    if (targetType == 2) {
                        oldMetaDataFile = this.getMetaDataFileNameForKey(userMeta);
                        newMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                    }
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                    DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, oldRWTYpe);
                    this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }
                } else {
                    // The AA read-only file is rewritten with apply 2 and the old flag, then the
                    // plain RW file with apply 1 and the new flag.
                    String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                    String newMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                    if (targetType == 2) {
                        oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                        newMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                    }
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                    DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, oldRWTYpe);
                    this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == 1) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }
                }
            }

        } catch (Exception ex) {
            // Any exception ends the method here, including the NullPointerException from unboxing
            // a null flag. Files written before the failure stay, and later ones are skipped.
            logger.log(Level.WARNING, "Caught exception while generating config meta data for namespace: " + nameSpace + "\t with targetType: " + targetType + "\t customerID: " + customerID, ex);
        }
    }

}
