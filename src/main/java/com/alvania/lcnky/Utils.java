package com.alvania.lcnky;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Utils {

    /** 绑定用户与推送设备号的地址, set from R.string.alias_url when the app starts. */
    public static String ALIAS_URL;

    /**
     * 拼接表单参数: key=value joined by "&", both URL-encoded in UTF-8.
     */
    public static String getParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
