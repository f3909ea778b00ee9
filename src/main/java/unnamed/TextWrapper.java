/*
 * Breaks a string into display lines for a given font and pixel width. A separator character
 * forces a break and is left out of the output. The about and loading screens call it once at
 * construction and then draw the returned lines at a fixed line height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {

    // Splits text into lines no wider than maxWidth; separator forces a line break.
    public static Vector wrapText(String text, Font font, int maxWidth, String separator) {
    	// An empty input string skips the outer loop and returns an empty Vector.
    	Vector lines = new Vector();
    	 String remainingText = text; 
    	 boolean wordWrap = false; 
    	 int charCount = 0; 
    	
        while (!remainingText.equals("")) {
            
            // The separator is left out of the line, so it ends the line even where it would not fit.
            while (font.substringWidth(remainingText, 0, charCount + 1) <= maxWidth
                    || remainingText.substring(charCount, charCount + 1).equals(separator)) {
                
                // Only a one-character separator can match, because it is compared with a
                // single-character substring. An empty separator turns off forced breaks.
                if (!separator.equals("")) {
                    if (remainingText.substring(charCount, charCount + 1).equals(separator)) {
                    	
                        // Steps past the separator so that the next line starts after it. For
                        // "ab~cd" at a wide width, charCount reaches 3, the line is "ab", and "cd"
                        // remains.
                        charCount++;
                        wordWrap = true; 
                        break;
                    } else {
                    	
                        wordWrap = false;
                    }
                }

                charCount++;
                // Stops at the end of the text, so the last line takes whatever characters are
                // left.
                if (charCount >= remainingText.length()) {
                	
                    break;
                }
            }
            if (wordWrap) {
                // wordWrap true means the last counted character was the separator, so it is cut
                // off the line.
                lines.addElement(remainingText.substring(0, charCount - 1));
            } else {
                lines.addElement(remainingText.substring(0, charCount));
            }
            if (charCount >= remainingText.length()) {
            	
                remainingText = "";
            } else {
            	
                remainingText = remainingText.substring(charCount);
            }
            charCount = 0;
        }
        return lines;
    }
}
