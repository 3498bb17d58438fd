package com.prirevio.webjimbo.model;

/**
 * A collection to which the user adds items and from which he removes them.
 */
public class FolderCollection extends Collection {
}
