/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

/** AUTOSAR ApplicationRecordElement (ARXML element APPLICATION-RECORD-ELEMENT). */
public interface IApplicationRecordElement extends IApplicationCompositeElementDataPrototype {

	/** @return the is optional */
	boolean getIsOptional();
}
