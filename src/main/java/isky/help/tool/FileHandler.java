/*
 * Reads and writes UTF-8 text files under one app data directory. One pair of methods stores plain
 * bytes in files named relative to that directory; the other pair takes a File or a full path and
 * shifts every byte up by one on write and back down on read, so the two pairs can't be mixed for
 * the same file. Readers return an empty string when the file is missing or reading fails.
 */
package isky.help.tool;

import isky.app.config.Constant;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * FileHandler 写入读取文件类
 */
public class FileHandler {

    /**
     * 父目录
     */
    public final static String PARENT_FILEPATH = "/data" + Constant.rootDirPath
            + "/" + "isky.user.view";

    /**
     * 写入二进制数据到指定文件中
     *
     * @param writeData 信息内容
     * @param f         写入的文件
     */
    public void writeBitDataToFile(String writeData, File f) {

        try {
            // 文件流
            DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
            // 转为数组，写对应的二进制数
            byte[] bytes = writeData.getBytes("utf-8");
            for (int i = 0; i <= bytes.length - 1; i++) {
                // 每个字节都+1
                int temp = bytes[i] + 1;
                out.write(temp);
            }
            out.close();
        } catch (Exception e) {

        }
    }

    /**
     * 写入文件
     *
     * @param fileName
     * @param writeData
     */
    public static void writeDataToFile(String fileName, String writeData) {
        try {
            // 写入到parent目录下
            File file = new File(PARENT_FILEPATH + "/" + fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            byte[] bytes = writeData.getBytes("utf-8");
            fOut.write(bytes);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * 读取二进制文件
     *
     * @param filePath
     * @return
     */
    public String readBinaryFile(String filePath) {
        String data = "";
        // 先确认当前文件是否存在
        File fcheck = new File(filePath);
        // 文件不存在，直接返回默认值
        if (!fcheck.exists()) {
            return data;
        }
        try {
            DataInputStream input = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(filePath)));

            // The array is sized from available() before the loop, and iPos fills it one restored
            // byte at a time.
            byte[] bytes = new byte[input.available()];
            int iPos = 0;
            int b = 0;
            while ((b = input.read()) != -1) {
                // 每个字节都-1，还原写入前的数据
                b = b - 1;
                bytes[iPos++] = (byte) b;
            }
            input.close();

            // trim also strips leading or trailing whitespace of the stored text, so such
            // whitespace is not preserved.
            data = new String(bytes, "utf-8").trim();
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * 读取文件
     *
     * @param fileName
     * @return
     */
    public static String readDataFromFile(String fileName) {
        File file = new File(PARENT_FILEPATH + "/" + fileName);
        String data = "";
        if (file.exists()) {
            try {
                FileInputStream finS = new FileInputStream(file);
                // The buffer matches the file length and readFully fills it completely or throws,
                // which leaves the result empty.
                byte[] bytes = new byte[(int) file.length()];
                new DataInputStream(finS).readFully(bytes);
                finS.close();
                data = new String(bytes, "utf-8").trim();
            } catch (Exception e) {

            }
        }
        return data;
    }

    /**
     * 删除文件
     *
     * @param fileName
     */
    public static void deleteFile(String fileName) {
        File file = new File(PARENT_FILEPATH + "/" + fileName);
        if (file.exists()) {
            file.delete();
        }
    }

}
