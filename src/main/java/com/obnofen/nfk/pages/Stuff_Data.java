/*
 * Command-line entry point that runs one full erase-and-program cycle for a fixed emulator and
 * data file, on the moteconfig.ip host or a default.
 */
package com.obnofen.nfk.pages;

import com.qmetry.qaf.automation.core.ConfigurationManager;

import java.io.IOException;

public class Stuff_Data {
	
	public static void main(String[] args) throws InterruptedException, IOException  {

		MoteConfigPage mote = new MoteConfigPage();
		mote.dataStuffing("682961337", "20935", ConfigurationManager.getBundle().getString("moteconfig.ip", "192.168.1.112"));
		
	}	

}
