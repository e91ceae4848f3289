/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IDataConstr;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;

/** Data definition properties (element SW-DATA-DEF-PROPS). */
public interface ISwDataDefProps extends IEntity {

	/** @return the additional native type qualifier, or null */
	String getAdditionalNativeTypeQualifier();

	/** @return the base type (BASE-TYPE-REF), or null */
	ISwBaseType getBaseType();

	/** @param baseType the base type */
	void setBaseType(ISwBaseType baseType);

	/** @return the computation method (COMPU-METHOD-REF), or null */
	IIdentifiable getCompuMethod();

	/** @param compuMethod the computation method */
	void setCompuMethod(IIdentifiable compuMethod);

	/** @return the data constraint (DATA-CONSTR-REF), or null */
	IDataConstr getDataConstr();

	/** @param dataConstr the data constraint */
	void setDataConstr(IDataConstr dataConstr);

	/** @return the implementation data type (IMPLEMENTATION-DATA-TYPE-REF), or null */
	IImplementationDataType getImplementationDataType();

	/** @param implementationDataType the implementation data type */
	void setImplementationDataType(IImplementationDataType implementationDataType);

	/** @return the invalid value, or null */
	IValueSpecification getInvalidValue();

	/** @return the software address method (SW-ADDR-METHOD-REF), or null */
	ISwAddrMethod getSwAddrMethod();

	/** @param swAddrMethod the software address method */
	void setSwAddrMethod(ISwAddrMethod swAddrMethod);

	/** @return the access of measurement and calibration tools, or null */
	SwCalibrationAccessEnum getSwCalibrationAccess();

	/** @param swCalibrationAccess the access of measurement and calibration tools */
	void setSwCalibrationAccess(SwCalibrationAccessEnum swCalibrationAccess);

	/** @return the alignment, or null */
	String getSwAlignment();

	/** @param swAlignment the alignment; null removes it */
	void setSwAlignment(String swAlignment);

	/** @return the implementation policy, or null */
	SwImplPolicyEnum getSwImplPolicy();

	/** @param swImplPolicy the implementation policy; null removes it */
	void setSwImplPolicy(SwImplPolicyEnum swImplPolicy);

	/** @return the pointer target properties, or null */
	ISwPointerTargetProps getSwPointerTargetProps();

	/** @return the unit (UNIT-REF), or null */
	IUnit getUnit();

	/** @param unit the unit */
	void setUnit(IUnit unit);
}
