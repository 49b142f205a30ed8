package net.midaro.cmc.dao;

/**
 * Exception for the case that a file lock is not possible
 * 
 *
 */
public class CmcFileLockException extends Exception {

	/**
	 * Both names are kept so callers can report which file and which lock file blocked the load.
	 */
	private String filename;
	private String lockfilename;

	private static final long serialVersionUID = -3047642109638423672L;
	
	public CmcFileLockException(String filename, String lockfilename){
		this.filename = filename;
		this.lockfilename = lockfilename;
	}

	public String getFilename() {
		return filename;
	}

	public String getLockfilename() {
		return lockfilename;
	}
}
