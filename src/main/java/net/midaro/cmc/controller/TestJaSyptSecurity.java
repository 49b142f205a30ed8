package net.midaro.cmc.controller;

import junit.framework.TestCase;

import net.midaro.tools.security.JaSyptSecurityController;
import net.midaro.tools.security.SecurityController;

public class TestJaSyptSecurity extends TestCase {

	/**
	 * Encrypted output is only printed, not compared, so a new encryption of the same input need
	 * not repeat.
	 */
	public void testPasswordEncoding() { 	
		SecurityController sc = new JaSyptSecurityController();
		
		String testPass = "<TEST_PASSWORD>";
		String encryptResult = sc.encryptPassword(testPass);
		System.out.printf("encrypted password: %s\n", encryptResult);
		encryptResult = sc.encryptPassword("");
		System.out.printf("encrypted blank: %s\n", encryptResult);
		
		// A fresh controller must verify a stored hash, so the check must not depend on state in
		// the instance.
		sc = new JaSyptSecurityController();
		assertTrue(sc.checkPassword(testPass, "M0kfMGkjAOYlU6hbSQo8UAIDroa6qC6auSn0bhbSKRH="));
		// An empty stored hash must never match.
		assertFalse(sc.checkPassword(testPass, ""));
	}
}
