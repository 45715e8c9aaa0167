/*
 * Fetches a JSON config from a list of backup URLs and, when it names a reachable API host,
 * switches UrlConfig to it and caches the JSON in preferences. A failed fetch, bad JSON or
 * unreachable host moves retryIndex to the next backup URL and recurses; after the last URL the
 * index wraps to 0. fetchState is 1 while a chain runs, and start2 starts a new chain only when it
 * is 0.
 */
package app.net;

import com.ixnelin.moment.net.OkClientHelper;

import app.common.ui.AppConfig;
import app.util2.PrefsUtils;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class BackupConfigLoader {
    /**
     * Index into backupUrls for the next attempt; it resets to 0 after a host switch or after the
     * last URL fails, but otherwise stays put, so the next chain starts from the URL that last
     * answered.
     */
    public static int retryIndex;
    public static final String[] backupUrls = new String[]{"https://cfg-a.oss.example/config/backup_config_new.json",
            "https://cfg-b.oss.example/config/backup_config_new.json",
            "https://cfg-c.oss.example/config/backup_config_new.json",
            "https://cfg-d.oss.example/config/backup_config_new.json"};
    /**
     * 0 means idle and 1 means a fetch chain is running; start2 moves it from 0 to 1 atomically.
     */
    public static final AtomicInteger fetchState = new AtomicInteger(0);

    //检索配置
    public static final void fetchConfig(String url) {
        String configJson;
        JSONObject jsonObject;
        String apiUrlTemp;
        int code;
        Request secondRequest;
        try {
            //避免请求用的都是缓存数据
            Request request = new Request.Builder().addHeader("referer", "https://oss-android.backend.example").url(url + "?" + System.currentTimeMillis()).build();
            Response response = OkClientHelper.Companion.getClient().newCall(request).execute();

            if (response.code() != 200) {
                response.close();
                // On a non-200 response, advance to the next backup. For example, index 3 gives
                // nextIndex 4, which is not below the 4 URLs, so the index wraps to 0 and the
                // chain stops.
                int nextIndex = retryIndex + 1;
                retryIndex = nextIndex;
                if (nextIndex < backupUrls.length) {
                    fetchConfig(backupUrls[nextIndex]);
                } else {
                    retryIndex = 0;
                    fetchState.set(0);
                }
                return;
            }

            ResponseBody body = response.body();
            configJson = body == null ? (String)null : body.string();
            if (configJson == null || configJson.length() == 0) {
                fetchState.set(0);
                return;
            }

            jsonObject = new JSONObject(configJson);
            // getString throws if "aa" is missing, which the outer catch treats like a failed
            // fetch.
            apiUrlTemp = jsonObject.getString("aa");
            // 500 stands for failure, so a HEAD request that throws leaves the host treated as
            // unreachable.
            code = 500;
            // An empty or unchanged host switches nothing; an unchanged one is only re-checked and
            // its JSON cached.
            if (apiUrlTemp == null || apiUrlTemp.length() == 0 || Intrinsics.areEqual(apiUrlTemp, UrlConfig.apiUrl)) {
                if (Intrinsics.areEqual(apiUrlTemp, UrlConfig.apiUrl)) {
                    // The base URL is joined directly to v3/get_version, so it must end with a
                    // slash like the default apiUrl.
                    Request checkRequest = new Request.Builder().url(apiUrlTemp + "v3/get_version").head().build();

                    try {
                        code = OkClientHelper.Companion.getClient().newCall(checkRequest).execute().code();
                    } catch (Exception e) {
                    }

                    if (code != 200) {
                        int nextIndex = retryIndex + 1;
                        retryIndex = nextIndex;
                        if (nextIndex < backupUrls.length) {
                            fetchConfig(backupUrls[nextIndex]);
                        } else {
                            retryIndex = 0;
                            fetchState.set(0);
                        }
                        return;
                    }

                    PrefsUtils.putString(AppConfig.getAppContext(), "host_cached", configJson);
                }

                fetchState.set(0);
                return;
            }

            try {
                // Built inside the outer try, so a malformed host URL throws into the catch below
                // and moves on to the next backup.
                secondRequest = new Request.Builder().url(apiUrlTemp + "v3/get_version").head().build();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Exception e) {
            int nextIndex = retryIndex + 1;
            retryIndex = nextIndex;
            if (nextIndex < backupUrls.length) {
                fetchConfig(backupUrls[nextIndex]);
            } else {
                retryIndex = 0;
                fetchState.set(0);
            }
            return;
        }

        try {
            code = OkClientHelper.Companion.getClient().newCall(secondRequest).execute().code();
        } catch (Exception e) {
        }

        try {
            if (code != 200) {
                int nextIndex = retryIndex + 1;
                retryIndex = nextIndex;
                if (nextIndex < backupUrls.length) {
                    fetchConfig(backupUrls[nextIndex]);
                } else {
                    retryIndex = 0;
                    fetchState.set(0);
                }
                return;
            }
            PrefsUtils.putString(AppConfig.getAppContext(), "host_cached", configJson);
            UrlConfig.apiUrl = apiUrlTemp;
            try {
                String awtemp = jsonObject.getString("aw");
                // A missing "aw" key throws and keeps the current wsUrl.
                UrlConfig.wsUrl = awtemp == null ? UrlConfig.wsUrl : awtemp;
            } catch (Exception e) {
            }
            if (jsonObject.has("android_room_ws")) {
                UrlConfig.wsImUrl = jsonObject.getString("android_room_ws");
            }
            if (jsonObject.has("bws")) {
                UrlConfig.wsBackupUrl = jsonObject.getString("bws");
            }
            // A successful switch makes the next chain start again from the first backup URL.
            retryIndex = 0;
            fetchState.set(0);
        } catch (Exception e) {
            fetchState.set(0);
            e.printStackTrace();
        }
    }

    public static final void start2() {
        //正在获取配置时不再重复开启
        if (fetchState.compareAndSet(0, 1)) {
            new Thread(() -> fetchFromBackup()).start();
        }
    }

    public static final void fetchFromBackup() {
        fetchConfig(backupUrls[retryIndex]);
    }
}
