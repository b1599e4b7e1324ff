package inra.stics.tools;

import java.awt.Font;

/**
 * A font factory for generating fonts.
 * 
 * @see Font
 */
public class FontFactory {

	/**
	 * A null name makes Font use its default logical family.
	 */
	private static final String s_defaultName = null;
	private static final int s_defaultStyle = Font.PLAIN;
	private static final int s_defaultSize = 12;

	public static Font makeBoldFont() {
		return new Font(s_defaultName, Font.BOLD, s_defaultSize);
	}

}
