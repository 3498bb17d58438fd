package com.prirevio.applelib;

import com.prirevio.daemon.Settings;

import java.io.File;

/**
 * Stand-in for the macOS system folders, which do not exist here: each is a folder under the one that the setting
 * stub.foldersDir names.
 */
public class SystemFolders {

	/**
	 * @return the folder of that name, made if missing
	 */
	public static File getFolder(String name) {
		File folder = new File(Settings.get("stub.foldersDir"), name);
		folder.mkdirs();
		return folder;
	}

}
