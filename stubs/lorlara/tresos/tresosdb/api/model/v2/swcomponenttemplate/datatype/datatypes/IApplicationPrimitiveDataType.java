/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

/** AUTOSAR ApplicationPrimitiveDataType (ARXML element APPLICATION-PRIMITIVE-DATA-TYPE). */
public interface IApplicationPrimitiveDataType extends IApplicationDataType {
}
