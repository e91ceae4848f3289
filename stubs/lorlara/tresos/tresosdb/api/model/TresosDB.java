/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model;

import lorlara.tresos.lib2.api.internal.Assert;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * A model database: one root element (AUTOSAR) filled from ARXML files. Once saved to a file, that
 * file backs the database and each committed transaction writes the model to it.
 */
public final class TresosDB {
	private final ITresosDBFactory m_factory;
	private EntityNode m_root;
	private File m_dbFile;
	private int m_transactionDepth;

	private TresosDB(ITresosDBFactory factory) {
		m_factory = factory;
	}

	/**
	 * @param factory the factory of the elements
	 * @return a new empty database
	 */
	public static TresosDB newTresosDB(ITresosDBFactory factory) {
		Assert.assertNotNull("factory", factory);
		return new TresosDB(factory);
	}

	/** @return the factory of the elements */
	public ITresosDBFactory getFactory() {
		return m_factory;
	}

	/**
	 * @param rootType the interface of the root element
	 * @return the root element (an empty one is made for an empty database)
	 */
	public <T extends IEntity> T load(Class<T> rootType) {
		if (m_root == null) {
			setRoot(EntityNode.of(m_factory.create(rootType, null)));
		}
		return rootType.cast(m_root.proxy(rootType));
	}

	private void setRoot(EntityNode root) {
		m_root = root;
		root.m_db = this;
	}

	/**
	 * Adds a model read from a file: packages of the same path are merged, an element replaces
	 * the one of the same path, anything else is added.
	 * @param model the root element of the read model
	 */
	public void importModel(IEntity model) {
		final EntityNode source = EntityNode.of(model);
		if (m_root == null) {
			setRoot(source);
		} else {
			merge(m_root, source);
		}
	}

	private static void merge(EntityNode target, EntityNode source) {
		for (final EntityNode sc : List.copyOf(source.m_children)) {
			final EntityNode tc = target.child(sc.m_tag);
			if (tc == null) {
				sc.detach();
				target.append(sc);
			} else if ("AR-PACKAGES".equals(sc.m_tag) || "ELEMENTS".equals(sc.m_tag)) {
				for (final EntityNode item : List.copyOf(sc.m_children)) {
					EntityNode existing = null;
					for (final EntityNode t : tc.m_children) {
						if (item.shortName() != null && item.shortName().equals(t.shortName())) {
							existing = t;
						}
					}
					item.detach();
					if (existing != null && "AR-PACKAGE".equals(existing.m_tag) && "AR-PACKAGE".equals(item.m_tag)) {
						merge(existing, item);
					} else if (existing != null) {
						tc.m_children.set(tc.m_children.indexOf(existing), item);
						item.m_parent = tc;
						existing.m_parent = null;
					} else {
						tc.append(item);
					}
				}
			}
		}
	}

	/** Starts a change of the model. */
	public void beginTransaction() {
		m_transactionDepth++;
	}

	/** Ends a change of the model; the outermost commit writes a file-backed database to its file. */
	public void commitTransaction() {
		Assert.assertTrue("commit without transaction", m_transactionDepth > 0);
		m_transactionDepth--;
		if (m_transactionDepth == 0 && m_dbFile != null && m_root != null) {
			save(m_dbFile, m_root.proxy());
		}
	}

	/** @return the file backing the database, or null when it was never saved */
	public File getDbFile() {
		return m_dbFile;
	}

	/**
	 * Writes a model as ARXML; saving the root of this database makes the file back it.
	 * @param file the file to write
	 * @param root the root element to write
	 */
	public void save(File file, IEntity root) {
		try {
			ArxmlIO.write(root, file, null);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		if (m_root != null && EntityNode.of(root) == m_root) {
			m_dbFile = file;
		}
	}
}
