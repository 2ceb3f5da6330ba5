package com.obnofen.nfk.pages;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.testng.Assert;
import org.testng.annotations.Test;

public class testipTest {

	@Test
	public void mainPrintsHostAndPort() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			testip.main(new String[0]);
		} finally {
			// Restored in finally, so a throwing main still leaves the real System.out for later
			// tests.
			System.setOut(out);
		}
		Assert.assertEquals(printed.toString().trim(), "192.168.1.1:4725");
	}
}
