/*
 * Network helpers for the player: fetching temporary object storage credentials, uploading files
 * with them, listing a shop's cameras and posting log records, plus a duration formatter. Both
 * uploadFile overloads first call getHWCredential and then put the object under the credential's
 * bucket and per-call prefix. They report through the caller's Handler with one of three message
 * codes, and the success message carries the object URL as obj. Every network call here is
 * blocking (HttpURLConnection, ObsClient, OkHttp execute), so callers must run these methods off
 * the Android main thread. Failures are logged and turned into a null return or a failure message;
 * they are not thrown.
 */
package com.evnevo.plugin.ezviz;

import android.os.Handler;

import com.google.gson.Gson;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.PutObjectResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class EzvizUtils {
    public static final String TAG = "EzvizUtils";
    /**
     * Message codes sent to the Handler passed to uploadFile. Only MSG_UPLOAD_SUCCESS carries
     * data: the object URL in Message.obj.
     */
    public static final int MSG_UPLOAD_SUCCESS = 0x1001;
    public static final int MSG_UPLOAD_FAILED = 0x1002;
    public static final int MSG_GET_HW_TOKEN_FAILED = 0x1003;

    /**
     * 上传文件
     *
     * @param filePath 文件路径
     */
    public static void uploadFile(Handler handler, String filePath, String hwUrl, String token, String tenantId, String pushRequestId) {
        // Each upload fetches a fresh credential, so every uploaded file gets its own random UUID
        // prefix under pushRequestId.
        HWCredential credential = getHWCredential(hwUrl, token, tenantId, pushRequestId);
        if (credential == null) {
            LOG.d(TAG, "credential is null");
            handler.sendEmptyMessage(MSG_GET_HW_TOKEN_FAILED);
            return;
        }
        final ObsClient obsClient = new ObsClient(credential.ak, credential.sk, credential.token, credential.endpoint);

        File file = new File(filePath);
        try {
            // The object key is the prefix plus the local file name. For pushRequestId "req1" and
            // file "/sdcard/a.jpg" the key is "req1/<uuid>/a.jpg".
            PutObjectResult result = obsClient.putObject(credential.bucket, credential.prefix + file.getName(), file);
            // Only status 200 counts as success. Any other status is reported as
            // MSG_UPLOAD_FAILED, without the URL.
            if (HttpURLConnection.HTTP_OK == result.getStatusCode()) {
                LOG.d(TAG, "upload success:" + result.getObjectUrl());
                handler.obtainMessage(MSG_UPLOAD_SUCCESS, result.getObjectUrl()).sendToTarget();
            } else {
                LOG.d(TAG, "code:" + result.getStatusCode());
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
        } catch (ObsException e) {
            // Only ObsException is turned into a failure message here. Other runtime exceptions
            // propagate to the caller once finally has closed the client.
            LOG.e(TAG, e.getMessage(), e);
            handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
        } finally {//关闭对象， 每个对象在使用完成后都必须关闭，否则可能会出现资源泄漏。
            try {
                // Closing in finally releases the client on success, on failure and on exception
                // alike. An IOException from close is ignored.
                obsClient.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 上传文件
     *
     * @param fileName 文件名
     * @param stream   文件流
     */
    public static void uploadFile(Handler handler, String fileName, InputStream stream, String hwUrl, String token, String tenantId, String pushRequestId) {
        // Follows the same flow as the file overload, but the key uses the caller's fileName and
        // the data comes from the given stream.
        HWCredential credential = getHWCredential(hwUrl, token, tenantId, pushRequestId);
        if (credential == null) {
            LOG.d(TAG, "credential is null");
            handler.sendEmptyMessage(MSG_GET_HW_TOKEN_FAILED);
            return;
        }
        final ObsClient obsClient = new ObsClient(credential.ak, credential.sk, credential.token, credential.endpoint);

        try {
            PutObjectResult result = obsClient.putObject(credential.bucket, credential.prefix + fileName, stream);
            if (HttpURLConnection.HTTP_OK == result.getStatusCode()) {
                LOG.d(TAG, "upload success:" + result.getObjectUrl());
                handler.obtainMessage(MSG_UPLOAD_SUCCESS, result.getObjectUrl()).sendToTarget();
            } else {
                LOG.d(TAG, "code:" + result.getStatusCode());
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
        } catch (ObsException e) {
            LOG.e(TAG, e.getMessage(), e);
            handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
        } finally {//关闭对象， 每个对象在使用完成后都必须关闭，否则可能会出现资源泄漏。
            try {
                obsClient.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 获取HW临时凭证
     *
     * @param hwUrl   hw域名接口地址
     * @param token   登陆用户token
     * @param tenantId 租户id
     * @return 临时凭证对象
     */
    public static HWCredential getHWCredential(String hwUrl, String token, String tenantId, String pushRequestId) {
        HttpURLConnection conn = null; // 连接对象
        InputStream is = null;
        BufferedReader br = null; // 用于包装输入流
        try {
            // The path is appended directly to hwUrl, so hwUrl "X" gives "X/luwu/sys/obs/token";
            // hwUrl should therefore carry no trailing slash.
            URL url = new URL(hwUrl + "/luwu/sys/obs/token"); // 把字符串转换为URL请求地址
            conn = (HttpURLConnection) url.openConnection();// 打开连接
            conn.setRequestMethod("GET");// 连接类型
            // The connect timeout is 15 s and the read timeout is 30 s. A timeout surfaces as an
            // IOException, which is caught below and yields null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // This call sends the login token as a Bearer Authorization header. The camera and log
            // calls below send it in a plain "token" header instead.
            conn.setRequestProperty("Authorization", String.format("Bearer %s", token));
            conn.setRequestProperty("TENANT-ID", tenantId);
            conn.setRequestProperty("CLIENT-ID", "luwu-app");

            // 连接
            conn.connect();

            // 获得响应状态
            int resultCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == resultCode) {
                is = conn.getInputStream();// 获得返回值
                br = new BufferedReader(new InputStreamReader(is, "utf-8"));// 为输入流添加缓冲
                // Only the first line of the body is parsed, so the JSON response must fit on one
                // line.
                String readLine = br.readLine();
                JSONObject object = new JSONObject(readLine);
                // Business success means the top-level "code" equals 0. A missing code or any
                // other value logs a warning and falls through to return null.
                if (object.has("code") && object.getInt("code") == 0) {
                    JSONObject jsonObject = object.getJSONObject("data");
                    HWCredential credential = new HWCredential();
                    credential.endpoint = jsonObject.getString("endpoint");
                    // The prefix does not come from the server. It is built as pushRequestId, a
                    // random UUID and a trailing slash, for example "req1/<uuid>/".
                    credential.prefix = String.format("%s/%s/", pushRequestId, UUID.randomUUID().toString());
                    credential.bucket = jsonObject.getString("bucket");
                    // The keys and the security token come from the nested "credential" object. A
                    // missing field throws JSONException, which is logged below, and the method
                    // returns null.
                    JSONObject jo = jsonObject.getJSONObject("credential");
                    credential.ak = jo.getString("access");
                    credential.sk = jo.getString("secret");
                    credential.token = jo.getString("securitytoken");
                    // 不输出密钥和临时token
                    LOG.d(TAG, "credential: endpoint=" + credential.endpoint + ", bucket=" + credential.bucket + ", prefix=" + credential.prefix);
                    return credential;
                } else {
                    LOG.w(TAG, "business code is not correct");
                }
            } else {
                LOG.w(TAG, "http code is not correct, code is:" + resultCode);
            }
        } catch (IOException | JSONException e) {
            LOG.e(TAG, e.getMessage(), e);
        } finally {// 关闭流
            // Closing the reader also closes the input stream it wraps; disconnect then releases
            // the connection.
            try {
                if (br != null)
                    br.close();
            } catch (IOException ignore) {
            }
            if (conn != null)
                conn.disconnect(); // 断开连接
        }

        // Reached on any HTTP, business-code or parse failure. uploadFile treats this null as
        // MSG_GET_HW_TOKEN_FAILED.
        return null;
    }

    /**
     * @param hwUrl    hw域名接口地址
     * @param token    登陆用户token
     * @param tenantId 租户id
     * @param shopId   门店id
     */
    public static List<CameraRp.RecordsBean> getCameraListByShopId(String hwUrl, String token, String tenantId, String shopId) {
        // Requests page 1 with size 1000, so a shop with more than 1000 cameras returns only the
        // first 1000.
        String url = hwUrl + "/luwu/v1/cameras/shop/" + shopId + "?current=1&size=1000";
        // A new OkHttpClient is built on each call, with 30 s connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()//创建Request 对象。
                .url(url)
                .addHeader("token", token)
                .addHeader("TENANT-ID", tenantId)
                .addHeader("CLIENT-ID", "luwu-app")
                .get()
                .build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();// 执行请求。
            // An empty body, an exception, a non-zero business code and a missing records list all
            // give null, so callers cannot tell these cases apart.
            if (response.body() == null) return null;
            JSONObject object = new JSONObject(response.body().string());
            if (object.has("code") && object.getInt("code") == 0) {
                // "data" is read as a string and parsed again with Gson into CameraRp, whose
                // records list is returned.
                String data = object.getString("data");
                Gson gson = new Gson();
                CameraRp rp = gson.fromJson(data, CameraRp.class);
                if (rp != null && rp.getRecords() != null) {
                    return rp.getRecords();
                } else {
                    return null;
                }
            } else {
                LOG.w(TAG, "business code is not correct");
            }
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage(), e);
        } finally {
            // Runs on every path, including after the early returns inside try.
            call.cancel();
        }
        return null;
    }

    /**
     * 上传日志
     *
     * @param hwUrl 域名
     * @param token token
     */
    public static void uploadLog(String hwUrl, String token, String tenantId, HashMap<String, Object> logMap) {
        // Posts logMap, serialized with Gson, as a JSON body. The response is only logged and
        // failures are swallowed, so the caller gets no result.
        String url = hwUrl + "/luwu/v1/logs";
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Gson gson = new Gson();
        String json = gson.toJson(logMap);
        // The full log JSON is written to the log before it is sent.
        LOG.i(TAG, "uploadLog:" + json);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()//创建Request 对象。
                .url(url)
                .addHeader("token", token)
                .addHeader("TENANT-ID", tenantId)
                .addHeader("CLIENT-ID", "luwu-app")
                .post(requestBody)//传递请求体
                .build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();// 执行请求。
            if (response.body() != null) LOG.i(TAG, response.body().string());
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage(), e);
        } finally {
            call.cancel();
        }
    }

    /**
     * 将秒数转换为 时:分:秒 格式的字符串
     */
    public static String convToUIDuration(int seconds) {
        String minStr;
        String secStr;
        // Splits the total seconds into minutes and seconds; for example, 3725 gives min 62 and
        // sec 5.
        int min = seconds / 60;
        int sec = seconds % 60;
        // At 59 minutes or more, the minutes are split again into hours: 3725 gives h 1 and m 2
        // and returns "01:02:05". Below that, the hour field is fixed at "00", so 125 seconds
        // gives "00:02:05".
        if (min >= 59) {
            int h = min / 60;
            int m = min % 60;
            String hstr = "";
            String mstr = "";
            // Each field is zero-padded to two digits, and values of 10 or more are printed as
            // they are, so 36000 seconds gives "10:00:00". Negative fields fall into the "00"
            // branch.
            if (h < 10) {
                if (h > 0) {
                    hstr = "0" + h;
                } else {
                    hstr = "00";
                }
            } else {
                hstr = "" + h;
            }
            if (m < 10) {
                if (m > 0) {
                    mstr = "0" + m;
                } else {
                    mstr = "00";
                }
            } else {
                mstr = "" + m;
            }
            if (sec < 10) {
                if (sec > 0) {
                    secStr = "0" + sec;
                } else {
                    secStr = "00";
                }
            } else {
                secStr = "" + sec;
            }
            return hstr + ":" + mstr + ":" + secStr;
        } else {
            if (min < 10) {
                if (min > 0) {
                    minStr = "0" + min;
                } else {
                    minStr = "00";
                }
            } else {
                minStr = "" + min;
            }
            if (sec < 10) {
                if (sec > 0) {
                    secStr = "0" + sec;
                } else {
                    secStr = "00";
                }
            } else {
                secStr = "" + sec;
            }
            return "00:" + minStr + ":" + secStr;
        }
    }
}
