/*
 * Maps one usm entry of a usms document, named by its nom attribute: four integers, six strings
 * and a list of plant entries, written as elements in the propOrder sequence. Fields are bound
 * directly through FIELD access. Because no annotation gives a name, each element takes its
 * field's name, so renaming a field renames the element.
 */
package inra.stics.model.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "usmData", propOrder = {
    "datedebut",
    "datefin",
    "culturean",
    "nbplantes",
    "codesimul",
    "finit",
    "nomsol",
    "fstation",
    "fclim1",
    "fclim2",
    "plante"
})
public class UsmData {

    // Each of the four integer fields is declared as String in the XML and passes through
    // Adapter1, which parses the text on reading and prints it back on writing.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "positiveInteger")
    protected Integer datedebut;
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "positiveInteger")
    protected Integer datefin;
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "positiveInteger")
    protected Integer culturean;
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "positiveInteger")
    protected Integer nbplantes;
    @XmlElement(required = true)
    protected String codesimul;
    @XmlElement(required = true)
    protected String finit;
    @XmlElement(required = true)
    protected String nomsol;
    @XmlElement(required = true)
    protected String fstation;
    @XmlElement(required = true)
    protected String fclim1;
    @XmlElement(required = true)
    protected String fclim2;
    // Without an annotation, the list is bound under the field name, so each plant is written as a
    // repeated "plante" element in list order.
    protected List<PlantData> plante;
    // The usm name is an attribute of the usm element rather than a child element, and it is
    // declared required.
    @XmlAttribute(required = true)
    protected String nom;

    public Integer getDatedebut() {
        return datedebut;
    }

    public void setDatedebut(Integer value) {
        this.datedebut = value;
    }

    public Integer getDatefin() {
        return datefin;
    }

    public void setDatefin(Integer value) {
        this.datefin = value;
    }

    public Integer getCulturean() {
        return culturean;
    }

    public void setCulturean(Integer value) {
        this.culturean = value;
    }

    public Integer getNbplantes() {
        return nbplantes;
    }

    public void setNbplantes(Integer value) {
        this.nbplantes = value;
    }

    public String getCodesimul() {
        return codesimul;
    }

    public void setCodesimul(String value) {
        this.codesimul = value;
    }

    public String getFinit() {
        return finit;
    }

    public void setFinit(String value) {
        this.finit = value;
    }

    public String getNomsol() {
        return nomsol;
    }

    public void setNomsol(String value) {
        this.nomsol = value;
    }

    public String getFstation() {
        return fstation;
    }

    public void setFstation(String value) {
        this.fstation = value;
    }

    public String getFclim1() {
        return fclim1;
    }

    public void setFclim1(String value) {
        this.fclim1 = value;
    }

    public String getFclim2() {
        return fclim2;
    }

    public void setFclim2(String value) {
        this.fclim2 = value;
    }

    // Creates the list on first use and never returns null; there is no setter, so callers add or
    // remove plants on the returned list itself.
    public List<PlantData> getPlante() {
        if (plante == null) {
            plante = new ArrayList<PlantData>();
        }
        return this.plante;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String value) {
        this.nom = value;
    }

}
