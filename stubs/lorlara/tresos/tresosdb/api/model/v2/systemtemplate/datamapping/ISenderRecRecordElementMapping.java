/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

/** AUTOSAR SenderRecRecordElementMapping (ARXML element SENDER-REC-RECORD-ELEMENT-MAPPING). */
public interface ISenderRecRecordElementMapping extends IEntity {

	/** @return the system signal */
	ISystemSignal getSystemSignal();

	/** @return the mapped element of the implementation record type */
	IImplementationDataTypeElement getImplementationRecordElement();

	/** @return the mapped element of the application record type */
	IApplicationRecordElement getApplicationRecordElement();
}
