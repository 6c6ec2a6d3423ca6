/*
 * Sends form-encoded GET and POST requests through the Apache HttpClient Android port and returns
 * the response body as a string. It returns null for a blank URL, a non-200 status or any failure.
 * The two-argument overloads build a throwaway client from getHttpClient with the StaticInfo
 * timeouts and close it afterwards. The client-taking overloads use a caller-owned client and
 * leave it open for reuse. Every path ends in the four-argument methods, which build the request,
 * check the status, read the body and release the response in a finally block.
 */
package com.selravan.sstar.tools.util;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;
import ch.boye.httpclientandroidlib.util.TextUtils;

import com.selravan.sstar.tools.StaticInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpClientUtil {

    /**
     * The shorter overloads use this as the form-encoding charset, and response bodies are always
     * decoded with it.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * Timeouts are in milliseconds, as RequestConfig expects. Any build failure is printed and
     * null is returned, so callers must check for null before use.
     */
    public static CloseableHttpClient getHttpClient(final int connectTimeout, int socketTimeout) {
        CloseableHttpClient httpClient = null;
        try {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(connectTimeout)
                    .setSocketTimeout(socketTimeout)
                    .build();
            httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return httpClient;
    }

    public static String httpGet(String requestURL,
                                 Map<String, String> requestParams) {
        String result = null;
        try {
            // A new client per call means no connections are shared between requests; it is closed
            // once the four-argument call returns.
            CloseableHttpClient httpClient = getHttpClient(StaticInfo.VALUE_TIME_OUT_CONNECT, StaticInfo.VALUE_TIME_OUT_SOCKET);
            if (httpClient != null) {
                result = httpGet(httpClient, requestURL, requestParams, CHARSET);
                httpClient.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The caller owns this client. It is not closed here, so it can serve several requests and
     * must be closed by the caller.
     */
    public static String httpGet(CloseableHttpClient httpClient, String requestURL,
                                 Map<String, String> requestParams) {
        return httpGet(httpClient, requestURL, requestParams, CHARSET);
    }

    public static String httpPost(String requestURL,
                                  Map<String, String> requestParams) {
        String result = null;
        try {
            CloseableHttpClient httpClient = getHttpClient(StaticInfo.VALUE_TIME_OUT_CONNECT, StaticInfo.VALUE_TIME_OUT_SOCKET);
            if (httpClient != null) {
                result = httpPost(httpClient, requestURL, requestParams, CHARSET);
                httpClient.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String httpPost(CloseableHttpClient httpClient, String requestURL,
                                  Map<String, String> requestParams) {
        return httpPost(httpClient, requestURL, requestParams, CHARSET);
    }

    public static String httpGet(CloseableHttpClient httpClient,
                                 String requestURL, Map<String, String> requestParams, String charset) {
        String result = null;
        CloseableHttpResponse response = null;
        HttpEntity entity = null;
        try {
            // Null, empty or whitespace-only URLs return null before any request is built.
            if (TextUtils.isBlank(requestURL)) {
                return result;
            }
            if (requestParams != null && !requestParams.isEmpty()) {
                // Entries with null values are dropped and the rest are form-encoded into a query
                // string. For example, {q=a b, n=1} appends ?q=a+b&n=1, with pair order following
                // the map's iteration order.
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(
                        requestParams.size());
                for (Map.Entry<String, String> entry : requestParams
                        .entrySet()) {
                    String value = entry.getValue();
                    if (value != null) {
                        pairs.add(new BasicNameValuePair(entry.getKey(), value));
                    }
                }
                requestURL += "?" + EntityUtils.toString(new UrlEncodedFormEntity(pairs, charset));
            }
            HttpGet httpget = new HttpGet(requestURL);
            response = httpClient.execute(httpget);
            if (response == null) {
                // Aborting releases the connection without reading a body that will not be used.
                httpget.abort();
                return result;
            }
            // Only exactly 200 counts as success; 201 or 204 also yield null.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                httpget.abort();
                return result;
            }
            entity = response.getEntity();
            if (entity != null) {
                result = EntityUtils.toString(entity, CHARSET);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Consuming the entity drains any unread content before the response is closed. Errors
            // here are swallowed so cleanup cannot replace the result already read.
            try {
                if (entity != null) {
                    EntityUtils.consume(entity);
                }
                if (response != null) {
                    response.close();
                }
            } catch (Throwable e) {
            }
        }
        return result;
    }

    public static String httpPost(CloseableHttpClient httpClient,
                                  String requestURL, Map<String, String> requestParams, String charset) {
        String result = null;
        CloseableHttpResponse response = null;
        HttpEntity entity = null;
        try {
            if (TextUtils.isBlank(requestURL)) {
                return result;
            }
            HttpPost httpPost = new HttpPost(requestURL);
            // A null map sends no body at all, while an empty map still sends an empty form
            // entity.
            if (requestParams != null) {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(
                        requestParams.size());
                if (requestParams != null && !requestParams.isEmpty()) {
                    for (Map.Entry<String, String> entry : requestParams
                            .entrySet()) {
                        String value = entry.getValue();
                        if (value != null) {
                            pairs.add(new BasicNameValuePair(entry.getKey(), value));
                        }
                    }
                }
                // UrlEncodedFormEntity marks the body as application/x-www-form-urlencoded in the
                // given charset, so {user=x} is sent as user=x.
                httpPost.setEntity(new UrlEncodedFormEntity(pairs, charset));
            }
            response = httpClient.execute(httpPost);
            if (response == null) {
                httpPost.abort();
                return result;
            }
            // As with GET, any status other than 200 aborts the request and returns null.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                httpPost.abort();
                return result;
            }
            entity = response.getEntity();
            if (entity != null) {
                result = EntityUtils.toString(entity, CHARSET);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (entity != null) {
                    EntityUtils.consume(entity);
                }
                if (response != null) {
                    response.close();
                }
            } catch (Throwable e) {
            }
        }
        return result;
    }


}
