/*
 * Extends BaseShare with path, browsing, upload, summary, folder and error details. Equality still
 * comes from shareId alone, so two instances with the same id but different fields compare equal.
 * Wrapper and object fields start out null, and the primitive flags start out false.
 */
package com.prirevio.farsuite.model;

import com.prirevio.farsuite.serial.gwtshared.GwtSerializable;

import java.io.Serializable;
import java.util.ArrayList;

public class FarFinderShare extends BaseShare implements GwtSerializable, Serializable {

	private ArrayList<String> validPaths;

	/**
	 * Null until set, unlike the primitive flags below, which start false.
	 */
	private Boolean browsable;

	private Boolean allowUploads;

	private String summary;

	private boolean singleFolder;

	private boolean singlePackage;

	private String parentFolderName;

	/**
	 * getFileNames returns this same list, not a copy.
	 */
	private ArrayList<String> fileNames;

	/**
	 * hasError and errorMessage are set independently, and nothing here keeps the two consistent.
	 */
	private boolean hasError;
	private String errorMessage;
	private boolean onNetwork;


	/**
	 * An explicit no-argument constructor, so serializers can create instances without arguments.
	 */
	public FarFinderShare() {
		super();
		}

	/**
	 * Returns the stored list itself, so any change made through it changes this share.
	 */
	public ArrayList<String> getValidPaths() {
		return validPaths;
		}
	public void setValidPaths(ArrayList<String> validPaths) {
		this.validPaths = validPaths;
		}

	public Boolean getBrowsable() {
		return browsable;
		}
	public void setBrowsable(Boolean browsable) {
		this.browsable = browsable;
		}

	public Boolean getAllowUploads() {
		return allowUploads;
		}
	public void setAllowUploads(Boolean allowUploads) {
		this.allowUploads = allowUploads;
		}

	public String getSummary() {
		return summary;
		}
	public void setSummary(String summary) {
		this.summary = summary;
		}

	public boolean isSingleFolder() {
		return singleFolder;
		}
	public void setSingleFolder(boolean singleFolder) {
		this.singleFolder = singleFolder;
		}

	public boolean isSinglePackage() {
		return singlePackage;
		}
	public void setSinglePackage(boolean singlePackage) {
		this.singlePackage = singlePackage;
		}

	public String getParentFolderName() {
		return parentFolderName;
		}
	public void setParentFolderName(String parentFolderName) {
		this.parentFolderName = parentFolderName;
		}

	public ArrayList<String> getFileNames() {
		return fileNames;
		}
	public void setFileNames(ArrayList<String> fileNames) {
		this.fileNames = fileNames;
		}

	public boolean isHasError() {
		return hasError;
		}
	public void setHasError(boolean hasError) {
		this.hasError = hasError;
		}

	public String getErrorMessage() {
		return errorMessage;
		}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		}

	public boolean isOnNetwork() {
		return onNetwork;
		}
	public void setOnNetwork(boolean onNetwork) {
		this.onNetwork = onNetwork;
		}

	}
