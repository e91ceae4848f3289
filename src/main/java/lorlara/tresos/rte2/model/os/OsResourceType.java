package lorlara.tresos.rte2.model.os;

/**
 * Kind of an OS resource: a standard resource taken by GetResource/ReleaseResource or an internal
 * resource held while the task runs.
 */
public enum OsResourceType {
	/**
	 * STANDARD is the default type of OsResource.
	 */
	STANDARD,
	INTERNAL
}
