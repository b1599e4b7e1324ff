package inra.stics.tools.csv;

/**
 * Interface de tokenizer
 *  
 */
public interface Tokenizer {

    /**
     * Indique si d'autres chaines doivent être retournées lors des appels
     * suivants à {@link #nextToken()}.
     * @return vrai ssi d'autres chaines doivent être retournées par de futurs
     * appels à {@link #nextToken()}.
     */
    boolean hasMoreTokens();

    /**
     * Retourne la prochaine token.
     * <br><b>Note :</b> comme {@link #nextToken(String)} en utilisant le séparateur
     * par défaut.
     * @return la prochaine token
     * @see #nextToken(String)
     */
    String nextToken();

    /**
     * Retourne la prochaine token en utilisant le séparateurs fourni.
     * <br><b>Note :</b> comme {@link #nextToken()} mais utilise un autre séparateur
     * de tokens pour un appel cette méthode.
     * @param delimiters un ensemble de délimiteurs pour l'appel de cette méthode
     * @return la prochaine token
     * @see #nextToken()
     */
    String nextToken(String delimiters);

    /**
     * Calcule le nombre de tokens.
     * @return le nombre de fois que la méthode nextToken pourra être appelée
     * avec succès sur cette instance
     */
    int countTokens();
}
