package lorlara.tresos.rte2.jaxb;

import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Marshal-only adapter: writes an AUTOSAR element of the model database as its AUTOSAR path;
 * reading back is not supported.
 */
public class IdentifiableAdapter extends XmlAdapter<String, IIdentifiable> {

	@Override
	public IIdentifiable unmarshal(String asPath) throws Exception {
		// Unmarshalling always yields null.
		return null;
	}

	@Override
	public String marshal(IIdentifiable identifiable) throws Exception {
		// The element is exported as a path string, not as nested XML content.
		return DataModelAccess.getASPath(identifiable);
	}
}
