/*
 * Reads a text asset, or any InputStream, into one String. readFileFromAsset opens the asset and
 * hands the stream to readFileFromInputStream, which reads it line by line; both return null when
 * an IOException occurs.
 */
package com.example.hp.xinmimagicmed.Common;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileReader
{
    /**
     * 读取Assets中的文件
     * @param context 上下文
     * @param fileName 文件名
     * @return 返回的字符串内容
     */
    public static String readFileFromAsset(@NonNull Context context, @NonNull String fileName)
    {
        String content = null;
        try
        {
            // If the asset cannot be opened, the exception is caught, its stack trace printed, and
            // content stays null.
            InputStream inputStream = context.getAssets().open(fileName);
            content = readFileFromInputStream(inputStream);
            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 将输入流转换成字符串
     */
    public  static String readFileFromInputStream(@NonNull InputStream inputStream)
    {
        // No charset is given, so bytes are decoded with the platform default charset.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bf = new BufferedReader(inputStreamReader);
        StringBuilder result = new StringBuilder();
        try
        {
            String str;
            // readLine strips line terminators and nothing re-adds them, so "a\nb" comes back as
            // "ab".
            while ((str = bf.readLine()) != null)
            {
                result.append(str);
            }
            return result.toString();
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            // Errors while closing are ignored so they cannot replace the result already being
            // returned.
            try
            {
                bf.close();
            }
            catch (IOException e)
            {
            }

            try
            {
                inputStreamReader.close();
            }
            catch (IOException e)
            {

            }
        }
    }
}
