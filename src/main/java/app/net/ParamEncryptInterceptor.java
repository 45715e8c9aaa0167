/*
 * Rewrites OkHttp requests whose URL contains UrlConfig.apiUrl so that their parameters travel as
 * one encrypted "rsa_str" value. intercept gathers the parameters into a JSON object and hands its
 * text to encryptChunked. encryptChunked calls preprocess, which passes the UTF-8 bytes through
 * CipherUtils.encode, then cuts the result into 501-character pieces. Each piece goes through
 * rsaEncryptChunk, which uses the embedded key text with CipherHelper, and the encrypted pieces
 * are collected into a JSON array string. Requests to other hosts, requests with other methods,
 * and requests without parameters are passed on unchanged.
 */
package app.net;

import android.text.TextUtils;

import app.util2.cipher.CipherHelper;
import app.util2.cipher.CipherUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class ParamEncryptInterceptor implements Interceptor {

    // Key used to encrypt the request parameters
    public static final byte[] publicKey;

    static {
        byte[] bytes = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAwgOmq7Nr68dlGFlrZC7lnmOgHrXgZ2wEr1xuz3njKRac2Xa91yLt8hxirpZDDnEQNW1iDnqCNZpxaAMzm98jKdT6pywXQ7R0Tnb8GcJm8DZnKYa5BOqJXTrYRgaf0eQbjz8QxmZ2AcPXHjwACzAP0GQx4OEx2GYZI8/Be8GxftunJ8FQB8wCvMw/YE7yBLbcxgeJYe7JmQdyHC5f8TCRK4j+2JCpoXeWVSSXdG+AZYnboZAuBz7FvYv2Kj6yNRlDPHzuXWvF/MD33dOyFRnZH29/c+ntt3ZlLBznWRJi2HKTrH7CViy4lQEK8ybHmQ/+PmuYfoJxZrvBYcPmHbaptK7BY9zOJnCbMzYAU8GdANv+ESnOTkWl1dkagJh9xUtpqc77h48OI+Sxldd0wmKoxq6acun8NOVyMmY1bXrPeL5SF8qpcRO7iAJ2nNeS12vSw3IEslmqu/9oOswcD3rrGT+IEvgr8qVdWQZSg9aFPFb8oKak21YJo86TXVR/cYoKKTubAR1G9GR2sT7YKTt7/Fs4mUQSN2A8g9fP+pRrFfgFE0G2Qfb1nkwtBS+7UpGqqqYRVeTWK+QxVPCbmYJJDi1ohg8f4luhr9OphQt/oZSD52Di+UBPaqKJN1ix/rKEvv/VDne3zPAIeWjnohaJFz0cXj1kYMgJ45e3qWMrKXECAwEAAQ=="
                .getBytes(Charsets.UTF_8);
        // Stored as UTF-8 bytes; rsaEncryptChunk turns them back into a String on every call.
        publicKey = bytes;
    }

    // Encodes the input, encrypts it in pieces of 501 characters and returns the pieces as a JSON array
    public final String encryptChunked(String input) {
        String err = preprocess(input);
        JSONArray jb = new JSONArray();
        try {
            // Worked example: a length of 1203 gives 1203/501 = 2.40, which floors to 2. That
            // makes the full pieces [0,501) and [501,1002), and the remainder of 201 becomes a
            // third piece [1002,1203). A length of 1002 gives exactly two pieces, and an empty
            // string gives "[]".
            float v = (float) err.length() / 501;
            v = (float) Math.floor(v);
            int round = (int) v;
            for (int i = 0; i < round; i++) {
                byte[] bArr = publicKey;
                String substring = err.substring(501 * i, (i + 1) * 501);
                String key_str = rsaEncryptChunk(bArr, substring);
                jb.add(key_str);
            }

            if (err.length() % 501 > 0) {
                byte[] bArr2 = publicKey;
                String substring2 = err.substring(501 * round, err.length());
                String key_str2 = rsaEncryptChunk(bArr2, substring2);
                jb.add(key_str2);
            }
        } catch (Exception e) {

        }
        // If encrypting a piece throws, the catch keeps the pieces already added, so the array can
        // hold fewer entries than the input needs.
        String json = jb.toJSONString();
        return json;
    }


    public final String preprocess(String input) {
        byte[] tmp;
        // Null or empty input returns "" without calling the encoder.
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        Charset charset = Charsets.UTF_8;
        byte[] bytes = input.getBytes(charset);
        tmp = CipherUtils.encode(bytes);
        return new String(tmp, charset);
    }

    public final String rsaEncryptChunk(byte[] bArr, String str) throws Exception {
        if (str.length() == 0) {
            return str;
        }
        // The key bytes are decoded back into text, because CipherHelper.encrypt takes the key as
        // a String.
        String key_str = new String(bArr, Charsets.UTF_8);
        String en = CipherHelper.encrypt(str, key_str);

        try {
            // escape slashes in the encrypted text
            en = StringsKt.replace(en, "/", "\\/", false);
        } catch (Exception e) {
            // fall back to the unescaped value
        }
        return en;
    }

    // Requests to the API host get their parameters collected into JSON, encrypted and sent as "rsa_str"
    @Override
    // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        HttpUrl originalHttpUrl = chain.request().url();
        String uuid = originalHttpUrl.toString();
        String PORT = UrlConfig.apiUrl;
        // This is a substring test over the full URL text, so apiUrl appearing anywhere in the URL
        // counts as a match.
        if (!StringsKt.contains(uuid, PORT, false)) {
            return chain.proceed(chain.request());
        }
        Response proceed;
        // Method names are compared ignoring case.
        if (StringsKt.equals(chain.request().method(), "post", true)) {
            JSONObject jb = new JSONObject();
            RequestBody body = chain.request().body();
            FormBody.Builder builder = null;
            if (body != null) {
                // The builder starts empty, so the rewritten body carries only "rsa_str" and none
                // of the original form fields. Because jb is filled only inside this block,
                // builder is never null when jb is non-empty.
                builder = new FormBody.Builder();
                if (body instanceof FormBody) {
                    FormBody formBody = (FormBody) body;
                    for (int m = 0; m < formBody.size(); m++) {
                        // JSONObject.put overwrites, so when a field name repeats, the last value
                        // wins.
                        jb.put(formBody.name(m), formBody.value(m));
                    }
                } else if (!TextUtils.isEmpty(chain.request().url().query())) {
                    for (int m2 = 0; m2 < chain.request().url().querySize(); m2++) {
                        jb.put(chain.request().url().queryParameterName(m2), chain.request().url().queryParameterValue(m2));
                    }
                }
            }
            if (!jb.isEmpty()) {
                Request.Builder newBuilder = chain.request().newBuilder();
                String encryptChunked = encryptChunked(jb.toJSONString());
                // The URL is left as it was; only the body is replaced by a form holding
                // "rsa_str".
                proceed = chain.proceed(newBuilder.post(builder.add("rsa_str", encryptChunked).build()).build());
            } else {
                proceed = chain.proceed(chain.request());
            }
        } else if (StringsKt.equals(chain.request().method(), "get", true)) {
            JSONObject jb2 = new JSONObject();
            // Repeated query names collapse to their last value in the JSON.
            for (int m3 = 0; m3 < chain.request().url().querySize(); m3++) {
                jb2.put(chain.request().url().queryParameterName(m3), chain.request().url().queryParameterValue(m3));
            }
            if (!jb2.isEmpty()) {
                jb2.toJSONString();
                Request.Builder newBuilder2 = chain.request().newBuilder();
                HttpUrl.Builder newBuilder3 = originalHttpUrl.newBuilder();
                String encryptChunked2 = encryptChunked(jb2.toJSONString());
                // The original query parameters stay in the URL. "rsa_str" is added through the
                // plain variant, so its characters are percent-encoded when the URL is built.
                proceed = chain.proceed(newBuilder2.url(newBuilder3.addQueryParameter("rsa_str", encryptChunked2).build()).build());
            } else {
                proceed = chain.proceed(chain.request());
            }
        } else {
            // Methods other than POST and GET are not changed.
            proceed = chain.proceed(chain.request());
        }
        return proceed;
    }
}
