/*
 * Maps one plant entry of a usms document: three name strings written as elements in the order
 * fplt, ftec, flai, plus a dominance attribute. With FIELD access, JAXB reads and writes the
 * fields directly rather than through the accessors.
 */
package inra.stics.model.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "plantData", propOrder = {
    "fplt",
    "ftec",
    "flai"
})
public class PlantData {

    @XmlElement(required = true)
    protected String fplt;
    @XmlElement(required = true)
    protected String ftec;
    @XmlElement(required = true)
    protected String flai;
    // The attribute is typed as a positive integer in the schema and converted to and from text
    // through Adapter1; a null value marshals as absent.
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "positiveInteger")
    protected Integer dominance;

    public String getFplt() {
        return fplt;
    }

    public void setFplt(String value) {
        this.fplt = value;
    }

    public String getFtec() {
        return ftec;
    }

    public void setFtec(String value) {
        this.ftec = value;
    }

    public String getFlai() {
        return flai;
    }

    public void setFlai(String value) {
        this.flai = value;
    }

    public Integer getDominance() {
        return dominance;
    }

    public void setDominance(Integer value) {
        this.dominance = value;
    }

}
