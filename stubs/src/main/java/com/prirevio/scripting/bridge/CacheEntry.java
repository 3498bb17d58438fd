package com.prirevio.scripting.bridge;

import com.prirevio.files.TempFileFactory;
import com.prirevio.webjimbo.YojimboApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a script of the script bridge, which runs scripts against the item-database application on macOS:
 * runs the script's handler on the YojimboApplication stand-in. Scripts are known by the name their call site passes,
 * copied as is; no script text exists here, so a script of any other name is not found.
 */
public class CacheEntry {

	/** The folder that DatabaseGateway.getCache puts before the name of each script. */
	private static final String FOLDER = "382929353c2a3a2b30292d76";

	private interface Script {
		Object run(List<Object> args) throws Exception;
	}

	private final String name;
	private final Script script;

	public CacheEntry(String name, PackageResolver resolver, String wrapper, TempFileFactory tempFiles)
			throws IOException {
		this.name = name;
		YojimboApplication application = YojimboApplication.createInstance();
		switch (name) {
			case FOLDER + "383d3d17362d3c": script = application::createNote; break;
			case FOLDER + "383d3d1b36363234382b32": script = application::createBookmark; break;
			case FOLDER + "383d3d0a3c2b303835": script = application::createSerialNumber; break;
			case FOLDER + "383d3d0e3c3b182b3a31302f3c": script = application::createWebArchive; break;
			case FOLDER + "3c3d302d17362d3c": script = application::updateNote; break;
			case FOLDER + "3c3d302d1b36363234382b32": script = application::updateBookmark; break;
			case FOLDER + "3c3d302d0a3c2b303835": script = application::updateSerialNumber; break;
			case FOLDER + "3c3d302d093d3f":
			case FOLDER + "3c3d302d0e3c3b182b3a31302f3c":
			case FOLDER + "3c3d302d1034383e3c": script = application::updateNamedItem; break;
			case FOLDER + "3e3c2d1a3635353c3a2d3036372a": script = application::listCollections; break;
			case FOLDER + "2f3c2b2a303637": script = application::getVersion; break;
			case FOLDER + "3e3c2d15383b3c352a": script = application::listLabels; break;
			case FOLDER + "282c302d": script = application::reloadDatabase; break;
			case FOLDER + "303429362b2d102d3c34": script = args -> application.importItem((File) args.get(0), resolver); break;
			default: throw new FileNotFoundException(name);
		}
	}

	/**
	 * @return a new call of the script, to which the arguments are added in order
	 */
	public Call start() {
		return new Call();
	}

	/**
	 * Runs the script without arguments.
	 */
	public Object load() throws Exception {
		return script.run(new ArrayList<Object>());
	}

	public Handler getHandler() {
		return new Handler();
	}

	public class Call {

		private final List<Object> args = new ArrayList<Object>();

		public Call arg(Object arg) {
			args.add(arg);
			return this;
		}

		public Object execute() throws Exception {
			return script.run(args);
		}
	}

	/**
	 * Runs the script on a file.
	 */
	public class Handler {

		public Result submit(File file) throws Exception {
			List<Object> args = new ArrayList<Object>();
			args.add(file);
			return new Result(script.run(args));
		}
	}

	public static class Result {

		private final Object result;

		Result(Object result) {
			this.result = result;
		}

		public Object getResult() {
			return result;
		}
	}

	@Override
	public String toString() {
		return name;
	}

}
