package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * Base of the directives opening a conditional section (#if, #ifdef, #ifndef).
 */
public abstract class AbstractCConditionalMacro extends AbstractCMacro {
}
