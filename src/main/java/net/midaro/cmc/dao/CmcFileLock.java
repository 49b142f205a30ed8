package net.midaro.cmc.dao;

/**
 * interface to encapsulate file locking methods
 * 
 *
 */
public interface CmcFileLock {

	/**
	 * locks the file for exclusive use by this program instance
	 * @param filename
	 * @throws CmcFileLockException when locking the file was not possible.
	 */
	void setFileLock(String filename) throws CmcFileLockException;

	/**
	 * release any file lock that we set during the program execution
	 * @param filename name of the file for our lock
	 */
	void releaseFileLock(String filename);
}
