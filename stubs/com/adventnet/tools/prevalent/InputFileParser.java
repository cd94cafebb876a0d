// Stand-in for the licence file reader (com.adventnet.tools.prevalent.InputFileParser); licence checks always refuse here.
package com.adventnet.tools.prevalent;

/**
 * Reads a licence file. This build carries no licence reader or key, so every file is refused.
 */
public class InputFileParser {

    public InputFileParser(String licenseFile) throws Exception {
        LUtil.refuse("Licence files cannot be read by this build: " + licenseFile);
        throw new Exception(LUtil.getErrorMessage());
    }

    public DataClass getDataClass() {
        throw new IllegalStateException(LUtil.getErrorMessage());
    }
}
