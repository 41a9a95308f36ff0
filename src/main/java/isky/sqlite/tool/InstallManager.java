/*
 * Writes and reads back a short install marker as a UTF-8 text file at a fixed path under the
 * app's data directory, through static methods only.
 */
package isky.sqlite.tool;

import isky.app.config.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存安装记录文件类
 *
 */
public class InstallManager {
	
	public static final String DB_NAME = "install.txt";// 保存的文件名
	public static final String DB_PATH = "/data" + Constant.rootDirPath + "/" + "isky.user.view"; // 在手机里存放数据库的位置

	//记录安装标识
	public static void RecordInstallInfo(String info) throws FileNotFoundException, IOException{
		
		File file = new File(DB_PATH + "/" + DB_NAME);
		if(!file.exists()){
			file.createNewFile();
		}
		
		// This stream truncates the file, so each call replaces the previous marker with the
		// trimmed info.
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(info.trim().getBytes("utf-8"));
		fos.flush();
		fos.close();
		
	}
	
	//读取安装标识
	public static String ReadInstallInfo() throws FileNotFoundException, IOException{
		
		File file = new File(DB_PATH + "/" + DB_NAME);
		if(!file.exists()){
			// A missing file reads as an empty marker.
			return "";
		}
		
		FileInputStream fis = new FileInputStream(file);
		byte[] arrByte = new byte[1024];
		// A single read of at most 1024 bytes; the unused buffer bytes stay zero, and trim removes
		// the resulting trailing NUL characters.
		fis.read(arrByte);
		fis.close();
		
		return (new String(arrByte,"utf-8")).trim();
		
	}
}
