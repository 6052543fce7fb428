// Stand-in for xUtils3's org.xutils.http.RequestParams: a URL and its parameters.
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package org.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only addBodyParameter is offered here; xUtils3 also has addQueryStringParameter, addHeader,
 * setMultipart and more.
 */
public class RequestParams {

    private final String uri;
    private final List<String[]> bodyParams = new ArrayList<>();
    private final List<Object[]> fileParams = new ArrayList<>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    /** 表单参数；值为 null 的参数不发送 */
    public void addBodyParameter(String name, String value) {
        if (value != null) {
            bodyParams.add(new String[]{name, value});
        }
    }

    /** 上传文件：有文件时以 multipart/form-data 发送 */
    public void addBodyParameter(String name, File file) {
        if (file != null) {
            fileParams.add(new Object[]{name, file});
        }
    }

    public String getUri() {
        return uri;
    }

    public boolean isMultipart() {
        return !fileParams.isEmpty();
    }

    /** [name, value] 对 */
    public List<String[]> getBodyParams() {
        return Collections.unmodifiableList(bodyParams);
    }

    /** [name, File] 对 */
    public List<Object[]> getFileParams() {
        return Collections.unmodifiableList(fileParams);
    }

    /** name=value&... (UTF-8 URL 编码) */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : bodyParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return uri + (bodyParams.isEmpty() ? "" : "?" + toQueryString());
    }
}
