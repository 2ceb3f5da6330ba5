/*
 * Exercises MoteConfigPage and Stuff_Data against the board by checking the board log. Each test
 * first counts the log's lines, then runs one step, then compares only the lines added after that
 * count with the expected erase, reset and programming lines, which programmed builds from the
 * returned or bundled AD id and passkey. The page tests open a session with checkDriver first, and
 * some close it with closeWinAppDriver. The QAF bundle carries the IP in and the passkey and
 * status out.
 */
package com.obnofen.nfk.pages;

import com.qmetry.qaf.automation.core.ConfigurationManager;
import com.qmetry.qaf.automation.core.TestBaseProvider;
import com.qmetry.qaf.automation.util.PropertyUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Runs against the stand-ins that stubs/run.sh starts, reading what the dev board did from the lines that the
 * WinAppDriver stand-in writes to $windir/winappdriver.log.
 */
public class MoteConfigPageTest {

	MoteConfigPage mote = new MoteConfigPage();
	String ip = "127.0.0.1";

	static List<String> board() throws IOException {
		// If windir is unset, getenv gives null and Paths.get throws NullPointerException.
		return Files.readAllLines(Paths.get(System.getenv("windir"), "winappdriver.log"));
	}

	static List<String> boardSince(int from) throws IOException {
		List<String> lines = board();
		// A view from index from to the end, so an unchanged log gives []. A log that has shrunk
		// below from throws IndexOutOfBoundsException.
		return lines.subList(from, lines.size());
	}

	// the passkey as MoteTestConfig.exe shows it
	static String shown(String passkey) {
		// Groups the first 16 characters, so 0123456789ABCDEF becomes 0123-4567 89AB-CDEF. A
		// shorter string comes back unchanged.
		return passkey.replaceAll("(....)(....)(....)(....)", "$1-$2 $3-$4");
	}

	static String programmed(String emulator, String dataFile, List<String> data) {
		// data holds the AD id at index 0 and the ungrouped passkey at index 1.
		return "programmed " + emulator + " with " + dataFile + ": AD id " + data.get(0) + ", passkey " + shown(data.get(1));
	}

	@Test
	public void stuff_DataProgramsOneEmulatorIntoTheBundle() throws Exception {
		PropertyUtil bundle = ConfigurationManager.getBundle();
		// main gets an empty argument array, so the IP reaches it only through the bundle.
		bundle.setProperty("moteconfig.ip", ip);
		int from = board().size();
		Stuff_Data.main(new String[0]);
		// Only the first emulator and first data file are expected, checked against the values
		// left in the bundle under advt_id and passkey.
		Assert.assertEquals(boardSince(from), Arrays.asList("erased 682961337", "reset 682961337",
				programmed("682961337", "20935", Arrays.asList(bundle.getString("advt_id"), bundle.getString("passkey")))));
		Assert.assertEquals(bundle.getString("moteconfig.passkey"), bundle.getString("passkey"));
		Assert.assertEquals(bundle.getString("stuff_status"), "Inprog");
	}

	@Test
	public void dataStuffingOfMultipleEmulatorsProgramsEach() throws Exception {
		// Insertion order fixes the iteration order, which the expected log order depends on.
		Map<String, String> emulators = new LinkedHashMap<String, String>();
		emulators.put("682961337", "20935");
		emulators.put("682961338", "20936");
		int from = board().size();
		ArrayList<String> data = mote.dataStuffingOfMultipleEmulators(emulators, ip);
		// Two values per emulator, the AD id then the passkey, so two emulators give 4.
		Assert.assertEquals(data.size(), 4, data.toString());
		Assert.assertEquals(boardSince(from), Arrays.asList("erased 682961337", "reset 682961337",
				programmed("682961337", "20935", data.subList(0, 2)), "erased 682961338", "reset 682961338",
				programmed("682961338", "20936", data.subList(2, 4))));
	}

	@Test
	public void emulatorNotOnTheBoardIsNotProgrammed() throws Exception {
		mote.checkDriver(ip);
		int from = board().size();
		// This serial is not among the board's emulators, so nothing may be logged, and a failed
		// checkpoint must record the failed selection.
		mote.programEmulator("123456789", "20935");
		Assert.assertEquals(boardSince(from), Collections.emptyList());
		Assert.assertTrue(TestBaseProvider.instance().get().getCheckPointResults().stream()
				.anyMatch(c -> c.getMessage().startsWith("User fail to select emualtor on dev board")));
	}

	@Test
	public void stuffdataOnAnOpenSessionReturnsTheProgrammedValues() throws Exception {
		mote.checkDriver(ip);
		int from = board().size();
		ArrayList<String> data = mote.Stuffdata("682961338", "20936");
		// Closed before the assertion so the session does not stay open if it fails.
		mote.closeWinAppDriver();
		Assert.assertEquals(boardSince(from), Arrays.asList(programmed("682961338", "20936", data)));
	}

	@Test
	public void copyPassKeyTakesTheRandomPasskey() throws Exception {
		mote.checkDriver(ip);
		mote.selectRandomButton();
		mote.copyPassKey();
		String passkey = ConfigurationManager.getBundle().getString("moteconfig.passkey");
		// The bundle keeps the passkey as 16 bare hex digits, while the window shows it grouped.
		Assert.assertTrue(passkey.matches("\\p{XDigit}{16}"), passkey);
		Assert.assertEquals(MoteConfigPage.driver.findElementByXPath("//*[@ClassName='TextBox'][6]").getText(), shown(passkey));
		mote.closeWinAppDriver();
	}

	@Test
	public void start_stuffingWaitsWhileMoteTestConfigRuns() throws Exception {
		long start = System.currentTimeMillis();
		mote.start_stuffing();
		// With nothing named MoteTestConfig.exe running, the call must return quickly.
		Assert.assertTrue(System.currentTimeMillis() - start < 5000);
		// The extra argument puts MoteTestConfig.exe on the command line of a shell that lives
		// about 12 seconds. The trailing : keeps the shell alive until sleep ends, and the next
		// call must not return before then.
		Process moteConfig = new ProcessBuilder("sh", "-c", "sleep 12; :", "MoteTestConfig.exe").start();
		mote.start_stuffing();
		Assert.assertFalse(moteConfig.isAlive());
	}
}
