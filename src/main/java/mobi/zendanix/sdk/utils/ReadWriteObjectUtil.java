package mobi.zendanix.sdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

/**
 * @Description: 对象的读写操作工具
 */
public class ReadWriteObjectUtil {

	private static String path = SDPath() + "19meng" + "/";

	/**
	 * @Interpret: 获取路径路径.
	 */
	public static String getPath() {
		return path;
	}

	/**
	 * @Interpret: 设置路径.
	 */
	public static void setPath(String path) {
		ReadWriteObjectUtil.path = path;
	}

	/**
	 * @Interpret: 删除指定目录的指定文件.
	 */
	public static void deleteFile(String fileName) {
		File file = new File(path + fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * @Interpret: 获取SD卡路径.
	 */
	public static String SDPath() {
		return Environment.getExternalStorageDirectory() + File.separator;
	}

	/**
	 * @Interpret: 将指定对象写入指定位置的指定文件.
	 * @params: outFileName:  输出文件名（如：111.dat）
	 * 		   object: 要写出的对象
	 */
	public static void writeObject(String outFileName, Object object) {
		FileOutputStream fos = null;
		try {
			File writeFile = new File(path);
			if (!writeFile.exists()) {
				writeFile.mkdirs();
			}
			String outFile = path + outFileName;
			fos = new FileOutputStream(outFile);
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(fos));
			out.writeObject(object);
			out.close();
			Log.d("对象读写", outFile + " 文件写入成功！");
		} catch (Exception e) {
			Log.e("对象读写", "Object写入异常！" + e.toString());
			deleteFile(outFileName);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 *  @Interpret: 从指定的文件中读取对象.
	 *  @params: fileName:  输入文件名（如：111.dat）
	 *  @return ：从文件中读取出的对象（只接受 ArrayList 与 model 类，否则为 null），类型为Object，具体类型需要强制类型转换（请自行转换）
	 */
	public static Object readObject(String fileName) {
		String filePath = path + fileName;
		File inFile = new File(filePath);
		if (!inFile.exists()) {
			return null;
		}
		Object object = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(inFile);
			// 外部存储的文件其他应用也能写入，只读回本 SDK 写出的列表和 model 类
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fis)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!desc.getName().equals(ArrayList.class.getName()) && !desc.getName().startsWith("mobi.zendanix.sdk.model.")) {
						throw new InvalidClassException(desc.getName(), "not allowed");
					}
					return super.resolveClass(desc);
				}
			};
			object = in.readObject();
			in.close();
			Log.d("对象读写", filePath + " 文件读取成功！");
			return object;
		} catch (Exception e) {
			Log.e("对象读写", "Object读取异常！" + e.toString());
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
