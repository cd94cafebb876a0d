package com.me.devicemanagement.onpremise.server.fos;

import com.adventnet.persistence.fos.FOS;

public class DMFosIPHandler {
    
    /**
     * This class handles FOS IP change. Old IP related FOS file shold be deleted after IP change.
     */
    public static void main (String args[])throws Exception{
        // initialize() must run before getFOSConfig() returns the configured public IP.
        FOS fos=new FOS();
        fos.initialize();
        String ip=fos.getFOSConfig().publicIP();
        // The path is relative to the working directory, so this must be launched from the
        // expected bin folder. The process is started but not awaited.
        ProcessBuilder pb = new ProcessBuilder("../tools/fos/bin/ipdel.exe",ip);
        pb.start();
    }
}
