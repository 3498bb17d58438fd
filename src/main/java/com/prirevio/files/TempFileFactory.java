package com.prirevio.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.springframework.stereotype.Component;

/**
 * Makes files and folders in the temporary folder of the system.
 */
@Component
public class TempFileFactory {

	/**
	 * Makes a new file of exactly that name, in a folder of its own.
	 * 
	 * @param extension the extension without the dot; none if empty
	 * @return the file, not yet created
	 */
	public File createTempFile(String baseName, String extension) throws IOException {
		File folder = Files.createTempDirectory("upload").toFile();
		folder.deleteOnExit();
		return new File(folder, extension.isEmpty() ? baseName : baseName + "." + extension);
	}

	/**
	 * @return a new empty file whose name starts with the prefix and ends with the suffix
	 */
	public File createFile(String prefix, String suffix) throws IOException {
		return Files.createTempFile(prefix, suffix).toFile();
	}

	/**
	 * @return a new empty folder whose name starts with the prefix and ends with the suffix
	 */
	public File createDirectory(String prefix, String suffix) throws IOException {
		File folder = Files.createTempDirectory(prefix).toFile();
		if (suffix.isEmpty()) {
			return folder;
		}
		File renamed = new File(folder.getPath() + suffix);
		Files.move(folder.toPath(), renamed.toPath());
		return renamed;
	}

}
