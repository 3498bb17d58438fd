package com.prirevio.webjimbo.model;

/**
 * A PDF document.
 */
public class PdfArchiveItem extends DatabaseItem {

}
