/*
 * Pairs a java.util.regex.Pattern flag bit with the letter written for it in the output.
 */
package t3.utils.bsonjson;

public class RegexFlag {
	public int value;
	public char letter;
	final RegexSerializer owner;
	
	RegexFlag(RegexSerializer owner, int value, char letter) {
		this.owner = owner;
		this.value = value;
		this.letter = letter;
	}
}
