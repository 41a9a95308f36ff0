/*
 * Saves login data to a config file in the app data directory using FileHandler's shifted-byte
 * format, and reads it back through the matching reverse shift.
 */
package isky.help.tool;

import isky.app.config.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 用户信息保存
 */
public class UserInfoManager {

	/**
	 * 文件存储路径
	 */
	public final static String DB_PATH = "/data" + Constant.rootDirPath + "/" + "isky.user.view";
	
	/**
	 * 文件名
	 */
	public final static String DB_NAME = "config.dat";
	/**
	 * 保存对应的登录信息
	 * @param data
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void RecordUserLoginInfo(String data)
			throws FileNotFoundException, IOException {
		// 先判断是否已存在
		File f = new File(DB_PATH + "/"
				+ DB_NAME);
		// Deleting and recreating the file means each save replaces the previous login data.
		if (f.exists()) {
			f.delete();
		}
		f.createNewFile();
		//数据写入文件
		new FileHandler().writeBitDataToFile(data, f);
	}
	
	/**
	 * 获取用户登陆信息
	 * @return
	 */
	public static String ReadUserLoginInfo() {
		return new FileHandler().readBinaryFile(DB_PATH + "/" + DB_NAME).trim();
	}
}
