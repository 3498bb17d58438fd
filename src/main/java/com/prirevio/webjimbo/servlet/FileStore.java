package com.prirevio.webjimbo.servlet;

import com.prirevio.files.TempFileFactory;
import com.prirevio.webjimbo.shared.WebjimboConstants;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * The store of the files made for items, in a folder of each item.
 */
@Component
public class FileStore {

	@Inject
	TempFileFactory tempFiles;

	private File root;

	public FileStore getStore() {
		return this;
	}

	/**
	 * @return the folder, made if missing, of the item's files, or of a sub folder of them
	 */
	public synchronized File getItemDirectory(String id, String sub) throws IOException {
		if (root == null) {
			root = tempFiles.createDirectory(WebjimboConstants.TMP_DIR, "");
		}
		File directory = new File(new File(root, id), sub);
		directory.mkdirs();
		return directory;
	}

}
