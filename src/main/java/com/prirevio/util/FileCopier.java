package com.prirevio.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Copies a file into another by a command line tool, which may convert it on the way.
 */
public class FileCopier {

	/**
	 * Runs the tool with the options, then the output file, then the input file, and waits for it.
	 * 
	 * @param tool the path of the tool
	 * @param option1 the first of the three options that precede the output file, e.g. the action, the format and
	 *            the option that names the output
	 * @throws IOException if the tool cannot run or exits with an error
	 */
	public static void copy(String tool, String option1, String option2, String option3, File output, File input)
			throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>(Arrays.asList(tool, option1, option2, option3));
		command.add(output.getAbsolutePath());
		command.add(input.getAbsolutePath());
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String log = new String(process.getInputStream().readAllBytes());
		int exitCode = process.waitFor();
		if (exitCode != 0) {
			throw new IOException(command + " exited with " + exitCode + ": " + log);
		}
	}

}
