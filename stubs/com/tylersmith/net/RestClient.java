/*
 * Stand-in for the REST client library (not served by any registry): real HTTP over
 * HttpURLConnection on a background thread, a JSON body or form parameters, the signed-in user's
 * token in the Authorization header, Gson parsing, callbacks on the main thread.
 */
package com.tylersmith.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.calreno.hackmeter.model.AuthenticateLogin;

public class RestClient {

    private static final String TAG = "RestClient";

    private final String url;
    private final RequestMethod method;
    private final Class<? extends BaseModel> parser;
    private final HttpCallback<BaseModel> callback;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String json;
    private boolean showLog;

    public RestClient(Context context, String url, RequestMethod method, Class<? extends BaseModel> parser,
                      HttpCallback<BaseModel> callback) {
        this.url = url;
        this.method = method;
        this.parser = parser;
        this.callback = callback;
    }

    public void setJSONString(String json) {
        this.json = json;
    }

    public void addJsonContentType() {
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /** Sends the signed-in user's token; nothing when nobody is signed in. */
    public void addAuthen() {
        AuthenticateLogin login = IManager.getInstance().get(AuthenticateLogin.class);
        if (login != null && login.data != null && login.data.auth_token != null) {
            headers.put("Authorization", "Bearer " + login.data.auth_token);
        }
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    public void runRequest() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpCallback.Response response = send();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(response);
                    }
                });
            }
        }).start();
    }

    private HttpCallback.Response send() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = null;
            if (json != null) {
                body = json.getBytes("UTF-8");
                connection.setRequestProperty("Content-Type", "application/json");
            } else if (!params.isEmpty()) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                }
                body = form.toString().getBytes("UTF-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            if (body != null && method != RequestMethod.GET) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            HttpCallback.Response response = new HttpCallback.Response(code, text.toString("UTF-8"));
            if (showLog) {
                Log.d(TAG, method + " " + url + " " + json + " -> " + code + " " + response.message);
            }
            return response;
        } catch (Exception e) {
            Log.w(TAG, method + " " + url + " failed", e);
            return new HttpCallback.Response(0, String.valueOf(e.getMessage()));
        }
    }

    private void deliver(HttpCallback.Response response) {
        if (callback == null) {
            return;
        }
        if (response.code / 100 != 2) {
            callback.onHttpError(response);
        } else if (parser == null) {
            callback.onHttpSuccess(response);
        } else {
            BaseModel result;
            try {
                result = new Gson().fromJson(response.message, parser);
            } catch (Exception e) {
                result = null;
            }
            if (result == null) {
                callback.onHttpError(response);
            } else {
                callback.onHttpSuccess(result);
            }
        }
    }
}
