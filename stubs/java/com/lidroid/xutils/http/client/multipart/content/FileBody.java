// Stand-in for xUtils 2's FileBody: one file part of a MultipartEntity, sent with its file name
// and a MIME type guessed from that name.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;
import java.net.URLConnection;

public class FileBody {

    private final File file;

    public FileBody(File file) {
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getFilename() {
        return file.getName();
    }

    public String getMimeType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }
}
