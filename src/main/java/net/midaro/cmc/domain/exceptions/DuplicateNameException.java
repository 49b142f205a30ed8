package net.midaro.cmc.domain.exceptions;

/**
 * Assures that when renaming objects the new name is wanted e.g. that 
 * the name does not yet exist. 
 * 
 *
 */
public class DuplicateNameException extends Exception {

	/**
	 * No-argument only, so a caller has no message or cause to attach and the exception type alone
	 * carries the meaning.
	 */
	private static final long serialVersionUID = 1941796926749313801L;

	public DuplicateNameException() {
	}
}
