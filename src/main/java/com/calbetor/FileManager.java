/*
 * Static helpers that fetch from a URL: one resolves a document's file name from the
 * Content-Disposition header, falling back to the URL's last path segment; one streams the
 * response body into a file at a given path; one reads the body as text. Each opens its own
 * connection and shares no state. Each logs failures under TAG instead of throwing, and reports
 * them through a null result or a partial or empty string.
 */
package com.calbetor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileManager {
    private static final String TAG = "FileManager";

    /**
     * 根据url地址获取文档的文件名
     * @param strUrl
     * @return
     */
    public static String getFilenameFromUrl(String strUrl)
    {
        String filename = null;
        try {
            URL url=new URL(strUrl);
            // Only the response headers are used here; the connection is dropped before any body
            // is read.
            HttpURLConnection conn=(HttpURLConnection)url.openConnection();
            String disposition = conn.getHeaderField("Content-Disposition");
            conn.disconnect();
            Pattern p = Pattern.compile("(filename=\".*?\")",Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
            // When the header is absent, disposition is null and this call throws, so the catch
            // leaves filename null and the URL fallback below applies.
            Matcher m=p.matcher(disposition);
            if(m.find()){
                String str = m.group(1);
                // Splitting on the quote character turns filename="report.pdf" into [filename=,
                // report.pdf], so index 1 is the bare name.
                String[] strarr = str.split("\"");
                filename = strarr[1];
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        //判断一下filename是否有效
        if(filename == null || "".equals(filename)){
            String[] strarr = strUrl.split("/");
            filename = strarr[strarr.length-1];
        }
        return filename;
    }

    /**
     * 保存url指向文档为指定文件
     * @param strUrl
     * @param filepath
     * @return
     */
    public static File saveUrlDocumentAs(String strUrl, String filepath)
    {
        File file = null;
        try {
            URL url=new URL(strUrl);
            HttpURLConnection conn=(HttpURLConnection)url.openConnection();
            DataInputStream dis = new DataInputStream(conn.getInputStream());

            //判断目录是否存在，不存在则创建目录
            File dir = new File(filepath.substring(0, filepath.lastIndexOf(File.separator)));
            if(!dir.exists()) dir.mkdirs();

            file=new File(filepath);
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
            byte[] data = new byte[1024 * 4];
            int len = -1;
            while ((len = dis.read(data)) > 0) {
                dos.write(data, 0, len);
            }
            dos.close();
            dis.close();
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
            // Null on any failure, so a partly written file is not taken for the document.
            file = null;
        }

        return file;
    }

    /**
     * 获取url返回的文档内容
     * @param mURL
     * @return
     */
    public static String getDocumentAtUrl(final String mURL) {
        return getDocumentAtUrl(mURL, null);
    }

    public static String getDocumentAtUrl(final String mURL, final String encoding) {
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(mURL);
            URLConnection urlc = url.openConnection();

            BufferedReader in = null;
            // A null or blank encoding falls back to the platform default charset of
            // InputStreamReader.
            if (encoding != null && encoding.trim().length() > 0) {
                in = new BufferedReader(new InputStreamReader(urlc.getInputStream(), encoding));
            } else {
                in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
            }

            String inputLine = null;
            while ((inputLine = in.readLine()) != null) {
                // readLine strips any of \r\n, \r or \n, so every line here, the last one
                // included, ends in a single \n.
                sb.append(inputLine + "\n");
            }

            in.close();
        } catch (MalformedURLException me) {
            Log.e(TAG, me.toString());
        } catch (IOException ioe) {
            Log.e(TAG, ioe.toString());
        }
        // A failure partway through returns the lines read so far, and an early failure returns an
        // empty string.
        return sb.toString();
    }
}
