package com.me.dconpremise.server.queue;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.onpremise.server.queue.RedisQueueHelper;

import java.io.BufferedReader;
import java.io.FileReader;

import org.apache.commons.io.FilenameUtils;

/**
 * Redis-backed queue helper whose file and in-memory payloads may be gzip-compressed and
 * Base64-encoded text.
 */
public class GzipRedisQueueHelper extends RedisQueueHelper {

    @Override
    public String readFile(String filePath) throws Exception {
        FileReader fr = new FileReader(filePath);
        BufferedReader br = new BufferedReader(fr);

        String record = "";

        StringBuilder buffer = new StringBuilder();
        String fileName=FilenameUtils.getName(filePath);
        // Any name containing ".gz", such as "a.gz.tmp", is treated as compressed.
        boolean compressed = fileName.contains(".gz");
        try
        {
            if (compressed) {
                // Line breaks are dropped, so a multi-line Base64 file is joined into one string
                // before decoding.
                while ((record = br.readLine()) != null) {
                    buffer.append(record);
                }
            } else {
                char[] chars = new char[8192];
                int n;
                while ((n = br.read(chars)) != -1) {
                    buffer.append(chars, 0, n);
                }
            }
        } finally {
            fr.close();
            br.close();
        }
        String str = buffer.toString();
        if(compressed){
            return SyMUtil.convertBase64EncodedGziptoString(str,fileName);
        }
        return str;
    }

    @Override
    public String unCompressString(DCQueueData dcQData) {

        // The queue data is cast to String, so it must be the Base64 text, not raw bytes.
        return SyMUtil.convertBase64EncodedGziptoString((String) dcQData.queueData,dcQData.fileName);
    }

}
