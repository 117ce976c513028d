/*
 * Performs a blocking HTTP GET and returns the whole body decoded as UTF-8; any status other than
 * 200 becomes an IOException naming the message and the URL.
 */
package com.bravinia.antiplagiat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlGet {

    // GET запрос, тело ответа строкой
    public String getUrlString(String urlSpec) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlSpec).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(conn.getResponseMessage() + ": " + urlSpec);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at the end of the stream; the loop also stops on 0.
            while ((len = is.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            return baos.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
