/*
 * Checks that readEmulator_TC_Details for TC01_ returns exactly the two serials, sorting them
 * first so their read order doesn't matter.
 */
package com.obnofen.nfk.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.testng.Assert;
import org.testng.annotations.Test;

public class UtilsTest {

	@Test
	public void readEmulator_TC_DetailsReturnsTheEmulatorsOfOneTestCase() throws Exception {
		ArrayList<String> emulators = Utils.readEmulator_TC_Details("TC01_");
		Collections.sort(emulators);
		Assert.assertEquals(emulators, Arrays.asList("682961337", "682961338"));
	}
}
