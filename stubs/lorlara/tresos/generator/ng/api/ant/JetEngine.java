// Stand-in for the host tool's API: the template engine reached through JavaGenContext.jet.
package lorlara.tresos.generator.ng.api.ant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs generated text templates. A template class has a public {@code generate(Object)} method
 * returning the text, and either a static {@code create(String lineSeparator)} factory or a public
 * no-argument constructor; it gets the {@link JavaGenContext} as argument.
 */
public class JetEngine {
    private final JavaGenContext m_context;

    /** @param context the context handed to every template */
    public JetEngine(final JavaGenContext context) {
        m_context = context;
    }

    /**
     * Runs the template and appends its text.
     *
     * @param template the template class
     * @param out receives the text
     */
    public void generate(final Class<?> template, final StringBuffer out) {
        try {
            Object instance;
            try {
                instance = template.getMethod("create", String.class).invoke(null, System.lineSeparator());
            } catch (final NoSuchMethodException e) {
                instance = template.getConstructor().newInstance();
            }
            final Method generate = template.getMethod("generate", Object.class);
            out.append((String) generate.invoke(instance, m_context));
        } catch (final InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException("Template " + template.getName() + " failed", e.getCause());
        } catch (final ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a template: " + template.getName(), e);
        }
    }
}
