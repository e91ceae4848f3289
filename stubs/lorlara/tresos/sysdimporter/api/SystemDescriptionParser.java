/* Stand-in for the host's system description importer API (sysdimporter). */
package lorlara.tresos.sysdimporter.api;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.ArxmlIO;
import lorlara.tresos.tresosdb.api.model.EntityNode;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.TresosDB;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads AUTOSAR R4.0 ARXML files into a model database. Options (string values): "Validate"
 * "true" rejects files of another schema than R4.0, "Verify" "true" warns about references
 * that point to no element of the read model.
 */
public class SystemDescriptionParser {
	private static final String R40_NAMESPACE = "http://autosar.org/schema/r4.0";

	private final File[] m_files;
	private final TresosDB m_db;
	private final Map<String, Object> m_options;

	/**
	 * @param files   the ARXML files to read
	 * @param db      the database to fill
	 * @param options parser options
	 * @param status  collects problems found with the arguments
	 */
	public SystemDescriptionParser(File[] files, TresosDB db, Map<String, Object> options, APIOperationStatus status) {
		m_files = files.clone();
		m_db = db;
		m_options = options != null ? new LinkedHashMap<>(options) : new LinkedHashMap<>();
		for (final File file : m_files) {
			if (!file.isFile()) {
				status.addStatus(APIOperationStatus.createErrorStatus("SYSD_FILE_NOT_FOUND", "File {0} does not exist", file));
			}
		}
	}

	/**
	 * Reads every file into the database. A file that cannot be read or parsed adds an error
	 * status and is skipped.
	 * @param monitor progress of the reading
	 * @param status  collects the problems
	 */
	public void parse(IProgressMonitor monitor, APIOperationStatus status) {
		monitor.beginTask("Reading system description", m_files.length);
		try {
			for (final File file : m_files) {
				monitor.subTask(file.getName());
				if (file.isFile()) {
					readFile(file, status);
				}
				monitor.worked(1);
			}
			if ("true".equals(String.valueOf(m_options.get("Verify")))) {
				verifyReferences(EntityNode.of(m_db.load(m_db.getFactory().getRootEntityType())), status);
			}
		} finally {
			monitor.done();
		}
	}

	private void readFile(File file, APIOperationStatus status) {
		final IEntity model;
		try {
			model = ArxmlIO.read(file);
		} catch (IOException ex) {
			status.addStatus(APIOperationStatus.createErrorStatus("SYSD_PARSE_ERROR", "Cannot read the system description: {0}", ex.getMessage()));
			return;
		}
		final String namespace = EntityNode.of(model).getAttributes().get("xmlns");
		if ("true".equals(String.valueOf(m_options.get("Validate"))) && !R40_NAMESPACE.equals(namespace)) {
			status.addStatus(APIOperationStatus.createErrorStatus("SYSD_SCHEMA_ERROR",
					"{0} is no AUTOSAR R4.0 file (namespace {1})", file, namespace));
			return;
		}
		m_db.importModel(model);
	}

	private static void verifyReferences(EntityNode node, APIOperationStatus status) {
		for (final EntityNode c : node.getChildren()) {
			if (c.isReference()) {
				if (c.getReferenced() == null) {
					status.addStatus(APIOperationStatus.createWarningStatus("SYSD_UNRESOLVED_REFERENCE",
							"Reference {0} in {1} points to no element: {2}", c.getTag(), node.path(), c.getReferencePath()));
				}
			} else {
				verifyReferences(c, status);
			}
		}
	}
}
