/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR SenderRecRecordTypeMapping (ARXML element SENDER-REC-RECORD-TYPE-MAPPING). */
public interface ISenderRecRecordTypeMapping extends IEntity {

	/** @return the record element mappings */
	List<ISenderRecRecordElementMapping> getRecordElementMappings();
}
