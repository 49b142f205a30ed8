/*
 * Builds and reads license keys. generateKey encrypts "version|limit|company" with jasypt's
 * BasicTextEncryptor under a fixed password. CheckLicenseKey decrypts a key, splits it on '|' and
 * stores the version, expiry date and company for the getters.
 */
package net.midaro.cmc.util;

import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.jasypt.util.text.BasicTextEncryptor;

/**
 * Encrypts and decrypts given & retrieved values to generate a valid license key.
 */
public class LicenseChecker {
	private Logger log = Logger.getLogger(LicenseChecker.class);
	
	private String licenseVersion;
	private String licenseCompany;
	private Date licenseLimit;

	private final String password = "LICENSE_PASSWORD_PLACEHOLDER";
	
	public String generateKey(String version, String limit, String companyName) {
    String rawCode = String.format("%s|%s|%s", version, limit, companyName);

    BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
    textEncryptor.setPassword(password);
    String encryptedText = textEncryptor.encrypt(rawCode);
        
    return encryptedText;
	}

	/**
	 * Returns false on any exception, on fewer than three parts, or on a limit that does not start
	 * with eight digits in yyyyMMdd order; parts after the third are ignored. licenseVersion is
	 * assigned before the date is checked, so a failed check can still change it.
	 */
	public boolean CheckLicenseKey(String key) {
	  try
	  {
  	  BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
      textEncryptor.setPassword(password);
      String licenseInfo = textEncryptor.decrypt(key);
      log.debug("License info: "+licenseInfo);
      
      // The pipe is escaped because split takes a regular expression.
      String[] codes = licenseInfo.split("\\|");
      if(codes.length<3) {
      	log.warn("License info must contain at least three parts.");
      	return false;
      }
      
      licenseVersion = codes[0];
      String dateString = codes[1];
      
      try
      {
      	// year is at position 0 to 3 of dateString
      	int year = Integer.parseInt(dateString.substring(0, 4));
      	// month is at position 4 and 5 of dateString
      	int month = Integer.parseInt(dateString.substring(4, 6));
      	// day is at position 6 and 7 of dateString
      	int day = Integer.parseInt(dateString.substring(6, 8));
      
      	GregorianCalendar cal = new GregorianCalendar();
    		// Calendar months start at 0, hence month-1. The calendar is lenient, so month 13
    		// rolls into the next year. The hour and minute keep the current time of day.
    		cal.set(year, month-1, day);
    		licenseLimit = cal.getTime();
      }
      catch(Exception ex)
      {
      	log.error(ex.getMessage());
      	return false;
      }
      
      licenseCompany = codes[2];
      
      return true;
	  }
	  catch(Exception ex)
	  {
   		log.error(ex.getMessage());
      return false;
	  }
	}
	
	public String getLicenseVersion () {
		return licenseVersion;
	}
	
	public String getLicenseCompany () {
		return licenseCompany;
	}
	
	public Date getLicenseLimit () {
		return licenseLimit;
	}
}
