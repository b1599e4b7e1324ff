/*
 * Root content of a usms document: an ordered list of usm entries, each written as a repeated
 * "usm" element.
 */
package inra.stics.model.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "usmDataList", propOrder = {
    "usm"
})
public class UsmDataList {

    protected List<UsmData> usm;

    // Lazily creates the list, so it is never null and callers fill it in place.
    public List<UsmData> getUsm() {
        if (usm == null) {
            usm = new ArrayList<UsmData>();
        }
        return this.usm;
    }

}
