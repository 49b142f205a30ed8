/*
 * Hashes passwords with jasypt's BasicPasswordEncryptor and stores the digest Base64-encoded.
 * checkPassword removes that Base64 layer before jasypt compares the plain password with the
 * digest.
 */
package net.midaro.tools.security;

import java.util.Base64;

import org.jasypt.util.password.BasicPasswordEncryptor;
import org.jasypt.util.password.PasswordEncryptor;

public class JaSyptSecurityController implements SecurityController {

	@Override
	public boolean checkPassword(String password, String hashedPassword) {
		PasswordEncryptor passwordEncryptor = new BasicPasswordEncryptor();		
		// Stored digests are Base64-wrapped
		hashedPassword = new String(Base64.getDecoder().decode(hashedPassword));
		return passwordEncryptor.checkPassword(password, hashedPassword);
	}	
	
	@Override
	public String encryptPassword(String password) {
		PasswordEncryptor passwordEncryptor = new BasicPasswordEncryptor();		
		// The digest is salted, so hashing the same password twice gives different strings, and
		// checking must go through checkPassword.
		String encPwd = passwordEncryptor.encryptPassword(password);
		String baseBdPwd = Base64.getEncoder().encodeToString(encPwd.getBytes());		
		return baseBdPwd; 
	}
		
}
