/*
 * Contract for hashing a plain password and checking it against a stored hash.
 */
package net.midaro.tools.security;

public interface SecurityController {
	
	boolean checkPassword(String plainPassword, String encripted);	 	
	String encryptPassword(String plainPassword);
	
}
