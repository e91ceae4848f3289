/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import java.util.List;

/** A record value specification (element RECORD-VALUE-SPECIFICATION). */
public interface IRecordValueSpecification extends ICompositeValueSpecification {

	/** @return the values of the record fields, in order */
	List<IValueSpecification> getFields();
}
