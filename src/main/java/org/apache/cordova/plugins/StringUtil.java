/*
 * Two static string helpers: one turns null or the text null into an empty string, the other
 * renders bytes as lowercase hex.
 */
package org.apache.cordova.plugins;

public class StringUtil {

    /*
     * 若是obj为null，则返回""
     */
    public static String null2str(Object obj) {
        // Besides null, a String holding exactly null becomes empty; any other object goes through
        // toString.
        if (obj == null || "null".equals(obj)) {
            return "";
        }

        return obj.toString();
    }

    /*
     * 将byte数组转换成16进制的字符串
     */
    public static String byteArrayToHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Masking to 0..255 and then setting the upper bits makes toHexString always give
            // eight digits, and substring(6) keeps the last two: 0x0A becomes ffffff0a, then 0a.
            result += Integer.toHexString((b[i] & 0xFF) | 0xFFFFFF00)
                    .substring(6);
        }
        return result;
    }
}
