/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

/** AUTOSAR enumeration TransformerClassEnum. */
public enum TransformerClassEnum {
	/** Literal CUSTOM. */
	CUSTOM,
	/** Literal SAFETY. */
	SAFETY,
	/** Literal SECURITY. */
	SECURITY,
	/** Literal SERIALIZER. */
	SERIALIZER;
}
