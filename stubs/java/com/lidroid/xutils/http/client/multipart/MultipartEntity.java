// Stand-in for xUtils 2's MultipartEntity: a multipart/form-data request body (an httpcore
// HttpEntity, so it goes to RequestParams.setBodyEntity). Parts are written in the order added:
// text fields and files (FileBody).
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartEntity extends AbstractHttpEntity {

    private static final byte[] CRLF = {'\r', '\n'};

    private final String boundary;
    private final Charset charset;
    private final List<Object[]> parts = new ArrayList<Object[]>();

    public MultipartEntity() {
        this("UTF-8");
    }

    /** charset encodes the part headers (field and file names) and the text fields. */
    public MultipartEntity(String charset) {
        this.charset = Charset.forName(charset == null ? "UTF-8" : charset);
        this.boundary = "----xUtilsFormBoundary" + UUID.randomUUID().toString().replace("-", "");
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    public void addPart(String name, FileBody body) {
        parts.add(new Object[]{name, body});
    }

    /** Adds a text field (used for the form fields of a RequestParams that also has files). */
    public void addPart(String name, String value) {
        parts.add(new Object[]{name, value == null ? "" : value});
    }

    private byte[] partHeader(String name, Object body) {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append(quote(name)).append('"');
        if (body instanceof FileBody) {
            FileBody file = (FileBody) body;
            sb.append("; filename=\"").append(quote(file.getFilename())).append("\"\r\n");
            sb.append("Content-Type: ").append(file.getMimeType()).append("\r\n");
            sb.append("Content-Transfer-Encoding: binary\r\n");
        } else {
            sb.append("\r\n");
        }
        sb.append("\r\n");
        return sb.toString().getBytes(charset);
    }

    private static String quote(String s) {
        return s == null ? "" : s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }

    private byte[] closing() {
        return ("--" + boundary + "--\r\n").getBytes(charset);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        long len = 0;
        for (Object[] part : parts) {
            len += partHeader((String) part[0], part[1]).length;
            if (part[1] instanceof FileBody) {
                len += ((FileBody) part[1]).getFile().length();
            } else {
                len += ((String) part[1]).getBytes(charset).length;
            }
            len += CRLF.length;
        }
        return len + closing().length;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (Object[] part : parts) {
            out.write(partHeader((String) part[0], part[1]));
            if (part[1] instanceof FileBody) {
                InputStream in = new FileInputStream(((FileBody) part[1]).getFile());
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(((String) part[1]).getBytes(charset));
            }
            out.write(CRLF);
        }
        out.write(closing());
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
