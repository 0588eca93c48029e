/*
 * Uploads local files through the Qiniu SDK and reports the batch result to an Android Handler.
 * getUploadManager lazily creates one shared UploadManager, and setUpHost replaces it with one
 * bound to a fixed host, so setUpHost has to run before any upload meant for that host.
 * buildObjectKeys derives one storage key per path from a type prefix, an MD5 of token, timestamp
 * and index, and the path's extension. uploadFiles then puts each file and, when the last callback
 * arrives, posts a single message carrying the keys that succeeded.
 */
package com.solvano.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import org.json.JSONObject;

public class UploadHelper {

    private static com.qiniu.android.storage.UploadManager uploadManager;

    public static com.qiniu.android.storage.UploadManager getUploadManager() {
        // The manager is created on the first call and then reused by every uploadFiles call until
        // setUpHost replaces it.
        if (uploadManager == null) {
            uploadManager = new com.qiniu.android.storage.UploadManager();
        }
        return uploadManager;
    }

    /**
     * Sends the uploads to this host ("host:port", plain http) instead of Qiniu's own zones, each file as one
     * form upload.
     */
    public static void setUpHost(String host) {
        // The existing manager is replaced at once. Uploads already started keep the manager they
        // were put on, and only later calls use this host.
        uploadManager = new com.qiniu.android.storage.UploadManager(new com.qiniu.android.storage.Configuration.Builder()
                .zone(new com.qiniu.android.common.FixedZone(new String[]{host})).putThreshhold(Integer.MAX_VALUE).build());
    }

    public static String[] buildObjectKeys(String token, int type, String[] paths) {
        // Returns null, not an empty array, when paths is null or empty.
        String[] keys = null;
        if (EmptyUtils.isNotEmpty(paths)) {
            int size = paths.length;
            keys = new String[size];
            StringBuilder sb = new StringBuilder();
            switch (type) {
                case 0:
                    sb.append("avatar/");
                    break;
                case 1:
                    sb.append("content/");
                    break;
                case 2:
                    sb.append("report/");
                    break;
                default:
                    sb.append("others/");
                    break;
            }
            String prefix = sb.toString();
            long time = System.currentTimeMillis();
            // All keys share one timestamp, so the index i is what keeps them distinct. Example:
            // type 1 with paths {"a/b.png", "c"} gives "content/" + md5(token + "_" + time + "_0")
            // + ".png" and "content/" + md5(token + "_" + time + "_1") + ".jpg".
            for (int i = 0; i < size; i++) {
                keys[i] = prefix + CommonUtil.md5(token + "_" + time + "_" + i) + getFileExtension(paths[i]);
            }
        }
        return keys;
    }

    public static String getFileExtension(String filePath) {
        if (EmptyUtils.isNotEmpty(filePath)) {
            // Example: "img/photo.PNG" gives ".PNG" with its case kept, while "photo." (dot last),
            // "photo" (no dot), null and "" all give ".jpg".
            int dotIndex = filePath.lastIndexOf('.');
            if (dotIndex > -1 && dotIndex < (filePath.length() - 1)) {
                return filePath.substring(dotIndex);
            }
        }
        return ".jpg";
    }

    public static void uploadFiles(final Context context, String[] filePaths, String[] objectKeys, String[] keys, final Handler handler) {
        // If any of the three arrays is null or empty, nothing is uploaded and handler receives no
        // message.
        if (EmptyUtils.isNotEmpty(filePaths) && EmptyUtils.isNotEmpty(objectKeys) && EmptyUtils.isNotEmpty(keys)) {
            // count is the smallest of CommonUtil.countNonNull(filePaths) and the two array
            // lengths, and only indices 0 to count-1 are uploaded. Example: 3 paths, 2 objectKeys
            // and 3 keys give count 2. If count is 0, no upload starts and no message is ever
            // sent.
            final int count = Math.min(CommonUtil.countNonNull(filePaths), Math.min(objectKeys.length, keys.length));
            final ArrayList<String> successfulKeys = new ArrayList<String>();
            // [0] completed, [1] succeeded; kept per batch.
            final int[] tallies = new int[2];
            for (int i = 0; i < count; i++) {

                com.qiniu.android.storage.UploadManager getUploadManager = getUploadManager();
                // In put(filePath, key, token, handler, options), objectKeys[i] is the storage key
                // and keys[i] is passed as the upload token.
                getUploadManager.put(filePaths[i], objectKeys[i], keys[i], new com.qiniu.android.storage.UpCompletionHandler() {
                    @Override
                    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                        tallies[0]++;
                        if (info.isOK()) {
                            tallies[1]++;
                            // key is the storage key reported by the callback, so successfulKeys
                            // fills in completion order, not input order.
                            successfulKeys.add(key);
                        }
                        // Once every upload has finished: 102 if all succeeded, 103 otherwise.
                        if (tallies[0] == count) {
                            Message msg = Message.obtain();
                            if (tallies[1] == count) {
                                msg.what = 102;
                            } else {
                                msg.what = 103;
                            }
                            // msg.obj is the same list the callbacks filled. With 103 it holds
                            // only the keys of the uploads that succeeded.
                            msg.obj = successfulKeys;
                            handler.sendMessage(msg);
                        }
                    }
                }, new com.qiniu.android.storage.UploadOptions(null, null, false, null, new com.qiniu.android.storage.UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        // An upload counts as cancelled whenever CommonUtil.isNetworkAvailable
                        // reports no network for context.
                        return !CommonUtil.isNetworkAvailable(context);
                    }
                }));
            }
        }
    }
}
