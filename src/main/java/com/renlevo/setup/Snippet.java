/*
 * Holds an empty main method, so running it does nothing.
 */
package com.renlevo.setup;

public class Snippet {
	public static void main(String[] args) {
	}

}
