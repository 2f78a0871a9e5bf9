// Stand-in for okhttputils' RequestCall: runs a built request through OkHttp, either
// asynchronously with the callback's hooks on the main thread, or synchronously.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    /**
     * Always 0 in this stub, whereas okhttputils passes on the id set with the builder's id(int).
     */
    private final int id = 0;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.runOnMain(() -> callback.onBefore(request, id));
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // okhttputils reports a cancelled call to onError with an IOException
                    // "Canceled!", then onAfter; this stub reports nothing.
                    if (call.isCanceled()) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        fail(call, new IOException("request failed, response's code is: " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    utils.runOnMain(() -> {
                        callback.onResponse(result, id);
                        callback.onAfter(id);
                    });
                } catch (Exception e) {
                    fail(call, e);
                } finally {
                    response.close();
                }
            }

            private void fail(Call call, Exception e) {
                // A request cancelled by its tag (its screen is gone) reports nothing.
                if (call.isCanceled()) {
                    return;
                }
                utils.runOnMain(() -> {
                    callback.onError(call, e, id);
                    callback.onAfter(id);
                });
            }
        });
    }
}
