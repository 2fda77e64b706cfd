/*
 * Declares an empty program entry point that does nothing when run.
 */
package com.renlevo.adapter;

public class Snippet {
	public static void main(String[] args) {
	}
}
