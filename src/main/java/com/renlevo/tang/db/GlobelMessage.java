package com.renlevo.tang.db;

/**
 * Values shared between screens. THEVIEWSIZE is the dialer's measured view height, 0 until
 * measured.
 */
public class GlobelMessage {
	public static int THEVIEWSIZE = 0;
}
