package edu.belsavel.apt.model.toolinterfaces.submissionclient;

import java.io.File;

/**
 * A File to be submitted, and a string representing the
 * name used for the file in a proposal
 *
 */
public class SubmittableFile {
	
	protected File fFile = null;
	protected String fDestinationName = null;
	
	/**
	 * Neither argument is checked. The file is the local copy, and the destination name is what
	 * the proposal uses for it.
	 */
	public SubmittableFile(File iFile, String iDestinationName) {
		fFile = iFile;
		fDestinationName = iDestinationName;
	}

	public File getFile() {
		return fFile;
	}

	public String getDestinationName() {
		return fDestinationName;
	}

}
