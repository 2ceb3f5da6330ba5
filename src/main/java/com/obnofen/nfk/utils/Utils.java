/*
 * Collects configuration values for emulator details: the key names come from a properties file
 * filtered by prefix, and the values come from the QAF configuration bundle.
 */
package com.obnofen.nfk.utils;

import com.qmetry.qaf.automation.core.ConfigurationManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class Utils {
	public static String getPropString(String key) {
	    return ConfigurationManager.getBundle().getProperty(key).toString();
	  
	}	
	public static ArrayList<String> readEmulator_TC_Details(String startsWith) throws FileNotFoundException, IOException {
		 ArrayList<String> emulators =new ArrayList<>();
		Properties props = new Properties();
		// The path is relative to the process's working directory.
		props.load(new FileInputStream("./Resources/emulators_details.properties"));	

        // Properties enumerates names in hash order, not file order, so the returned list has no
        // guaranteed order.
        for (final Enumeration<?> e = props.propertyNames(); e.hasMoreElements();) {
            final String name = (String)e.nextElement();
            props.getProperty(name);
            if(name.startsWith(startsWith)) {
            	// The value comes from the configuration bundle, not from props, so each matching
            	// key must also be present in the loaded configuration.
            	emulators.add(getPropString(name));
            }
            
        }	
        return emulators;
	}
	 
}
