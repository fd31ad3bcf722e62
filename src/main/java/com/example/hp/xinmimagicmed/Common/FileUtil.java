/*
 * Deletes and checks the group of record files that share one base path, and creates directories.
 * Callers pass the path without an extension; the methods append ".dat", ".ann", ".hea", ".qrs" or
 * ".xml" themselves.
 */
package com.example.hp.xinmimagicmed.Common;

import java.io.File;

/**
 * 文件操作类
 */

public class FileUtil
{
    /**
     * 删除成功检测的文件路径
     */
    public static boolean deleteFile(String filePath)
    {
        // Each attempted deletion overwrites isDelete, so the result reports only the last file
        // that existed: with .dat deleted and no .xml present it is true, but if .xml exists and
        // cannot be deleted it is false; with no files at all it stays false.
        boolean isDelete = false;
        //1.删除dat文件
        File file = new File(filePath + ".dat");
        if(file.isFile() && file.exists() )
        {
            isDelete = file.delete();
        }

        //2.删除ann文件
        file = new File(filePath + ".ann");
        if(file.isFile() && file.exists() )
        {
            isDelete = file.delete();
        }

        //3.删除hea文件
        file = new File(filePath + ".hea");
        if(file.isFile() && file.exists() )
        {
            isDelete = file.delete();
        }

        //4.删除qrs文件
        file = new File(filePath + ".qrs");
        if(file.isFile() && file.exists() )
        {
            isDelete = file.delete();
        }

        //5.删除头文件
        file = new File(filePath + ".xml");
        if(file.isFile() && file.exists())
        {
            isDelete = file.delete();
        }

        return isDelete;
    }

    /**
     * 判断指定路径文件是否存在
     */
    public static boolean isFileExist(String path)
    {
        // Only the .qrs file is tested, so a record counts as present whenever that one file
        // exists, whatever the others.
        File file = new File(path + ".qrs");
        return file.exists();
    }

    public static void creatPath(String path)
    {
        File file = new File(path);
        if(!file.exists())
        {
            // The result of mkdirs is not checked, so a failure to create the directories goes
            // unreported.
            file.mkdirs();
        }
    }
}
