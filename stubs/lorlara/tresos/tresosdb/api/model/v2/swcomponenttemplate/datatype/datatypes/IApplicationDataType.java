/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

/** AUTOSAR ApplicationDataType (ARXML element APPLICATION-DATA-TYPE). */
public interface IApplicationDataType extends IAutosarDataType {
}
