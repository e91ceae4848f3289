// Stand-in for the host tool's ECU configuration loading: reads ECUC values ARXML into DCtxt trees.
package lorlara.tresos.datamodel2.api.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the ECUC-MODULE-CONFIGURATION-VALUES of an ARXML file into a configuration node. Names
 * come from the last part of each DEFINITION-REF.
 */
final class EcucValuesReader {

    private EcucValuesReader() {
    }

    /**
     * Adds the module configurations of the file to the configuration.
     *
     * @param file the ARXML file
     * @param configuration the configuration node
     * @throws IOException if the file cannot be read or parsed
     */
    static void read(final File file, final DCtxt configuration) throws IOException {
        final Element root;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(file).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot parse " + file + ": " + e.getMessage(), e);
        }
        readPackages(root, "", configuration);
    }

    private static void readPackages(final Element parent, final String path, final DCtxt configuration) {
        for (final Element packages : children(parent, "AR-PACKAGES")) {
            for (final Element pkg : children(packages, "AR-PACKAGE")) {
                final String pkgPath = path + "/" + text(child(pkg, "SHORT-NAME"));
                for (final Element elements : children(pkg, "ELEMENTS")) {
                    for (final Element module : children(elements, "ECUC-MODULE-CONFIGURATION-VALUES")) {
                        final String name = text(child(module, "SHORT-NAME"));
                        final DCtxt node = configuration.addModule(name, definitionName(module), pkgPath + "/" + name);
                        for (final Element containers : children(module, "CONTAINERS")) {
                            readContainers(containers, node);
                        }
                    }
                }
                readPackages(pkg, pkgPath, configuration);
            }
        }
    }

    private static void readContainers(final Element list, final DCtxt parent) {
        for (final Element container : children(list, "ECUC-CONTAINER-VALUE")) {
            final DCtxt node = parent.addContainer(text(child(container, "SHORT-NAME")), definitionName(container));
            for (final Element values : children(container, "PARAMETER-VALUES")) {
                for (final Element value : childElements(values)) {
                    node.addValue(definitionName(value), text(child(value, "VALUE")), false);
                }
            }
            for (final Element values : children(container, "REFERENCE-VALUES")) {
                for (final Element value : childElements(values)) {
                    node.addValue(definitionName(value), referenceTarget(value), true, referenceContext(value));
                }
            }
            for (final Element subContainers : children(container, "SUB-CONTAINERS")) {
                readContainers(subContainers, node);
            }
        }
    }

    /** The VALUE-REF of a reference, the TARGET-REF of an instance reference. */
    private static String referenceTarget(final Element value) {
        final Element valueRef = child(value, "VALUE-REF");
        if (valueRef != null) {
            return text(valueRef);
        }
        final Element iref = child(value, "VALUE-IREF");
        return iref == null ? null : text(child(iref, "TARGET-REF"));
    }

    /** The CONTEXT-ELEMENT-REFs of an instance reference, outermost first; empty for a reference. */
    private static List<String> referenceContext(final Element value) {
        final List<String> context = new ArrayList<>();
        for (final Element iref : children(value, "VALUE-IREF")) {
            for (final Element element : children(iref, "CONTEXT-ELEMENT-REF")) {
                context.add(text(element));
            }
        }
        return context;
    }

    private static String definitionName(final Element element) {
        final String ref = text(child(element, "DEFINITION-REF"));
        return ref == null ? null : ref.substring(ref.lastIndexOf('/') + 1);
    }

    private static String text(final Element element) {
        return element == null ? null : element.getTextContent().trim();
    }

    private static Element child(final Element parent, final String name) {
        final List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(final Element parent, final String name) {
        final List<Element> found = new ArrayList<>();
        for (final Element element : childElements(parent)) {
            if (name.equals(element.getLocalName() != null ? element.getLocalName() : element.getTagName())) {
                found.add(element);
            }
        }
        return found;
    }

    private static List<Element> childElements(final Element parent) {
        final List<Element> found = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                found.add((Element) node);
            }
        }
        return found;
    }
}
