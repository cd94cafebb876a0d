/*
 * Redis-backed counterpart of the gzip queue helper: readFile reads the whole payload file into
 * memory and, when the file name contains ".gz", removes line breaks and passes the Base64 text to
 * SyMUtil for gzip decoding, otherwise returning the text as read. unCompressString decodes
 * in-memory queue data the same way, using its stored file name.
 */
package com.me.dconpremise.server.queue;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.onpremise.server.queue.RedisQueueHelper;

import java.io.BufferedReader;
import java.io.FileReader;

import org.apache.commons.io.FilenameUtils;

public class GzipRedisQueueHelper extends RedisQueueHelper {

    @Override
    public String readFile(String filePath) throws Exception {
        FileReader fr = new FileReader(filePath);
        BufferedReader br = new BufferedReader(fr);

        StringBuilder buffer = new StringBuilder();
        try
        {
            // Line breaks are kept here and dropped only for compressed files, so a multi-line
            // Base64 file is joined into one string before decoding.
            char[] chunk = new char[8192];
            int count;
            while ((count = br.read(chunk)) != -1) {
                buffer.append(chunk, 0, count);
            }
        } finally {
            fr.close();
            br.close();
        }
        String str = buffer.toString();
        String fileName=FilenameUtils.getName(filePath);
        // Matching is a substring test on the file name, so "data.gz.bak" is decoded too and an
        // upper-case "DATA.GZ" is not.
        if(fileName.contains(".gz")){
            return SyMUtil.convertBase64EncodedGziptoString(str.replaceAll("[\\r\\n]", ""),fileName);
        }
        return str;
    }

    @Override
    public String unCompressString(DCQueueData dcQData) {

        return SyMUtil.convertBase64EncodedGziptoString((String) dcQData.queueData,dcQData.fileName);
    }

}
