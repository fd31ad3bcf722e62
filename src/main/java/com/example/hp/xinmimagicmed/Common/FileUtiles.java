/*
 * Deletes the five record files that share one base path (.dat, .ann, .hea, .qrs, .xml), skipping
 * any that is missing or not a regular file, with the same steps as FileUtil.deleteFile.
 */
package com.example.hp.xinmimagicmed.Common;

import java.io.File;

public class FileUtiles
{
    /**
     * 删除成功检测的文件路径
     */
    public static boolean deleteFile(String filePath)
    {
        // Each deletion overwrites this value, so it reflects only the last of the five files that
        // existed as a regular file; when none exist it stays false.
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
}
