/*
 * String helpers: one maps null and the text null to an empty string, the other renders bytes as
 * lowercase hex.
 */
package com.calbetor;

/**
 * 常用的工具类
 */
public class StringUtil
{
    /**
     * 将null转换为空字符串
     *
     * @param obj
     *
     * @return
     */
    public static String null2str(final Object obj)
    {
        // The equals check is true only for a String whose text is exactly null; other objects go
        // through toString.
        if (obj == null || "null".equals(obj))
        {
            return "";
        }
        else
        {
            return obj.toString();
        }
    }
    
    public static String byteArrayToHexString(byte[] b) {
        String resultSb = "";
        // OR-ing with 0xffffff00 forces eight hex digits, so 0x0a gives ffffff0a, and substring(6)
        // keeps 0a with its leading zero.
        for (int i = 0; i < b.length; i++) {
            // 每个字节转为两位小写十六进制
            resultSb+= Integer.toHexString(b[i] & 0xff | 0xffffff00).substring(6);
        }
        return resultSb;
    }
}
