/*
 * Builds OkHttp requests and hands each one to a single shared client. The public methods check
 * the URL through parse, add a bearer Authorization header through authorized when they take a
 * token, and pass the request to enqueue. enqueue is the one place where outcomes are sorted: it
 * reads the body as text, or streams it into a file when a target is given, and closes the body in
 * every case. The client and media types are static, so calls from every caller share one
 * dispatcher and connection pool.
 */
package org.dalsabex.player.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Asynchronous HTTP calls. A 2xx body reaches onSuccess unchanged (a download reports the file
 * path instead); any other status or a network error reaches onFailure. Listeners are called on
 * OkHttp's worker threads, and a null listener ignores the outcome. An unusable URL throws
 * IOException before anything is sent.
 */
public class OkHttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType JPEG = MediaType.parse("image/jpeg");
    /**
     * One client for the whole process; the tests read this field by reflection to wait until no
     * call is running.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs the params as a JSON body with the given headers.
     */
    public static void post(String url, Map<String, Object> headers, Map<String, Object> params, String tag,
                            OnOkHttpListener listener) throws IOException {
        // post adds an Authorization header only if the headers map has one, and String.valueOf
        // turns each header value into text, so a null value is sent as the text null.
        Request.Builder builder = new Request.Builder().url(parse(url)).tag(tag)
                .post(RequestBody.create(JSON, GsonUtil.toJson(params)));
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                builder.header(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        enqueue(builder.build(), null, listener);
    }

    public static void getAsync(String url, Map<String, String> params, String token,
                                OnOkHttpListener listener) throws IOException {
        HttpUrl.Builder urlBuilder = parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addQueryParameter percent-encodes both key and value, so callers pass them
                // unencoded.
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        enqueue(authorized(urlBuilder.build(), token).get().build(), null, listener);
    }

    public static void postAsync(String url, String json, String token, OnOkHttpListener listener) throws IOException {
        // The json text is sent exactly as given, whereas post serializes a map.
        enqueue(authorized(parse(url), token).post(RequestBody.create(JSON, json)).build(), null, listener);
    }

    /**
     * Uploads the file as multipart field "file" beside field "groupId".
     */
    public static void uploadImage(String url, String path, String groupId, String token,
                                   OnOkHttpListener listener) throws IOException {
        File file = new File(path);
        // Checked before anything is built, so a missing file fails at once with an IOException on
        // the caller's thread rather than later on a worker.
        if (!file.isFile()) {
            throw new IOException("File not found: " + path);
        }
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("groupId", groupId)
                .addFormDataPart("file", file.getName(), RequestBody.create(JPEG, file))
                .build();
        enqueue(authorized(parse(url), token).post(body).build(), null, listener);
    }

    /**
     * Saves the body into filePath and reports that path on success.
     */
    public static void downloadFileAsync(String url, String filePath, OnOkHttpListener listener) throws IOException {
        // No Authorization header is added here, and FileOutputStream overwrites any existing file
        // at filePath.
        enqueue(new Request.Builder().url(parse(url)).get().build(), new File(filePath), listener);
    }

    private static HttpUrl parse(String url) throws IOException {
        // HttpUrl.parse returns null for text it cannot read, including schemes other than http
        // and https, so that case and a null url raise the same IOException.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("Invalid URL: " + url);
        }
        return httpUrl;
    }

    private static Request.Builder authorized(HttpUrl url, String token) {
        // A null token still produces the header, with the text null after Bearer.
        return new Request.Builder().url(url).header("Authorization", "Bearer " + token);
    }

    private static void enqueue(Request request, final File target, final OnOkHttpListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (listener != null) {
                    listener.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status becomes an IOException with text such as 401 Unauthorized,
                    // so it takes the same path to the listener's onFailure as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException(response.code() + " " + response.message());
                    }
                    String data;
                    if (target == null) {
                        // string() reads the whole body into memory; the download branch streams
                        // it instead.
                        data = response.body().string();
                    } else {
                        save(response.body().byteStream(), target);
                        data = target.getAbsolutePath();
                    }
                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                } catch (IOException e) {
                    // Routes through this callback's own onFailure so the null check on the
                    // listener is reused, and passes the request that produced the response.
                    onFailure(response.request(), e);
                } finally {
                    try {
                        // Closing in finally frees the connection even after a failure; string()
                        // or save may already have closed the body, and an IOException from this
                        // close is ignored.
                        response.body().close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    private static void save(InputStream in, File target) throws IOException {
        // try-with-resources closes both streams, the output included, even when a read or write
        // fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public interface OnOkHttpListener {

        void onFailure(Request request, IOException e);

        void onSuccess(String data);
    }
}
