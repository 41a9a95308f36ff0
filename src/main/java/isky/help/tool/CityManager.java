/*
 * Stores the current city name and the opened-city list as UTF-8 text files in one app data
 * directory, so other code can read them without going through the UI. Each writer deletes and
 * recreates its file, so content is replaced, never appended; each reader returns an empty string
 * when the file is absent. IsLeastCityList decides from the list file's modification date whether
 * it was written today.
 */
package isky.help.tool;

import isky.app.config.Constant;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 客户端存储/读取 城市信息（避免从界面上去拿） 处理类
 *
 */
public class CityManager {

	/**
	 * 文件路径
	 */
	public final static String SAVE_CITYINFO_FILEPATH = "/data"
			+ Constant.rootDirPath + "/" + "isky.user.view";
	/**
	 * 准备写入的文件名
	 */
	public final static String SAVE_CITYINFO_FILENAME = "city.txt";

	/**
	 * Holds the opened-city list, in the same directory as the city file.
	 */
	public final static String SAVE_OPEN_CITYLIST_FILENAME = "city_list.txt";

	/**
	 * 记录当前所处的城市信息
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void RecordCurrentCity(String city)
			throws FileNotFoundException, IOException {
		// 覆盖，不能追加
		File f = new File(SAVE_CITYINFO_FILEPATH + "/"
				+ SAVE_CITYINFO_FILENAME);
		// 如果已经存在，则删除
		if (f.exists()) {
			f.delete();
		}
		f.createNewFile();
		FileOutputStream foutStream = new FileOutputStream(f);
		byte[] bytes = city.getBytes("utf-8");
		foutStream.write(bytes);
		foutStream.flush();
		foutStream.close();
	}

	/**
	 * 获取本地保存的 当前城市信息
	 * 
	 * @return
	 *
	 * @Description 获取本地保存的 当前城市信息
	 * @throws IOException
	 * @throws FileNotFoundException
	 * 
	 */
	public static String ReadCurrentCityInfo() throws FileNotFoundException,
			IOException {
		String city = "";
		File f = new File(SAVE_CITYINFO_FILEPATH + "/"
				+ SAVE_CITYINFO_FILENAME);
		// 不存在，则返回""
		if (!f.exists()) {
			return city;
		}
		FileInputStream finS = new FileInputStream(f);
		// Only the first 1024 bytes are read; unused slots stay zero and trim strips them, since
		// it removes every char up to a space.
		byte[] bytes = new byte[1024];
		finS.read(bytes);
		finS.close();
		city = new String(bytes, "utf-8").trim();
		return city;
	}

	/**
	 * 直接写入程序安装的文件路径
	 *
	 * @param jsonStr
	 *            结果
	 * @Description 直接写入程序安装的文件路径
	 * 
	 */
	public static void WriteOpenCityListToInstallDirectory(String jsonStr) {

		// 每次都要新增/删除/覆盖！
		File f = new File(SAVE_CITYINFO_FILEPATH + "/"
				+ SAVE_OPEN_CITYLIST_FILENAME);
		// 如果已经存在，则删除
		if (f.exists()) {
			f.delete();
		}
		try {
			f.createNewFile();
			FileOutputStream foutStream = new FileOutputStream(f);
			byte[] bytes = jsonStr.getBytes("utf-8");
			foutStream.write(bytes);
			foutStream.flush();
			foutStream.close();
		} catch (FileNotFoundException e) {
			// Failures are only logged; the caller gets no signal that the list was not saved.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读取 已开通城市列表保存的文件信息
	 * 
	 * @return
	 */
	public static String ReadOpenCityListInfo() {
		String jsonStr = "";
		File f = new File(SAVE_CITYINFO_FILEPATH + "/"
				+ SAVE_OPEN_CITYLIST_FILENAME);
		// 不存在，则返回""
		if (!f.exists()) {
			return jsonStr;
		}
		try {
			FileInputStream finS = new FileInputStream(f);
			// The buffer is sized to the whole file and readFully fills it, so the whole list is
			// read in one pass; any IO error leaves the result empty.
			byte[] bytes = new byte[(int) f.length()];
			new DataInputStream(finS).readFully(bytes);
			finS.close();
			jsonStr = new String(bytes, "utf-8").trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}

	/**
	 * 本地已开通城市列表信息—— 是否已经是最新的了？
	 *
	 * @return
	 *
	 * @Description 本地已开通城市列表信息—— 是否已经是最新的了？
	 * 
	 */
	public static boolean IsLeastCityList() {
		boolean bLeast = false;
		File f = new File(SAVE_CITYINFO_FILEPATH + "/"
				+ SAVE_OPEN_CITYLIST_FILENAME);
		// 存在，则判断 最近更新日期
		if (f.exists()) {
			// Both dates are formatted to day precision in the default time zone, so a file
			// written at 23:59 yesterday counts as stale a minute later.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String nowDate = sdf.format(Calendar.getInstance().getTime());
			String lastModifiedDate = sdf.format(new Date(f.lastModified()));
			// 是否相同？相同，说明是最新的！
			if (nowDate.equals(lastModifiedDate)) {
				bLeast = true;
			}
		}

		return bLeast;
	}

}
