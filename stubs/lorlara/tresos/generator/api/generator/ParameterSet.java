// Stand-in for the host tool's API: lorlara.tresos.generator.api.generator.ParameterSet.
package lorlara.tresos.generator.api.generator;

/**
 * The parameters the host passes when it asks a generator for its modes.
 */
public class ParameterSet {
}
