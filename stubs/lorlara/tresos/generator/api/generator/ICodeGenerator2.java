// Stand-in for the host tool's API: lorlara.tresos.generator.api.generator.ICodeGenerator2.
package lorlara.tresos.generator.api.generator;

/**
 * A code generator the host runs for a module configuration.
 */
public interface ICodeGenerator2 {

    /** Runs the generator; results and messages go to the context. */
    void generate(CodeGeneratorContext context);

    /** @return the mode used when none is requested */
    String getDefaultMode();

    /** @return the modes the generator offers for the given parameters */
    String[] getAvailableModes(ParameterSet parameters);
}
