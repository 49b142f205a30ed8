package net.midaro.cmc.controller;

import junit.framework.TestCase;

import net.midaro.tools.security.JaSyptSecurityController;
import net.midaro.tools.security.SecurityController;

import org.jasypt.exceptions.EncryptionOperationNotPossibleException;

public class TestJaSyptSecurity extends TestCase {

	/**
	 * Encrypted output is only printed, not compared, so a new encryption of the same input need
	 * not repeat.
	 */
	public void testPasswordEncoding() { 	
		SecurityController sc = new JaSyptSecurityController();
		
		String testPass = "<TEST_PASSWORD>";
		String storedHash = sc.encryptPassword(testPass);
		System.out.printf("encrypted password: %s\n", storedHash);
		String encryptResult = sc.encryptPassword("");
		System.out.printf("encrypted blank: %s\n", encryptResult);
		
		// A fresh controller must verify a stored hash, so the check must not depend on state in
		// the instance. The hash is made here: the salted digest differs on every run.
		sc = new JaSyptSecurityController();
		assertTrue(sc.checkPassword(testPass, storedHash));
		assertFalse(sc.checkPassword("wrong", storedHash));
		// An empty stored hash must never match: it is no digest, so the check throws. Callers test
		// for a password first (GuiProject.hasInternalPassword).
		try {
			sc.checkPassword(testPass, "");
			fail("an empty stored hash was checked");
		} catch (EncryptionOperationNotPossibleException ex) {
			// expected
		}
	}
}
