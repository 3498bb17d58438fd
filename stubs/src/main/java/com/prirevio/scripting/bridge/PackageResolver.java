package com.prirevio.scripting.bridge;

/**
 * Stand-in for the script bridge's class resolver, which runs only on macOS: finds the class of a result kind in the
 * package of the model.
 */
public class PackageResolver {

	private final Package modelPackage;

	public PackageResolver(Package modelPackage) {
		this.modelPackage = modelPackage;
	}

	public Class<?> resolve(String kind) throws ClassNotFoundException {
		return Class.forName(modelPackage.getName() + "." + kind);
	}

}
