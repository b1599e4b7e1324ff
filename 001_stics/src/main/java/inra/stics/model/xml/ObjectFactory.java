/*
 * JAXB registry that builds the bound usms model objects.
 */
package inra.stics.model.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _Usms_QNAME = new QName("", "usms");

    public ObjectFactory() {
    }

    public UsmDataList createUsmDataList() {
        return new UsmDataList();
    }

    public UsmData createUsmData() {
        return new UsmData();
    }

    public PlantData createPlantData() {
        return new PlantData();
    }

    /**
     * UsmDataList carries no root-element annotation, so a document rooted at an unqualified
     * "usms" element is read and written through this wrapper.
     */
    @XmlElementDecl(namespace = "", name = "usms")
    public JAXBElement<UsmDataList> createUsms(UsmDataList value) {
        return new JAXBElement<UsmDataList>(_Usms_QNAME, UsmDataList.class, null, value);
    }

}
