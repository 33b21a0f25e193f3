/*
 * Byte and text helpers: HttpTask uses them to drain a response stream, and HttpResponse uses them
 * to turn the body bytes into UTF-8 text.
 */
package com.misaza.global.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils{
    public StreamUtils() {
        super();
    }

    public static InputStream toInputStream(byte[] data) throws Exception {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        return stream;
    }

    /**
     * Decodes UTF-8 line by line and ends each line with "\n", so "x\r\ny" becomes "x\ny\n" and ""
     * stays ""; closing the reader also closes the given stream.
     */
    public static String readLines(InputStream stream, String charset) throws Exception {
        StringBuffer buffer = new StringBuffer();
        new String();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }

            buffer.append(line);
            buffer.append("\n");
        }

        reader.close();
        return buffer.toString();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then returns all the bytes; the input is
     * left open for the caller to close.
     */
    public static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int read = input.read(buffer, 0, buffer.length);
            if (read == -1) {
                break;
            }

            output.write(buffer, 0, read);
        }

        return output.toByteArray();
    }

    public static String readUtf8(InputStream stream) throws Exception {
        return StreamUtils.readLines(stream, "UTF-8");
    }

    public static String readUtf8Bytes(byte[] data) throws Exception {
        // A null array makes ByteArrayInputStream throw NullPointerException, which
        // HttpResponse.getBodyString catches.
        return StreamUtils.readUtf8(StreamUtils.toInputStream(data));
    }
}
