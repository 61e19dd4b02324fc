// Stand-in for the okhttputils library, which no registry serves: a built request. execute() sends it
// with okhttp3 and hands the answer to the callback on the Android main thread; a failed transport
// or an answer that is not 2xx goes to onError.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestCall {
    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final String content;
    private final MediaType mediaType;

    public RequestCall(String url, Map<String, String> params, Map<String, String> headers,
                       String content, MediaType mediaType) {
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.content = content;
        this.mediaType = mediaType;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // The id handed to each callback is always 0 in this stub, and its builders have no id()
        // to set it; in the library the callbacks receive the id given to the builder.
        final int id = 0;
        Call call;
        try {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                u.addQueryParameter(p.getKey(), p.getValue());
            }
            Request.Builder request = new Request.Builder().url(u.build());
            for (Map.Entry<String, String> h : headers.entrySet()) {
                request.addHeader(h.getKey(), h.getValue());
            }
            if (content != null) {
                request.post(RequestBody.create(mediaType, content));
            }
            call = OkHttpUtils.CLIENT.newCall(request.build());
        } catch (RuntimeException e) {
            main.post(() -> callback.onError(null, e, id));
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    T result = callback.parseNetworkResponse(response);
                    main.post(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    main.post(() -> callback.onError(call, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
