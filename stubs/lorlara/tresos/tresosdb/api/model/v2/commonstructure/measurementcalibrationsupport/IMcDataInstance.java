/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** A measurement and calibration data instance (element MC-DATA-INSTANCE). */
public interface IMcDataInstance extends IIdentifiable {

	/** @param subElement an instance of a part of this data to add */
	void addSubElement(IMcDataInstance subElement);

	/** @param arraySize the number of array elements */
	void setArraySize(Long arraySize);

	/** @param flatMapEntry the flat map entry of the data (FLAT-MAP-ENTRY-REF) */
	void setFlatMapEntry(IFlatInstanceDescriptor flatMapEntry);

	/** @param resultingProperties the effective data definition properties */
	void setResultingProperties(ISwDataDefProps resultingProperties);

	/** @param symbol the C symbol */
	void setSymbol(String symbol);
}
