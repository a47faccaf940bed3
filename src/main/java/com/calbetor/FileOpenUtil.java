/*
 * Downloads a URL into external storage and builds the Intent that opens the saved file in another
 * app. downloadFile names the file through FileManager.getFilenameFromUrl and puts it in a
 * directory named after the MD5 hex of the URL, so equal names from different URLs don't collide.
 * getFileIntent gets a MIME type from getFileType, which matches the file name against two
 * parallel string-array resources. It wraps the file in a FileProvider content URI on Android N
 * and later, or in a file URI before that. The class holds no state.
 */
package com.calbetor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.alvania.lcnky.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class FileOpenUtil {

    private static final String TAG = "FileOpen";

    /**
     * 下载文件
     * @param ctx 上下文环境
     * @param path 下载文件的路径
     * @return
     */
    public File downloadFile(final Context ctx, final String path) {
        String fileType = path.substring(path.lastIndexOf("/") + 1);
        fileType = path.substring(path.lastIndexOf(".") + 1);
        // Taken from the Content-Disposition header or, failing that, from the last segment of the
        // URL.
        String fileName = FileManager.getFilenameFromUrl(path);
        if (fileType == null || "".equals(fileType)) {
            fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
        }

        String pathHash = "";
        try {
            // The 32-character lowercase hex of the URL's MD5 digest becomes the directory name,
            // giving download, then the hash, then the file name.
            pathHash = StringUtil.byteArrayToHexString(MessageDigest.getInstance("MD5").digest(path.getBytes("utf-8")));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        File file = null;
        try {
            // Nothing is downloaded when external storage isn't mounted, and file stays null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdpath = Environment.getExternalStorageDirectory() + "/";
                String mSavePath = sdpath + "download" + File.separator + pathHash;
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                File saveDir = new File(mSavePath);
                // 判断文件目录是否存在
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                // getName drops any directory parts of a header-supplied name and keeps only its
                // last element.
                File target = new File(mSavePath, new File(fileName).getName());
                File targetParent = target.getCanonicalFile().getParentFile();
                // Canonical paths resolve . and .. and symbolic links, so a name such as ..
                // resolves above saveDir, is refused here and ends in a null return.
                if (targetParent == null || !targetParent.equals(saveDir.getCanonicalFile())) {
                    is.close();
                    throw new IOException("Invalid file name: " + fileName);
                }
                file = target;
                // An earlier copy from the same URL is deleted before the new bytes are written.
                if (file.exists()) {
                    file.delete();
                }

                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                do {
                    int len = is.read(buf);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buf, 0, len);
                } while (true);

                fos.flush();
                fos.close();

                is.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            file = null;
        }

        // Null when storage is unmounted or the download fails.
        return file;
    }

    /**
     * 打开文件对应得意图信息
     * @param ctx  上下文环境
     * @param file 要打开的文件
     * @return
     */
    public Intent getFileIntent(Context ctx, File file) {
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.addCategory(Intent.CATEGORY_DEFAULT);
        String fileType = getFileType(ctx, file.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // NEW_TASK as in the other branch: the viewer is started from the application context.
            playIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The authority is the app's package name plus .provider, and it must match a
                // provider declared in the manifest for getUriForFile to succeed.
                Uri contentUri = FileProvider.getUriForFile(ctx, ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).packageName + ".provider", file);
                playIntent.setDataAndType(contentUri, fileType);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                // Used if the package lookup or the first URI build throws; if this call throws
                // too, the exception leaves getFileIntent.
                Uri contentUri = FileProvider.getUriForFile(ctx, "com.alvania.lcnky.provider", file);
                playIntent.setDataAndType(contentUri, fileType);
            }
        } else {
            Uri fileUri = Uri.fromFile(file);
            // On older versions an empty type is left out and only the data URI is set, whereas
            // the N branch passes the type even when it is empty.
            if (fileType != null && !"".equals(fileType)) {
                playIntent.setDataAndType(fileUri, fileType);
            } else {
                playIntent.setData(fileUri);
            }
            playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return playIntent;
    }

    /**
     * 根据文件的后缀名获得对应的mime-type的类型
     * @param ctx 上下文环境
     * @param param 文件路径
     * @return String
     */
    public String getFileType(Context ctx, String param) {
        // The two arrays are parallel: the entry at index i of the name array maps to the MIME
        // type at index i of the type array.
        String[] strArray = ctx.getResources().getStringArray(R.array.file_name_array);
        String[] strTypeArray = ctx.getResources().getStringArray(R.array.file_type_array);
        for (int i = 0; i < strArray.length; i++) {
            // This is a contains test on the lowercased name, not a suffix test, so entries must
            // be lowercase, the first match in array order wins, and an entry found anywhere in
            // the name counts.
            if (param.toLowerCase().indexOf(strArray[i]) >= 0) {
                return strTypeArray[i];
            }
        }
        // Returns an empty string, never null, when no entry matches, and callers treat empty as
        // not a document.
        return "";
    }

}
