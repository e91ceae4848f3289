/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** Reads ARXML files into model trees and writes model trees (or parts of them) as ARXML. */
public final class ArxmlIO {
	private static final String VARIANTS = "-VARIANTS";
	private static final String CONDITIONAL = "-CONDITIONAL";
	private static final String INDENT = "  ";

	private ArxmlIO() {
	}

	/**
	 * @param file an ARXML file
	 * @return the root element (AUTOSAR) of the file's model, detached from any database
	 * @throws IOException if the file cannot be read, is no XML or has no AUTOSAR root
	 */
	public static IEntity read(File file) throws IOException {
		final Element element;
		try {
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			final DocumentBuilder builder = dbf.newDocumentBuilder();
			builder.setErrorHandler(null);
			element = builder.parse(file).getDocumentElement();
		} catch (ParserConfigurationException | SAXException ex) {
			throw new IOException(file + ": " + ex.getMessage(), ex);
		}
		if (!"AUTOSAR".equals(localName(element))) {
			throw new IOException(file + ": root element is " + element.getTagName() + ", not AUTOSAR");
		}
		return toNode(element, file.getPath()).proxy();
	}

	private static String localName(Element e) {
		final String name = e.getTagName();
		final int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}

	private static EntityNode toNode(Element e, String origin) {
		final EntityNode node = new EntityNode(localName(e));
		final NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			node.m_attributes.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		addChildren(node, e, origin);
		if (node.m_children.isEmpty()) {
			node.m_text = e.getTextContent().trim();
		}
		node.m_type = EntityNode.typeOf(node.m_tag);
		if (node.child("SHORT-NAME") != null) {
			node.m_origin = origin;
		}
		return node;
	}

	private static void addChildren(EntityNode node, Element e, String origin) {
		final NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			final Element c = (Element) children.item(i);
			final String tag = localName(c);
			if (tag.endsWith(VARIANTS)) {
				// the variant wrappers are left out: their content belongs to the element
				node.m_variants = tag.substring(0, tag.length() - VARIANTS.length());
				final NodeList conditionals = c.getChildNodes();
				for (int j = 0; j < conditionals.getLength(); j++) {
					if (conditionals.item(j).getNodeType() == Node.ELEMENT_NODE) {
						addChildren(node, (Element) conditionals.item(j), origin);
					}
				}
			} else {
				node.append(toNode(c, origin));
			}
		}
	}

	/**
	 * Writes a model as ARXML.
	 * @param root        the root element (AUTOSAR) of the model
	 * @param file        the file to write
	 * @param exportPaths AUTOSAR paths of the elements to write, or null for all; the packages
	 *                    above them are written with their short names only
	 * @throws IOException if the file cannot be written
	 */
	public static void write(IEntity root, File file, Collection<String> exportPaths) throws IOException {
		final EntityNode rootNode = EntityNode.of(root);
		Set<EntityNode> exported = null;
		Set<EntityNode> above = null;
		if (exportPaths != null) {
			exported = new LinkedHashSet<>();
			above = new LinkedHashSet<>();
			for (final String path : exportPaths) {
				final EntityNode n = path.isEmpty() ? null : rootNode.root().find(path.trim());
				if (n != null) {
					exported.add(n);
					for (EntityNode a = n.m_parent; a != null; a = a.m_parent) {
						above.add(a);
					}
				}
			}
		}
		try (Writer w = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8))) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			if (rootNode.m_attributes.isEmpty()) {
				rootNode.m_attributes.put("xmlns", "http://autosar.org/schema/r4.0");
				rootNode.m_attributes.put("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
				rootNode.m_attributes.put("xsi:schemaLocation", "http://autosar.org/schema/r4.0 AUTOSAR_4-0-3.xsd");
			}
			write(w, rootNode, 0, exported == null || exported.contains(rootNode), exported, above);
		}
	}

	private static void write(Writer w, EntityNode n, int depth, boolean full, Set<EntityNode> exported,
			Set<EntityNode> above) throws IOException {
		indent(w, depth);
		w.write('<');
		w.write(n.m_tag);
		for (final Map.Entry<String, String> a : n.m_attributes.entrySet()) {
			w.write(' ');
			w.write(a.getKey());
			w.write("=\"");
			w.write(escape(a.getValue()));
			w.write('"');
		}
		if (n.m_children.isEmpty()) {
			final String text = n.isRef() ? n.refPath() : n.m_text;
			if (text == null || text.isEmpty()) {
				w.write("/>\n");
			} else {
				w.write('>');
				w.write(escape(text));
				w.write("</" + n.m_tag + ">\n");
			}
			return;
		}
		w.write(">\n");
		int childDepth = depth + 1;
		final boolean variants = n.m_variants != null && full;
		if (variants) {
			indent(w, childDepth++);
			w.write("<" + n.m_variants + VARIANTS + ">\n");
			indent(w, childDepth++);
			w.write("<" + n.m_variants + CONDITIONAL + ">\n");
		}
		for (final EntityNode c : n.m_children) {
			if (full) {
				write(w, c, childDepth, true, exported, above);
			} else if (exported.contains(c) || above.contains(c)) {
				write(w, c, childDepth, exported.contains(c), exported, above);
			} else if ("SHORT-NAME".equals(c.m_tag)) {
				write(w, c, childDepth, true, exported, above);
			}
		}
		if (variants) {
			indent(w, --childDepth);
			w.write("</" + n.m_variants + CONDITIONAL + ">\n");
			indent(w, --childDepth);
			w.write("</" + n.m_variants + VARIANTS + ">\n");
		}
		indent(w, depth);
		w.write("</" + n.m_tag + ">\n");
	}

	private static void indent(Writer w, int depth) throws IOException {
		for (int i = 0; i < depth; i++) {
			w.write(INDENT);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
