package net.midaro.cmc.domain.exceptions;

/**
 * Signals that a given password is incorrect. 
 * 
 *
 */
public class IncorrectPasswordException extends Exception {

	private static final long serialVersionUID = 4872694019071948752L;

	/**
	 * Carries no message; catching the type itself is the signal that the password did not match.
	 */
	public IncorrectPasswordException() {
	}
}
