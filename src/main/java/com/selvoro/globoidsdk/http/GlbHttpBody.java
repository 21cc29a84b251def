/*
 * Holds an optional request body string and its content type. It exposes the body as text, as a
 * byte stream, as a UTF-8 byte count, or by writing it to an output stream, and both HTTP clients
 * use these to send a payload.
 */
package com.selvoro.globoidsdk.http;

import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

class GlbHttpBody {

    private String mContentType;
    private String mContent;
    private InputStream mContentInputStream;

    GlbHttpBody(@Nullable String contentType, @Nullable String content) {
        this.mContentType = contentType;
        this.mContent = content;
        if(mContent != null) {
            // The stream uses the platform default charset, while getContentLength and writeTo use
            // UTF-8; it stays null when content is null, and the URL-connection client then skips
            // writing.
            mContentInputStream = new ByteArrayInputStream(mContent.getBytes());
        }
    }

    /**
     * A null content comes back as the four-character string "null".
     */
    String getContent() { return String.valueOf(mContent); }
    String getContentType() { return mContentType;}

    InputStream getContentInputStream() {
        return mContentInputStream;
    }

    long getContentLength() throws UnsupportedEncodingException {
        // Absent content counts as zero; otherwise this counts UTF-8 bytes, so "é" gives 2.
        if(mContent == null) { return 0; }
        return mContent.getBytes("UTF-8").length;
    }

    void writeTo(final OutputStream outputStream) throws IOException {
        if(outputStream == null) { throw new IllegalArgumentException("Output stream may not be null"); }
        outputStream.write(mContent.getBytes(("UTF-8")));
    }
}
