package inra.stics.tools.csv;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Classe de base des tokenizers, utilisable aussi comme énumération
 *
 */
public abstract class AbstractTokenizer implements Tokenizer, Enumeration<String> {

    /**
     * Construit et retourne un tableau String contenant la totalité des chaines
     * qui n'ont pas encore été retournées par l'appel de {@link
     * #nextToken()}.
     * @return tableau contenant toutes les chaines restantes
     */
    public String[] tokenArray() {
        // The array is sized once from countTokens() before any token is consumed, so this relies
        // on countTokens() equalling the number of nextToken() calls that follow.
        String[] tokens = new String[countTokens()];
        int i = 0;
        while (hasMoreTokens()) {
            tokens[i] = nextToken();
            i++;
        }
        return tokens;
    }

    /**
     * Construit et retourne une liste contenant la totalité des chaines qui 
     * n'ont pas encore été retournées par l'appel de {@link #nextToken()}.
     * @return liste contenant la totalité des chaines restantes
     */
    public List<String> tokenList() {
        List<String> list;
        // countTokens() is only a capacity hint here; the list grows if more tokens come.
        list = new ArrayList<String>(countTokens());
        while (hasMoreTokens()) {
            list.add(nextToken());
        }
        return list;
    }

    /**
     * The Enumeration view delegates to the tokenizer, so both consume the same remaining tokens.
     */
    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    public String nextElement() {
        return nextToken();
    }
}
