/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject.IAutosarEngineeringObject;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import java.util.List;

/** A code descriptor (element CODE). */
public interface ICode extends IIdentifiable {

	/** @param artifactDescriptor a file of the code to add */
	void addArtifactDescriptor(IAutosarEngineeringObject artifactDescriptor);

	/** @return the files of the code */
	List<IAutosarEngineeringObject> getArtifactDescriptors();
}
