/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.instancerefs.IApplicationCompositeElementInPortInterfaceInstanceRef;

/** AUTOSAR ApplicationCompositeDataTypeSubElementRef (ARXML element APPLICATION-COMPOSITE-DATA-TYPE-SUB-ELEMENT-REF). */
public interface IApplicationCompositeDataTypeSubElementRef extends ISubElementRef {

	/** @return the application composite element */
	IApplicationCompositeElementInPortInterfaceInstanceRef getApplicationCompositeElement();
}
