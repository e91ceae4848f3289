/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IArVariableInImplementationDataInstanceRef;

/** AUTOSAR ImplementationDataTypeSubElementRef (ARXML element IMPLEMENTATION-DATA-TYPE-SUB-ELEMENT-REF). */
public interface IImplementationDataTypeSubElementRef extends ISubElementRef {

	/** @return the implementation data type element */
	IArVariableInImplementationDataInstanceRef getImplementationDataTypeElement();

	/** @return the sub-element mapping that has this reference as first element, or null */
	default ISubElementMapping getSubElementMappingOfFirstElement() {
		final ISubElementMapping mapping = getSubElementMapping();
		return mapping != null && mapping.getFirstElement() == this ? mapping : null;
	}

	/** @return the sub-element mapping that has this reference as second element, or null */
	default ISubElementMapping getSubElementMappingOfSecondElement() {
		final ISubElementMapping mapping = getSubElementMapping();
		return mapping != null && mapping.getSecondElement() == this ? mapping : null;
	}

	/** @return the sub-element mapping that holds this reference */
	ISubElementMapping getSubElementMapping();
}
