/*
 * Prints a sample address joined with port 4725, the port getDriver uses.
 */
package com.obnofen.nfk.pages;

public class testip {

	public static void main(String[] args) {
		String ip="192.168.1.1";
		String host=ip + ":4725";
		System.out.println(host);

	}

}
