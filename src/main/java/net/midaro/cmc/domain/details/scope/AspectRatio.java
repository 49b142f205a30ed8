/*
 * Holds a ratio as two integers and reads or writes it as text in the form "X:Y", so 16 and 9 give
 * "16:9".
 */
package net.midaro.cmc.domain.details.scope;

import java.io.Serializable;

public class AspectRatio implements Serializable {
	private static final long serialVersionUID = -7106034186100052988L;
	private int aspectX;
	private int aspectY;
	
	public String getName() {
		return String.format("%s:%s", aspectX, aspectY);
	}

	public AspectRatio clone() {
		AspectRatio clone = new AspectRatio();
		clone.aspectX = this.aspectX;
		clone.aspectY = this.aspectY;
		return clone;
	}

	/**
	 * Splits on ":" and parses the first two parts; parts past the second are ignored. Any failure
	 * prints the message and returns false, and if only the second part fails, aspectX has already
	 * changed.
	 */
	public boolean setName(String name) 
	{
		try {
			var result = name.split(":");
			aspectX = Integer.parseInt(result[0]);
			aspectY = Integer.parseInt(result[1]);
			return true;
		} catch (Exception e) {
			System.out.print(e.getMessage());
			return false;
		}
	}
	
}
