/*
 * Converts between XML integer text and Integer for the JAXB-bound fields.
 */
package inra.stics.model.xml;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter1
    extends XmlAdapter<String, Integer>
{


    @Override
    public Integer unmarshal(String value) {
        return (DatatypeConverter.parseInt(value));
    }

    @Override
    public String marshal(Integer value) {
        // A null Integer yields null, so the value marshals as absent.
        if (value == null) {
            return null;
        }
        return (DatatypeConverter.printInt(value));
    }

}
