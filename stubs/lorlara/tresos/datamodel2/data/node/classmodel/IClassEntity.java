/* Stand-in for the host's data model API (datamodel2): the class-model view of a model element. */
package lorlara.tresos.datamodel2.data.node.classmodel;

import java.util.List;
import java.util.Set;

/** The generic view of a model element: its references, its aggregated children and its origin. */
public interface IClassEntity {

	/** @return the names of the references this element holds (bean style, e.g. "autosarDataPrototype") */
	Set<String> modelGetReferenceNames();

	/**
	 * @param name a reference name from {@link #modelGetReferenceNames()}
	 * @return the elements the references of that name point to (unresolvable ones left out)
	 */
	List<IClassEntity> modelGetReferences(String name);

	/** @return the aggregated child elements */
	List<IClassEntity> modelGetChilds();

	/** @return where the element comes from (the file it was read from, else its path) */
	String getOrigin();
}
