/*
 * The two array size semantics, serialized by JAXB as FIXED-SIZE and VARIABLE-SIZE.
 */
package lorlara.tresos.rte2.model.datatypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum(String.class)
public enum ArraySizeSemanticType {

    @XmlEnumValue("FIXED-SIZE")
    FIXEDSIZE,

    @XmlEnumValue("VARIABLE-SIZE")
    VARIABLESIZE;
}
