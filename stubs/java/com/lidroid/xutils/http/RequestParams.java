// Stand-in for xUtils 2's RequestParams: headers, form fields, files and an optional raw body
// entity for HttpUtils.send. As in the library, setBodyEntity replaces the form fields and files
// added so far, and the charset (default UTF-8) encodes the form fields.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestParams {

    private final String charset;
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final List<Object[]> fileParams = new ArrayList<Object[]>();
    private HttpEntity bodyEntity;

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset == null ? "UTF-8" : charset;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
        bodyParams.clear();
        fileParams.clear();
    }

    public String getCharset() {
        return charset;
    }

    /** Headers as {name, value} pairs, in the order added. */
    public List<String[]> getHeaders() {
        return Collections.unmodifiableList(headers);
    }

    /** Form fields as {name, value} pairs, in the order added. */
    public List<String[]> getBodyParams() {
        return Collections.unmodifiableList(bodyParams);
    }

    /** Files as {name (String), file (File)} pairs, in the order added. */
    public List<Object[]> getFileParams() {
        return Collections.unmodifiableList(fileParams);
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
