package com.prirevio.webjimbo.model;

/**
 * An image; its file extension follows from its file type.
 */
public class ImageItem extends DatabaseItem {

}
