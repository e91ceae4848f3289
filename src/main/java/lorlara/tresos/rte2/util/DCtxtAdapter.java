package lorlara.tresos.rte2.util;

import lorlara.tresos.datamodel2.api.model.DCtxt;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Marshal-only adapter: writes an ECU configuration node as its path; reading back is not
 * supported.
 */
public class DCtxtAdapter extends XmlAdapter<String, DCtxt> {

    @Override
    public DCtxt unmarshal(final String path) throws Exception {
        // Unmarshalling always yields null.
        return null;
    }

    @Override
    public String marshal(final DCtxt dctxt) throws Exception {
        // Only the path is written, and unmarshal returns null, so a round trip does not restore
        // the node.
        return dctxt.getPath();
    }
}
