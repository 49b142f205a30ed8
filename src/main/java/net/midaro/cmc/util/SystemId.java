package net.midaro.cmc.util;

import java.util.Random;

/**
 * Holds an id shaped like format and derives version ids and license keys from it. Changing
 * format, matchFormat or codes changes every key derived here.
 */
public class SystemId {

	private String id;

	private static final String format = "#####-#####-#####-#####";

	/**
	 * Holds the same 20 '#' slots as format plus four '*' slots filled in order from the version
	 * code, so a version code needs at least four characters.
	 */
	private static final String matchFormat = "#*####-##*###-###*##-####*#";

	/**
	 * Digits appear twice (41 characters), so random ids draw each digit twice as often as each
	 * letter. The length 41 is also the modulus in getMatchingId.
	 */
	private static final String codes = "ABDEFGHIJKLMNPQRSTUWXYZ123456789123456789";
	
	public static final String VERSION_CODE_FULL = "FULL";
	public static final String VERSION_CODE_LITE = "LITE";
	
	public static final int FULL_VERSION = 2;
	public static final int LITE_VERSION = 1;
	public static final int DEMO_VERSION = 0;
	/**
	 * Constructs a random Id;
	 */
	public SystemId() {
		Random rnd = new Random();
		char[] idChars = new char[format.length()];
		for (int i = 0; i < format.length(); i++) {
			if (format.charAt(i) == '#') {
				int codeIndex = rnd.nextInt(codes.length());
				idChars[i] = codes.charAt(codeIndex);
			} else {
				idChars[i] = format.charAt(i);
			}
		}
		id = new String(idChars);
	}

	/**
	 * Constructs an Id with defined value
	 * 
	 * @param id Id value to be used
	 */
	public SystemId(String id) {
		this.id = id;
	}

	/**
	 * Returns the Id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Constructs the given version id
	 * 
	 * @param versionCode versionCode for which the Id is to be constructed
	 */
	public String getVersionId(String versionCode) {
		char[] idChars = new char[matchFormat.length()];
		int iPos = 0;
		int vPos = 0;
		for (int i = 0; i < matchFormat.length(); i++) {
			switch (matchFormat.charAt(i)) {
			case '#': {
				while (id.charAt(iPos) == '-') iPos++;
				idChars[i] = id.charAt(iPos);
				iPos++;
			} break;
			case '*': {
				idChars[i] = versionCode.charAt(vPos); 
				vPos++;
			} break;
			default: {
				idChars[i] = matchFormat.charAt(i); break;
			}				
			}
		}
		return (new String(idChars));
	}

	/**
	 * Constructs the matching Id for a given version.
	 * 
	 * @param versionCode version for which the id is to be constructed
	 */
	public String getMatchingId(String versionCode) {
		char[] matchingChars = new char[matchFormat.length()];
		String versionId = getVersionId(versionCode);		
		// The first non-dash character is combined with the last one. Each character is the sum of
		// its own and the previous non-dash character codes modulo 41. Example: 'A' (65) + '1'
		// (49) = 114, 114 % 41 = 32, codes[32] = '1'.
		char lastChar = versionId.charAt(versionId.length()-1);
		for (int i = 0; i < versionId.length(); i++) {
			if (versionId.charAt(i) != '-') {
				matchingChars[i] = codes.charAt((versionId.charAt(i) + lastChar) % codes.length());
				lastChar = versionId.charAt(i);
			} else {
				matchingChars[i] = '-';
			}
		}
		return (new String(matchingChars));
	}
	
	/**
	 * FULL is tried before LITE. Any other key gives DEMO_VERSION. A null key throws.
	 */
	public int checkLicenseKey(String licenseKey) {
		if (licenseKey.equals(getMatchingId(VERSION_CODE_FULL))) {
			return (FULL_VERSION);
		} 
		if (licenseKey.equals(getMatchingId(VERSION_CODE_LITE))) {
			return (LITE_VERSION);			
		}
		return (DEMO_VERSION);
	}
	
}
