/*
 * Each constant is tied to one system property that can override a start or end date;
 * getOverriddenDate parses that property as a two-digit year and day of year, and returns null for
 * the word nominal, an unset or empty value, or an unparsable one.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public enum VpDates {
	START("apt.vp.start"),
	END("apt.vp.end");

	private static final SimpleDateFormat sDATE_FORMAT = new SimpleDateFormat("yy.DDD");

	private final String fSystemPropertyName;

	private VpDates(String iSystemPropertyName) {
		fSystemPropertyName = iSystemPropertyName;
	}

	public boolean useNominalDate() {
		String lOverride = System.getProperty(fSystemPropertyName);
		// The literal is the receiver, so an unset property gives false rather than an exception,
		// and any letter case of nominal matches.
		return "nominal".equalsIgnoreCase(lOverride);
	}

	public Date getOverriddenDate() {
		if (useNominalDate()) {
			return null;
		}
		String lOverride = System.getProperty(fSystemPropertyName);
		try {
			// The day field counts from the start of the year, so a value ending in .001 is its
			// first day; a parse failure prints a message to standard error and returns null.
			return ((lOverride == null) || (lOverride.equals(""))) ? null : sDATE_FORMAT.parse(lOverride);
		} catch (ParseException e) {
			System.err.println("Couldn't parse \"" + fSystemPropertyName + "=" + lOverride + "\" consider restarting APT with a property value of yy.ddd.");
			return null;
		}
	}
	
	public String getSystemProperty() {
		return System.getProperty(fSystemPropertyName);
	}
	
	public void setSystemProperty(String iNewValue) {
		System.setProperty(fSystemPropertyName, iNewValue);
	}
}
