/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.DataTypePolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.IDataTransformation;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.ITransformationISignalProps;

/** AUTOSAR ISignal (ARXML element I-SIGNAL). */
public interface IISignal extends IIdentifiable {

	/** @return the data transformation */
	IDataTransformation getDataTransformation();

	/** @return the data type policy */
	DataTypePolicyEnum getDataTypePolicy();

	/** @return the i signal props */
	IISignalProps getISignalProps();

	/** @return the network representation props */
	ISwDataDefProps getNetworkRepresentationProps();

	/** @return the system signal */
	ISystemSignal getSystemSignal();

	/** @return the transformation i signal propss */
	List<ITransformationISignalProps> getTransformationISignalPropss();
}
