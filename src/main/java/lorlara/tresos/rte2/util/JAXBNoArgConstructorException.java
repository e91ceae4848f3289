package lorlara.tresos.rte2.util;

/**
 * Thrown by the no-argument constructors that model classes only have because JAXB needs one to
 * read the class; model objects must always be created through their real constructors.
 */
public class JAXBNoArgConstructorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JAXBNoArgConstructorException() {
        // The constructor fails at once if it is called from code; JAXB only needs it to exist.
        super("This constructor only exists for JAXB and must not be called");
    }
}
