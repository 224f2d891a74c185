/*
 * Stores string switches for a named register in a text file under a devhelper folder on external
 * storage, one key=value per line. The constructor sets the shared static register name, picks the
 * matching file and loads it into a Bundle. Each put or delete then rewrites the whole file from
 * that Bundle. Boolean helpers read the values "true" and "false", and getDevApps lists other
 * registers by scanning the folder.
 */
package com.cs.bd.commerce.util;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DevHelper {
	private Bundle values = null;
	private File file = null;
	private String packageName;
	/**
	 * Static and shared by all instances: the no-argument constructor uses whatever name was set
	 * last.
	 */
	private static String registerName = "common";
	public static final String sCOMMON = "common";
	public static final String sVALUE_TRUE = "true";
	public static final String sVALUE_FALSE = "false";
	private static String basePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "devhelper" + File.separator;

	public static void setRegister(String registerName) {
		// For example, "com.a.b" becomes "com_a_b", which maps to the file "com_a_b.debug".
		DevHelper.registerName = registerName.replace(".", "_");
	}

	public DevHelper() {
		this(registerName);
	}

	/**
	 * 加载控制文件
	 * 
	 * @param registerName
	 *            控制文件名，其中的"."替换为"_"
	 */
	public DevHelper(String registerName) {
		setRegister(registerName);
		// packageName keeps the name as passed, while the static registerName holds the
		// underscored form.
		this.packageName = registerName;
		file = debugFileFor(DevHelper.registerName);
		values = new Bundle();
		loadFile(file);
	}

	public String getPackageName() {
		return TextUtils.isEmpty(packageName) ? registerName : packageName;
	}

	public void open(String key) {
		setValueByKey(key, true);
	}

	public void close(String key) {
		setValueByKey(key, false);
	}

	public void setValueByKey(String key, boolean isOpen) {
		String value = isOpen ? sVALUE_TRUE : sVALUE_FALSE;
		putValue(key, value);
	}

	public void setValueByKey(String key, int value) {
		putValue(key, value + "");
	}

	public void setValueByKey(String key, String value) {
		putValue(key, value);
	}

	private void putValue(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			key = key.trim();
			// Key and value are both trimmed, and the trimmed value is reassigned inside the
			// condition. Pairs that are empty after trimming are ignored.
			if (!TextUtils.isEmpty(key)
					&& !TextUtils.isEmpty(value)
					&& !TextUtils.isEmpty(value = value.trim())) {
				if (values == null) {
					loadFile(file);
				}
				String object = values.getString(key);
				// The file is rewritten only when the stored value is missing or differs ignoring
				// case, so changing "True" to "true" leaves the file alone.
				if (TextUtils.isEmpty(object)
						|| !value.equalsIgnoreCase(object)) {
					values.putString(key, value);
					saveFile(file);
				}
			}
		}
	}

	public void delete(String key) {
		// Nothing happens when values is null; otherwise the key is removed and the file is
		// rewritten, even if the key was absent.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(key = key.trim())) {
			if (values == null) {
				return;
			}
			values.remove(key);
			saveFile(file);
		}
	}

	public boolean isOpen(String key) {
		String value = getValueByKey(key);
		return isOpenValue(value);
	}

	public static boolean isOpenValue(String value) {
		// parseBoolean accepts only "true" in any case, so any other value counts as not open.
		return !TextUtils.isEmpty(value) && Boolean.parseBoolean(value.trim());
	}

	public boolean isClose(String key) {
		String value = getValueByKey(key);
		return isCloseValue(value);
	}

	public static boolean isCloseValue(String value) {
		return !TextUtils.isEmpty(value)
				&& sVALUE_FALSE.equalsIgnoreCase(value.trim());

	}

	public boolean isSwitch(String key) {
		String value = getValueByKey(key);
		// True only for values that read as true or false; any other text is not a switch.
		return isOpenValue(value) || isCloseValue(value);
	}

	private static File debugFileFor(String name) {
		return new File(basePath + name + ".debug");
	}

	public static File getDeBugFileByName() {
		return debugFileFor(registerName);
	}

	public String getValueByKey(String key) {
		return values == null ? null : values.getString(key);
	}

	private void loadFile(File f) {
		if (f != null && f.isFile() && f.exists()) {
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new FileReader(f));
				String str;
				while ((str = bufferedReader.readLine()) != null) {
					str = str.trim();
					// Lines are split on every "=". "a=b" stores a→b, "a=b=c" keeps only "b", and
					// "a=" gives one part and is skipped.
					if (!TextUtils.isEmpty(str) && str.contains("=")) {
						String[] strs = str.split("=");
						if (strs.length > 1) {
							if (!TextUtils.isEmpty(strs[0].trim())
									&& !TextUtils.isEmpty(strs[1])) {
								values.putString(strs[0].trim(), strs[1]);
							}
						}
					}
				}
				bufferedReader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates an empty file for this register if none exists yet, which makes it visible to
	 * getDevApps.
	 */
	public void outOnDismiss() {
		if (!file.exists()) {
			try {
				DevHelper.createFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveFile(File f) {
		if (values != null && f != null) {
			BufferedWriter bufferedWriter = null;
			Set<String> keySet;
			try {
				keySet = values.keySet();
				f.deleteOnExit();
				DevHelper.createFile(f);
				// FileWriter truncates the file, so the output holds exactly the Bundle's
				// non-empty entries.
				bufferedWriter = new BufferedWriter(new FileWriter(f));
				String value;
				for (String key : keySet) {
					value = values.getString(key);
					if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
						bufferedWriter.write(key + "=" + value);
						bufferedWriter.newLine();
					}
				}
				bufferedWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bufferedWriter != null) {
					try {
						bufferedWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Reverses setRegister: "com_a_b.debug" yields "com.a.b". Names without an underscore, or
	 * starting with "common", are left out.
	 */
	public static List<String> getDevApps() {
		List<String> list = new ArrayList<String>();
		File file = new File(basePath);
		if (file.exists()) {
			File[] listFiles = file.listFiles();
			if (listFiles != null && listFiles.length > 0) {
				for (File next : listFiles) {
					String fileName = next.getName();
					if (fileName.endsWith(".debug") && fileName.contains("_")
							&& !fileName.startsWith(sCOMMON)) {
						list.add(fileName.replace(".debug", "").replace("_", "."));
					}

				}
			}
		}

		return list;
	}

	public Set<String> keySet() {
		// Returns null rather than an empty set when there are no entries.
		return values == null || values.isEmpty() ? null : values.keySet();
	}

	public Set<String> keySetBuid() {
		// Reloads the file into the existing Bundle, so file entries overwrite or add keys, and
		// keys held only in memory remain.
		loadFile(file);
		return keySet();
	}

	private static void createFile(File f) throws IOException {
		if (f == null) {
			return;
		}
		// mkdirs creates the devhelper folder when needed; createNewFile does nothing if the file
		// already exists.
		f.getParentFile().mkdirs();
		f.createNewFile();

	}
}
