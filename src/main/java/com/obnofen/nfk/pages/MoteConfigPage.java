/*
 * Drives the MoteTestConfig.exe desktop app through a remote Windows driver session to erase,
 * reset and program emulators on a dev board, then reads back a passkey and sensor ID. The static
 * driver opened by getDriver is shared by every step method. The workflows call those steps in a
 * fixed order: wait until no MoteTestConfig.exe process runs, connect, erase and reset, select the
 * serial and data file, program, confirm OK, copy passkey and ID, then close. Results come back as
 * a list of sensor ID then passkey and are also written to the QAF configuration bundle. Many
 * steps catch their own exceptions and only log with a screenshot, so later steps still run after
 * an earlier one fails.
 */
package com.obnofen.nfk.pages;

import com.qmetry.qaf.automation.core.ConfigurationManager;
import com.qmetry.qaf.automation.core.MessageTypes;
import com.qmetry.qaf.automation.util.Reporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.SessionId;

public class MoteConfigPage {

	/**
	 * Static, so the session opened by getDriver is shared by every instance and by the static
	 * click; each other step needs getDriver to have run first or driver is null.
	 */
	public static RemoteWebDriver driver ;
	/**
	 * Used only for printing in getDriver and closeWinAppDriver.
	 */
	SessionId session;


	/**
	 * Static and overwritten by each copy call, so after several emulators these hold only the
	 * last one's values.
	 */
	public static String passkey;
	public static String sensorID;



	// Connect to win app driver
	public void getDriver(String ipadd) throws InterruptedException {

		try {
			// The capabilities ask the remote server to launch MoteTestConfig.exe from the
			// emulator folder, with that folder as its working directory.
			final DesiredCapabilities capabilities = new DesiredCapabilities();
			capabilities.setCapability("platformName", "Windows");
			capabilities.setCapability("deviceName", "WindowsPC");
			capabilities.setCapability("platformVersion", "10");

			final String workingDire = "C:\\Emulator_V2_0_9_5\\";
			capabilities.setCapability("app", "C:\\Emulator_V2_0_9_5\\MoteTestConfig.exe");
			capabilities.setCapability("appWorkingDir", workingDire);
			String host = "http://" + ipadd + ":4725";

			driver = new RemoteWebDriver(new URL(host), capabilities);
			// This 2-second implicit wait applies to every later element lookup on this driver, so
			// a lookup for a missing element takes at least that long before it throws.
			driver.manage().timeouts().implicitlyWait(2, TimeUnit.SECONDS);
			driver.manage().window().maximize();
			session = driver.getSessionId();
			System.out.println(session);
			Reporter.logWithScreenShot("App launched successfully", MessageTypes.Pass);
		} catch (final MalformedURLException e) {
			Reporter.logWithScreenShot("Fail to launch application", MessageTypes.Fail);
		}
	}

	/**
	 * Swallows any click failure and logs it with a screenshot. The element is looked up by the
	 * caller before this runs, so a missing element still throws in the caller.
	 */
	public static void click(WebElement element) {

		try {
			element.click();
		} catch (final Exception e) {
			Reporter.logWithScreenShot("Fail to click on element ", MessageTypes.Fail);
		}
	}

	public void selectDataFile(String fileName) {
		try {
			// The element is looked up twice, once for the visibility check and once for the
			// click. When no element has that name the lookup throws, and the catch prints the
			// exception instead of "File not found".
			if (driver.findElementByName(fileName).isDisplayed()) {
				driver.findElementByName(fileName).click();
				Reporter.logWithScreenShot("User selected file :  " + fileName, MessageTypes.Pass);
			} else {
				System.out.println("File not found");
			}
		} catch (final Exception e) {
			System.out.println(e);
		}
	}

	public void selectRandomButton() {
		click(driver.findElementByName("RANDOM"));
		Reporter.logWithScreenShot("User clicked on Random button " + MessageTypes.Pass);
	}

	public void selectProgramButton() {
		click(driver.findElementByName("PROGRAM"));
		Reporter.logWithScreenShot("User clicked on Program button " + MessageTypes.Pass);
	}

	public void selectOkButton() throws InterruptedException {

		// Pauses a fixed 30 seconds before looking for the OK dialog, with no polling; a missing
		// button is only logged.
		Thread.sleep(30000);

		try {
			driver.findElementByName("OK").click();
			Reporter.logWithScreenShot("User clicked on OK button " + MessageTypes.Pass);
		} catch (final Exception e) {
			Reporter.logWithScreenShot("User has Not clicked on OK button " + MessageTypes.Pass);
		}
	}

	public void copyPassKey() {

		try {

			// The passkey comes from the sixth TextBox-class element by XPath position, and the
			// sensor ID from the TextBox directly under the MetroWindow root, so a change in the
			// app's layout shifts which fields are read.
			passkey = driver.findElementByXPath("//*[@ClassName='TextBox'][6]").getText();
			sensorID = driver.findElementByXPath("/Window[@ClassName='MetroWindow']/Edit[@ClassName='TextBox']")
					.getText();

			// Strips dashes and spaces, so "AB-12 34" becomes "AB1234".
			passkey = passkey.replace("-", "").replace(" ", "");
			Reporter.logWithScreenShot("User copied passkey " + MessageTypes.Pass);

			// Stored under moteconfig.passkey in the QAF bundle so later steps can read it.
			ConfigurationManager.getBundle().setProperty("moteconfig.passkey", passkey);

		} catch (final Exception e) {
			Reporter.logWithScreenShot("User fail to copy passkey " + MessageTypes.Fail);
		}
	}

	public void closeWinAppDriver() {

		driver.close();
		System.out.println(session);

	}

	public void selectOkForErase() {

		try {
			// Fixed 2-second wait, shorter than selectOkButton's; this method and selectOkForReset
			// do the same thing.
			Thread.sleep(2000);
			driver.findElementByName("OK").click();
			Reporter.logWithScreenShot("User clicked on OK button " + MessageTypes.Pass);
		} catch (final Exception e) {
			Reporter.logWithScreenShot("User has Not clicked on OK button " + MessageTypes.Pass);
		}
	}

	public void selectOkForReset() {

		try {
			Thread.sleep(2000);
			driver.findElementByName("OK").click();
			Reporter.logWithScreenShot("User clicked on OK button " + MessageTypes.Pass);
		} catch (final Exception e) {
			Reporter.logWithScreenShot("User has Not clicked on OK button " + MessageTypes.Pass);
		}

	}

	public void selectEmulatorSerialNumberFRomDevBoard(String SrNumber) {
		try {
			// Opens the ComboBox, then clicks the entry whose name equals the serial number. If
			// there is no such entry the failure is only logged, and the flow goes on with
			// whatever board was selected before.
			driver.findElementByClassName("ComboBox").click();
			driver.findElementByName(SrNumber).click();
			Reporter.logWithScreenShot("User selected emualtor on dev board: " + SrNumber + MessageTypes.Pass);
		} catch (final Exception e) {
			Reporter.logWithScreenShot("User fail to select emualtor on dev board " + MessageTypes.Fail);
		}
	}

	/**
	 * This method is used to copy passkey and AD id
	 */
	public ArrayList<String> copyPassKeyAndADId() {

		// Filled as sensor ID then passkey. Both adds come after every read, so any failure leaves
		// the list empty.
		ArrayList<String> moteResponse = new ArrayList<String>();

		try {

			passkey = driver.findElementByXPath("//*[@ClassName='TextBox'][6]").getText();

			sensorID = driver.findElementByXPath("/Window[@ClassName='MetroWindow']/Edit[@ClassName='TextBox']")
					.getText();

			passkey = passkey.replace("-", "").replace(" ", "");
			Reporter.logWithScreenShot("User copied passkey: " + passkey + MessageTypes.Pass);

			ConfigurationManager.getBundle().setProperty("moteconfig.passkey", passkey);
			Reporter.logWithScreenShot("User copied AD_id: " + sensorID + MessageTypes.Pass);

			System.out.println("Passkey===========================" + passkey);
			System.out.println("ADId==============================" + sensorID);

			moteResponse.add(sensorID);
			moteResponse.add(passkey);

		} catch (final Exception e) {
			Reporter.logWithScreenShot("User fail to copy passkey " + MessageTypes.Fail);
		}
		return moteResponse;
	}

	/**
	 * Runs select serial, select file, program, confirm and copy, then closes the driver, so
	 * getDriver must run again before another emulator is handled. Returns the sensor ID and
	 * passkey list, or an empty list.
	 */
	public ArrayList<String> programEmulator(String emulatorSerialNumber, String dataFile) throws InterruptedException {

		ArrayList<String> response = new ArrayList<String>();

		selectEmulatorSerialNumberFRomDevBoard(emulatorSerialNumber);
		selectDataFile(dataFile);
		selectProgramButton();
		selectOkButton();
		response = copyPassKeyAndADId();
		closeWinAppDriver();

		return response;
	}

	public void selectEraseButton() {
		click(driver.findElementByName("ERASE"));
		Reporter.logWithScreenShot("User clicked on Erase button " + MessageTypes.Pass);
	}

	public void selectResetButton() {
		click(driver.findElementByName("RESET"));
		Reporter.logWithScreenShot("User clicked on Reset button " + MessageTypes.Pass);
	}

	/**
	 * Sets stuff_status to Inprog in the bundle, then selects the board, erases, confirms, resets
	 * and confirms. The inner steps catch most errors themselves, so this catch sees mainly the
	 * button lookups in selectEraseButton and selectResetButton.
	 */
	public void eraseData(String devboard) {

		try {
			ConfigurationManager.getBundle().setProperty("stuff_status", "Inprog");
			selectEmulatorSerialNumberFRomDevBoard(devboard);
			selectEraseButton();
			selectOkForErase();
			selectResetButton();
			selectOkForReset();

			Reporter.log("User has erased and reset devboard: " + devboard, MessageTypes.Pass);

		} catch (Exception e) {
			Reporter.log("Fail to erased devboard: " + devboard, MessageTypes.Fail);
		}

	}

	public void verify_stuffing_data() throws InterruptedException {

		// Waits a fixed 20 seconds, then reads the text of every TextBlock element.
		Thread.sleep(20000);

		List<WebElement> stuffmsg = driver.findElements(By.className("TextBlock"));

		for (int i = 0; i < stuffmsg.size(); i++) {
			String textvalue = stuffmsg.get(i).getText();
			if (textvalue.contains("Loading complete")) {
			}
		}

	}

	/**
	 * The same sequence as programEmulator plus the 20-second wait, but it leaves the driver open.
	 */
	public ArrayList<String> Stuffdata(String emulatorSerialNumber, String dataFile) throws InterruptedException {

		selectEmulatorSerialNumberFRomDevBoard(emulatorSerialNumber);
		selectDataFile(dataFile);
		selectProgramButton();
		verify_stuffing_data();

		selectOkButton();
		ArrayList<String> emulator_data = copyPassKeyAndADId();
		return emulator_data;
	}

	/**
	 * Wraps getDriver so callers need not handle InterruptedException; its stack trace is printed
	 * instead.
	 */
	public void checkDriver(String ip) {
		try {
			getDriver(ip);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method is used to check for mote config .exe running or not
	 */

	public static Boolean check_moteconfig() throws IOException {
		String line;
		String pidInfo = "";
		// Runs tasklist.exe from the Windows system32 folder and joins all output lines without
		// separators; the check below is a plain substring test on that text.
		Process p = Runtime.getRuntime().exec(System.getenv("windir") + "\\system32\\" + "tasklist.exe");
		BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
		while ((line = input.readLine()) != null) {
			pidInfo += line;
		}
		input.close();
		if (pidInfo.contains("MoteTestConfig.exe")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * This method waits as long as mote config is running
	 */

	public void start_stuffing() throws IOException, InterruptedException {
		// Polls every 10 seconds for as long as MoteTestConfig.exe is listed, with no timeout.
		// Each pass runs tasklist twice, once for the test and once for the printed message.
		while (check_moteconfig() == true) {

			System.out.println("Mote Config is running " + check_moteconfig());

			Thread.sleep(10000);

		}

	}

	/**
	 * Use this method for data stuffing. This waits until mote config is not
	 * running, then starts it and triggers data stuffing
	 */
	public ArrayList<String> dataStuffing(String emulatorNo, String filename, String ip)
			throws InterruptedException, IOException {
		// Blocks until no app instance runs, so getDriver launches a fresh one.
		this.start_stuffing();

		this.checkDriver(ip);

		// Erase and program share the session opened by checkDriver; programEmulator closes it.
		this.eraseData(emulatorNo);

		final ArrayList<String> emulator_data = this.programEmulator(emulatorNo, filename);

		// Index 0 is the sensor ID and 1 the passkey. An empty list from a failed copy makes
		// get(0) throw IndexOutOfBoundsException.
		ConfigurationManager.getBundle().setProperty("advt_id", emulator_data.get(0));
		ConfigurationManager.getBundle().setProperty("passkey", emulator_data.get(1));
		return emulator_data;

	}

	/**
	 * This method is used to erase, reset, program multiple emulators present on
	 * single dev/keyboard board.
	 */
	public ArrayList<String> dataStuffingOfMultipleEmulators(Map<String, String> emulatorsDetails, String ip)
			throws InterruptedException, IOException {
		// Results for all emulators go into one flat list, two entries each in map iteration
		// order: for A then B it is A's sensor ID, A's passkey, B's sensor ID, B's passkey. A
		// failed copy adds nothing, which shifts the later pairs.
		ArrayList<String> emulator_data = new ArrayList<String>();

		// Keys are emulator serial numbers and values are data file names.
		Iterator<Map.Entry<String, String>> itr = emulatorsDetails.entrySet().iterator();
		while (itr.hasNext()) {
			java.util.Map.Entry<String, String> entry = itr.next();

			// Each entry repeats the full wait, connect, erase and program cycle, because
			// programEmulator closes the driver at the end.
			this.start_stuffing();

			this.checkDriver(ip);

			this.eraseData(entry.getKey());

			emulator_data.addAll(this.programEmulator(entry.getKey(), entry.getValue()));

		}

		return emulator_data;
	}

}
