// Stand-in for the host tool's API: lorlara.tresos.generator.ng.api.ant.JavaGenContext.
package lorlara.tresos.generator.ng.api.ant;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;

/**
 * What a Java generator or template gets from the host: {@link #gen} gives the run's variables
 * ({@code getVariable(name, type, default)}) and writers for generated files ({@code getWriter(path)}),
 * {@link #jet} runs text templates.
 */
public class JavaGenContext {
    /** The generator run. */
    public final CodeGeneratorContext gen;
    /** Runs text templates with this context as argument. */
    public final JetEngine jet;

    /** @param gen the generator run */
    public JavaGenContext(final CodeGeneratorContext gen) {
        this.gen = gen;
        this.jet = new JetEngine(this);
    }
}
