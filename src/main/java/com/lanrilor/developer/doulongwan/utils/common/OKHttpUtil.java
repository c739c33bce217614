/*
 * Wraps OkHttp for JSON GET, POST and PUT calls. The two synchronous methods return the raw
 * response body as a string. The asynchronous GET and POST enqueue their call, while PUT runs a
 * blocking call on a new thread. All three first ask checkNetwork whether to continue, then pass
 * the response to parseResponse. parseResponse reads a status field from the JSON reply and picks
 * onSuccess, onFail or onWarning, or onError if anything throws. Every method builds its own
 * client from getPublicOKClient, and the only shared state is the constants.
 */
package com.lanrilor.developer.doulongwan.utils.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.lanrilor.developer.doulongwan.R;
import com.lanrilor.developer.doulongwan.config.DLConfig;
import com.lanrilor.developer.doulongwan.config.DLResponseCodes;
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener;
import com.lanrilor.developer.doulongwan.model.RequestMap;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求Utils
 *
 * @string OKHTTP 封装工具类
 */
public class OKHttpUtil {
    private static final String TAG = "OKHttpUtil.class";
    /**
     * Only OkHttpGet sends this User-Agent header; the other methods leave the header to OkHttp's
     * default.
     */
    private static String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0; Trident/4.0; SLCC1; .NET CLR 2.0.50727; .NET CLR 3.0.04506; customie8)";
    /**
     * Content type for the POST and PUT bodies, which are always JSON text.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * get 同步
     *
     * @param url 路径
     * @return 返回结果
     * @throws IOException 异常
     */
    public static String OkHttpGet(String url, List<RequestMap> headParams) throws IOException {
        Log.d(TAG, "HTTP GET SYNC: " + url);
        OkHttpClient client = getPublicOKClient();
        Request.Builder builder = new Request.Builder();
        builder.addHeader("User-Agent", USER_AGENT);
        if (headParams != null) {
            for (RequestMap map : headParams) {
                // Entries with an empty key or a null value are skipped, and values are sent as
                // their toString() text.
                if (!map.getKey().isEmpty()&&map.getValue() != null) {
                    String key = map.getKey();
                    Object val = map.getValue();
                    builder.addHeader(key, val.toString());
                }
            }
        }
        // The builder defaults to GET, so setting the URL last is enough to make a GET request.
        Request request = builder.url(url).build();
        Response response = client.newCall(request).execute();
        // Reads the whole body whatever the HTTP status code is, so an error page comes back the
        // same way as a normal reply.
        return response.body().string();
    }

    /**
     * post 同步
     *
     * @param url      路径
     * @param headParams  header 参数
     * @param params 参数
     * @return 返回结果
     * @throws IOException 异常
     */
    public static String OKHttpPost(String url, List<RequestMap> headParams, List<RequestMap> params) throws IOException {
        Log.d(TAG, "HTTP POST SYNC: " + url);
        OkHttpClient client = getPublicOKClient();
        // Nothing is sent without at least one body parameter: the method logs and returns null
        // instead.
        if (params != null && params.size() > 0) {
            JSONObject json = new JSONObject();
            for (RequestMap map : params) {
                String key = map.getKey();
                Object val = map.getValue();
                // Values are stored as their toString() text, so a numeric value 5 is sent as the
                // JSON string "5", and a null value throws here.
                json.put(key, val.toString());
            }
            Log.d(TAG, "params: " + json.toString());

            Request.Builder builder = new Request.Builder();
            //添加header
            if (headParams != null) {
                for (RequestMap map : headParams) {
                    if (!map.getKey().isEmpty()&&map.getValue() != null) {
                        String key = map.getKey();
                        Object val = map.getValue();
                        builder.addHeader(key, val.toString());
                    }
                }
            }
            //构建RequestBody
            String result = new Gson().toJson(json);
            Log.d(TAG, result);
            RequestBody body = RequestBody.create(JSON, result);
            Request request = builder
                    .url(url)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            return response.body().string();

        } else {
            Log.d(TAG, "err: 请求参数为空");
        }
        return null;
    }

    /**
     * get 异步
     *
     * @param url 路径
     * @param listener   listener
     */
    public static void OKHttpGetAsync(final Context context, String url, List<RequestMap> headParams, final onResponseListener<String> listener) {
        try {
            Log.d(TAG, "HTTP GET ASYNC ... " + url);
            // checkNetwork has already reported onError when it returns false, so returning here
            // sends no second callback.
            boolean connect = checkNetwork(context, listener);
            if (connect == false) return;

            OkHttpClient client = getPublicOKClient();
            Request.Builder builder = new Request.Builder();
            //添加header
            if (headParams != null) {
                // Unlike the other methods, headers are not filtered here: a null value throws
                // NullPointerException, which the catch below turns into onError on the caller's
                // thread.
                for (RequestMap map : headParams) {
                    String key = map.getKey();
                    Object val = map.getValue();
                    builder.addHeader(key, val.toString());
                    Log.d(TAG, "++ addHeader: " + key);
                }
            }
            // The builder is changed in place, so the build() on the next line uses this URL and
            // GET method.
            builder.url(url)
                    .get()
                    .build();
            Call call = client.newCall(builder.build());
            // OkHttp runs these callbacks on its own background thread, so a listener that touches
            // UI must switch threads itself.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, IOException e) {
                    // The error code is the exception's hashCode, not an HTTP status, so it
                    // differs from one failure to the next.
                    if (listener != null)
                        listener.onError(e.hashCode(), e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    parseResponse(context, response, listener);
                }
            });

        } catch (NullPointerException e) {
            if (listener != null) {
                String info = context != null ? context.getString(R.string.info_exception_err) : "";
                listener.onError(e.hashCode(), info + e.getMessage());
            }
        }
    }

    /**
     * post 异步
     *
     * @param url      路径
     * @param headParams  header 参数
     * @param params 参数
     * @param listener listener
     */
    public static void OKHttpPostAsync(final Context context, String url, List<RequestMap> headParams, List<RequestMap> params, final onResponseListener<String> listener) throws IOException {
        try {
            Log.d(TAG, "HTTP POST ASYNC...  " + url);
            boolean connect = checkNetwork(context, listener);
            if (connect == false) return;

            OkHttpClient client = getPublicOKClient();
            // Missing parameters are only logged, and the request is still sent with an empty JSON
            // object as its body.
            if (params == null || params.size() <= 0) Log.d(TAG, "err: 请求参数为空");
            JSONObject json = new JSONObject();
            if (params != null) {
                for (RequestMap map : params) {
                    String key = map.getKey();
                    Object val = map.getValue();
                    // Raw value objects are stored here, so numbers and booleans keep their JSON
                    // type, unlike OKHttpPost's toString() values.
                    json.put(key, val);
                }
            }
            Log.d(TAG, "params: " + json.toString());

            Request.Builder builder = new Request.Builder();
            //添加header
            if (headParams != null) {
                for (RequestMap map : headParams) {
                    if (!map.getKey().isEmpty()&&map.getValue() != null) {
                        String key = map.getKey();
                        Object val = map.getValue();
                        builder.addHeader(key, val.toString());
                    }
                }
            }

            String result = new Gson().toJson(json);
            Log.d(TAG, result);
            //构建RequestBody
            RequestBody body = RequestBody.create(JSON, result);
            Request request = builder
                    .url(url)
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, IOException e) {
                    if (listener != null)
                        listener.onError(e.hashCode(), e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    parseResponse(context, response, listener);
                }
            });

        } catch (NullPointerException e) {
            if (listener != null) {
                String info = context != null ? context.getString(R.string.info_exception_err) : "";
                listener.onError(e.hashCode(), info + e.getMessage());
            }
        }
    }

    /**
     * @param url      路径
     * @param headParams  header 参数
     * @param params 参数
     * @param listener listener
     */
    public static void Put(final Context context, final String url, final List<RequestMap> headParams, final List<RequestMap> params, final onResponseListener<String> listener) throws IOException {
        // Everything runs on a new thread, so every listener callback arrives off the caller's
        // thread, including checkNetwork's network error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "HTTP PUT... " + url);
                boolean connect = checkNetwork(context, listener);
                if (connect == false) return;
                //支持json参数格式
                JSONObject json = new JSONObject();
                if (params != null) {
                    for (RequestMap map : params) {
                        Log.d(TAG, "put-> " + map.getKey() + ":" + map.getValue());
                        json.put(map.getKey(), map.getValue());
                    }
                }
                Log.d(TAG, "params: " + json.toString());
                // The body is json.toString() directly, with no Gson step as in the POST methods.
                RequestBody requestBody = RequestBody.create(JSON, json.toString());
                Request.Builder builder = new Request.Builder();
                //添加header
                if (headParams != null && headParams.size() > 0) {
                    for (RequestMap map : headParams) {
                        if (!map.getKey().isEmpty()&&map.getValue() != null) {
                            String key = map.getKey();
                            Object val = map.getValue();
                            builder.addHeader(key, val.toString());
                            Log.d(TAG, "header: " + key);
                        }
                    }
                }
                Request request = builder.url(url)
                        .put(requestBody)
                        .build();

                OkHttpClient client = getPublicOKClient();
                // IOException is reported with the localized exception prefix, unlike the async
                // onFailure paths, which pass only the message.
                try {
                    Response response = client.newCall(request).execute();
                    parseResponse(context, response, listener);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        String info = context != null ? context.getString(R.string.info_exception_err) : "";
                        listener.onError(e.hashCode(), info + e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * 检查网络情况
     *
     * @param listener listener
     * @return 返回是否有网络
     */
    private static boolean checkNetwork(Context context, final onResponseListener<String> listener) {
        //判断网络状态
        if (context != null) {
            // With a null context the check is skipped and the method returns true, so the request
            // goes ahead without knowing the network state.
            boolean check = DeviceUtil.isNetworkConnected(context);
            if (!check) {
                if (listener != null) {
                    String info = context.getString(R.string.info_network_err);
                    // A missing network is reported with the fixed code -1 and the localized
                    // network-error text.
                    listener.onError(-1, info);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 解析接口返回结果
     *
     * @param response 响应
     */
    private static void parseResponse(Context context, @NonNull Response response, final onResponseListener<String> listener) {
        try {
            // Reading the body as a string consumes it, so this response cannot be read again; the
            // HTTP status code is not consulted.
            String result = response.body().string();
            Log.d(TAG, "response = " + result);
            if (result != null) {
                JSONObject json = net.sf.json.JSONObject.fromObject(result);
                // getString throws if the status key is missing, and the catch below turns that
                // into onError.
                String status = json.getString(DLConfig.Companion.getKEY_STATUS());
                //根据请求结果的status分别回调
                //请求成功
                if (status.equals(DLResponseCodes.Companion.getRESP_SUCCESS())) {
                    if (listener != null)
                        listener.onSuccess(json.get(DLResponseCodes.Companion.getKEY_RESULT()).toString());
                }
                //失败响应
                else if (status.equals(DLResponseCodes.Companion.getRESP_FAIL())) {
                    if (listener != null)
                        listener.onFail(json.getString(DLResponseCodes.Companion.getKEY_RESULT()));
                }
                //未授权
                else if (status.equals(DLResponseCodes.Companion.getRESP_AUTHOIZATION_FAIL())) {
                    if (listener != null)
                        listener.onWarning(json.getString(DLResponseCodes.Companion.getKEY_RESULT()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                String info = context != null ? context.getString(R.string.info_exception_err) : "";
                listener.onError(e.hashCode(), info + e.getMessage());
            }
        }
    }


    /**
     * Each request gets a new client: connection failures are not retried, connecting times out
     * after 8 seconds, and reads and writes time out after 10 seconds.
     */
    private static OkHttpClient getPublicOKClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)	//设置出现错误时是否重新连接
                .connectTimeout(8,TimeUnit.SECONDS)
                .readTimeout(10,TimeUnit.SECONDS)
                .writeTimeout(10,TimeUnit.SECONDS)
                .build();
        return client;
    }
}
