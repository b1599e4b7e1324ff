package inra.stics.tools.csv;

import java.util.NoSuchElementException;

/**
 * Tokenizer d'une ligne CSV : chaque caractère de l'ensemble des séparateurs termine un champ.
 * Contrairement à {@link java.util.StringTokenizer}, les champs vides sont gardés : "a;;b" donne
 * "a", "" et "b", et "a;b;" donne trois champs dont le dernier est vide. Une ligne vide ou null
 * ne donne aucun champ. Les champs sont rendus sans être rognés.
 */
public class CsvTokenizer extends AbstractTokenizer {

	private final String line;
	private final String delimiters;
	/** Start of the next field; past the end of the line once every field is read. */
	private int position;

	/**
	 * @param line la ligne à découper, peut être null
	 * @param delimiters l'ensemble des caractères séparateurs
	 */
	public CsvTokenizer(String line, String delimiters) {
		this.line = line == null ? "" : line;
		this.delimiters = delimiters;
		this.position = this.line.isEmpty() ? 1 : 0;
	}

	public boolean hasMoreTokens() {
		return position <= line.length();
	}

	public String nextToken() {
		return nextToken(delimiters);
	}

	/**
	 * @throws NoSuchElementException s'il ne reste aucun champ
	 */
	public String nextToken(String delimiters) {
		if (!hasMoreTokens()) {
			throw new NoSuchElementException();
		}
		int end = position;
		while (end < line.length() && delimiters.indexOf(line.charAt(end)) < 0) {
			end++;
		}
		String token = line.substring(position, end);
		position = end + 1;
		return token;
	}

	public int countTokens() {
		if (!hasMoreTokens()) {
			return 0;
		}
		int count = 1;
		for (int i = position; i < line.length(); i++) {
			if (delimiters.indexOf(line.charAt(i)) >= 0) {
				count++;
			}
		}
		return count;
	}
}
